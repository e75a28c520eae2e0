package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.garnoria.apps.core.AppSettings;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.buscom.model.PacketDataRequest;
import in.org.garnoria.buscom.webservice.DaliAcCommandTask;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends bus packets to a controller at ipAddress. Each request is a packet list encoded by
 * SLBusDsc, wrapped as {"dlpkt":{"fwd":...}} and sent through DaliAcCommandTask. The dlpkt.ans
 * field of the reply is decoded back into packets.
 */
public class BusCom implements Constants {

    private Activity activity;
    /**
     * Static, so one value is shared by every BusCom. Each request method builds a fresh BusCom
     * with it.
     */
    public static String mUuid;

    /**
     * Runs sendGetCommand off the main thread and passes the result to back as a decimal string,
     * with null as the object. back must be non-null, because onPostExecute calls it without a
     * check.
     */
    public class sendGetCommandTask extends AsyncTask<Void, Void, Void> {

        private int nodeValue;
        private int value;
        private int cmd;
        private String ipAddress;
        private CallBack back;
        private FragmentActivity activity;

        public sendGetCommandTask(int nodeValue, int cmd, String ipAddress, CallBack back, FragmentActivity activity) {
            this.nodeValue = nodeValue;
            this.cmd = cmd;
            this.ipAddress = ipAddress;
            this.back = back;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The node number is mapped to an odd bus address, nodeValue * 2 + 1, so node 5
            // becomes 11. The first argument is always 0x00 here.
            value = sendGetCommand(0x00, nodeValue * 2 + 1, cmd, ipAddress, activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            back.onCallback(null, "" + value);
            super.onPostExecute(result);
        }
    }

    /**
     * Issues the 0xC1, 0x6A preamble packet through sendConrolPktCommand first, then starts a
     * query task with cmd 240. The other AC getters that use a query task follow this pattern and
     * differ only in the cmd code: 241, 242, 243 and 245.
     */
    public void getAcMode(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        // Built from the activity argument, not from the activity field.
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        // The same back is passed both to the preamble call and to the task.
        new sendGetCommandTask(nodeValue, 240, ipAddress, back, activity).execute();

    }

    public void getAcSetTmpr(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 241, ipAddress, back, activity).execute();

    }

