package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {

    URL url = null;

    public static String mUuid;

    private Activity activity;
    public static Dialog dialog;

    public void setDevFadeRate(int rate, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        // The value packet is queued ahead of the node command, in the same batch.
        list.add(dali.getDaliphyPkt(0xA3, rate, 0, 120));

        // The node address is 2*node_key+1, so node_key 5 gives 11 (0x0B).
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2f, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2f, 0, 120));

        Common(list, ip);

    }

    public void setDevFadeTime(int Time, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, Time, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2e, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x2e, 0, 120));

        Common(list, ip);

    }

    public void ChangeNodeShortAddress(int new_node_key, int node_key, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, new_node_key, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x80, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x80, 0, 120));

        Common(list, ip);

    }

    public void enableDisableMemorizeLastPowerState(int node_key, int value, String ip)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA3, value, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x30, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x30, 0, 120));

        Common(list, ip);
    }

    public void PingController(String ip, int key)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        // A single packet to the controller key. Nothing waits for an answer here.
        list.add(dali.getNemaDaliphyPkt(key, 255, 0, 0, 120));

        Common(list, ip);
    }

    public void SaveSwitchInstance(HashMap<String, Integer> data, int key, int addr, String ip)
    {
        int nunber_of_entry_fields = 7;
        // Each entry takes up to 7 keys, so 21 keys give 3 entries. Integer division drops
        // leftover keys, and fewer than 7 keys send only the write enable and disable packets.
        int entry_number = data.size()/nunber_of_entry_fields;

        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        //-------------------  enabling write -----------------------------
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x01, 0xff, 0, 40));
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x01, 0xff, 0, 120));

        for(int i=1; i<=entry_number; i++)
        {

            // Keys are a field name plus the entry number, e.g. "sp_cmd1" + 2 gives "sp_cmd12". An
            // absent key skips just that field.
            if(data.get("sp_adr"+i) != null)
            {
                // For each field: the entry index, then the value, then the field code to
                // addr/key. The commit must come after both.
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_adr"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x90, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x90, 0, 120));
            }

            if(data.get("sp_cmd1"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_cmd1"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x91, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x91, 0, 120));
            }

            if(data.get("sp_cmd2"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("sp_cmd2"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x92, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x92, 0, 120));
            }

            if(data.get("ph_adr"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_adr"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x93, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x93, 0, 120));
            }

            if(data.get("ph_cmd1"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_cmd1"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x94, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x94, 0, 120));
            }

            if(data.get("ph_cmd2"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("ph_cmd2"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x95, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x95, 0, 120));
            }

            if(data.get("key_sts"+i) != null)
            {
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x30, i, 0, 120));
                list.add(dali.getNemaDaliphyPkt(0xc1, 0x31, data.get("key_sts"+i), 0, 120));

                list.add(dali.getNemaDaliphyPkt(addr, key, 0x9c, 0, 40));
                list.add(dali.getNemaDaliphyPkt(addr, key, 0x9c, 0, 120));
            }
        }

        //-------------------  disabling write -----------------------------
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x00, 0x00, 0, 40));
        // Writing is disabled only after every entry has been queued.
        list.add(dali.getNemaDaliphyPkt(0xc1, 0x00, 0x00, 0, 120));

        Common(list, ip);
    }

    public void SetNodeName(int node_key, String ip, String name)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        // This must equal the default location read by GetNodeAdvance (0xd8, bank 2).
        list.add(dali.getDaliphyPkt(0xA3, 0xd8, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        byte ch_loc = 0;
        // One packet per character. The reader stops at the zero written after the loop.
        while(ch_loc < name.length())
        {
            list.add(dali.getDaliphyPkt(0xc7, name.charAt(ch_loc), 0x80, 120));
            ch_loc ++;
        }
        // The terminator is always sent. An empty name writes only this zero.
        list.add(dali.getDaliphyPkt(0xc7, 0x00, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                // The dialog closes once the batch completes, whatever the answers.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void SetNodeLocation(int node_key, String ip, String location)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        // This must equal the location read by GetNodeAdvance for "location" (0xb8, bank 2).
        list.add(dali.getDaliphyPkt(0xA3, 0xb8, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        byte ch_loc = 0;
        while(ch_loc < location.length())
        {
            list.add(dali.getDaliphyPkt(0xc7, location.charAt(ch_loc), 0x80, 120));
            ch_loc ++;
        }
        list.add(dali.getDaliphyPkt(0xc7, 0x00, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void GetNodeAdvance(final int nodekey, final String ipAddress, final String requirement, final CallBack back)
    {
        // The dialog and the first packet batch are built on the UI thread. The network loop runs
        // in the background.
        new AsyncTask<Void, Void, String>() {
            String encPkt;
            ProgressDialog progressDialog;
            SLBusDsc Bus_loc = new SLBusDsc();
            DaliphyPkt dali = new DaliphyPkt();
            int add = (2*nodekey)+1;
            boolean errorWhileReading = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // memory location and bank of the requested information
                int location;
                // Each field maps to a location and bank. Any other requirement reads 0xd8 in bank
                // 2, the place SetNodeName writes. "location" reads 0xb8 in bank 2, the place
                // SetNodeLocation writes.
                int bank = 2;
                if (requirement.equals("description")) {
                    location = 0x0f;
                    bank = 0;
                } else if (requirement.equals("build")) {
                    location = 0x1f;
                    bank = 0;
                } else if (requirement.equals("location")) {
                    location = 0xb8;
                } else if (requirement.equals("version")) {
                    location = 0x39;
                    bank = 0;
                } else {
                    location = 0xd8;
                }

                progressDialog = CommonDialogUtils.createProgressDialog(activity);
                List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

                list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
                list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

                list.add(dali.getDaliphyPkt(0xA3, location, 0, 120));

                list.add(dali.getDaliphyPkt(0xC3, bank, 0, 120));

                // Each round asks for 8 bytes. Longer values take more rounds.
                for (int count = 0; count < 8; count++) {
                    list.add(dali.getDaliphyPkt(add, 0xC5, 0x80, 120));
                }

                encPkt = Bus_loc.encodePkt(list);
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = BusCom.getUrl(ipAddress);
                StringBuilder builder = new StringBuilder();

                try {
                    boolean readMore = true;
                    do {
                        String postText = "{\"dlpkt\":{\"fwd\":\"" + encPkt + "\"}}";
                        String response = new BusCom(postText, url, mUuid, activity).send(mUuid);

                        JSONObject object = new JSONObject(response);
                        // With cloud login the reply is wrapped in status/data. A false status
                        // returns whatever text has been collected so far.
                        if (AppSettings.isCloudLogin() && object.has("status")) {
                            if (!object.getBoolean("status")) {
                                return builder.toString();
                            }
                            object = object.getJSONObject("data");
                        }

                        if (object.has("dlpkt")) {
                            JSONObject dlpkt = object.getJSONObject("dlpkt");
                            // A first answer holds the 4 setup packets plus 8 reads (12 in all),
                            // later answers only the 8 reads, so a size above 9 marks the first
                            // one.
                            List<DaliphyPkt> list = Bus_loc.decodePkt(dlpkt.getString("ans"));

                            // the first answer also carries the four setup packets
                            int index = list.size() > 9 ? 4 : 0;
                            int count = 0;
                            for (; index < list.size(); index++) {
                                DaliphyPkt pkt = list.get(index);
                                if (pkt.checkFlags_IsAnsReceived() && pkt.checkFlags_IsBusError() == 0) {
                                    int ans = pkt.getAns();
                                    // An answer of 255 ends the read. At index 4 it is the first
                                    // data byte of the first answer, so the whole result becomes
                                    // "Undefined".
                                    if (ans == 255) {
                                        if (index == 4) {
                                            builder = new StringBuilder("Undefined");
                                        }
                                        readMore = false;
                                        break;
                                    }

                                    // Version: the first two answers are written as decimal, each
                                    // followed by "."; answers 2 to 5 are written as two-digit
                                    // hex, and reading stops after them. Answers 1, 4, 0x0A, 0x3C,
                                    // 0x00, 0x07 give "1.4.0a3c0007".
                                    if (requirement.equals("version")) {
                                        if (count < 2) {
                                            builder.append(ans + ".");
                                        } else {
                                            if (count > 5) {
                                                readMore = false;
                                                break;
                                            }
                                            String hex = Integer.toHexString(ans);
                                            if (hex.length() == 1) {
                                                hex = "0" + hex;
                                            }
                                            builder.append(hex);
                                        }
                                    } else {
                                        // Other fields are read one character per answer and end
                                        // at the first zero byte.
                                        char ch = (char) ans;
                                        if (ch == '\0') {
                                            readMore = false;
                                            break;
                                        }
                                        builder.append(ch);
                                    }
                                } else if (!requirement.equals("version") || count <= 6) {
                                    errorWhileReading = true;
                                    builder = new StringBuilder();
                                    readMore = false;
                                }
                                count++;
                            }
                        } else {
                            // A reply without "dlpkt" discards the text collected so far.
                            builder = new StringBuilder();
                        }

                        // Follow-up rounds send only the 8 reads, without setup, so they continue
                        // from where the device left off.
                        if (readMore) {
                            List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();
                            for (int count = 0; count < 8; count++) {
                                list.add(dali.getDaliphyPkt(add, 0xC5, 0x80, 120));
                            }
                            encPkt = Bus_loc.encodePkt(list);
                        }
                    } while (readMore);
                } catch (JSONException e) {
                    Log.d("tester", "Exception ::: " + e.toString());
                    // A malformed reply yields an empty string, not an exception.
                    builder = new StringBuilder();
                }

                return builder.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (errorWhileReading) {
                    DialogUtils.showAlertDialog(activity, "Error while reading",
                            "Error occurred while reading information.", "OK", R.drawable.default_error, null);
                }

                // The text goes back in the option argument; value is always null.
                if (back != null) {
                    back.onCallback(null, result);
                }
            }
        }.execute();
    }

    public void SetLEDintensity(int node_key, String ip, int min, int max)
    {
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 2, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        list.add(dali.getDaliphyPkt(0xc7, 0x55, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0x10, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 40));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x81, 0, 120));

        // min must stay ahead of max, because GetNodeLedIntensity returns them in that order.
        list.add(dali.getDaliphyPkt(0xc7, min, 0x80, 120));
        list.add(dali.getDaliphyPkt(0xc7, max, 0x80, 120));

        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Common(list, ip);
    }


    public void GetNodeLedIntensity(int node_key, String ip,  CallBack callback)
    {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 40));
        list.add(dali.getDaliphyPkt(0xA5, 0, 0, 120));

        list.add(dali.getDaliphyPkt(0xA3, 0xff, 0, 120));


        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xa7, 0x80, 120));

        list.add(dali.getDaliphyPkt((2*node_key)+1, 0x98, 0x80, 120));


        list.add(dali.getDaliphyPkt(0xA3, 0x10, 0, 120));

        list.add(dali.getDaliphyPkt(0xC3, 1, 0, 120));

        // These read 0x10 in bank 1, where SetLEDintensity writes min, then max.
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xC5, 0x80, 120));
        list.add(dali.getDaliphyPkt((2*node_key)+1, 0xC5, 0x80, 120));


        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 40));
        list.add(dali.getDaliphyPkt(0xA1, 0x00, 0, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                // The answer list follows the send order, so each index below names a packet
                // above. Inserting or removing a packet shifts every index.
                List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                StringBuilder tmp = new StringBuilder();

                // The result is "p7:p8:p3:p4": the two 0xC5 reads, then the 0xa7 and 0x98 queries.
                // A packet with no answer gives -1, e.g. "20:200:-1:85".
                if (list.get(7).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(7).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.get(8).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(8).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.get(3).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(3).getAns());
                }
                else {
                    tmp.append(-1);
                }

                tmp.append(":");

                if (list.get(4).checkFlags_IsAnsReceived())
                {
                    tmp.append(list.get(4).getAns());
                }
                else {
                    tmp.append(-1);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(callback != null) {
                    callback.onCallback(null, tmp.toString());
                }
            }
        });
    }

    public void SetControllerShortAdd(int new_add, int add, String ip, CallBack callBack)
    {

        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<DaliphyPkt>();

        DaliphyPkt dali = new DaliphyPkt();

        // This probes the new address first. An answer means it is taken, and nothing is changed.
        list.add(dali.getNemaDaliphyPkt((2*new_add)+1, 0xff, 0x30, 0x80, 120));

        Multiple(list, ip, new CallBack() {
            @Override
            public void onCallback(Object value, String option) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                // No answer means the new address is free: store new_add, send 0x14 twice to the
                // old address, then query both addresses.
                if (!list.get(0).checkFlags_IsAnsReceived()) {
                    List<DaliphyPkt> ll = new ArrayList<DaliphyPkt>();

                    ll.add(dali.getNemaDaliphyPkt(0xC1, 0x30, new_add, 0, 120));
                    // add is sent as given, while new_add goes through 2*n+1 in the probes.
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x14, 0, 40));
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x14, 0, 120));
                    ll.add(dali.getNemaDaliphyPkt(add, 0xff, 0x30, 0x80, 255));

                    ll.add(dali.getNemaDaliphyPkt((2*new_add)+1, 0xff, 0x30, 0x80, 120));

                    Multiple(ll, ip, new CallBack() {
                        @Override
                        public void onCallback(Object value, String option) {
                            List<DaliphyPkt> list = (List<DaliphyPkt>) value;

                            // Packet 3 queries the old address and packet 4 the new one. It
                            // succeeds only when the old address is silent and the new one
                            // answers.
                            if(list.get(3).checkFlags_IsAnsReceived() || !list.get(4).checkFlags_IsAnsReceived()) {
                                callBack.onCallback(null, "Fail");
                            }
                            else {
                                callBack.onCallback(null, "Done");
                            }

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                } else {

                    // If the address is taken, only the dialog is closed, and callBack is never
                    // called.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

}
