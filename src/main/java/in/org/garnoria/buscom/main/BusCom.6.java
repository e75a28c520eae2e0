package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import com.garnoria.apps.core.AppSettings;
import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Controller;
import in.org.garnoria.buscom.model.Instance;
import in.org.garnoria.buscom.model.LightSensor;
import in.org.garnoria.buscom.model.Occupancy;
import in.org.garnoria.buscom.model.Threshold;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation builds a list of DaliphyPkt, encodes it into one string and posts it as
 * {"dlpkt":{"fwd":...}}. Replies are decoded from "dlpkt"."ans" in the same packet order. dialog
 * and mUuid are static and shared by every instance.
 */
public class BusCom implements Constants {
    public static Dialog dialog;
    public static String mUuid;
    URL url = null;
    private Activity activity;

    /**
     * Reads a string value one byte per HTTP request. The result goes to call as the second
     * argument with a null first argument, and may be null or "Undefined".
     */
    public void GetControllerAdvance(int add, String ipAddress, String requirement, CallBack call) {

        new AsyncTask<Void, Void, String>() {
            String encPkt;
            ProgressDialog progressDialog;
            private SLBusDsc Bus_loc = new SLBusDsc();
            private DaliphyPkt dali = new DaliphyPkt();

            protected void onPreExecute() {
                super.onPreExecute();
                int reg = 0, subData = 0;
                // 0xB8 and 0xD8 with sub value 2 are the same values SetControllerLocation and
                // SetControllerName place in their 0x30/0x31 packets. Any unrecognised requirement
                // falls through to the 0xd8 register.
                if (requirement.equals("description")) {
                    reg = 0x19;
                    subData = 0x00;
                } else if (requirement.equals("build")) {
                    reg = 0x29;
                    subData = 0;
                } else if (requirement.equals("location")) {
                    reg = 0xB8;
                    subData = 2;
                } else if (requirement.equals("version")) {
                    reg = 0x43;
                    subData = 0;
                } else {
                    reg = 0xd8;
                    subData = 2;
                }


                progressDialog = CommonDialogUtils.createProgressDialog(activity);
                List<DaliphyPkt> lep = new ArrayList<>();
                // The first two packets select the register and sub value; the third is the read
                // whose answer is used.
                lep.add(dali.getNemaDaliphyPkt(0xc1, 0x30, reg, 0x00, 120));
                lep.add(dali.getNemaDaliphyPkt(0xc1, 0x31, subData, 0x00, 120));
                lep.add(dali.getNemaDaliphyPkt(add, 0xff, 0x3c, 0x80, 120));
                encPkt = Bus_loc.encodePkt(lep);
            }

            protected String doInBackground(Void... args) {
                String fmt = "{\"dlpkt\":{\"fwd\":\"%s\"}}";
                String postText = String.format(fmt, encPkt);
                String urlStr = getUrl(ipAddress);
                BusCom bc = new BusCom(postText, urlStr, mUuid, activity);
                String httpStr = bc.send(mUuid);
                Boolean flagItr = true;
                int i = 0, dataRead = -1;
                StringBuilder dataSt = new StringBuilder();

                // Read the value one byte per request until a terminator or the length limit
                while (flagItr) {
                    try {
                        JSONObject job = new JSONObject(httpStr);
                        // A cloud reply wraps the packet under "data". With status false the read
                        // stops and returns what was collected so far.
                        if (AppSettings.isCloudLogin() && job.has("status")) {
                            if (job.getBoolean("status")) {
                                job = job.getJSONObject("data");
                            } else {
                                flagItr = false;
                                return dataSt.toString();
                            }
                        }

                        if (job.has("dlpkt")) {
                            job = job.getJSONObject("dlpkt");
                            List<DaliphyPkt> lep = Bus_loc.decodePkt(job.getString("ans"));
                            // Only the last packet of the decoded list is the read query, so its
                            // answer is the byte for this round.
                            DaliphyPkt dp = lep.get(lep.size() - 1);
                            dataRead = dp.getAns();
                            if (dp.checkFlags_IsAnsExpected() && dp.checkFlags_IsAnsReceived()) {
                                // A 0xff on any read discards the bytes already collected and
                                // returns "Undefined".
                                if (dataRead != 0xff) {
                                    if (requirement.equals("version")) {
                                        String dt = "";
                                        // The first two bytes are written as decimal followed by a
                                        // dot, and later bytes as two-digit hex. Bytes 1,2,3,4,5,6
                                        // give "1.2.03040506". In version mode a 0 byte is
                                        // appended as "00" and does not end the read.
                                        if (i < 2) {
                                            dt = String.valueOf(dataRead) + ".";
                                        } else {
                                            dt = Integer.toHexString(dataRead);
                                            if (dt.length() == 1) {
                                                dt = "0" + dt;
                                            }
                                        }
                                        dataSt.append(dt);
                                    } else if (dataRead == 0) {
                                        flagItr = false;
                                        return dataSt.toString();
                                    } else {
                                        dataSt.append((char) dataRead);
                                    }
                                    List<DaliphyPkt> lep1 = new ArrayList<>();
                                    // Later requests resend only the read query. The 0x30/0x31
                                    // setup packets go out with the first request only.
                                    lep1.add(dali.getNemaDaliphyPkt(add, 0xff, 0x3c, 0x80, 120));

                                    encPkt = Bus_loc.encodePkt(lep1);
                                    postText = String.format(fmt, encPkt);
                                    bc = new BusCom(postText, urlStr, mUuid, activity);
                                    httpStr = bc.send(mUuid);
                                } else {
                                    flagItr = false;
                                    return "Undefined";
                                }
                            } else {
                                flagItr = false;
                                return dataSt.toString();
                            }
                        }
                    } catch (JSONException jException) {
                        // After a parse error the loop exits and the method returns null at the
                        // end, not the partial string.
                        flagItr = false;
                        Log.d("devtag", "Exception ::: " + jException.toString());
                    }
                    // i counts processed replies, including a failed parse, and drives both the
                    // version formatting and the length limits.
                    i++;
                    // Version stops after 6 reads and build after 26 (0x1a). Description, location
                    // and the default register end only on a 0 byte, 0xff, a missing answer or a
                    // status-false reply.
                    if (requirement.equals("version") && i >= 0x06
                            || requirement.equals("build") && i >= 0x1a) {
                        flagItr = false;
                        return dataSt.toString();
                    }
                }
                return null;
            }

            protected void onPostExecute(final String dataItr) {
                super.onPostExecute(dataItr);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (call != null)
                    call.onCallback(null, dataItr);
            }
        }.execute();
    }

