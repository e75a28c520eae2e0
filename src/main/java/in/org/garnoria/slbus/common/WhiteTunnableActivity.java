/*
 * Shows a screen for one tunable-white light with two sliders, one for brightness and one for
 * colour temperature. The Node comes in through the launching Intent and is refreshed by
 * updateNodeCCT. Slider releases and taps on the bulb image send commands through BusCom and write
 * the new values back into that same Node. When the caller sets DO_NOT_SHOW_BTN and
 * RESULT_EXPECTED, the Set button instead returns the chosen level and temperature to the caller
 * as JSON. onResume reads the Node to place both sliders and the preview colour.
 */
package in.org.garnoria.slbus.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteTunnableActivity extends Activity {


    /**
     * Shared by every listener and callback, and dereferenced in onResume, so the NODE_DETAILS
     * extra must be supplied.
     */
    private Node node;
    SeekBar seekBar;
    SeekBar whiteTunableSB;
    private String ipAddress;

    /**
     * Insertion order matters: keys go in from 10000 down to 1000, and getColorKey relies on
     * walking them in that descending order.
     */
    private Map<Integer,String> kelvinValueAndColorCode = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wtc_picker);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        whiteTunableSB = (SeekBar)findViewById(R.id.white_tunable_value);
        if(getIntent().hasExtra("NODE_DETAILS")){
            node = (Node) getIntent().getSerializableExtra("NODE_DETAILS");
        }
        if(getIntent().hasExtra("IP_ADDRESS")){
            ipAddress = getIntent().getStringExtra("IP_ADDRESS");
        }
        // Picker mode hides the disable button and centres a single Set button; the result
        // listeners are attached only if RESULT_EXPECTED is also true.
        if(getIntent().hasExtra("DO_NOT_SHOW_BTN") && getIntent().getBooleanExtra("DO_NOT_SHOW_BTN",false)){
            findViewById(R.id.disableBtn).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.setColorBtn)).setText("Set");
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.btnView).getLayoutParams();
            lp.gravity = Gravity.CENTER;
            ((TextView)findViewById(R.id.setColorBtn)).setLayoutParams(lp);
            if(getIntent().hasExtra("RESULT_EXPECTED") && getIntent().getBooleanExtra("RESULT_EXPECTED",false)){
                findViewById(R.id.setColorBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntent = new Intent();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Progress 0..100 is scaled to level 0..254 with integer division, so
                            // progress 50 gives 127.
                            jsonObject.put("level",((SeekBar) findViewById(R.id.seekBar)).getProgress() * 254 / 100);
                            int minKelvin = BusCom.KELVIN_OF_MIREK(node.getCoolestCCT());
                            int maxKelvin = BusCom.KELVIN_OF_MIREK(node.getWarmestCCT());
                            // Slider 0 maps to maxKelvin and 100 to minKelvin; for example, with
                            // 6500 and 2700, progress 50 gives 50*3800/100+2700 = 4600.
                            int kelvin = (int)Math.round(((SeekBar) findViewById(R.id.white_tunable_value)).getProgress() * (minKelvin - maxKelvin) / 100) + maxKelvin;
                            jsonObject.put("tempCol", kelvin/1* 1);
                        } catch (JSONException e) {
                            Log.e("smartliving","onClick: Unable to return value");
                        }
                        // The JSON text is carried as the result Intent's data Uri, so the caller
                        // must parse it from there.
                        returnIntent.setData(Uri.parse(jsonObject.toString()));
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                });
                findViewById(R.id.disableBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent returnIntentDis = new Intent();
                        // Disable is reported as RESULT_CANCELED with the literal data "Disable",
                        // which lets the caller tell it apart from a plain back press.
                        returnIntentDis.setData(Uri.parse("Disable"));
                        setResult(Activity.RESULT_CANCELED,returnIntentDis);
                        finish();
                    }
                });
            }
        }
        kelvinValueAndColorCode.put(10000,"#6ABEEA");
        kelvinValueAndColorCode.put(9500,"#75CDF1");
        kelvinValueAndColorCode.put(9000,"#86D5F3");
        kelvinValueAndColorCode.put(8500,"#98D9EF");
        kelvinValueAndColorCode.put(8000,"#A9DEEC");
        kelvinValueAndColorCode.put(7500,"#CAEBF4");
        kelvinValueAndColorCode.put(7000,"#E8F5FB");
        kelvinValueAndColorCode.put(6500,"#F8FCFF");
        kelvinValueAndColorCode.put(6000,"#F9FBEE");
        kelvinValueAndColorCode.put(5500,"#FAFAD6");
        kelvinValueAndColorCode.put(5000,"#FAF7B2");
        kelvinValueAndColorCode.put(4500,"#F8F38F");
        kelvinValueAndColorCode.put(4000,"#F7EF5E");
        kelvinValueAndColorCode.put(3500,"#FBD846");
        kelvinValueAndColorCode.put(3000,"#FAC03A");
        kelvinValueAndColorCode.put(2500,"#FAA32F");
        kelvinValueAndColorCode.put(2000,"#F47C26");
        kelvinValueAndColorCode.put(1500,"#EF4E22");
        kelvinValueAndColorCode.put(1000,"#EE3F22");

        initButtonClickListiner();
    }

    @Override
    protected void onResume() {
        // Inverse of the 254 scaling: level 127 gives 127*100/254 = 50.
        int level = node.getNodeLevel() * 100 / 254;
        seekBar.setProgress(level);
        int cct = BusCom.KELVIN_OF_MIREK(node.getColorTemTc());
        ((TextView)findViewById(R.id.cct_value)).setText(cct+"");

        int minKelvin = BusCom.KELVIN_OF_MIREK(node.getCoolestCCT());
        int maxKelvin = BusCom.KELVIN_OF_MIREK(node.getWarmestCCT());

        whiteTunableSB.setMax(100);
        // Passes maxKelvin as min and minKelvin as max, matching the slider direction used when
        // sending; 4600 within 2700..6500 comes back as 50.
        whiteTunableSB.setProgress(calculateProgress(cct,maxKelvin,minKelvin,1));
        // Runs after the sliders are positioned, because the preview reads the level slider's
        // progress.
        changeImagesOfDswBulb(seekBar);
        super.onResume();
    }

    /**
     * Returns the first bucket at or below the value in the map's descending order, so 4200 gives
     * 4000; anything under 1000 gives 0, which is not a key.
     */
    private int getColorKey(int kelvin){
        for(int key : kelvinValueAndColorCode.keySet()){
            if(kelvin >= key)
                return key;
        }
        return 0;
    }

    /*  IMAGE ON OR OFF   */
    private void changeImagesOfDswBulb(SeekBar seekBar){

        // Progress 0 and 1 both count as off, so a slider left at 1 still shows the off image.
        if(seekBar.getProgress() > 1){
            node.setNodeState("ON");
            ((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.rgb_on);
        }else if(seekBar.getProgress() <= 1){
            node.setNodeState("OFF");
            ((ImageView)findViewById(R.id.imageView)).setImageResource(R.drawable.rgb_off);
        }

        int level = seekBar.getProgress() * 254/100;
        int currentCCT = getColorKey(BusCom.MIREK_OF_KELVIN(node.getColorTemTc()));
        // Skips the preview when getColorKey returned 0, leaving the previous background in place.
        if(kelvinValueAndColorCode.containsKey(currentCCT)) {
            String color = kelvinValueAndColorCode.get(currentCCT);
            int cct = Color.parseColor(color);
            int r = Color.red(cct);
            int g = Color.green(cct);
            int b = Color.blue(cct);
            int a = Color.alpha(cct);
            // Each channel is darkened in proportion to brightness, so a channel of 200 at
            // progress 50 becomes 100; alpha is kept.
            r = (r * seekBar.getProgress() / 100);
            g = g * seekBar.getProgress() / 100;
            b = b * seekBar.getProgress() / 100;
            findViewById(R.id.color_view).setBackgroundColor(Color.argb(a, r, g, b));
        }
    }


    /**
     * Linear percentage of currentValue between min and max; the color argument does not affect
     * the result.
     */
    private int calculateProgress(int currentValue, int min, int max, int color)
    {
        // avoid dividing by zero
        if(max==0 || max==min) return 0;

        // percentage value with given min/max values
        return (currentValue-min)*100/(max-min);
    }

    /**
     * Asks the device for the node's temperature parameters and decodes the reply into the given
     * Node asynchronously; nothing on screen is redrawn here.
     */
    public static void updateNodeCCT(Activity activity, Node node){
        new BusCom(activity,AppSettingsSmartLiving.getUuid()).getCCTParms(node, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object returnObj, String reason) {
                try {
                    JSONObject jsonObject = new JSONObject(reason);
                    // The reply may wrap its payload as a JSON string under "data", which is
                    // parsed again before looking for "dlpkt".
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        jsonObject = new JSONObject(data);
                    }
                    if (jsonObject.has("dlpkt")) {
                        jsonObject = jsonObject.getJSONObject("dlpkt");
                        String str = jsonObject.getString("ans");
                        // The "ans" text decodes into a sequence of packets whose position, not
                        // content, decides what each answer means.
                        List<DaliphyPkt> daliphyPktList = new SLBusDsc().decodePkt(str);
                        int a = 0;
                        int cCCT = 0;
                        int wCCT = 0;
                        int l = 0;
                        if (daliphyPktList != null && daliphyPktList.size() > 0) {
                            for (DaliphyPkt daliphyPkt : daliphyPktList) {
                                // Index 0 is the level; indices 3/4, 7/8 and 11/12 are high/low
                                // byte pairs for current, coolest and warmest temperature, so
                                // answers 0x01 then 0x2C give 300.
                                if (a == 0) {
                                    node.setNodeLevel(daliphyPkt.getAns());
                                } else if (a == 3) {
                                    l = (daliphyPkt.getAns() << 8);
                                } else if (a == 4) {
                                    l = l | daliphyPkt.getAns();
                                } else if (a == 7) {
                                    cCCT = daliphyPkt.getAns() << 8;
                                } else if (a == 8) {
                                    cCCT = cCCT | daliphyPkt.getAns();
                                } else if (a == 11) {
                                    wCCT = daliphyPkt.getAns() << 8;
                                } else if (a == 12) {
                                    wCCT = wCCT | daliphyPkt.getAns();
                                    // Stops at index 12, so any further packets are ignored.
                                    break;
                                }
                                a++;
                            }
                        }
                        // Written even when the list is null or empty, in which case all three
                        // fields become 0.
                        node.setColorTemTc(l);
                        node.setCoolestCCT(cCCT);
                        node.setWarmestCCT(wCCT);
                    }
                } catch (Exception ex) {
                    // Any parse or decode failure leaves the Node partly or entirely unchanged.
                    Log.e("smartliving","updateNodeCCT: Unable to read temperature data", ex);
                }
            }
        });

    }
    /* CLICK LISTINERS */
    private void initButtonClickListiner(){

        // Starts the asynchronous refresh before the listeners are attached, and the refresh
        // writes into the same Node the sliders read.
        WhiteTunnableActivity.updateNodeCCT(this,node);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release of the slider sends a command; the key passed to setNodeLevel
                // is twice the node key.
                int nK = node.getNodeKey() * 2;
                int nL = seekBar.getProgress() * 254 / 100;
                new BusCom(WhiteTunnableActivity.this,AppSettingsSmartLiving.getUuid()).setNodeLevel(nK,nL, AppSettingsSmartLiving.getDeviceIpAddress(),null);
                changeImagesOfDswBulb(seekBar);
                // The level is stored after the preview is drawn; the preview reads the slider,
                // not the node.
                node.setNodeLevel(nL);
            }
        });


        whiteTunableSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int minKelvin = BusCom.KELVIN_OF_MIREK(node.getCoolestCCT());
                int maxKelvin = BusCom.KELVIN_OF_MIREK(node.getWarmestCCT());
                // Same progress-to-kelvin mapping as the result button, so both paths send the
                // same value for the same slider position.
                final int kelvin = ((Math.round(seekBar.getProgress() * (minKelvin - maxKelvin) / 100) + maxKelvin) / 1 )* 1;
                new BusCom(WhiteTunnableActivity.this,AppSettingsSmartLiving.getUuid()).setTCValue(node,AppSettingsSmartLiving.getDeviceIpAddress(),kelvin, new CallBack() {
                    @Override
                    public void onCallback(Object returnObj, String reason) {
                        // Stored only once the device call reports back, and then the preview is
                        // redrawn from the brightness slider.
                        node.setColorTemTc(BusCom.KELVIN_OF_MIREK(kelvin));
                        changeImagesOfDswBulb((SeekBar)findViewById(R.id.seekBar));
                    }
                });
            }
        });

        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                node.getNodeKey();
                BusCom busCom = new BusCom(WhiteTunnableActivity.this,AppSettingsSmartLiving.getUuid());
                // The toggle direction depends on the cached node state, which
                // changeImagesOfDswBulb and these callbacks keep updated.
                if(node.getNodeState().contains("ON")) {
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object returnObj, String reason) {
                            // A reply of "[]" is treated as no confirmation, so the cached state
                            // stays as it was.
                            if ("[]".equals(reason)) {
                                return;
                            }
                            node.setNodeState("OFF");
                            node.setNodeLevel(0);
                            // Nodes of type 4 get their state and level updated but keep their
                            // slider and image unchanged.
                            if(node.getNodeType() != 4) {
                                seekBar.setProgress(0);
                                changeImagesOfDswBulb(seekBar);
                            }
                        }
                    });
                }else{
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object returnObj, String reason) {
                            if ("[]".equals(reason)) {
                                return;
                            }
                            node.setNodeState("ON");
                            node.setNodeLevel(254);
                            if(node.getNodeType() != 4) {
                                // Turning on sets level 254, shown as progress 100, and the
                                // preview then switches to the on image.
                                seekBar.setProgress(100);
                                changeImagesOfDswBulb(seekBar);
                            }
                        }
                    });
                }
            }
        });

    }
}
