/*
 * Shows a colour picker and hands the chosen colour back to the calling activity. When a Node
 * arrives in the extras, each lift of the finger sends the picked RGB to the device through
 * BusCom. Once BusCom calls back, the same values are stored in that node. The starting colour
 * comes from the node or from the RED_COLOR, GREEN_COLOR and BLUE_COLOR extras. Three buttons end
 * the screen: set returns 400 with COLOR_CODE, disable returns 400 with IS_DISABLE, and cancel
 * returns 1000 with COLOR_CODE.
 */
package in.org.garnoria.slbus.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;

public class ColorPickerActivity extends Activity {
    private ImageView cancelBtn;
    private ColorPicker colorPicker;
    private Button setColorBtn;
    private Button disableBtn;
    /**
     * Stays null unless NODE_DETAILS is present; while null, touches send nothing and the starting
     * colour is read from the colour extras instead.
     */
    private Node node = null;
    /**
     * Both stay null when their extras are missing and are passed as they are to BusCom on every
     * send.
     */
    private String ipAddress;
    private String uuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_picker);

        if(getIntent().hasExtra("NODE_DETAILS")){
            node=(Node)getIntent().getSerializableExtra("NODE_DETAILS");
        }
        if(getIntent().hasExtra("IP_ADDRESS")){
            ipAddress=getIntent().getStringExtra("IP_ADDRESS");
        }
        if(getIntent().hasExtra("UUID")){
            uuid=getIntent().getStringExtra("UUID");
        }
        // A true flag hides the disable button, renames the set button and centres it. It does so
        // by taking btnView's params, which must be LinearLayout.LayoutParams for the cast to
        // succeed. The same params instance is then shared by both views.
        if(getIntent().hasExtra("DO_NOT_SHOW_BTN")){
            if(getIntent().getBooleanExtra("DO_NOT_SHOW_BTN", false)){
                findViewById(R.id.disableBtn).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.setColorBtn)).setText("Set Color");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.btnView).getLayoutParams();
                // Set the desired gravity
                params.gravity = Gravity.CENTER;
                // Apply the button container's LayoutParams to the set color button
                ((TextView)findViewById(R.id.setColorBtn)).setLayoutParams(params);
            }
        }

        colorPicker = findViewById(R.id.colorPicker);
        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP sends, so a drag produces one send when the finger lifts rather
                // than one per move.
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    // A fresh BusCom is built for every release, keyed by the uuid extra.
                    BusCom busCom=new BusCom(ColorPickerActivity.this,uuid);
                    int selectedColor = colorPicker.getColor();
                    int redColor = android.graphics.Color.red(selectedColor);
                    int greenColor = android.graphics.Color.green(selectedColor);
                    int blueColor = android.graphics.Color.blue(selectedColor);
                    // Each channel is capped at 254 before sending, so white (255,255,255) goes
                    // out as (254,254,254).
                    if(redColor>254)
                        redColor=254;
                    if(greenColor>254)
                        greenColor=254;
                    if(blueColor>254)
                        blueColor=254;
                    if(node!=null) {
                        // The channel variables are reassigned above, so final copies are needed
                        // for the anonymous callback to capture them.
                        final int redColorFinal = redColor;
                        final int greenColorFinal = greenColor;
                        final int blueColorFinal = blueColor;
                        busCom.setRgbColorForSmartLiving(node, ipAddress, redColor, greenColor, blueColor, new CallBack() {
                            @Override
                            public void onCallback(Object obj, String message) {
                                // The node only takes the new colour when the callback fires,
                                // whatever obj or message it carries; until then it keeps the old
                                // values.
                                node.setColorRed(redColorFinal);
                                node.setColorGreen(greenColorFinal);
                                node.setColorBlue(blueColorFinal);
                            }
                        });
                    }
                }
                // Returning false leaves the event unconsumed, so the picker still handles the
                // touch itself.
                return false;
            }
        });
        if(node!=null){
            // The node's stored channels take priority. Without a node, a RED_COLOR extra alone is
            // enough, and missing green or blue default to 0.
            int defaultColor = Color.rgb(node.getColorRed(),node.getColorGreen(),node.getColorBlue());
            colorPicker.setColor(defaultColor);
        }
        else {
            if (getIntent().hasExtra("RED_COLOR")) {
                int defaultColor = Color.rgb(getIntent().getIntExtra("RED_COLOR", 0), getIntent().getIntExtra("GREEN_COLOR", 0), getIntent().getIntExtra("BLUE_COLOR", 0));
                colorPicker.setColor(defaultColor);
            }
        }
        setColorBtn=findViewById(R.id.setColorBtn);
        disableBtn=findViewById(R.id.disableBtn);
        cancelBtn=findViewById(R.id.cancelBtn);
        setColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The returned colour is the picker's full int, without the 254 cap applied to
                // sent values.
                returnIntent.putExtra("COLOR_CODE",colorPicker.getColor());
                setResult(400,returnIntent);
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("COLOR_CODE",colorPicker.getColor());
                // Cancel still returns the current colour but with code 1000, so the caller tells
                // it apart by result code.
                setResult(1000,returnIntent);
                finish();
            }
        });
        disableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Disable shares code 400 with set, so the caller must check for IS_DISABLE to
                // tell them apart.
                returnIntent.putExtra("IS_DISABLE",true);
                setResult(400,returnIntent);
                finish();
            }
        });
    }
}