    public void SetControllerLocation(int add, String ipAddress, String locationName) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0xB8, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));

        // Each char of the name goes out as one data packet, in order. The 0 packet after the loop
        // terminates the string.
        for (byte i = 0; i < locationName.length(); i++) {
            char datab = locationName.charAt(i);
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, datab, 0x80, 120));
        }
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x00, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        // The callback only closes the dialog, so the caller gets no result.
        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void SetControllerName(int add, String ipAddress, String deviceName) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0xD8, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));

        for (byte i = 0; i < deviceName.length(); i++) {
            char datab = deviceName.charAt(i);
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, datab, 0x80, 120));
        }
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x00, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reports the four answers to call as a colon-separated string, or null if parsing fails or
     * the reply has no "dlpkt".
     */
    public void GetControllerLedIntensity(int add, String ipAddress, CallBack call) {

        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x45, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x35, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x11, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x3c, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x3c, 0x80, 120));

        SLBusDsc Bus_loc = new SLBusDsc();
        String encPkt = Bus_loc.encodePkt(lep);

        new AsyncTask<Void, Void, String>() {
            ProgressDialog progressDialog;

            protected void onPreExecute() {
                progressDialog = CommonDialogUtils.createProgressDialog(activity);
            }

            protected String doInBackground(Void... args) {
                String fmt = "{\"dlpkt\":{\"fwd\":\"%s\"}}";
                String postText = String.format(fmt, encPkt);
                String urlStr = getUrl(ipAddress);
                BusCom bc = new BusCom(postText, urlStr, mUuid, activity);
                String httpStr = bc.send(mUuid);


                try {
                    JSONObject job = new JSONObject(httpStr);
                    // The reply is unwrapped only for cloud login on this host. If status is false
                    // the wrapper has no "dlpkt", so null is returned.
                    if (AppSettings.isCloudLogin() && urlStr.startsWith("https://cloud-service.example")) {
                        if (job.getBoolean("status")) {
                            job = job.getJSONObject("data");
                        }
                    }

                    if (job.has("dlpkt")) {
                        job = job.getJSONObject("dlpkt");
                        SLBusDsc Bus_loc = new SLBusDsc();
                        List<DaliphyPkt> lep = Bus_loc.decodePkt(job.getString("ans"));
                        StringBuilder str = new StringBuilder();
                        // The decoded list matches the six packets sent. The result is
                        // "p4:p5:p0:p1", with -1 where no answer came back, e.g. "12:34:0:1".
                        // Packets 2 and 3 are not reported.
                        if (lep.get(4).checkFlags_IsAnsReceived())
                            str.append(lep.get(4).getAns());
                        else
                            str.append(-1);
                        str.append(":");
                        if (lep.get(5).checkFlags_IsAnsReceived())
                            str.append(lep.get(5).getAns());
                        else
                            str.append(-1);

                        str.append(":");
                        if (lep.get(0).checkFlags_IsAnsReceived())
                            str.append(lep.get(0).getAns());
                        else
                            str.append(-1);
                        str.append(":");
                        if (lep.get(1).checkFlags_IsAnsReceived())
                            str.append(lep.get(1).getAns());
                        else
                            str.append(-1);

                        return str.toString();
                    }
                } catch (JSONException jException) {
                    Log.d("devtag", "Exception  ::" + jException.toString());
                }

                return null;
            }

            protected void onPostExecute(final String s) {
                super.onPostExecute(s);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (call != null)
                    call.onCallback(null, s);
            }
        }.execute();
    }

    public void SetControllerLedIntensity(int add, String ipAddress, int Led1Intensity, int Led2Intensity) {

        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x02, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, 0x55, 0x80, 120));    //Enter Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x31, 0x01, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, 0x11, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, 0xFF, 0x15, 0x00, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, Led1Intensity, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x20, Led2Intensity, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        // Sent without a callback or progress dialog.
        Common(lep, ipAddress);
    }

    public void ChangeInstanceStatus(int add, int instance, String url, Boolean flag) {
        // true sends 0x62 and false sends 0x63, both sent as a 40/120 pair like the other
        // commands.
        int data = flag ? 0x62 : 0x63;
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getNemaDaliphyPkt(add, instance, data, 0x00, 40));
        lep.add(dali.getNemaDaliphyPkt(add, instance, data, 0x00, 120));
        Common(lep, url);
    }

    public void SaveOccupancyInstance(Occupancy occupancy, int add, int instance, String ipAddress) {
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
        lep.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address


        // -1 marks a field as unset and skips it. Each set field is sent as a 0x30 value packet
        // followed by its own register query on the instance.
        if (occupancy.getOnTimer() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnTimer(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB1, 0x80, 120));
        }

        if (occupancy.getOnAdd() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnAdd(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB2, 0x80, 120));
        }

        if (occupancy.getOffAdd() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOffAdd(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xB4, 0x80, 120));
        }

        if (occupancy.getOnValue() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOnValue(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xb3, 0x80, 120));
        }

        if (occupancy.getOffValue() != -1) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x30, occupancy.getOffValue(), 0x00, 120));
            lep.add(dali.getNemaDaliphyPkt(add, instance, 0xb5, 0x80, 120));
        }

        // If no field is set only the two broadcast packets exist, and nothing is sent at all.
        if (lep.size() > 2) {
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
            lep.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

            Common(lep, ipAddress);
        }
    }

    /**
     * Reads the instance in two rounds: four settings first, then six registers per threshold,
     * sized by the count read in round one. The dialog is closed only after the second round.
     */
    public void GetLightInstance(Controller cntl, int instance, String ipAddress, CallBack call) {
        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        DaliphyPkt dali = new DaliphyPkt();
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();

        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xe2, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xe4, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xec, 0x80, 120));
        lep.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, 0xef, 0x80, 120));

        Multiple(lep, ipAddress, new CallBack() {
            @Override
            public void onCallback(Object args, String s) {
                // The answers follow the order of lep above: 0 is 0xe2, 1 is 0xe4, 2 is 0xec and 3
                // is 0xef. Reordering those packets shifts every setter.
                List<DaliphyPkt> list = (List<DaliphyPkt>) args;
                LightSensor light = new LightSensor();
                light.setArc_power_add(list.get(0).getAns());
                light.setModeStatus(list.get(1).getAns());
                int thresCount = list.get(2).getAns();
                light.setThreshold_count(thresCount);
                light.setInversion(list.get(3).getAns());
                List<DaliphyPkt> lep1 = new ArrayList<>();

                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));    //Point to broadcasted address
                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));    //Point to broadcasted address

                // thresCount is the answer to the 0xec query, so the size of this second request
                // grows by 12 packets per threshold the device reports.
                for (int i = 1; i <= thresCount; i++) {
                    // Six registers (230..235) per threshold, each preceded by a 0x1e packet
                    // carrying the 1-based threshold number. That gives 12 packets per threshold,
                    // which the offsets in the inner callback depend on.
                    for (int j = 230; j <= 235; j++) {
                        lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x1e, i, 0x00, 120));
                        lep1.add(dali.getNemaDaliphyPkt(cntl.getAddress(), instance, j, 0x80, 120));
                    }
                }

                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));   //Exit Remote Control
                lep1.add(dali.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

                Multiple(lep1, ipAddress, new CallBack() {
                    @Override
                    public void onCallback(Object arg, String s) {
                        // The same Controller object passed in is updated in place and handed to
                        // call.
                        Controller c = cntl;
                        List<DaliphyPkt> listTemp = (List<DaliphyPkt>) arg;
                        List<Threshold> thresholds = new ArrayList<>();
                        // 12 packets per threshold after the 2 leading packets; answers are at odd offsets
                        for (int i = 0; i < listTemp.size() - 4; i = i + 12) {
                            // Worked example: thresCount 2 gives 2 + 2*12 + 2 = 28 packets, so i
                            // takes 0 and 12. The answers for i = 0 sit at 3..13 and for i = 12 at
                            // 15..25. The two exit packets at 26 and 27 are never read. With
                            // thresCount 0 the list has 4 packets and the loop does not run.
                            Threshold t = new Threshold();
                            t.setValue(listTemp.get(i + 3).getAns());
                            t.setHigh_add(listTemp.get(i + 5).getAns());
                            t.setHigh_data(listTemp.get(i + 7).getAns());
                            t.setLow_add(listTemp.get(i + 9).getAns());
                            t.setLow_data(listTemp.get(i + 11).getAns());
                            t.SetStatus(listTemp.get(i + 13).getAns());
                            thresholds.add(t);
                        }

                        light.setThresholds(thresholds);
                        ((Instance) c.getInstances().get(instance)).setInstance(light);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (call != null)
                            call.onCallback(c, null);
                    }
                });
            }
        });
    }

    public void OpenDoor(int add, int permission, int type, int cardType, int name, String url, CallBack call) {

        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<DaliphyPkt>();
        DaliphyPkt dali = new DaliphyPkt();
        lep.add(dali.getDaliphyPkt(0xA5, 0x00, 0x00, 40));
        lep.add(dali.getDaliphyPkt(0xA5, 0x00, 0x00, 120));
        // Two 4-bit fields are packed into one byte: permission in the low nibble and type in the
        // high. Permission 3 and type 2 give 0x23. Both must be below 16 or their bits overlap.
        lep.add(dali.getDaliphyPkt(0xA3, permission | (type << 4), 0x00, 120));
        // cardType goes in the low nibble and name in the high, under the same 4-bit rule as
        // above.
        lep.add(dali.getDaliphyPkt(0xC3, cardType | (name << 4), 0x00, 120));
        lep.add(dali.getDaliphyPkt(0xC1, 0x68, 0x00, 120));
        lep.add(dali.getDaliphyPkt(add, 0xE0, 0x00, 40));
        lep.add(dali.getDaliphyPkt(add, 0xE0, 0x80, 120));
        lep.add(dali.getDaliphyPkt(0xA1, 0x00, 0x00, 40));
        lep.add(dali.getDaliphyPkt(0xA1, 0x00, 0x00, 120));

        Multiple(lep, url, new CallBack() {
            @Override
            public void onCallback(Object arg, String s) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) arg;
                // Index 6 is the 0xE0 packet sent with 0x80. Only an answer of 0xff counts as
                // "Done". call must be non-null here.
                if (list.size() > 0 && list.get(6).checkFlags_IsAnsReceived()) {
                    if (list.get(6).getAns() == 0xff) {
                        call.onCallback(null, "Done");
                    } else {
                        call.onCallback(null, "Fail");
                    }
                } else {
                    call.onCallback(null, "Fail");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void ResetDoorPassword(int add, String url, CallBack call) {
        ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> lep = new ArrayList<>();
        DaliphyPkt dali = new DaliphyPkt();

        lep.add(dali.getDaliphyPkt(0xc1, 0x68, 0x00, 120));
        // Example: add 5 gives add1 11 (0x0B).
        int add1 = (2 * add) + 1;
        lep.add(dali.getDaliphyPkt(add1, 0xE5, 0x00, 40));
        lep.add(dali.getDaliphyPkt(add1, 0xE5, 0x80, 120));

        Multiple(lep, url, new CallBack() {
            @Override
            public void onCallback(Object arg, String s) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The decoded list and string are passed through unchanged. call must be non-null.
                call.onCallback(arg,s);
            }
        });
    }

}
