package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import com.garnoria.apps.core.Idm;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import java.util.ArrayList;
import java.util.List;

/**
 * Each request is built as an ordered list of packets and handed to the send helper. Node keys
 * become the odd address 2*key+1, so key 5 is sent as 11.
 */
public class BusCom implements Constants {

    private Activity activity;

    /**
     * The same rgb value is written three times. Each write follows its own 0xA3 selector (65, 66,
     * 68), then 0xC1 8, then 0xED to the node. Every write-type sequence here ends with the 0xA1
     * pair, first with 40 and then with 120.
     */
    public void setOnOffRgbColorValue(Node n, String ip, int rgb, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 65,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey()+1, rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 66,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey()+1, rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 68,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(new DaliphyPkt().getDaliphyPkt(2*n.getNodeKey()+1, rgb,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    public void setRgbColorValue(Node n, String ip, int r, int g, int b, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        // All three colour values are loaded with 0xA3, 0xC3 and 0xC5 before the node-addressed
        // 0xEB and 0xE2 packets. The list keeps this insertion order.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, r,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, g,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC5, b,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xEB,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE2,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    public void setTCValue(Node n, String ip, int color, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int valueLsb, valueMsb;

        // The converted value is split into two bytes, e.g. 2700 gives 370 = 0x172, so valueLsb is
        // 0x72 (114) and valueMsb is 1. The LSB goes out with 0xA3 and the MSB with 0xC3.
        valueLsb = MIREK_OF_KELVIN(color) & 0x00FF;
        valueMsb = MIREK_OF_KELVIN(color) >> 8;

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA5,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA5,0,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, valueLsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, valueMsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE7,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xE2,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Integer division truncates, so the round trip is lossy: 2700 K gives 370, and
     * KELVIN_OF_MIREK(370) gives 2702. Zero returns 0 instead of dividing by zero. Negative input
     * gives a negative result.
     */
    public static int MIREK_OF_KELVIN(int kelvin) {
        if (kelvin == 0) {
            return kelvin;
        } else {
            return 1000000 / kelvin;
        }
    }

    public void setTcSceneLevel(Node n, int brightness, int groupIndex,int kelvin,String ip,CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        // A null node leaves the address at 0 instead of throwing.
        int nodeKey=0;
        int valueMsb,valueLsb;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        // Unlike setTCValue, kelvin is sent exactly as given, without MIREK_OF_KELVIN. For
        // example, 4000 = 0x0FA0 gives MSB 15 and LSB 160.
        valueMsb = kelvin >> 8;
        valueLsb = kelvin & 0xFF;
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, valueLsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, valueMsb,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xE7,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3,groupIndex,0,(byte)120));
        // The second byte is brightness offset by 0x40, e.g. 3 gives 0x43. The same packet is
        // added twice, first with 40 and then with 120 as the last argument.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,brightness+0x40,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,brightness+0x40,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * This is the same reciprocal as MIREK_OF_KELVIN, e.g. 250 gives 4000. A zero input returns 0
     * instead of throwing ArithmeticException.
     */
    public static int KELVIN_OF_MIREK(int mirek) {
        if (mirek == 0) {
            return mirek;
        } else {
            return 1000000 / mirek;
        }
    }

    public void setRgbColorForSmartLiving(Node n, String ip, int r, int g, int b, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        // Command packets go to the odd address n.getNodeKey()*2+1, while the r, g and b values go
        // to the even address n.getNodeKey()*2. For example, key 5 gives 11 and 10.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0x05,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 65,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2,r,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 66,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2, g,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 68,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2, b,0,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    /**
     * Packets with 0x80 as the third argument appear only in the query methods of this class.
     */
    public void getTypeRgbOrWCT(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(n.getNodeKey()*2+1, 0xF9,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);

    }
    /**
     * Three probes are sent, with 0xC1 carrying 8, 6 and then 0. Each is followed by the same 0xFF
     * query to the node. This list goes through sendConrolAcPktCommand and has no trailing 0xA1
     * pair.
     */
    public void getDeviceTypeFromMultiFuncDevice(Node node, String ipAddress, CallBack back) {

        List<DaliphyPkt> pkts = new ArrayList();
        DaliphyPkt pkt = new DaliphyPkt();

        pkts.add(pkt.getDaliphyPkt(0xC1, 0x08, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        pkts.add(pkt.getDaliphyPkt(0xC1, 0x06, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        pkts.add(pkt.getDaliphyPkt(0xC1, 0x00, 0, (byte) 40));
        pkts.add(pkt.getDaliphyPkt(2 * node.getNodeKey() + 1, 0xFF, 0x80, (byte) 120));
        sendConrolAcPktCommand(ipAddress, back, pkts);
    }
    public void getRgbCurrentLevel(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        // Each of the three readings needs its own 0xA3 selector (0xE9, 0xEA, 0xEB), then 0xC1 8,
        // then the 0xFA query. Keep each triplet together and in this order.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xA0,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xE9,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEA,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEB,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    public void getCCTParms(Node n, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();

        // There are three selectors (2, 0x80, 0x82). Each is followed by 0xC1 8, the 0xFA query
        // and then the 0x98 query.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xA0,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 2,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0x80,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0x82,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xFA,0x80,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0x98,0x80,(byte)40));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }

    public void getRgbSceneLevel(Node n, int sceneIndex, String ip, CallBack back){
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey=0;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        // The query byte is 0xB0 plus the scene index, e.g. scene 2 gives 0xB2. A null node sends
        // to address 0.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xB0+sceneIndex,0x80,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xE9,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEA,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 0xEB,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xFA,0x80,(byte)120));

        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }


    public void setRgbSceneLevel(Node n, int scenceIndex, int r, int g, int b, String ip, CallBack back){

        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey=0;
        if(n !=null){
            nodeKey=2*n.getNodeKey()+1;
        }
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, 71,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(2*n.getNodeKey()+1, 0xED,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3, r,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC3, g,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC5, b,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xC1, 8,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, 0xEB,0,(byte)120));
        // The scene store packet carries scenceIndex+64 as its second byte, e.g. scene 3 gives 67.
        // It is preceded by 0xA3 254 and sent twice, with 40 and then 120.
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA3,254,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,scenceIndex+64,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey,scenceIndex+64,0,(byte)120));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(0xA1,0,0,(byte)120));
        sendConrolPktCommand(ip, back, daliphyPkts);

    }

    public void setRgbDisableSceneLevel(Node node, int disableScene, String ip, CallBack back) {
        List<DaliphyPkt> daliphyPkts = new ArrayList();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int nodeKey = 0;
        if (node != null) {
            nodeKey = 2 * node.getNodeKey() + 1;
        }
        // The second byte is 80 plus the scene number, e.g. 3 gives 83. A null node sends to
        // address 0.
        int scenceIndex = 80 + disableScene;
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, scenceIndex, 0, (byte) 40));
        daliphyPkts.add(daliphyPkt.getDaliphyPkt(nodeKey, scenceIndex, 0, (byte) 120));
        sendConrolPktCommand(ip, back, daliphyPkts);
    }
    /**
     * sendGetCommand runs in doInBackground, off the main thread. The result reaches the callback
     * from onPostExecute on the main thread, as a decimal string with null as the first argument.
     * nodeValue is the raw key, and the address 2*nodeValue+1 is computed here.
     */
    public class sendGetCommandTask extends AsyncTask<Void,Void,Void> {
        private int value;
        private int nodeValue;
        private int cmd;
        private String ipAddress;
        private CallBack back;
        private FragmentActivity activity;

        public sendGetCommandTask(int nodeValue, int cmd, String ipAddress, CallBack back, FragmentActivity activity) {
            this.nodeValue = nodeValue;
            this.cmd = cmd;
            this.ipAddress = ipAddress;
            this.back = back;
            this.activity=activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            value = sendGetCommand(0, 2 * nodeValue + 1, cmd, ipAddress,activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            back.onCallback(null, String.valueOf(value));
            super.onPostExecute(aVoid);
        }
    }
    /**
     * This maps 'a' to 0, e.g. 'd' gives 3, and it is the inverse of getStringOfIntegerValue.
     * There is no range check, so characters below 'a' give negative numbers.
     */
    public static int getIntOfStringValue(char nodeKey){
        return nodeKey-'a';
    }
    public static char getStringOfIntegerValue(int nodeKey){
        return (char) (nodeKey+'a');
    }

    public void getDName() {

    }

    public void setDName(String s) {

    }

    /**
     * WifiInfo.getBSSID() reports the BSSID of the currently connected access point. It can be
     * null when no Wi-Fi network is connected.
     */
    public static String getDeviceMacId(){
        WifiManager wifiManager = (WifiManager) Idm.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String BSSID = wifiInfo.getBSSID();
        return BSSID;

    }
}
