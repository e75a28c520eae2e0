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
import in.org.garnoria.buscom.model.AcParms;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.buscom.model.PacketData;
import in.org.garnoria.buscom.model.PacketDataRequest;
import in.org.garnoria.buscom.webservice.MySSLSocketFactory;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {

    static HttpClient httpclient ;
    public static String mUuid;
    URL url = null;
    private Activity activity;

    public void getAcFeatures(int node, String ipAddress, CallBack callBack) {
        BusCom bl = new BusCom(activity, mUuid);
        DaliphyPkt dpkt = new DaliphyPkt();
        List<DaliphyPkt> dplist = new ArrayList<DaliphyPkt>();
        dplist.add(dpkt.getDaliphyPkt(193, 106, 0, 40));
        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 250, 128, 120));

        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 152, 128, 120));
        bl.sendConrolAcPktCommand(ipAddress, callBack, dplist);
    }

    public void getAcParmsNew1(int node, String ipAddress, String acinfo, CallBack callBack) {

        BusCom bl = new BusCom(activity, mUuid);
        DaliphyPkt dpkt = new DaliphyPkt();
        List<DaliphyPkt> dplist = new ArrayList<DaliphyPkt>();
        PacketDataRequest packetDataRequest = new PacketDataRequest();
        dplist.add(dpkt.getDaliphyPkt(193, 106, 0, 60));
        try {
            NodeDetailsRequest req = new Gson().fromJson(acinfo, NodeDetailsRequest.class);
            if (req != null && req.getAcParms() != null) {
                AcParms acParms = req.getAcParms();
                if (acParms.getStemp() != null && acParms.getStemp().length() > 0) {
                    if ("?".equals(acParms.getStemp())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 241, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("stemp", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getStemp()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 227, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 227, 0, 40));
                    }
                }
                if (acParms.getRtemp() != null && acParms.getRtemp().length() > 0) {
                    if ("?".equals(acParms.getRtemp())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 244, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("rtemp", "?"));
                    }
                }
                if (acParms.getCtemp() != null && acParms.getCtemp().length() > 0) {
                    if ("?".equals(acParms.getCtemp())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 245, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("ctemp", "?"));
                    }
                }
                if (acParms.getMode() != null && acParms.getMode().length() > 0) {
                    if ("?".equals(acParms.getMode())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 240, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("mode", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getMode()), 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 224, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 224, 0, 40));
                    }
                }
                if (acParms.getFan() != null && acParms.getFan().length() > 0) {
                    if ("?".equals(acParms.getFan())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 242, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("fan", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getFan()), 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 225, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 225, 0, 40));
                    }
                }
                if (acParms.getSwing() != null && acParms.getSwing().length() > 0) {
                    if ("?".equals(acParms.getSwing())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 243, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("swing", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getSwing()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 226, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 226, 0, 40));
                    }
                }

                if (acParms.getSleep() != null && acParms.getSleep().length() > 0) {
                    if ("?".equals(acParms.getSleep())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 246, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sleep", "?"));
                    }
                }

                if (acParms.getStby() != null && acParms.getStby().length() > 0) {
                    if ("?".equals(acParms.getStby())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 160, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("stby", "?"));
                    }
                }

                if (acParms.getError() != null && acParms.getError().length() > 0) {
                    if ("?".equals(acParms.getError())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 249, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("error", "?"));
                    }
                }

                // ontime
                if ((acParms.getOnTime() != null) && (acParms.getOnTime().length() > 0)) {
                    if ("?".equals(acParms.getOnTime())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 247, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("ontime", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getOnTime()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 230, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 230, 0, 40));
                    }
                }

                // Offtime
                if ((acParms.getOffTime() != null) && (acParms.getOffTime().length() > 0)) {
                    if ("?".equals(acParms.getOffTime())) {
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 248, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("offtime", "?"));
                    } else {
                        dplist.add(dpkt.getDaliphyPkt(163, Integer.parseInt(acParms.getOffTime()), 0, 20));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 231, 0, 40));
                        dplist.add(dpkt.getDaliphyPkt((2 * node) + 1, 231, 0, 40));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bl.sendConrolAcPktCommand(ipAddress, callBack, dplist, packetDataRequest);

    }

    // login server
    public static String loginRequest(String email, String pwd, Activity activity) {
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/login");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);
            jsonObject.putOpt("devices", "online");

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);

            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // get access token
    public static String getAccessTokenInfo(String email, String pwd) {
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/getaccesstoken");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("grant_type", "smartapp_token");
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // register UUID to existing product owners
    public static String registerUuidToExistingUser(String email, List<String> uuids, String idu, String odu, long dop, String model) {
        String responseValue = "";

        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                JSONObject js1 = new JSONObject();
                js1.putOpt(uuid,"add");
                jsonArray.put(js1);
            }

            HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/manageuuid");
            httpPost.setHeader("Content-type", "application/json");

            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email", email);
            jsonObject.put("uuids", jsonArray);
            jsonObject.putOpt("idu", idu);
            jsonObject.putOpt("odu", odu);
            jsonObject.putOpt("dop", dop);
            jsonObject.putOpt("model", model);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            System.out.println("Request registerUuidToExistingUser : " + jsonObject.toString());
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response registerUuidToExistingUser : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // register product site login
    public static String registerProductLoginRequest(String email, String pwd, Activity activity) {
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/login");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("user", email);
            jsonObject.putOpt("password", pwd);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    // check uuid
    public static String checkUuidRegiser(List<String> uuids, Activity activity) {
        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/checkuuid");
        httpPost.setHeader("Content-type", "application/json");

        if (httpclient == null) {
            httpclient = MySSLSocketFactory.getNewHttpClient();
        }

        String responseValue = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                JSONObject js1 = new JSONObject();
                js1.putOpt(uuid,"?");
                jsonArray.put(js1);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuids", jsonArray);

            System.out.println("check uuid request : " +  jsonObject.toString());

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("check uuid response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    public static String changePwd(String email, String pwd, String newpwd){
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/changepw");
        httpPost.setHeader("Content-type", "application/json");
        String result="";
        try {
            result = loginRequest(email, pwd, null);
            if(!result.contains("\"status\":true")){
                return result;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email",email);
            jsonObject.putOpt("oldpw",pwd);
            jsonObject.putOpt("newpw",newpwd);
            StringEntity se = new StringEntity(jsonObject.toString(),"UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            result = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject setGroupLock(String ipaddr, FragmentActivity activity, int screen, String password) {
        JSONObject jResult = null;
        try {
            String jsonCmd = "{\"groupinfo\":{";
            jsonCmd += "\"group" + screen + "pw\":\"" + password + "\"}}";
            String url = getUrl(ipaddr);
            BusCom bn = new BusCom(jsonCmd, url, mUuid, activity);
            String resp = bn.send(mUuid);
            jResult = new JSONObject(resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jResult;
    }
//============User Registration Start=======================================================//

    public static String registerProduct(String name, String address1, String address2, String city, String pincode,
                                         String email, String mobile, String password, List<String> uuids, String idu, String odu, long dop, String model,
                                         String state, String country) {

        HttpPost httpPost = new HttpPost("https://product-registry.example/slbus/register");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String uuid: uuids) {
                jsonArray.put(uuid);
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuids", jsonArray);
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("adr1", address1);
            jsonObject.putOpt("adr2", address2);
            jsonObject.putOpt("city", city);
            jsonObject.putOpt("pin", pincode);
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("mobile", mobile);
            jsonObject.putOpt("password", password);
            jsonObject.putOpt("idu", idu);
            jsonObject.putOpt("odu", odu);
            jsonObject.putOpt("dop", dop);
            jsonObject.putOpt("model", model);
            jsonObject.putOpt("state", state);
            jsonObject.putOpt("country", country);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    public static String getConsumptionData(String uuid, String dbUrl, String dbName, String dbUname, String dbPwd, int stby, int cmpr, int fnlo,
                                           int fnmd, int fnhg, Activity activity){

        HttpClient httpClient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/getbulkenergy");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("uuid", uuid);
            jsonObject.putOpt("dburl", dbUrl);
            jsonObject.putOpt("dbuname", dbUname);
            jsonObject.putOpt("dbname", dbName);
            jsonObject.putOpt("dbupswd", dbPwd);
            jsonObject.putOpt("cmpr", cmpr);
            jsonObject.putOpt("fnlo", fnlo);
            jsonObject.putOpt("fnmd", fnmd);
            jsonObject.putOpt("fnhg", fnhg);
            jsonObject.putOpt("stby", stby);

            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);

            HttpResponse httpResposne = httpClient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
            System.out.println("Response : " + responseValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }

    public static String forgotPwd(String email, String mobile, Activity activity){
        httpclient = MySSLSocketFactory.getNewHttpClient();
        HttpPost httpPost = new HttpPost("https://cloud-api.example/slbus/forgotpw");
        httpPost.setHeader("Content-type", "application/json");

        String responseValue = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("mobile", mobile);
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
            httpPost.setEntity(se);
            HttpResponse httpResposne = httpclient.execute(httpPost);
            HttpEntity resEntity = httpResposne.getEntity();
            responseValue = EntityUtils.toString(resEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseValue;
    }


    public static void logout(){
        HttpGet get = new HttpGet("https://cloud-api.example/slbus/logout");
        try {
            httpclient.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAcinfo(int node, String ipAddress, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{";
        jsonCmd += "\"sleep" + node + "\":\"?\"}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        String rs = bn.send(mUuid);
        return rs;
    }

    public static String setAcinfo(int node, String ipAddress, String cmd, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{";
        jsonCmd += cmd + "}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        String rs = bn.send(mUuid);
        return rs;
    }

    public static String getUrl(String mUuid) {
        return getUrl(mUuid,AppSettings.getMacAddress());
    }

    public static String getUrl(String mUuid, String macAddres) {
        String url = "";
        if (AppSettings.isCloudLogin()) {
            if (macAddres != null && macAddres.equals(getDeviceMacId())) {
                url = "http://" + mUuid + "/slbus/cmd";
            } else {
                url = "https://cloud-api.example/slbus/alexa/cmd";
            }
        } else {
            url = "http:/" + mUuid + "/slbus/cmd";
        }
        return url;
    }

    public static String getAcUnitPower(String ipAddress, FragmentActivity activity) {
        String jsonCmd = "{\"acinfo\":{\"up_stby\":\"?\",\"up_stby\":\"?\",";
        jsonCmd += "\"up_cmpr\":\"?\",\"up_fanl\":\"?\",";
        jsonCmd += "\"up_fanm\":\"?\",\"up_fanh\":\"?\"}}";
        String url = getUrl(ipAddress);
        BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
        String rs = bn.send(mUuid);
        return rs;
    }

    void Common(final List<DaliphyPkt> daliphyPktList, final String ipAddress, final CallBack callBack) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SLBusDsc sb = new SLBusDsc();
                String encPkt = sb.encodePkt(daliphyPktList);
                String jsonCmd = "{\"dlpkt\":{\"fwd\":\"";
                jsonCmd += encPkt + "\"}}";

                String url = getUrl(ipAddress);
                BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
                bn.send(mUuid);

                if (callBack != null) {
                    callBack.onCallback(null, null);
                }
                return null;
            }
        }.execute();
    }

    void Common(List<DaliphyPkt> daliphyPktList, String ipAddress) {
        Common(daliphyPktList, ipAddress, null);
    }

    void Multiple(List<DaliphyPkt> daliphyPktList, final String ipAddress, final CallBack callBack) {
        new AsyncTask<Void, Void, List<DaliphyPkt>>() {
            @Override
            protected List<DaliphyPkt> doInBackground(Void... params) {
                SLBusDsc sb = new SLBusDsc();
                String encPkt = sb.encodePkt(daliphyPktList);
                String jsonCmd = "{\"dlpkt\":{\"fwd\":\"";
                jsonCmd += encPkt + "\"}}";

                String url = getUrl(ipAddress);
                BusCom bn = new BusCom(jsonCmd, url, BusCom.mUuid, activity);
                String rs = bn.send(mUuid);
                List<DaliphyPkt> dlpkts ;
                    try {
                        JSONObject jData = null;
                        if (ipAddress == null || ipAddress.length() == 0) {
                            // cloud responses carry a status flag and wrap the payload in "data"
                            JSONObject jResp = new JSONObject(rs);
                            jData = new JSONObject();
                            if (jResp.has("status") && !jResp.getBoolean("status")) {
                                String errMsg = jResp.getString("msg");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showAlertDialog(activity,
                                                "Alert Msg" , errMsg,
                                                "OK", R.drawable.default_error,
                                                new DialogActionCallBack() {
                                                    @Override
                                                    public void onDialogActionCallBack(Object result, String data) {
                                                        activity.finish();
                                                    }
                                                });
                                    }
                                });
                            } else {
                                jData = jResp.getJSONObject("data");
                            }
                        } else {
                            jData = new JSONObject(rs);
                        }
                        if(jData.has("data")) {
                            jData = jData.getJSONObject("data");
                            if(jData.has("dlpkt")) {
                                jData = jData.getJSONObject("dlpkt");
                                SLBusDsc slBusDsc = new SLBusDsc();
                                dlpkts = slBusDsc.decodePkt(jData.getString("ans"));
                            } else {
                                dlpkts = new ArrayList<>();
                            }
                        } else {
                            if(jData.has("dlpkt")) {
                                jData = jData.getJSONObject("dlpkt");
                                SLBusDsc slBusDsc = new SLBusDsc();
                                dlpkts = slBusDsc.decodePkt(jData.getString("ans"));
                            } else {
                                dlpkts = new ArrayList<>();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("devuser", "exception " + e.toString());
                        dlpkts = new ArrayList<>();
                    }
                return dlpkts;
            }

            @Override
            protected void onPostExecute(List<DaliphyPkt> dlpkts) {
                callBack.onCallback(dlpkts, null);
            }
        }.execute();
    }


    // add or remove group
    public void setAddOrRemoveNodeFromGroup(int nodeno, int screen, String ipAddress) {
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeno) + 1, screen, 0, 40));
        daliphyPktList.add(new DaliphyPkt().getDaliphyPkt((2 * nodeno) + 1, screen, 0, 120));
        Common(daliphyPktList, ipAddress);
    }


    public void setSceenValue(int screen, int srcVal, String ipAddress, int nodeNo) {
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt(163, srcVal, 0, 120));
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeNo) + 1, screen, 0, 40));
        daliphyPktList.add(daliphyPkt.getDaliphyPkt((2 * nodeNo) + 1, screen, 0, 120));
        Common(daliphyPktList, ipAddress);

    }

    // set direct arc power
    public void setDirectArcPower(int level, int NodeNo, String ipAddress) {
        List<DaliphyPkt> daliphyPktList = new ArrayList<DaliphyPkt>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPktList.add(daliphyPkt.getDaliphyPkt(2 * NodeNo, level, 0, 40));
        Common(daliphyPktList, ipAddress);
    }


}