    public void getAcFanState(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 242, ipAddress, back, activity).execute();

    }

    public void getAcSwingState(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 243, ipAddress, back, activity).execute();

    }

    /**
     * Unlike the query-task getters, this uses the activity field rather than a parameter. It
     * sends four packets in order: the preamble, then 0xA3 carrying state as its second byte, then
     * 0xE4 to the node twice, with 40 and then 120 as the last argument.
     */
    public void setAcSleep(final int nodeValue, String ipAddress, int state, CallBack back) {
        BusCom busCom = new BusCom(activity, mUuid);
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(daliphyPkt.getDaliphyPkt(0xC1, 0x6A, 0x00, 120));
        pktsList.add(daliphyPkt.getDaliphyPkt(0xA3, state, 0x00, 120));

        // Same odd address mapping as the query task, so node 2 gives 5.
        int nodeId = (nodeValue * 2) + 1;

        pktsList.add(daliphyPkt.getDaliphyPkt(nodeId, 0xE4, 0x00, 40));
        pktsList.add(daliphyPkt.getDaliphyPkt(nodeId, 0xE4, 0x00, 120));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);

    }

    /**
     * Reads the room temperature inside one packet list instead of a separate query task: the
     * preamble first, then 0xF4 with 0x80 to the node address. Any answer reaches back only
     * through sendConrolPktCommand. This method also uses the activity field.
     */
    public void getAcRoomTmpr(final int nodeValue, String ipAddress, CallBack back) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 120));
        pktsList.add(new DaliphyPkt().getDaliphyPkt((nodeValue * 2) + 1, 0xF4, 0x80, 120));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);

    }

    public void getAcCoilTmpr(final int nodeValue, String ipAddress, CallBack back, FragmentActivity activity) {
        BusCom busCom = new BusCom(activity, mUuid);
        List<DaliphyPkt> pktsList = new ArrayList<>();
        pktsList.add(new DaliphyPkt().getDaliphyPkt(0xC1, 0x6A, 0x00, 40));
        busCom.sendConrolPktCommand(ipAddress, back, pktsList);
        new sendGetCommandTask(nodeValue, 245, ipAddress, back, activity).execute();

    }

    /**
     * Sends the packets and hands back the raw decoded reply packets, with no mapping to named
     * fields.
     */
    public void sendConrolAcPktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        // The encoded packet is spliced into the JSON text unescaped, so encodePkt output must
        // contain no quote or backslash.
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                // With a null back the request is still sent; only the response is dropped.
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        JSONObject jsonObject = new JSONObject(Response);
                        // In cloud login mode the payload is unwrapped only when status is true.
                        // Otherwise the top-level object is searched for dlpkt directly. On this
                        // path data must be a JSON object, not a string.
                        if (AppSettings.isCloudLogin()) {
                            if (jsonObject.has("status")) {
                                if (jsonObject.getBoolean("status")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }
                            }
                        }

                        // If dlpkt is absent, or if any JSONException occurs, back is never
                        // called, so a caller waiting on it gets no reply.
                        if (jsonObject.has("dlpkt")) {
                            String ansString = jsonObject.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            // The callback receives the decoded packet list as its object and an
                            // empty string as its response.
                            back.onCallback(resPkts, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }

    /**
     * This variant is for AC state reads. Each answered packet is matched by position to an entry
     * in packetDataRequest and stored in the AcParms field named by that entry's cmd. The result
     * is passed to back as JSON.
     */
    public void sendConrolAcPktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList, final PacketDataRequest packetDataRequest) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        final JSONObject jsonObject = new JSONObject(Response);
                        // A false status shows the server's msg in an alert and returns, so back
                        // is never called for that request. If msg is missing, a JSONException is
                        // thrown and caught below, and neither the dialog nor the callback
                        // follows.
                        if (jsonObject.has("status")) {
                            boolean status = jsonObject.getBoolean("status");
                            if (!status) {

                                DialogUtils.showAlertDialog(activity, "Alert Msg", jsonObject.getString("msg"), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object Obj, String action) {

                                    }
                                });
                                return;
                            }
                        }

                        JSONObject jsonObjectResult = jsonObject;
                        if (jsonObject.has("data")) {
                            // data is read as a string and parsed again, so it is accepted either
                            // as a nested object or as a string holding JSON. Without a data key,
                            // the top-level object is used as it is.
                            jsonObjectResult = new JSONObject(jsonObject.getString("data"));
                        }

                        if (jsonObjectResult.has("dlpkt")) {
                            String ansString = jsonObjectResult.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            // i counts only packets flagged as expecting an answer, and it indexes
                            // packetDataRequest.getPacketData(). So the packet data list must
                            // follow the same order as the answer-expecting packets that were
                            // sent, and packets without that flag use no entry. An expected answer
                            // that never arrived still advances i and leaves its field unset.
                            int i = 0;
                            NodeDetailsRequest nodeDetailsRequest = new NodeDetailsRequest();
                            for (DaliphyPkt daliphyPkt : resPkts) {
                                if (daliphyPkt.checkFlags_IsAnsExpected()) {
                                    if (packetDataRequest != null && packetDataRequest.getPacketData() != null
                                            && packetDataRequest.getPacketData().size() > i) {

                                        if (daliphyPkt.checkFlags_IsAnsReceived()) {

                                            // Cmd names are matched exactly, case included, and
                                            // getCmd() must not return null. An unknown name sets
                                            // no field but still uses up its position.
                                            if (packetDataRequest.getPacketData().get(i).getCmd().equals("fan")) {
                                                nodeDetailsRequest.getAcParms().setFan("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("mode")) {
                                                nodeDetailsRequest.getAcParms().setMode("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("ctemp")) {
                                                nodeDetailsRequest.getAcParms().setCtemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("rtemp")) {
                                                nodeDetailsRequest.getAcParms().setRtemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sleep")) {
                                                nodeDetailsRequest.getAcParms().setSleep("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("stby")) {
                                                nodeDetailsRequest.getAcParms().setStby("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("stemp")) {
                                                nodeDetailsRequest.getAcParms().setStemp("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("swing")) {
                                                nodeDetailsRequest.getAcParms().setSwing("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("error")) {
                                                nodeDetailsRequest.getAcParms().setError("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("ontime")) {
                                                nodeDetailsRequest.getAcParms().setOnTime("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("offtime")) {
                                                nodeDetailsRequest.getAcParms().setOffTime("" + daliphyPkt.getAns());

                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                            Gson gson = new Gson();
                            String result = gson.toJson(nodeDetailsRequest);
                            // The Gson JSON of nodeDetailsRequest is passed as both the object and
                            // the string argument.
                            back.onCallback(result, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }

    /**
     * Same flow as the four-argument sendConrolAcPktCommand, except that answers fill NodeParms
     * fields.
     */
    public void sendConrolNodePktCommand(String ipAddress, final CallBack back, List<DaliphyPkt> pktsList, final PacketDataRequest packetDataRequest) {

        SLBusDsc slBusDsc = new SLBusDsc();
        String pkt = slBusDsc.encodePkt(pktsList);
        Log.e("Encoded", pkt);
        String url = "{\"dlpkt\":{\"fwd\":\"" + pkt + "\"}}";


        DaliAcCommandTask daliAcCommandTask = new DaliAcCommandTask(url, new CallBack() {
            @Override
            public void onCallback(Object Obj, String Response) {
                if (back != null) {

                    try {
                        System.out.println("Response :: " + Response);

                        final JSONObject jsonObject = new JSONObject(Response);
                        if (jsonObject.has("status")) {
                            boolean status = jsonObject.getBoolean("status");
                            if (!status) {

                                DialogUtils.showAlertDialog(activity, "Alert Msg", jsonObject.getString("msg"), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object Obj, String action) {

                                    }
                                });
                                return;
                            }
                        }

                        JSONObject jsonObjectResult = jsonObject;
                        if (jsonObject.has("data")) {
                            jsonObjectResult = new JSONObject(jsonObject.getString("data"));
                        }

                        if (jsonObjectResult.has("dlpkt")) {
                            String ansString = jsonObjectResult.getJSONObject("dlpkt").getString("ans");
                            SLBusDsc slBusDsc = new SLBusDsc();
                            List<DaliphyPkt> resPkts = slBusDsc.decodePkt(ansString);
                            // Same indexing rule as the AC handler. i advances only on
                            // answer-expecting packets, so the packet data entries must line up
                            // one for one, in order, with those packets. Answers beyond the end of
                            // the list are skipped, and so are cmd names that are not listed
                            // below.
                            int i = 0;
                            NodeDetailsRequest nodeDetailsRequest = new NodeDetailsRequest();
                            for (DaliphyPkt daliphyPkt : resPkts) {
                                if (daliphyPkt.checkFlags_IsAnsExpected()) {
                                    if (packetDataRequest != null && packetDataRequest.getPacketData() != null
                                            && packetDataRequest.getPacketData().size() > i) {

                                        if (daliphyPkt.checkFlags_IsAnsReceived()) {

                                            if (packetDataRequest.getPacketData().get(i).getCmd().equals("status")) {
                                                nodeDetailsRequest.getNodeParms().setStatus("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("type")) {
                                                nodeDetailsRequest.getNodeParms().setType("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("level")) {
                                                nodeDetailsRequest.getNodeParms().setLevel("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("fadeRate")) {
                                                nodeDetailsRequest.getNodeParms().setFadeRate("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("memLvl")) {
                                                nodeDetailsRequest.getNodeParms().setMemLvl("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr0")) {
                                                // gr0 to gr7 each mask one bit of the same answer
                                                // byte, and the masked value is stored as is, not
                                                // reduced to 0 or 1. For an answer of 0x05, gr0 is
                                                // "1", gr1 is "0" and gr2 is "4".
                                                nodeDetailsRequest.getNodeParms().setGr0("" + (daliphyPkt.getAns() & 0x01));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr1")) {
                                                nodeDetailsRequest.getNodeParms().setGr1("" + (daliphyPkt.getAns() & 0x02));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr2")) {
                                                nodeDetailsRequest.getNodeParms().setGr2("" + (daliphyPkt.getAns() & 0x04));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr3")) {
                                                nodeDetailsRequest.getNodeParms().setGr3("" + (daliphyPkt.getAns() & 0x08));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr4")) {
                                                nodeDetailsRequest.getNodeParms().setGr4("" + (daliphyPkt.getAns() & 0x10));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr5")) {
                                                nodeDetailsRequest.getNodeParms().setGr5("" + (daliphyPkt.getAns() & 0x20));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr6")) {
                                                nodeDetailsRequest.getNodeParms().setGr6("" + (daliphyPkt.getAns() & 0x40));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr7")) {
                                                nodeDetailsRequest.getNodeParms().setGr7("" + (daliphyPkt.getAns() & 0x80));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr8")) {
                                                // gr8 to gr15 reuse the masks 0x01 to 0x80, so each
                                                // is read from its own answer byte with the same bit
                                                // layout as gr0 to gr7. gr11 set from an answer of
                                                // 0x08 is stored as "8".
                                                nodeDetailsRequest.getNodeParms().setGr8("" + (daliphyPkt.getAns() & 0x01));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr9")) {
                                                nodeDetailsRequest.getNodeParms().setGr9("" + (daliphyPkt.getAns() & 0x02));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr10")) {
                                                nodeDetailsRequest.getNodeParms().setGr10("" + (daliphyPkt.getAns() & 0x04));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr11")) {
                                                nodeDetailsRequest.getNodeParms().setGr11("" + (daliphyPkt.getAns() & 0x08));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr12")) {
                                                nodeDetailsRequest.getNodeParms().setGr12("" + (daliphyPkt.getAns() & 0x10));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr13")) {
                                                nodeDetailsRequest.getNodeParms().setGr13("" + (daliphyPkt.getAns() & 0x20));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr14")) {
                                                nodeDetailsRequest.getNodeParms().setGr14("" + (daliphyPkt.getAns() & 0x40));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("gr15")) {
                                                nodeDetailsRequest.getNodeParms().setGr15("" + (daliphyPkt.getAns() & 0x80));

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc0")) {
                                                nodeDetailsRequest.getNodeParms().setSc0("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc1")) {
                                                nodeDetailsRequest.getNodeParms().setSc1("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc2")) {
                                                nodeDetailsRequest.getNodeParms().setSc2("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc3")) {
                                                nodeDetailsRequest.getNodeParms().setSc3("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc4")) {
                                                nodeDetailsRequest.getNodeParms().setSc4("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc5")) {
                                                nodeDetailsRequest.getNodeParms().setSc5("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc6")) {
                                                nodeDetailsRequest.getNodeParms().setSc6("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc7")) {
                                                nodeDetailsRequest.getNodeParms().setSc7("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc8")) {
                                                nodeDetailsRequest.getNodeParms().setSc8("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc9")) {
                                                nodeDetailsRequest.getNodeParms().setSc9("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc10")) {
                                                nodeDetailsRequest.getNodeParms().setSc10("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc11")) {
                                                nodeDetailsRequest.getNodeParms().setSc11("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc12")) {
                                                nodeDetailsRequest.getNodeParms().setSc12("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc13")) {
                                                nodeDetailsRequest.getNodeParms().setSc13("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc14")) {
                                                nodeDetailsRequest.getNodeParms().setSc14("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("sc15")) {
                                                nodeDetailsRequest.getNodeParms().setSc15("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("getGr0To7")) {
                                                nodeDetailsRequest.getNodeParms().setGr0To7("" + daliphyPkt.getAns());

                                            } else if (packetDataRequest.getPacketData().get(i).getCmd().equals("getGr8To15")) {
                                                nodeDetailsRequest.getNodeParms().setGr8To15("" + daliphyPkt.getAns());

                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                            Gson gson = new Gson();
                            String result = gson.toJson(nodeDetailsRequest);
                            back.onCallback(result, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }, activity, ipAddress);


        daliAcCommandTask.execute();
    }



}
