/*
 * Shows a grid of IR remote buttons for one IR group, drawn from the IRBlasterDetails list and
 * group MAC passed in the fragment arguments. onCreateView reads the arguments, asks IRCom to
 * probe the group, then attaches IrBlasterDataAdapter to the grid. For each cell the adapter
 * builds a key from the MAC and the item's getIk, and reads the stored code through
 * readDataFromFile. Only cells whose code is longer than 5 characters get icons from getIc and a
 * click listener, which sends the stored code with IRCom.rm2Send. The scheduler view is hidden,
 * and its long-click opens SchedularAddOrEditActivity.
 */
package in.org.garnoria.slbus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.org.garnoria.buscom.main.IRCom;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.model.IRBlasterDetails;
import in.org.garnoria.slbus.ui.SchedularAddOrEditActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NodeIRControllerDetailsFragment extends Fragment {

    /**
     * Stays null when there are no arguments; getCount then returns 0, so getView never indexes
     * it.
     */
    List<IRBlasterDetails> irBlasterDetails = null;
    String jsonStringIn = "";
    String jsonStringOut = "";
    String api_id = "api_id";
    String command = "command";
    private GridView gridView;
    private View view;
    /**
     * Stays empty unless the arguments carry "GROUP_IR_MAC"; colons are stripped before it goes
     * into file keys, so "12:34:56" becomes "123456".
     */
    private String groupIrMac = "";
    String MSG = "msg";
    /**
     * Drawable name prefixes joined with a digit from getIc, so "rem_bg_" plus 3 looks up the
     * drawable "rem_bg_3".
     */
    private final String preBgTextImage = "rem_bg_";
    private final String preFgTextImage = "rem_fg_";

    public static NodeIRControllerDetailsFragment newInstance() {
        NodeIRControllerDetailsFragment nodeIRControllerDetailsFragment = new NodeIRControllerDetailsFragment();
        return nodeIRControllerDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init runs before probeList, and the probe comes after the arguments are read so that it
        // gets the group MAC rather than the empty default.
        IRCom irCom = new IRCom(getActivity());
        irCom.init();
        view = inflater.inflate(R.layout.fragment_node_ir_controller_details,
                container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast: the "IR_BLASTER_LIST" extra must hold a serializable List of
            // IRBlasterDetails.
            irBlasterDetails = (List<IRBlasterDetails>)bundle.getSerializable("IR_BLASTER_LIST");
            groupIrMac = bundle.getString("GROUP_IR_MAC");
        }
        irCom.probeList(groupIrMac);
        // The adapter's list and the irBlasterDetails field are the same reference, so getCount
        // and getView index the same data.
        gridView.setAdapter(new IrBlasterDataAdapter(view.getContext(), irBlasterDetails));
        initButtonClickListiner();
        return view;
    }

    private void initButtonClickListiner() {
        // Hidden here, so its listeners only matter if the view is shown again.
        view.findViewById(R.id.schedulerView).setVisibility(View.GONE);
        view.findViewById(R.id.schedulerView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                });
        view.findViewById(R.id.schedulerView).setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        Intent intent = new Intent(getActivity(), SchedularAddOrEditActivity.class);
                        startActivity(intent);
                        return false;
                    }
                });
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
    }

    class IrBlasterDataAdapter extends BaseAdapter {
        /**
         * The empty list is replaced in the constructor by the list passed in, which may be null.
         */
        private List<IRBlasterDetails> items = new ArrayList<IRBlasterDetails>();
        private LayoutInflater inflater;

        public IrBlasterDataAdapter(Context context, List<IRBlasterDetails> irBlasterList) {
            this.inflater = LayoutInflater.from(context);
            this.items = irBlasterList;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows rather than an exception.
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change if the list order changes.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reuses those cached views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.irb_btn_single_view, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.irBlasterButton = (FrameLayout) convertView.findViewById(R.id.irbBtn);
                viewHolder.irbBgView = (ImageView) convertView.findViewById(R.id.bgImageView);
                viewHolder.irbFgView = (ImageView) convertView.findViewById(R.id.fgImageView);
                viewHolder.irbTextView = (TextView) convertView.findViewById(R.id.fgTexView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // For MAC "12:34:56" and getIk "7", the key is "slirkey_123456_7", read from
            // "/sdcard/slirkey_123456_7.txt".
            String ikKey = "slirkey_"+ groupIrMac.replace(":","") +"_"+irBlasterDetails.get(position).getIk();
            // Recycled rows still carry the previous row's listener, images and text, so they are
            // cleared before this row is bound.
            convertView.setOnClickListener(null);
            viewHolder.irbBgView.setImageDrawable(null);
            viewHolder.irbFgView.setImageDrawable(null);
            viewHolder.irbTextView.setText("");
            // Content of 5 characters or fewer, including the "" returned for a missing file,
            // leaves the cell blank and not clickable.
            if(readDataFromFile(ikKey).length() > 5) {
                // getIc needs at least two characters: the first picks the background digit, the
                // second picks either a text label or a foreground digit.
                if (irBlasterDetails.get(position).getIc().length() > 1) {
                    char ik = irBlasterDetails.get(position).getIc().charAt(0);
                    int ikInt = getIntOfStringValue(ik);
                    // getIdentifier returns 0 when no drawable has that name, so the check below
                    // leaves the image empty.
                    int imgId = getResources().getIdentifier(preBgTextImage + "" + ikInt, "drawable", getActivity().getPackageName());
                    if (imgId > 0) {
                        viewHolder.irbBgView.setImageResource(imgId);
                    }
                    char thText = irBlasterDetails.get(position).getIc().charAt(1); // text or key

                    // An 'R' in the second position shows text from index 4 onward, so "3Rab TV"
                    // shows " TV"; when getIc has 4 characters or fewer, the else branch looks up
                    // a foreground image instead.
                    if ("R".equals(String.valueOf(thText)) && irBlasterDetails.get(position).getIc().length() > 4) {
                        viewHolder.irbTextView.setText("" + irBlasterDetails.get(position).getIc().substring(4, irBlasterDetails.get(position).getIc().length()));
                    } else {
                        int thTextInt = getIntOfStringValue(thText);
                        int thTextImgId = getResources().getIdentifier(preFgTextImage + "" + thTextInt, "drawable", getActivity().getPackageName());
                        if (thTextImgId > 0) {
                            viewHolder.irbFgView.setImageResource(thTextImgId);
                        }
                    }
                    // Only cells with both a long enough code and a usable getIc become clickable.
                    convertView.setOnClickListener(new OnItemClickListener(position, items));
                }
            }else{
                viewHolder.irBlasterButton.setBackgroundResource(android.R.color.transparent);
            }
            return convertView;
        }


        /**
         * Keeps the row position; the code file is read again at click time, so the click sends
         * whatever the file holds then.
         */
        private class OnItemClickListener implements
                View.OnClickListener {
            private int mPosition;
            private List<IRBlasterDetails> irBlasterList;

            OnItemClickListener(int position, List<IRBlasterDetails> irBlasterList) {
                mPosition = position;
                this.irBlasterList = irBlasterList;
            }

            @Override
            public void onClick(View arg0) {
                String ikKey = "slirkey_"+ groupIrMac.replace(":","") +"_"+irBlasterDetails.get(mPosition).getIk();
                IRCom irCom = new IRCom(getActivity());
                irCom.rm2Send(groupIrMac, readDataFromFile(ikKey));
            }

        }

        public class ViewHolder {
            public FrameLayout irBlasterButton;
            public ImageView irbBgView;
            public ImageView irbFgView;
            public TextView irbTextView;
        }
    }

    /**
     * Joins all lines and strips the newlines, prints the result, and returns "" on any exception,
     * such as a missing file, which getView treats as no stored code.
     */
    private String readDataFromFile(String fileName) {
        try {
            File file = new File("/sdcard/" + fileName + ".txt");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            StringBuilder sb = new StringBuilder();
            String ls = "";
            while ((ls = br.readLine()) != null) {
                sb.append(ls).append("\n");
            }

            br.close();
            System.out.println("file read String :(" + sb.toString().replace("\n", "") + ")");
            return sb.toString().replace("\n", "");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Subtracts the code of '0', so '3' gives 3; a character that is not a digit gives a number
     * outside 0–9, for example 'A' gives 17.
     */
    public static int getIntOfStringValue(char ik) {
        return ik - 48;
    }

    /**
     * Inverse of getIntOfStringValue: 7 gives '7'.
     */
    public static char getStringOfIntegerValue(int ik) {
        return (char) (ik + 48);
    }
}
