/*
 * Derives a node's device type from a multi-function query's answers, given as decoded bus
 * packets. Packets 1, 3 and 5 are tried in that order, and the first one answered without a bus
 * error sets the type on the Node. If packet 1 answers 8, the RGB or WCT sub-type is still
 * unknown, so a second request goes out through BusCom. Its JSON reply, decoded by SLBusDsc, sets
 * the sub-type later on the same Node.
 */
package in.org.garnoria.slbus.common.functions;

import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallBackHandlers {

    /**
     * Returns true at the first answered packet, even when packet 1 gave an answer that matches
     * none of 2, 96 or 8 and so set no type. Returns false only when packets 1, 3 and 5 all
     * failed. For example, if packet 1 is unanswered and packet 3 is answered, the node becomes
     * DALI_SLLEDM and the result is true. The list must reach index 5 whenever the first two tries
     * fail.
     */
    public static boolean populateDeviceTypeFromMultiFuncDeviceResponse(Node node, ArrayList<DaliphyPkt> daliPktList) {
        boolean success = true;
        // Only the odd packets (1, 3, 5) carry the answers
        for (int i = 1; i <= 5; i++) {
            DaliphyPkt daliphyPkt = daliPktList.get(i);
            if (daliphyPkt.checkFlags_IsAnsReceived() && daliphyPkt.checkFlags_IsBusError() == 0) {
                if (i == 1) {
                    if (daliphyPkt.getAns() == 2) {
                        node.setNodeType(AppConstrants.DALI_SLRGBC);
                        node.setNodeType8Type(Node.NodeType8Type.WCT);
                    } else if (daliphyPkt.getAns() == 96) {
                        node.setNodeType(AppConstrants.DALI_SLRGBC);
                        node.setNodeType8Type(Node.NodeType8Type.RGB);
                    } else if (daliphyPkt.getAns() == 8) {
                        node.setNodeType(AppConstrants.DALI_SLRGBC);
                        // The method returns before this follow-up reply arrives, so the caller
                        // first sees only DALI_SLRGBC, and the sub-type changes later from inside
                        // the callback.
                        BusCom busCom = new BusCom(Idm.getActivity(), AppSettingsSmartLiving.getUuid());
                        busCom.getTypeRgbOrWCT(node, AppSettingsSmartLiving.getDeviceIpAddress(), new CallBack() {
                            @Override
                            public void onCallback(Object tag, String response) {
                                String dlAns;
                                // Any failure while parsing the reply is reported and the
                                // sub-type is left as it was.
                                try {
                                    JSONObject data = new JSONObject(response);
                                    // The reply may wrap the real object as a JSON string under
                                    // "data"; in that case the string is parsed a second time
                                    // before "dlpkt" is looked up.
                                    if (data.has("data")) {
                                        String obData = data.getString("data");
                                        data = new JSONObject(obData);
                                    }

                                    if (data.has("dlpkt")) {
                                        JSONObject j1 = data.getJSONObject("dlpkt");
                                        dlAns = j1.getString("ans");
                                        SLBusDsc smartLiving = new SLBusDsc();

                                        List<DaliphyPkt> pkts = smartLiving.decodePkt(dlAns);
                                        if (pkts != null) {
                                            if (pkts.size() > 0) {
                                                if (pkts.size() > 0) {
                                                    // Index 1 of the decoded reply carries the answer.
                                                    // An answered value of 2 means WCT, and any other
                                                    // answered value is taken as RGB.
                                                    DaliphyPkt daliphyPkt = pkts.get(1);
                                                    if (daliphyPkt.checkFlags_IsAnsExpected() && daliphyPkt.checkFlags_IsAnsReceived()) {
                                                        if (daliphyPkt.getAns() == 2) {
                                                            node.setNodeType8Type(Node.NodeType8Type.WCT);
                                                        } else {
                                                            node.setNodeType8Type(Node.NodeType8Type.RGB);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                    }
                } else if (i == 3) {
                    node.setNodeType(AppConstrants.DALI_SLLEDM);
                } else {
                    // Reached only when i is 5; the raw answer value itself becomes the node type.
                    node.setNodeType(daliphyPkt.getAns());
                }
                return success;
            } else {
                // Together with the loop's own increment, this steps i by two: 1 is followed by 3,
                // then 5, then 7, which ends the loop.
                i++;
                continue;

            }
        }
        success = false;
        return success;
    }
}
