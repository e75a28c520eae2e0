package in.org.garnoria.buscom.main;

import android.app.Activity;

import com.google.gson.Gson;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.NodeDetailsRequest;
import in.org.garnoria.buscom.model.NodeParms;
import in.org.garnoria.buscom.model.PacketData;
import in.org.garnoria.buscom.model.PacketDataRequest;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns one JSON node request into DALI frames for a single short address and passes them, along
 * with the list of queried parameters, to sendConrolNodePktCommand.
 */
public class BusCom implements Constants {
    /**
     * Static, so every BusCom, including the one created on each call, sees the same value.
     */
    public static String mUuid;
    private Activity activity;

    // Builds DALI packets from the node parameters in the JSON: a "?" value queries the
    // parameter, any other value sets it. The packets are then sent as one command.
    public void getNodeDetails(final int arrayIndex, final String url, final String json, final CallBack callback) {
        DaliphyPkt tmpPkt = new DaliphyPkt();
        // A new BusCom is created on each call from this instance's activity and the shared mUuid,
        // and the send at the end goes through that new instance.
        BusCom buscom = new BusCom(activity, mUuid);
        // Frames are appended in the fixed order of the blocks below, not in the order of keys in
        // the JSON.
        List<DaliphyPkt> requestedPktListArray = new ArrayList<>();
        // Only queries add an entry here, each one right after its query frame, so entries follow
        // the same relative order as the query frames. Set commands get no answer on DALI and add
        // nothing.
        PacketDataRequest packetDataRequest = new PacketDataRequest();

        // Any exception in parsing or building stops at the first failure, but the frames already
        // in the list are still sent at the end. For example, level "200" with fadeRate "x" sends
        // the level frame and nothing from fadeRate onward.
        try {
            // With malformed JSON, Gson throws inside the try. An empty or null string returns
            // null and skips every block. In both cases an empty list is sent.
            NodeDetailsRequest nodeDetailsRequest = new Gson().fromJson(json, NodeDetailsRequest.class);
            // A request without nodeParms also ends with an empty list being sent.
            if (nodeDetailsRequest != null && nodeDetailsRequest.getNodeParms() != null) {
                NodeParms nodeParms = nodeDetailsRequest.getNodeParms();
//type
                if (nodeParms.getType() != null && nodeParms.getType().length() > 0) {
                    if ("?".equals(nodeParms.getType())) {
                        // arrayIndex * 2 + 1 is the DALI address byte for short address arrayIndex
                        // with the selector bit set, so the next byte is read as a command; 153
                        // (0x99) is QUERY DEVICE TYPE. arrayIndex must stay within 0..63: 64 gives
                        // 129, which falls in the group address range, and 81 gives 0xa3, the DTR
                        // address byte.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 153, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("type", "?"));
                    }
                }
//Mem Lvl
                if (nodeParms.getMemLvl() != null && nodeParms.getMemLvl().length() > 0) {
                    if ("?".equals(nodeParms.getMemLvl())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 166, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("memLvl", "?"));
                    }
                }
//Level
                if (nodeParms.getLevel() != null && nodeParms.getLevel().length() > 0) {
                    if ("?".equals(nodeParms.getLevel())) {
                        // 160 (0xA0) is QUERY ACTUAL LEVEL.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 160, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("level", "?"));
                    } else {
                        // With the selector bit clear (arrayIndex * 2), the second byte is a
                        // direct arc power level, so a level is set in one frame with no DTR load.
                        // For example, arrayIndex 3 and level "200" give address byte 6 and data
                        // 200. A non-numeric level throws here.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2, Integer.parseInt(nodeParms.getLevel()), 0, 20));
                    }
                }
//FadeRate
                if (nodeParms.getFadeRate() != null && nodeParms.getFadeRate().length() > 0) {
                    if ("?".equals(nodeParms.getFadeRate())) {
                        // 165 (0xA5) is QUERY FADE TIME/FADE RATE; the single answer byte carries
                        // both values.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 165, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("fadeRate", "?"));
                    } else {
                        // 0xa3 loads DTR with the value, and the store command that follows reads
                        // DTR, so this frame must stay directly before the two store frames. The
                        // parsed value is not range-checked here.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getFadeRate()), 0, 120));
                        // 47 (0x2F) is STORE DTR AS FADE RATE. DALI gear executes a configuration
                        // command only when the same frame arrives twice in quick succession, so
                        // it is sent twice; dropping either copy leaves the setting unchanged.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 47, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 47, 0, 120));
                    }
                }
//Gr0To7
                if (nodeParms.getGr0To7() != null && nodeParms.getGr0To7().length() > 0) {
                    if ("?".equals(nodeParms.getGr0To7())) {
                        // 0xc0 is QUERY GROUPS 0-7; the answer is one byte with one bit per group.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("getGr0To7", "?"));
                    }
                }
//Gr8To15
                if (nodeParms.getGr8To15() != null && nodeParms.getGr8To15().length() > 0) {
                    if ("?".equals(nodeParms.getGr8To15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("getGr8To15", "?"));
                    }
                }
//Group
//Group 0
                if (nodeParms.getGr0() != null && nodeParms.getGr0().length() > 0) {
                    if ("?".equals(nodeParms.getGr0())) {
                        // Each of gr0..gr7 sends its own 0xc0 query, so asking for several of
                        // them, together with getGr0To7, repeats the same query once per
                        // PacketData entry.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr0", "?"));
                    } else {
                        // 0x60 + n is ADD TO GROUP n, sent twice for the same reason as the fade
                        // rate store. The gr value is not parsed; any string other than "?" adds
                        // the gear to the group.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x60, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x60, 0, 120));
                    }
                }
//Group 1
                if (nodeParms.getGr1() != null && nodeParms.getGr1().length() > 0) {
                    if ("?".equals(nodeParms.getGr1())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr1", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x61, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x61, 0, 120));
                    }
                }
//Group 2
                if (nodeParms.getGr2() != null && nodeParms.getGr2().length() > 0) {
                    if ("?".equals(nodeParms.getGr2())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr2", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x62, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x62, 0, 120));
                    }
                }
//Group 3
                if (nodeParms.getGr3() != null && nodeParms.getGr3().length() > 0) {
                    if ("?".equals(nodeParms.getGr3())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr3", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x63, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x63, 0, 120));
                    }
                }
//Group 4
                if (nodeParms.getGr4() != null && nodeParms.getGr4().length() > 0) {
                    if ("?".equals(nodeParms.getGr4())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr4", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x64, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x64, 0, 120));
                    }
                }
//Group 5
                if (nodeParms.getGr5() != null && nodeParms.getGr5().length() > 0) {
                    if ("?".equals(nodeParms.getGr5())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr5", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x65, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x65, 0, 120));
                    }
                }
//Group 6
                if (nodeParms.getGr6() != null && nodeParms.getGr6().length() > 0) {
                    if ("?".equals(nodeParms.getGr6())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr6", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x66, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x66, 0, 120));
                    }
                }
//Group 7
                if (nodeParms.getGr7() != null && nodeParms.getGr7().length() > 0) {
                    if ("?".equals(nodeParms.getGr7())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr7", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x67, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x67, 0, 120));
                    }
                }
//Group 8
                if (nodeParms.getGr8() != null && nodeParms.getGr8().length() > 0) {
                    if ("?".equals(nodeParms.getGr8())) {
                        // Groups 8..15 are all covered by the 0xc1 query, QUERY GROUPS 8-15.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr8", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x68, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x68, 0, 120));
                    }
                }
//Group 9
                if (nodeParms.getGr9() != null && nodeParms.getGr9().length() > 0) {
                    if ("?".equals(nodeParms.getGr9())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr9", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x69, 0, 20));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x69, 0, 120));
                    }
                }
//Group 10
                if (nodeParms.getGr10() != null && nodeParms.getGr10().length() > 0) {
                    if ("?".equals(nodeParms.getGr10())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr10", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6a, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6a, 0, 120));
                    }
                }
//Group 11
                if (nodeParms.getGr11() != null && nodeParms.getGr11().length() > 0) {
                    if ("?".equals(nodeParms.getGr11())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr11", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6b, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6b, 0, 120));
                    }
                }
//Group 12
                if (nodeParms.getGr12() != null && nodeParms.getGr12().length() > 0) {
                    if ("?".equals(nodeParms.getGr12())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr12", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6c, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6c, 0, 120));
                    }
                }
//Group 13
                if (nodeParms.getGr13() != null && nodeParms.getGr13().length() > 0) {
                    if ("?".equals(nodeParms.getGr13())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr13", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6d, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6d, 0, 120));
                    }
                }
//Group 14
                if (nodeParms.getGr14() != null && nodeParms.getGr14().length() > 0) {
                    if ("?".equals(nodeParms.getGr14())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr14", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6e, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6e, 0, 120));
                    }
                }
//Group 15
                if (nodeParms.getGr15() != null && nodeParms.getGr15().length() > 0) {
                    if ("?".equals(nodeParms.getGr15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xc1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("gr15", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6f, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x6f, 0, 120));
                    }
                }
//status
                if (nodeParms.getStatus() != null && nodeParms.getStatus().length() > 0) {
                    if ("?".equals(nodeParms.getStatus())) {
                        // 0x90 is QUERY STATUS.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x90, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("status", "?"));
                    } else {
                        // DTR is loaded before the two 0xe3 frames, with the same ordering rule as
                        // the fade rate and scene stores.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getStatus()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xe3, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xe3, 0, 120));
                    }
                }
//Scene
//scene 0
                if (nodeParms.getSc0() != null && nodeParms.getSc0().length() > 0) {
                    if ("?".equals(nodeParms.getSc0())) {
                        // 0xb0 + n is QUERY SCENE LEVEL n, so sc15 uses 0xbf.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb0, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc0", "?"));
                    } else {
                        // Scene n is set by loading DTR and then sending STORE DTR AS SCENE n
                        // (0x40 + n) twice. For example, sc5 "128" gives DTR 128, then 0x45 twice
                        // to address byte arrayIndex * 2 + 1.
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc0()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x40, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x40, 0, 120));
                    }
                }
//scene 1
                if (nodeParms.getSc1() != null && nodeParms.getSc1().length() > 0) {
                    if ("?".equals(nodeParms.getSc1())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb1, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc1", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc1()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x41, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x41, 0, 120));
                    }
                }
//scene 2
                if (nodeParms.getSc2() != null && nodeParms.getSc2().length() > 0) {
                    if ("?".equals(nodeParms.getSc2())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb2, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc2", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc2()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x42, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x42, 0, 120));
                    }
                }
//scene 3
                if (nodeParms.getSc3() != null && nodeParms.getSc3().length() > 0) {
                    if ("?".equals(nodeParms.getSc3())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb3, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc3", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc3()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x43, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x43, 0, 120));
                    }
                }
//scene 4
                if (nodeParms.getSc4() != null && nodeParms.getSc4().length() > 0) {
                    if ("?".equals(nodeParms.getSc4())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb4, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc4", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc4()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x44, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x44, 0, 120));
                    }
                }
//scene 5
                if (nodeParms.getSc5() != null && nodeParms.getSc5().length() > 0) {
                    if ("?".equals(nodeParms.getSc5())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb5, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc5", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc5()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x45, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x45, 0, 120));
                    }
                }
//scene 6
                if (nodeParms.getSc6() != null && nodeParms.getSc6().length() > 0) {
                    if ("?".equals(nodeParms.getSc6())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb6, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc6", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc6()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x46, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x46, 0, 120));
                    }
                }
//scene 7
                if (nodeParms.getSc7() != null && nodeParms.getSc7().length() > 0) {
                    if ("?".equals(nodeParms.getSc7())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb7, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc7", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc7()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x47, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x47, 0, 120));
                    }
                }
//scene 8
                if (nodeParms.getSc8() != null && nodeParms.getSc8().length() > 0) {
                    if ("?".equals(nodeParms.getSc8())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb8, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc8", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc8()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x48, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x48, 0, 120));
                    }
                }
//scene 9
                if (nodeParms.getSc9() != null && nodeParms.getSc9().length() > 0) {
                    if ("?".equals(nodeParms.getSc9())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xb9, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc9", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc9()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x49, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x49, 0, 120));
                    }
                }
//scene 10
                if (nodeParms.getSc10() != null && nodeParms.getSc10().length() > 0) {
                    if ("?".equals(nodeParms.getSc10())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xba, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc10", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc10()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4a, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4a, 0, 120));
                    }
                }
//scene 11
                if (nodeParms.getSc11() != null && nodeParms.getSc11().length() > 0) {
                    if ("?".equals(nodeParms.getSc11())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbb, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc11", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc11()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4b, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4b, 0, 120));
                    }
                }
//scene 12
                if (nodeParms.getSc12() != null && nodeParms.getSc12().length() > 0) {
                    if ("?".equals(nodeParms.getSc12())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbc, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc12", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc12()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4c, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4c, 0, 120));
                    }
                }
//scene 13
                if (nodeParms.getSc13() != null && nodeParms.getSc13().length() > 0) {
                    if ("?".equals(nodeParms.getSc13())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbd, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc13", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc13()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4d, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4d, 0, 120));
                    }
                }
//scene 14
                if (nodeParms.getSc14() != null && nodeParms.getSc14().length() > 0) {
                    if ("?".equals(nodeParms.getSc14())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbe, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc14", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc14()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4e, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4e, 0, 120));
                    }
                }
//scene 15
                if (nodeParms.getSc15() != null && nodeParms.getSc15().length() > 0) {
                    if ("?".equals(nodeParms.getSc15())) {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0xbf, 128, 120));
                        packetDataRequest.getPacketData().add(new PacketData("sc15", "?"));
                    } else {
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(0xa3, Integer.parseInt(nodeParms.getSc15()), 0, 120));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4f, 0, 40));
                        requestedPktListArray.add(tmpPkt.getDaliphyPkt(arrayIndex * 2 + 1, 0x4f, 0, 120));
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed; execution falls through to the send with whatever was
            // built.
            e.printStackTrace();
        }
        // This call is always reached, including after an exception or with an empty list.
        buscom.sendConrolNodePktCommand(url, callback, requestedPktListArray, packetDataRequest);
    }

}
