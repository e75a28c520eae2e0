package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Phy_Info;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds ordered packet lists and hands them to Multiple (which reports the answers back) or
 * Common (which only sends). Packet order carries meaning: value packets are queued before the
 * command that uses them, and readers pick answers by list index.
 */
public class BusCom implements Constants {

    private Activity activity;
    public static Dialog dialog;
    static InputStream is;
    /**
     * Three packets are sent, and answers are taken only from the second and third. Order in the
     * returned list must match send order.
     */
    public void GetDoorPass(final int address, String IpAddress, final CallBack callBack) {
        final ProgressDialog progressDialog = CommonDialogUtils.createProgressDialog(activity);
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x68, 0x00, 120));
        list.add(daliphyPkt.getDaliphyPkt(address, 0xf2, 0x80, 120));//get
        list.add(daliphyPkt.getDaliphyPkt(address, 0x98, 0x80, 120));//get
        Multiple(list, IpAddress, new CallBack() {
            @Override
            public void onCallback(Object object, String messgae) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                // If either of the two answers lacks the expected flag, callBack is never invoked,
                // but the progress dialog is still dismissed.
                if (list.get(2).checkFlags_IsAnsExpected() && list.get(1).checkFlags_IsAnsExpected()) {
                    String a = "" + list.get(2).getAns();
                    String b = "" + list.get(1).getAns();
                    // The message is the third packet's answer, then a colon, then the second's.
                    // For answers 12 and 34 it is "12:34".
                    callBack.onCallback(null, a + ":" + b);
                }
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Each pair of passcode digits is packed into one byte, with the second digit in the high
     * nibble. The callback always reports "Done" and does not inspect any answers.
     */
    public void SetDoorPass(int address, int newPass1, int newPass2, int newPass3, int newPass4, String IpAddress, final CallBack callBack) {
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xa5, 0x00, 0x00, 40));//BC
        list.add(daliphyPkt.getDaliphyPkt(0xa5, 0x00, 0x00, 120));//BC
        // For newPass1 = 3 and newPass2 = 7 this gives 0x73 (115). A first digit above 15 would
        // overlap the high nibble. The compound assignment changes only the local parameter.
        list.add(daliphyPkt.getDaliphyPkt(0xa3, (newPass1 |= newPass2 << 4), 0x00, 120));//new pass
        list.add(daliphyPkt.getDaliphyPkt(0xc3, (newPass3 |= newPass4 << 4), 0x00, 120));//new pass
        list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x68, 0x00, 120));//ok
        list.add(daliphyPkt.getDaliphyPkt(address, 0xe2, 0x00, 40));//set newPass
        list.add(daliphyPkt.getDaliphyPkt(address, 0xe2, 0x80, 120));//set newPass
        list.add(daliphyPkt.getDaliphyPkt(0xa1, 0x00, 0x00, 40));//close
        list.add(daliphyPkt.getDaliphyPkt(0xa1, 0x00, 0x00, 120));//close
        Multiple(list, IpAddress, new CallBack() {
            @Override
            public void onCallback(Object object, String messgae) {
                callBack.onCallback(null, "Done");
            }
        });
    }
    /**
     * data needs at least two entries. The short address is turned into a bus address as
     * shortAddress * 2 + 1, so 5 becomes 11.
     */
    public void SaveNodeConfig(int shortAddress, int[] data, String IpAddress) {
        int address = shortAddress * 2 + 1;
        int minInt = data[0];
        int maxInt = data[1];
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getDaliphyPkt(0xa3, minInt, 0x00, 120));//min set
        // The second value is the complement of the first within a byte. A minInt of 20 sends 235.
        list.add(daliphyPkt.getDaliphyPkt(0xc3, (0xff - minInt), 0x00, 120));//max
        list.add(daliphyPkt.getDaliphyPkt(0xc5, maxInt, 0x00, 120));//sof
        list.add(daliphyPkt.getDaliphyPkt(address, 0x31, 0x00, 40));//prg
        list.add(daliphyPkt.getDaliphyPkt(address, 0x31, 0x00, 120));//prg
        Common(list, IpAddress);
    }
    /**
     * Unlike SaveNodeConfig, address is used as given, with no short-address conversion.
     */
    public void SaveControllerConfig(int address, int[] data, String IpAddress) {
        int minInt = data[0];
        int maxInt = data[1];
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x30, minInt, 0x00, 120));//min set
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x31, 0xff - minInt, 0x00, 120));//max
        list.add(daliphyPkt.getNemaDaliphyPkt(0xc1, 0x32, maxInt, 0x00, 120));//sof
        list.add(daliphyPkt.getNemaDaliphyPkt(address, 0xff, 0x21, 0x00, 40));//prg
        list.add(daliphyPkt.getNemaDaliphyPkt(address, 0xff, 0x21, 0x00, 120));//prg
        Common(list, IpAddress);
    }
    /**
     * The answer list is read by index, so adding, removing or reordering any queued packet
     * changes which answer lands in which Phy_Info field.
     */
    public void GetNodeAdvanceLevelInfo(Node node, String IpAddress, final CallBack callBack) {
        List<DaliphyPkt> list = new ArrayList<>();
        if (node.getNodeType() == 8) {
            DaliphyPkt daliphyPkt = new DaliphyPkt();
            int address = node.getNodeKey() * 2 + 1;
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa1, 0x80, 120));//max
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa2, 0x80, 120));//min
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa3, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xe9, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xea, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xeb, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa4, 0x00, 120));//DTR1
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xe9, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xea, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(0xa3, 0xeb, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(0xc1, 8, 0x00, 120));//DT
            list.add(daliphyPkt.getDaliphyPkt(address, 0xfa, 0x80, 120));//get
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa5, 0x80, 120));//fd
            Multiple(list, IpAddress, new CallBack() {
                @Override
                public void onCallback(Object object, String messgae) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                    Phy_Info phy_info = new Phy_Info();
                    // Index map for this list: 0 max, 1 min, 5/8/11 power-on red/green/blue,
                    // 15/18/21 system-failure red/green/blue, 22 fade rate. Only the "get" packets
                    // at those positions carry values, and the other entries are ignored. Received
                    // flags are not checked here.
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                phy_info.setMax_Level(list.get(i).getAns());
                                break;
                            case 1:
                                phy_info.setMin_Level(list.get(i).getAns());
                                break;
                            case 5:
                                phy_info.setpOnRedLevel(list.get(i).getAns());
                                break;
                            case 8:
                                phy_info.setpOnGreenLevel(list.get(i).getAns());
                                break;
                            case 11:
                                phy_info.setpOnBlueLevel(list.get(i).getAns());
                                break;
                            case 15:
                                phy_info.setSysFRed(list.get(i).getAns());
                                break;
                            case 18:
                                phy_info.setSysFGreen(list.get(i).getAns());
                                break;
                            case 21:
                                phy_info.setSysFBlue(list.get(i).getAns());
                                break;
                            case 22:
                                phy_info.setFade_Rate(list.get(i).getAns());
                                break;
                        }
                    }
                    callBack.onCallback(phy_info, null);
                }
            });
        } else {
            DaliphyPkt daliphyPkt = new DaliphyPkt();
            // Same address rule as SaveNodeConfig: key * 2 + 1.
            int address = node.getNodeKey() * 2 + 1;
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa3, 0x80, 120));//pon
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa2, 0x80, 120));//min
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa1, 0x80, 120));//max
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa4, 0x80, 120));//sys
            list.add(daliphyPkt.getDaliphyPkt(address, 0xa5, 0x80, 120));//Fr
            Multiple(list, IpAddress, new CallBack() {
                @Override
                public void onCallback(Object object, String messgae) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) object;
                    Phy_Info phy_info = new Phy_Info();
                    // A field whose packet got no answer is set to null rather than left at a
                    // stale value. SetNodeAdvanceLevelInfo later skips null fields.
                    if (list.get(0).checkFlags_IsAnsReceived()) {
                        phy_info.setP_On_Level(list.get(0).getAns());
                    } else {
                        phy_info.setP_On_Level(null);
                    }
                    if (list.get(1).checkFlags_IsAnsReceived()) {
                        phy_info.setMin_Level(list.get(1).getAns());
                    } else {
                        phy_info.setMin_Level(null);
                    }
                    if (list.get(2).checkFlags_IsAnsReceived()) {
                        phy_info.setMax_Level(list.get(2).getAns());
                    } else {
                        phy_info.setMax_Level(null);
                    }
                    if (list.get(3).checkFlags_IsAnsReceived()) {
                        phy_info.setSys_Level(list.get(3).getAns());
                    } else {
                        phy_info.setSys_Level(null);
                    }
                    if (list.get(4).checkFlags_IsAnsReceived()) {
                        phy_info.setFade_Rate(list.get(4).getAns());
                    } else {
                        phy_info.setFade_Rate(null);
                    }
                    callBack.onCallback(phy_info, null);
                }
            });
        }
    }
    /**
     * Only non-null fields are written. Each value goes out in a DTR packet first, then the store
     * command for the same address follows, so the value must be queued before its store.
     */
    public void SetNodeAdvanceLevelInfo(Node node, Phy_Info phy_info, String IpAddress) {
        List<DaliphyPkt> list = new ArrayList<>();
        DaliphyPkt daliphyPkt = new DaliphyPkt();
        int address = node.getNodeKey() * 2 + 1;
        if (phy_info.getMin_Level() != null) {
            list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getMin_Level(), 0x00, 120));//DTR0
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2b, 0x00, 40));//minSet
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2b, 0x00, 120));//minSet
        }
        if (phy_info.getMax_Level() != null) {
            list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getMax_Level(), 0x00, 120));//DTR0
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2a, 0x00, 40));//maxLevel
            list.add(daliphyPkt.getDaliphyPkt(address, 0x2a, 0x00, 120));//maxLevel
        }
        // A type-8 node whose NodeType8Type is null falls through to the single-channel branch
        // below.
        if (node.getNodeType() == 8 && node.getNodeType8Type() != null) {//multi type
            // The red field decides whether the power-on block is sent at all. The green and blue
            // fields are only read for RGB.
            if (phy_info.getpOnRedLevel() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, 0x47, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(address, 0xed, 0x00, 120));
                if (node.getNodeType8Type() == Node.NodeType8Type.RGB) {
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getpOnRedLevel(), 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, phy_info.getpOnGreenLevel(), 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc5, phy_info.getpOnBlueLevel(), 0x00, 120));//DTR2
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xeb, 0x00, 120));
                }
                if (node.getNodeType8Type() == Node.NodeType8Type.WCT) {
                    // For WCT the red field goes through MIREK_OF_KELVIN and is sent as two bytes,
                    // low byte first. A result of 370 (0x172) gives LSB 114 and MSB 1.
                    int LSB = MIREK_OF_KELVIN(phy_info.getpOnRedLevel()) & 0xff;
                    int MSB = MIREK_OF_KELVIN(phy_info.getpOnRedLevel()) >> 8;
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, LSB, 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, MSB, 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xe7, 0x00, 120));
                }
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 40));//StoreDtrAsPowerOn
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 120));//StoreDtrAsPowerOn
            }
            // Same layout as the power-on block, but ending in the system-failure store.
            if (phy_info.getSysFRed() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, 0x47, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                list.add(daliphyPkt.getDaliphyPkt(address, 0xed, 0x00, 120));
                if (node.getNodeType8Type() == Node.NodeType8Type.RGB) {
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getSysFRed(), 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, phy_info.getSysFGreen(), 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc5, phy_info.getSysFBlue(), 0x00, 120));//DTR2
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xeb, 0x00, 120));
                }
                if (node.getNodeType8Type() == Node.NodeType8Type.WCT) {
                    int LSB = MIREK_OF_KELVIN(phy_info.getSysFRed()) & 0xff;
                    int MSB = MIREK_OF_KELVIN(phy_info.getSysFRed()) >> 8;
                    list.add(daliphyPkt.getDaliphyPkt(0xa3, LSB, 0x00, 120));//DTR0
                    list.add(daliphyPkt.getDaliphyPkt(0xc3, MSB, 0x00, 120));//DTR1
                    list.add(daliphyPkt.getDaliphyPkt(0xc1, 0x08, 0x00, 120));//DT6
                    list.add(daliphyPkt.getDaliphyPkt(address, 0xe7, 0x00, 120));
                }
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 40));//StoreDtrAsSystemFailure
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 120));//StoreDtrAsSystemFailure
            }
        } else {//single rel type
            if (phy_info.getP_On_Level() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getP_On_Level(), 0x00, 120));//DTR0
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 40));//powerOn
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2d, 0x00, 120));//powerOn
            }
            if (phy_info.getSys_Level() != null) {
                list.add(daliphyPkt.getDaliphyPkt(0xa3, phy_info.getSys_Level(), 0x00, 120));//DTR0
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 40));//systemFailure
                list.add(daliphyPkt.getDaliphyPkt(address, 0x2c, 0x00, 120));//systemFailure
            }
        }
        // If every field is null the list stays empty and nothing is sent.
        if (list.size() > 0) {
            Common(list, IpAddress);
        }
    }
    /**
     * Alphabet is 64 characters: 'a' to 'z' give 0 to 25, '0' to '9' give 26 to 35, '=' gives 36,
     * '-' gives 37, and 'A' to 'Z' give 38 to 63. A character outside it returns -1.
     */
    private int CharToInt(char c) {
        String alpha = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int num = alpha.indexOf(c);
        return num;
    }
    /**
     * Inverse of CharToInt. i must be 0 to 63, otherwise charAt throws
     * StringIndexOutOfBoundsException.
     */
    private char IntToChar(int i) {
        String alpha = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        return alpha.charAt(i);
    }
}
