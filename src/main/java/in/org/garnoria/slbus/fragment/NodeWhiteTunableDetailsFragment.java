/*
 * Shows one tunable-white node with a brightness bar, a colour-temperature bar, an on/off icon and
 * a colour swatch, and sends each change to the device through BusCom. The Node read from the
 * fragment arguments is the shared state: listeners and callbacks update its level, state and
 * colour temperature, and changeImagesOfDswBulb redraws the icon and swatch from the brightness
 * bar and that temperature. initButtonClickListiner binds every control from the node's current
 * values. onResume reads the level and temperature range back from the device, stores them in the
 * node and calls initButtonClickListiner again so the bars match the reply.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.WhiteTunnableActivity;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NodeWhiteTunableDetailsFragment extends Fragment {

    private View view;
    private Node node;
    /**
     * Swatch colours keyed by Kelvin, from 10000 down to 1000 in steps of 500.
     */
    private Map<Integer, String> kelvinValueAndColorCode = new LinkedHashMap<>();

    public static NodeWhiteTunableDetailsFragment newInstance() {
        NodeWhiteTunableDetailsFragment fragment = new NodeWhiteTunableDetailsFragment();
        return fragment;
    }


    public NodeWhiteTunableDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_white_tunable, container, false);
        // The arguments must hold a Node under NODE_DETAILS before the view is created;
        // newInstance sets no arguments, so the caller has to.
        node = (Node) getArguments().getSerializable("NODE_DETAILS");

        // Keys go in in descending order, and getColorKey relies on that order to find the nearest
        // key at or below a value. Refilling on a later onCreateView only replaces values, and the
        // LinkedHashMap keeps the first insertion order.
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

        return view;
    }

    private void initButtonClickListiner() {
        // Maps the 0..254 node level onto the 0..100 bar; for example, level 127 gives 127*100/254
        // = 50 after integer division.
        int slValue = (node.getNodeLevel() * 100) / 254;
        ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(slValue);
        ((SeekBar) view.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // setNodeLevel receives the node key doubled, while setOnNode and setOffNode below
                // receive the key as is.
                int slNum = node.getNodeKey() * 2;
                // Inverse of the scaling above: progress 50 gives 50*254/100 = 127, and progress
                // 100 gives 254.
                int nodeLevel = (seekBar.getProgress() * 254) / 100;
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                busCom.setNodeLevel(slNum, nodeLevel, AppSettingsSmartLiving.getDeviceIpAddress(), null);
                // The request is sent with no callback, so the icon, swatch and node level update
                // at once and do not wait for the device's reply.
                changeImagesOfDswBulb(seekBar);
                node.setNodeLevel(nodeLevel);
            }
        });

        // Each value goes through KELVIN_OF_MIREK. max comes from the coolest value and min from
        // the warmest, so bar position 0 stands for the getWarmestCCT value and 100 for the
        // getCoolestCCT value.
        int cctValueInMirik = BusCom.KELVIN_OF_MIREK(node.getColorTemTc());
        final int max = BusCom.KELVIN_OF_MIREK(node.getCoolestCCT());
        final int min = BusCom.KELVIN_OF_MIREK(node.getWarmestCCT());

        SeekBar cctSeekBar = ((SeekBar) view.findViewById(R.id.white_tunable_value));
        // The bar always spans 0..100; positions are scaled onto min..max by calculateProgress and
        // in onStopTrackingTouch.
        cctSeekBar.setMax(100);

        // For example, with min 2700, max 6500 and a current value of 4600, the bar starts at
        // (4600-2700)*100/3800 = 50.
        cctSeekBar.setProgress(calculateProgress(cctValueInMirik, min, max, 1));

        ((TextView) view.findViewById(R.id.cct_value)).setText("" + cctValueInMirik);

        cctSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Integer arithmetic runs before Math.round, so the result is already truncated;
                // for example, progress 50 with min 2700 and max 6500 gives 50*3800/100 + 2700 =
                // 4600.
                int myCurrentValue = Math.round(seekBar.getProgress() * (max - min) / 100) + min;
                myCurrentValue = ((myCurrentValue / 1) * 1);
                // The label shows the chosen value after it has passed through both BusCom
                // conversions, not the raw bar value.
                int cctPercent = BusCom.MIREK_OF_KELVIN(BusCom.KELVIN_OF_MIREK(myCurrentValue));

                ((TextView) view.findViewById(R.id.cct_value)).setText("" + cctPercent);
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                final int finalMyCurrentValue = myCurrentValue;

                // The node's temperature is stored only once the device call returns. The callback
                // ignores its error argument, so it updates the node on failure as well.
                busCom.setTCValue(node, AppSettingsSmartLiving.getDeviceIpAddress(), finalMyCurrentValue, new CallBack() {
                    @Override
                    public void onCallback(Object response, String error) {
                        node.setColorTemTc(BusCom.KELVIN_OF_MIREK(finalMyCurrentValue));
                        // The redraw uses the brightness bar, so the swatch shows the new
                        // temperature at the current brightness.
                        changeImagesOfDswBulb(view.findViewById(R.id.seekBar));
                    }
                });
            }
        });

        // Tapping the icon toggles power based on the node's current state string.
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int nodeNum = node.getNodeKey();
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());

                // State strings are "ON" or "OFF" elsewhere in this class, and "OFF" does not
                // contain "ON", so an off node takes this branch.
                if (!node.getNodeState().contains("ON")) {
                    busCom.setOnNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String errorMsg) {
                            // An error message of exactly "[]" leaves the node and the bar
                            // unchanged; any other value, including null, counts as success.
                            if ("[]".equals(errorMsg)) {
                                return;
                            }
                            node.setNodeState("ON");
                            // 254 is the top of the level scale the brightness bar maps onto.
                            node.setNodeLevel(254);
                            // Nodes of type 4 still get the new state and level, but the bar and
                            // swatch are not redrawn.
                            if (node.getNodeType() != 4) {

                                ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(100);
                                changeImagesOfDswBulb(((SeekBar) view.findViewById(R.id.seekBar)));
                            }

                        }
                    });
                } else {
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object response, String errorMsg) {
                            if ("[]".equals(errorMsg)) {
                                return;
                            }
                            node.setNodeState("OFF");
                            // Level 0 matches the bar position set just below, so
                            // changeImagesOfDswBulb reports the node as off.
                            node.setNodeLevel(0);
                            if (node.getNodeType() != 4) {
                                ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(0);
                                changeImagesOfDswBulb(((SeekBar) view.findViewById(R.id.seekBar)));
                            }

                        }
                    });
                }

            }
        });

        // Holding the colour swatch opens the picker, which sends level and temperature itself;
        // onResume then reads back what the node holds.
        view.findViewById(R.id.color_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getActivity(), WhiteTunnableActivity.class);
                intent.putExtra("NODE_DETAILS", node);
                intent.putExtra("IP_ADDRESS", AppSettingsSmartLiving.getDeviceIpAddress());
                intent.putExtra("DO_NOT_SHOW_BTN", true);
                intent.putExtra("RESULT_EXPECTED", true);
                startActivity(intent);
                return true;
            }
        });

        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName());
        ((TextView) view.findViewById(R.id.typeValue)).setText("SL-WCT");
        // Draws the icon and swatch once from the bar position set at the start of this method.
        changeImagesOfDswBulb(view.findViewById(R.id.seekBar));


        // Opens the node scheduler, passing the node under NODE; this is a different key from the
        // NODE_DETAILS key used by this fragment.
        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleIntent = new Intent(getActivity(), SchedularNodeListActivity.class);
                scheduleIntent.putExtra("NODE", node);
                startActivity(scheduleIntent);
            }
        });
    }

    /**
     * Converts a value inside min..max to a 0..100 bar position. A max of 0 (for example, before
     * onResume has filled a blank node) returns 0. Values outside min..max give positions outside
     * 0..100.
     */
    private int calculateProgress(int position, int min, int max, int progressIncrement) {
        if (max == 0)
            return 0;
        int relativePosition = position - min;
        return relativePosition * 100 / (max - min);
    }

    /**
     * Sets the node's state from the brightness bar and tints the swatch with the colour for the
     * node's temperature, scaled down by the bar position.
     */
    private void changeImagesOfDswBulb(SeekBar seekBar) {
        // Positions 0 and 1 both count as off, so a level that scales to 1% shows the off icon.
        if ((seekBar.getProgress()) > 1) {
            node.setNodeState("ON");
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.rgb_on);
        } else {
            node.setNodeState("OFF");
            ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.rgb_off);
        }

        int nodeLevel = (seekBar.getProgress() * 254) / 100;

        // The node stores its temperature in the form that MIREK_OF_KELVIN takes, so this converts
        // it before the Kelvin-keyed map lookup.
        int kelvin = BusCom.MIREK_OF_KELVIN(node.getColorTemTc());

        int kelvinKey = getColorKey(kelvin);

        // getColorKey returns 0 for values below 1000, and 0 is not a key, so the swatch keeps its
        // previous colour in that case.
        if (kelvinValueAndColorCode.containsKey(kelvinKey)) {
            String hexCode = kelvinValueAndColorCode.get(kelvinKey);

            // A six-digit code parses with full alpha, which the rebuilt colour keeps.
            int testcolor = Color.parseColor(hexCode);

            int testR = Color.red(testcolor);
            int testG = Color.green(testcolor);
            int testB = Color.blue(testcolor);
            int testa = Color.alpha(testcolor);

            // Dim the colour in proportion to the brightness level
            testR = testR * (seekBar.getProgress()) / 100;
            testG = testG * (seekBar.getProgress()) / 100;
            testB = testB * (seekBar.getProgress()) / 100;

            // For example, key 3000 (#FAC03A) at progress 50 gives channels 250, 192, 58 scaled to
            // 125, 96, 29.
            int newcolor = Color.argb(testa, testR, testG, testB);

            view.findViewById(R.id.color_view).setBackgroundColor(newcolor);

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
        // Re-reads the level and temperature range every time the fragment resumes, including on
        // return from the picker opened by the long press.
        busCom.getCCTParms(node, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
            @Override
            public void onCallback(Object response, String error) {
                try {
                    // The reply is read from the callback's second argument. Any parse failure is
                    // caught and reported below, leaving the node unchanged.
                    JSONObject jsonObject = new JSONObject(error);
                    // The reply may wrap its payload as a JSON string under data; it is parsed a
                    // second time to reach dlpkt.
                    if (jsonObject.has("data")) {
                        String json = jsonObject.getString("data");
                        jsonObject = new JSONObject(json);
                    }
                    if (jsonObject.has("dlpkt")) {
                        String answer = jsonObject.getJSONObject("dlpkt").getString("ans");
                        // ans is decoded into an ordered packet list. Only the positions listed
                        // below are used, and the others are skipped while pos keeps counting.
                        List<DaliphyPkt> slr = new SLBusDsc().decodePkt(answer);
                        int tc, min, max;
                        tc = min = max = 0;
                        // An empty or null list leaves tc, min and max at 0, and those zeros are
                        // still written to the node below.
                        if (slr != null && slr.size() > 0) {
                            // Packet positions: 0 level, 3/4 current tc, 7/8 coolest, 11/12 warmest (high/low byte)
                            int pos = 0;
                            for (DaliphyPkt dalipkt : slr) {
                                if (pos == 0) {
                                    node.setNodeLevel(dalipkt.getAns());
                                } else if (pos == 3) {
                                    // Two packets form a 16-bit value; for example, 0x01 then 0x90
                                    // give 0x0190 = 400.
                                    tc = dalipkt.getAns() << 8;
                                } else if (pos == 4) {
                                    tc |= dalipkt.getAns();
                                } else if (pos == 7) {
                                    min = dalipkt.getAns() << 8;
                                } else if (pos == 8) {
                                    min |= dalipkt.getAns();
                                } else if (pos == 11) {
                                    max = dalipkt.getAns() << 8;
                                } else if (pos == 12) {
                                    max |= dalipkt.getAns();
                                }
                                pos++;
                            }
                        }
                        node.setColorTemTc(tc);
                        // Positions 7/8 go to the coolest value and 11/12 to the warmest, which
                        // initButtonClickListiner then uses for max and min.
                        node.setCoolestCCT(min);
                        node.setWarmestCCT(max);
                        System.out.println("CCT Value  getColorTemTc:" + node.getColorTemTc());
                        System.out.println("CCT Value  getCoolestCCT:" + node.getCoolestCCT());
                        System.out.println("CCT Value  getWarmestCCT:" + node.getWarmestCCT());
                        // Rebinds every control and redraws from the updated node. A listener set
                        // on the same view replaces the earlier one.
                        initButtonClickListiner();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }
        });

    }

    /**
     * Walks the keys in descending insertion order and returns the first one at or below the
     * value. For example, 4200 returns 4000, and anything from 10000 up returns 10000.
     */
    private int getColorKey(int kelvin) {
        Iterator iter = kelvinValueAndColorCode.keySet().iterator();
        while (iter.hasNext()) {
            Integer key = (Integer) iter.next();
            if (kelvin >= key)
                return key;
        }

        // Reached only when the value is below 1000, the smallest key.
        return 0;

    }


}
