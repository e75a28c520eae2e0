/*
 * Shows an RGB node and lets the user pick its colour, switch it on or off, or open its schedule.
 * A ColorPicker view and a swatch mirror one colour. It comes from the node's stored channels on
 * create, and on resume, when the node is ON, from a live reading decoded out of the bus reply.
 * Releasing a touch on the picker sends its colour. Tapping the swatch sends off for a non-black
 * colour, or otherwise restores the last remembered non-black colour, which the three
 * lastXxxColorValue fields hold across an off.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnoria.apps.core.AppSettings;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.common.ColorPicker;
import in.org.garnoria.slbus.common.ColorPickerActivity;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.ui.NodeDetails;
import in.org.garnoria.slbus.ui.SchedularNodeListActivity;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.List;

import org.json.JSONObject;

public class NodeRGBDetailsFragment extends Fragment {
    private View view;
    private Node node;
    /**
     * The swatch: its background shows the current colour, a tap toggles the node, and a long
     * press opens the full-screen picker.
     */
    private RelativeLayout setColor;
    private ImageView onOffBtn;

    /**
     * Null until a non-black colour is read or sent; black never overwrites them, so after an off
     * the swatch tap can bring the previous colour back.
     */
    private Integer lastRedColorValue = null;
    private Integer lastGreenColorValue = null;
    private Integer lastBlueColorValue = null;

    private ColorPicker colorPicker;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_node_rgb_details, container, false);
        this.node = (Node) getArguments().getSerializable("NODE_DETAILS");
        // Must run before the next lines, since it assigns colorPicker and setColor, which are
        // used just below.
        initButtonClickListiner();
        int color = Color.rgb(node.getColorRed(), node.getColorGreen(), node.getColorBlue());
        colorPicker.setColor(color);
        setColor.setBackgroundColor(color);
        return this.view;
    }

    public static NodeRGBDetailsFragment newInstance() {
        return new NodeRGBDetailsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the device only when the state is exactly "ON"; otherwise the colour set in
        // onCreateView stays.
        if (node.getNodeState().equals("ON")) {
            final BusCom busCom = new BusCom(getActivity(), AppSettings.getUuid());
            busCom.getRgbCurrentLevel(node, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                @Override
                public void onCallback(Object cbData, String jsonData) {
                    // Any exception while parsing or decoding is caught and discarded, which ends
                    // the update without touching the view.
                    try {
                        // The reply may wrap its payload as a JSON string under "data", which is
                        // parsed a second time. Either way the packet is expected under "dlpkt",
                        // with its hex answer in "ans".
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            jsonObject = new JSONObject(data);
                        }

                        if (jsonObject.has("dlpkt")) {
                            JSONObject dlpkt = jsonObject.getJSONObject("dlpkt");
                            String hexString = dlpkt.getString("ans");

                            SLBusDsc slBusDsc = new SLBusDsc();
                            // A channel whose packet is missing stays 0: a list of only seven
                            // packets yields red and green but leaves blue at 0.
                            List<DaliphyPkt> daliphyPkts = slBusDsc.decodePkt(hexString);
                            int position = 0;

                            // the 4th, 7th and 10th answer packets carry red, green and blue
                            int red = 0, green = 0, blue = 0;
                            if (daliphyPkts != null && daliphyPkts.size() > 0) {
                                for (DaliphyPkt daliphyPkt : daliphyPkts) {
                                    if (position == 3)
                                        red = daliphyPkt.getAns();
                                    else if (position == 6)
                                        green = daliphyPkt.getAns();
                                    else if (position == 9)
                                        blue = daliphyPkt.getAns();
                                    position++;
                                }
                            }

                            node.setColorRed(red);
                            node.setColorGreen(green);
                            node.setColorBlue(blue);

                            // An all-zero reading is stored on the node but not remembered, so the
                            // last non-black colour survives for the swatch toggle.
                            if (red > 0 || green > 0 || blue > 0) {
                                lastRedColorValue = red;
                                lastGreenColorValue = green;
                                lastBlueColorValue = blue;
                            }

                            int color = Color.rgb(node.getColorRed(), node.getColorGreen(), node.getColorBlue());
                            setColor.setBackgroundColor(color);
                            colorPicker.setColor(color);
                        }

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    private void initButtonClickListiner() {
        ((TextView) view.findViewById(R.id.nameValue)).setText("" + node.getNodeName());
        ((TextView) view.findViewById(R.id.typeValue)).setText("" + NodeDetails.getNodeType(node.getNodeType()));

        colorPicker = (ColorPicker) view.findViewById(R.id.colorPicker);
        setColor = view.findViewById(R.id.setColor);
        onOffBtn = view.findViewById(R.id.onOffBtn);

        setColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = colorPicker.getColor();
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                // Any non-zero channel counts as on, so the tap sends off; a real reply paints
                // picker and swatch black and shows the off switch.
                if (red > 0 || green > 0 || blue > 0) {
                    busCom.setOffNode(node.getNodeKey(), AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            // "[]" means no answer, and the colour shown stays.
                            if ("[]".equals(jsonData)) {
                                return;
                            }
                            // The node's stored channels and the remembered values are left as
                            // they were, so the next tap can restore them.
                            int color = Color.rgb(0, 0, 0);
                            colorPicker.setColor(color);
                            colorPicker.invalidate();
                            setColor.setBackgroundColor(color);
                            onOffBtn.setImageResource(R.drawable.switch_off);
                        }
                    });
                } else {
                    // With nothing remembered each channel defaults to 254, and remembered values
                    // are capped at 254: a reading of (255, 10, 0) is sent as (254, 10, 0).
                    int redColor = lastRedColorValue != null ? lastRedColorValue : 254;
                    int greenColor = lastGreenColorValue != null ? lastGreenColorValue : 254;
                    int blueColor = lastBlueColorValue!= null ? lastBlueColorValue : 254;

                    int finalRedColor = redColor > 254 ? 254 : redColor;
                    int finalGreenColor = greenColor > 254 ? 254 : greenColor;
                    int finalBlueColor = blueColor > 254 ? 254 : blueColor;

                    busCom.setRgbColorForSmartLiving(node, AppSettingsSmartLiving.getDeviceIpAddress(), finalRedColor, finalGreenColor, finalBlueColor, new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            // This reply is not checked for "[]"; the view shows the sent colour
                            // and the on switch once the callback runs.
                            int color = Color.rgb(finalRedColor, finalGreenColor, finalBlueColor);
                            colorPicker.setColor(color);
                            colorPicker.invalidate();
                            setColor.setBackgroundColor(color);
                            onOffBtn.setImageResource(R.drawable.switch_on);
                        }
                    });
                }

            }
        });

        // Holding the swatch opens the full-screen picker, which sends each colour itself; onResume
        // then shows the colour the node holds.
        setColor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
                intent.putExtra("NODE_DETAILS", node);
                intent.putExtra("IP_ADDRESS", AppSettingsSmartLiving.getDeviceIpAddress());
                intent.putExtra("UUID", AppSettingsSmartLiving.getUuid());
                intent.putExtra("DO_NOT_SHOW_BTN", true);
                startActivity(intent);
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });

        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Sends only when the finger lifts, once per gesture, not on every move.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    BusCom busCom = new BusCom(getActivity(), AppSettingsSmartLiving.getUuid());
                    int color = colorPicker.getColor();
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    // Each channel is capped at 254 before sending: a picker colour of (255, 128,
                    // 0) goes out as (254, 128, 0).
                    red = red > 254 ? 254 : red;
                    green = green > 254 ? 254 : green;
                    blue = blue > 254 ? 254 : blue;
                    // The callback below needs effectively final copies of the capped channels.
                    int finalRedColor = red;
                    int finalGreenColor = green;
                    int finalBlueColor = blue;
                    busCom.setRgbColorForSmartLiving(node, AppSettingsSmartLiving.getDeviceIpAddress(), red, green, blue, new CallBack() {
                        @Override
                        public void onCallback(Object cbData, String jsonData) {
                            // Remembers the sent colour for the toggle only when it is not black;
                            // the swatch then takes the picker's colour as it is when the reply
                            // arrives.
                            if (finalRedColor > 0 || finalGreenColor > 0 || finalBlueColor > 0) {
                                lastRedColorValue = finalRedColor;
                                lastGreenColorValue = finalGreenColor;
                                lastBlueColorValue = finalBlueColor;
                            }
                            setColor.setBackgroundColor(colorPicker.getColor());
                        }
                    });
                }
                // Returning false leaves the event unconsumed, so the picker still handles the
                // touch itself and can move its selection.
                return false;
            }
        });

        view.findViewById(R.id.schedulerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule screen gets a level and state derived from the picker: any non-zero
                // channel gives 254 and ON, and black gives 0 and OFF.
                if (Color.red(colorPicker.getColor()) > 0 || Color.green(colorPicker.getColor()) > 0 || Color.blue(colorPicker.getColor()) > 0) {
                    node.setNodeLevel(254);
                    node.setNodeState("ON");
                } else {
                    node.setNodeLevel(0);
                    node.setNodeState("OFF");
                }

                Intent intent = new Intent(getActivity(), SchedularNodeListActivity.class);
                intent.putExtra("NODE", node);
                startActivity(intent);
            }
        });
    }
}
