/*
 * Builds ordered lists of DaliphyPkt bus packets for lighting nodes, IR blasters, remote keys and
 * controllers, sends them through one shared BusCom, and turns the answers into model objects.
 * Common sends a list and reports nothing back. Multiple passes back a list of answer packets, and
 * the callbacks read answer i as the reply to packet i. SplitEvenList sends long lists in chunks
 * and keeps that alignment. Most sequences open with a pair of 165 packets and close with a pair
 * of 161 packets. Multi-step operations chain callbacks so each request starts only after the
 * previous one has answered, and a progress dialog created at the start is dismissed in the last
 * callback.
 */
package in.org.garnoria.buscom.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;

import com.garnoria.apps.core.Idm;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Controller;
import in.org.garnoria.buscom.model.IRBlaster;
import in.org.garnoria.buscom.model.IRCode;
import in.org.garnoria.buscom.model.Instance;
import in.org.garnoria.buscom.model.KeyEventData;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.NodeInfo;
import in.org.garnoria.buscom.model.Occupancy;
import in.org.garnoria.buscom.model.Remote_Key;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Constants gives the class DALI_PACKET_SPLIT_SIZE, which SplitEvenList uses as the
 * chunk length. The instance holds no per-request state: every method builds fresh packet lists,
 * and the callbacks keep what they need in captured locals.
 */
class Helper implements Constants {

    /**
     * One BusCom shared by every method; all traffic in this class goes through its Common,
     * Multiple or sendConrolAcPktCommand calls.
     */
    BusCom bus;
    /**
     * Context for the progress dialogs; GetSceneValues is the one method that takes its dialog
     * context from Idm instead.
     */
    Activity activity;
    String uuid;

    /**
     * The activity must be a FragmentActivity because it is cast when BusCom is built; any other
     * Activity throws ClassCastException here.
     */
    Helper(Activity ctx, String uuid) {
        this.activity = ctx;
        this.uuid = uuid;
        bus = new BusCom((FragmentActivity) activity, this.uuid);
    }

    /**
     * Sent through Common, so nothing reports back. Whether learning has finished must be polled
     * with CheckLearned for the same address and network, and StopLearn sends the closing
     * sequence. key_ind travels as the data byte of the 163 packet. All three learning methods
     * send the 193/105 packet right before addressing the node with their command.
     */
    void          StartLearn (int add, int key_ind, String Nets_Id) {

        DaliphyPkt pkt =new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        // The 165 packet goes out twice, first with 40 and then with 120 as the last argument.
        // This is the same opening pair used by most sequences in this class, and the 161 pair at
        // the end of them mirrors it.
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,key_ind,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,224,0,120));

        bus.Common(dalipacket,Nets_Id);

    }

    /**
     * Only packet 1, the node query built with 128 as third argument, is read. Packet 0 is the
     * same 193/105 packet that StartLearn sends. The Boolean result goes to loaded in obj, with
     * the distinction described below carried in msg.
     */
    void CheckLearned(int add,String Nets_Id,CallBack loaded) {
        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add, 240, 128, 120));

        bus.Multiple(dalipacket, Nets_Id,new CallBack() {

            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) obj;
                Boolean present = true;
                // Index 1 is the answer to the second packet. No answer, or no reply, passes false.
                // An answer of 1 passes true with a null message; any other answer passes true
                // with an empty message, so callers tell the two apart by msg.
                if(list.size() > 1 && list.get(1).checkFlags_IsAnsReceived()){

                        if(list.get(1).getAns() == 1) {
                            loaded.onCallback(present, null);
                        }
                        else{
                            loaded.onCallback(present, "");
                        }

                }else{
                    loaded.onCallback(false, null);
                }


            }
        });
    }

    /**
     * Sends the 225 command to the node after the 193/105 packet, then the 161 pair. Like
     * StartLearn it uses Common, so the caller gets no confirmation that it arrived.
     */
    void StopLearn(int add,String Nets_Id) {
        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,225,128,120));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));
        bus.Common(dalipacket,Nets_Id);
    }

    /**
     * Reads sixteen values from the node at add, one per query command 0xB0 to 0xBF, and passes
     * them to obtained as a List<Integer> indexed 0 to 15. nvbl is only checked for null; when it
     * is null nothing is sent and obtained is not called.
     */
    void GetSceneValues(String Nets_Id, Node nvbl, int add, CallBack obtained){

        // The dialog context comes from Idm.getActivity() rather than the activity field. The
        // dialog is dismissed in the answer callback before obtained runs.
        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(Idm.getActivity());

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        if(nvbl != null) {

            dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
            dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

            // 0xB0 is queried twice. The parser below starts at answer index 3, so only the second
            // 0xB0 answer is used and the first is dropped.
            dalipacket.add(pkt.getDaliphyPkt(add,0xB0,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB0,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB1,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB2,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB3,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB4,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB5,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB6,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB7,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB8,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xB9,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBA,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBB,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBC,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBD,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBE,128,120));
            dalipacket.add(pkt.getDaliphyPkt(add,0xBF,128,120));
            dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
            dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

            bus.Multiple(dalipacket, Nets_Id, new CallBack() {

                @Override
                public void onCallback(Object obj, String msg) {
                    List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                    List<Integer> scene = new ArrayList<Integer>();
                    // With 21 packets the loop runs i from 0 to 15 and reads answers 3 to 18,
                    // which are 0xB0 to 0xBF. This skips the two 165 packets, the first 0xB0 and
                    // the two 161 packets. Unanswered queries become 0, so the list keeps one
                    // entry per scene. An empty answer list from a failed request gives a negative
                    // bound and an empty result.
                    for (int i = 0; i < ansList.size()-5; i++) {
                        if(ansList.size()>i+3){
                            if(ansList.get(i+3).checkFlags_IsAnsReceived()){
                                scene.add(i,ansList.get(i+3).getAns());
                            }else{
                                scene.add(i,0);
                            }
                        }
                    }
                    // Guarded so that a missing or already closed dialog is left alone.
                    if(dlg!=null && dlg.isShowing()){
                        dlg.dismiss();
                    }
                    obtained.onCallback(scene, null);
                }

            });

        }
    }

    /**
     * Appends thirteen packets to the caller's list without sending anything, so bracketing and
     * transmission are up to the caller. The first packet sends scene as the command to add. Then
     * come four groups: 163 with a selector (0xF0, 0xE9, 0xEA, 0xEB), 193/0x08, and a 0xFA query
     * with 128. The answers to read therefore sit at offsets 3, 6, 9 and 12 of the appended block.
     * getRgbColorValue uses the same group shape, with 0xE9 to 0xEB written in decimal.
     */
    public void dali209QueryScene(List<DaliphyPkt> dalipacket,int add,DaliphyPkt pkt,int scene) {
        dalipacket.add(pkt.getDaliphyPkt(add,scene,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,0xF0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,0x08,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xFA,128,120));

        dalipacket.add(pkt.getDaliphyPkt(163,0xE9,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,0x08,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xFA,128,120));

        dalipacket.add(pkt.getDaliphyPkt(163,0xEA,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,0x08,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xFA,128,120));

        dalipacket.add(pkt.getDaliphyPkt(163,0xEB,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,0x08,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xFA,128,120));
    }

    /**
     * Queries five values of the node at add and returns them as a NodeInfo through
     * NodeInfoResponse. The callback calls NodeInfoResponse in every case, even with missing
     * answers, after closing the progress dialog.
     */
    void GetNodeInfo(String Nets_Id, int add, CallBack NodeInfoResponse) {

        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        // The packet order fixes the answer indices used below: 2 is 0x90 (status), 3 is 0xA5
        // (fade), 4 is 0xA6 (memLevel), 5 is 0xC0 (groups 0-7) and 6 is 0xC1 (groups 8-15).
        // Inserting a packet before these shifts every index in the callback.
        dalipacket.add(pkt.getDaliphyPkt(add,0x90,0x80,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xA5,0x80,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xA6,0x80,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xC0,0x80,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0xC1,0x80,120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                NodeInfo info = new NodeInfo();

                // Answers 2-6 belong to the five queries. Unanswered fields, and all of them when
                // the request failed, keep the NodeInfo defaults, except memLevel, which becomes -1.
                if(ansList.size() > 2 && ansList.get(2).checkFlags_IsAnsReceived()){
                    info.setStatus(ansList.get(2).getAns());


                }

                if(ansList.size() > 3 && ansList.get(3).checkFlags_IsAnsReceived()){
                    info.setFade(ansList.get(3).getAns());
                }

                if(ansList.size() > 4 && ansList.get(4).checkFlags_IsAnsReceived()){
                    info.setMemLevel(ansList.get(4).getAns());
                }
                else{
                    info.setMemLevel(-1);
                }

                if(ansList.size() > 5 && ansList.get(5).checkFlags_IsAnsReceived()) {
                    info.setGrp0_7(ansList.get(5).getAns());
                }

                if(ansList.size() > 6 && ansList.get(6).checkFlags_IsAnsReceived()) {
                    info.setGrp8_15(ansList.get(6).getAns());
                }

                if(dlg!=null && dlg.isShowing()){
                    dlg.dismiss();
                }

                NodeInfoResponse.onCallback(info, null);

            }
        });
    }

    /**
     * Writes two bytes into the node's remote-key store. The first is 85 at offset 2, as
     * SaveKeyInfo also writes. The second is the presence byte for key_ind with that key's bit
     * set. A set bit is the opposite of what MakeRemKeyPresent writes, and GetPresentKeys counts
     * only cleared bits as present. start_ind is placed in the address position of the 0x81
     * packets. back gets (null, null) whatever the answers are.
     */
    void DisableRemoteKey(int key_ind,int start_ind,int presencebyte,String Nets_Id,CallBack back){

        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
        dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));
        dalipacket.add(pkt.getDaliphyPkt(199, 85, 128, 120));

        // Example: key_ind 10 gives bit 2 of the presence byte at offset (10/8)+3 = 4, and a
        // presencebyte of 0x00 becomes 0x04. Presence bytes start at offset 3 with eight keys
        // each, so offsets 3 to 6 are the bytes GetPresentKeys reads.
        int index = key_ind%8;
        presencebyte=presencebyte|(1<<index);
        dalipacket.add(pkt.getDaliphyPkt(163,(key_ind/8)+3,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195, 2, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
        dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));
        dalipacket.add(pkt.getDaliphyPkt(199, presencebyte, 128, 120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                if(dlg!=null && dlg.isShowing()){
                    dlg.dismiss();
                }
                back.onCallback(null, null);
            }
        });

    }

    /**
     * A presencebyte of -1 skips the write but still calls back, so SaveKeyInfo's chain goes on.
     * Otherwise the key's bit is cleared with the mask 0xFF-(1<<index): key_ind 10 with 0xFF gives
     * 0xFB, written at offset 4. The mask also drops any bits above the low eight. back is handed
     * straight to Multiple, so it receives the raw answer list.
     */
    private void  MakeRemKeyPresent(int key_ind,int presencebyte,int start_ind,String Nets_Id,CallBack back){

        if(presencebyte!=-1){

            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
            DaliphyPkt pkt = new DaliphyPkt();

            int index = key_ind%8;
            presencebyte=(presencebyte&(0xFF-(1<<index)));
            dalipacket.add(pkt.getDaliphyPkt(163,(key_ind/8)+3,0,120));
            dalipacket.add(pkt.getDaliphyPkt(195, 2, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));
            dalipacket.add(pkt.getDaliphyPkt(199, presencebyte, 128, 120));

            bus.Multiple(dalipacket, Nets_Id, back);

        }else{
            back.onCallback(null,null);
        }
    }

    /**
     * Writes one byte at offset key_ind: the number after "rem_bg_" in the low six bits and the
     * foreground justification in the top two. Example: "rem_bg_5" with fg_just 2 gives (2<<6)|5 =
     * 133. SaveKeyInfo passes the slot's base offset as key_ind and the node address as start_ind.
     * A suffix that is not a number makes parseInt throw NumberFormatException. A null image skips
     * the write but still calls back.
     */
    private void SaveBGImage(Remote_Key key,int key_ind,int start_ind,String Nets_Id,CallBack back){

        if(key.getBackimg()!=null){

            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
            DaliphyPkt pkt = new DaliphyPkt();

            int bg_img = Integer.parseInt(key.getBackimg().replace("rem_bg_","") ,10);
            int fg_justfi = key.getFg_just();

            // The split must match GetKeyInfo, which reads the image with &0x3F and the
            // justification with (&0xC0)>>6. An image number above 63 would reach into the
            // justification bits.
            int val = (fg_justfi<<6)|bg_img;

            dalipacket.add(pkt.getDaliphyPkt(163,key_ind,0,120));
            dalipacket.add(pkt.getDaliphyPkt(195, 2, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));
            dalipacket.add(pkt.getDaliphyPkt(199, val, 128, 120));

            bus.Multiple(dalipacket, Nets_Id, back);

        }else{
            back.onCallback(null,null);
        }

    }

    /**
     * Same byte layout as SaveBGImage, written at the next offset, key_ind+1, with the text
     * justification in the top bits. Example: "rem_fg_12" with text_just 1 gives 76. The parameter
     * order differs from SaveBGImage: start_ind comes before key_ind, and SaveKeyInfo passes the
     * node address first and the base offset second to match.
     */
    private void SaveFGImage(Remote_Key key,int start_ind,int key_ind,String Nets_Id,CallBack back){
        if(key.getForeimg()!=null){

            int fore_img = Integer.parseInt(key.getForeimg().replace("rem_fg_","") ,10);
            int text_just = key.getText_just();

            int val = (text_just<<6)|fore_img;

            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
            DaliphyPkt pkt = new DaliphyPkt();

            dalipacket.add(pkt.getDaliphyPkt(163,key_ind+1,0,120));
            dalipacket.add(pkt.getDaliphyPkt(195, 2, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));
            dalipacket.add(pkt.getDaliphyPkt(199, val, 128, 120));

            bus.Multiple(dalipacket, Nets_Id, back);

        }else{
            back.onCallback(null,null);
        }
    }

    /**
     * Packs an eight-character name into the six bytes at offsets key_ind+2 to key_ind+7.
     * NameToChar returns one 6-bit code per character, and arr[6] and arr[7] are read, so the text
     * needs at least eight characters or an ArrayIndexOutOfBoundsException is thrown. Characters
     * after the eighth are ignored. A null or empty text skips the write and calls back.
     */
    private void SaveKeyName(Remote_Key key,int start_ind,int key_ind,String Nets_Id,CallBack back){
        if(key.getText()!=null && key.getText().length()>0){

            int[] arr = NameToChar(key.getText());

            // Characters 0 to 5 fill the low six bits of fs1 to fs6. Characters 6 and 7 are each
            // cut into three 2-bit pieces that go into the top two bits. For arr[6] = 54 (binary
            // 110110), fs1 gets 10, fs2 gets 01 and fs3 gets 11. GetKeyInfo rebuilds the two
            // characters from these top bits in the same order.
            int fs1 = arr[0]|((arr[6]&0x03)<<6);
            int fs2 = arr[1]|((arr[6]&0x0C)<<4);
            int fs3 = arr[2]|((arr[6]&0x30)<<2);
            int fs4 = arr[3]|((arr[7]&0x03)<<6);
            int fs5 = arr[4]|((arr[7]&0x0C)<<4);
            int fs6 = arr[5]|((arr[7]&0x30)<<2);

            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
            DaliphyPkt pkt = new DaliphyPkt();

            dalipacket.add(pkt.getDaliphyPkt(163,key_ind+2,0,120));
            dalipacket.add(pkt.getDaliphyPkt(195, 2, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,40));
            dalipacket.add(pkt.getDaliphyPkt(start_ind,0x81,0,120));

            // The six bytes are written one after another after a single offset setup, in the same
            // order that GetKeyInfo reads them back as answers 6 to 11.
            dalipacket.add(pkt.getDaliphyPkt(199,fs1,128,120));
            dalipacket.add(pkt.getDaliphyPkt(199,fs2,128,120));
            dalipacket.add(pkt.getDaliphyPkt(199,fs3,128,120));
            dalipacket.add(pkt.getDaliphyPkt(199,fs4,128,120));
            dalipacket.add(pkt.getDaliphyPkt(199,fs5,128,120));
            dalipacket.add(pkt.getDaliphyPkt(199,fs6,128,120));

            bus.Multiple(dalipacket, Nets_Id, back);
        }else{
            back.onCallback(null,null);
        }

    }

    // Creates a key for the remote: presence, images and name
    void SaveKeyInfo(Remote_Key rem, int ind, int presencebyte, final String Nets_Id, final int add, CallBack back){

        // The whole chain shares this one dialog. It is dismissed only in the last callback, after
        // the 161 pair has been sent.
        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        // Each key owns an 8-byte slot after the four presence bytes at offsets 3 to 6: ind 0 uses
        // offsets 7 to 14 and ind 1 uses 15 to 22. Within a slot, byte 0 is the background image,
        // byte 1 the foreground image and bytes 2 to 7 the name. GetKeyInfo reads back the same
        // layout.
        final int start_ind = (ind*8)+7;
        final Remote_Key key = rem;
        final int Key_ind = ind;
        final int presence = presencebyte;

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        dalipacket.add(pkt.getDaliphyPkt(195,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,0x81,0,40));
        dalipacket.add(pkt.getDaliphyPkt(add,0x81,0,120));
        // This first request opens with the 165 pair and writes 85 at offset 2, as
        // DisableRemoteKey does. The 161 pair is sent only at the end of the chain, so all the
        // steps in between run inside one bracket.
        dalipacket.add(pkt.getDaliphyPkt(199, 85, 128, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                // The steps run strictly one after another, each helper's callback starting the
                // next. A helper with nothing to write calls back at once, so a skipped step does
                // not stop the chain. The answers of each step are not inspected.
                MakeRemKeyPresent(Key_ind,presence,add,Nets_Id,new CallBack() {
                    @Override
                    public void onCallback(Object obj1, String msg1) {
                        // MakeRemKeyPresent above received the node address in its start_ind slot.
                        // SaveBGImage receives the slot base as key_ind and add as start_ind,
                        // while the next two helpers take add first.
                        SaveBGImage(key,start_ind,add,Nets_Id,new CallBack() {
                            @Override
                            public void onCallback(Object obj1, String msg1) {
                                SaveFGImage(key,add,start_ind,Nets_Id,new CallBack() {
                                    @Override
                                    public void onCallback(Object obj1, String msg1) {
                                        SaveKeyName(key,add,start_ind,Nets_Id,new CallBack() {
                                            @Override
                                            public void onCallback(Object obj1, String msg1) {

                                                // This is the closing pair of the bracket opened by
                                                // the first request; the dialog and back wait for
                                                // its answer.
                                                List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                                                DaliphyPkt pkt = new DaliphyPkt();

                                                dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                                                dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

                                                bus.Multiple(dalipacket, Nets_Id, new CallBack() {
                                                    @Override
                                                    public void onCallback(Object obj, String msg) {
                                                        if(dlg!=null && dlg.isShowing()){
                                                            dlg.dismiss();
                                                        }
                                                        back.onCallback(null, null);
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Maps each character to a 6-bit code: '0'-'9' to 0-9, 'A'-'Z' to 10-35, 'a'-'z' to 36-61, '-'
     * to 62 and space to 63. Example: "Tv" gives 84-55 = 29 and 118-61 = 57. The tests are ranges,
     * so other characters above 47 go through the same subtraction; ':' becomes 10, the code for
     * 'A'. Any other character below 48 stays 0, the code for '0'. CharToName reverses codes 0 to
     * 63.
     */
    int[] NameToChar(String name){
        int[] arr = new int[name.length()];
        for(int i =0;i<name.length();i++){
            char c =  name.charAt(i);
            int tempint = c;
            if(tempint>96){
                tempint = tempint-61;
                arr[i] = tempint;
            }else if(tempint>64){
                tempint = tempint-55;
                arr[i] = tempint;
            }else if(tempint>47){
                tempint = tempint-48;
                arr[i] = tempint;
            }else if(tempint == 45){
                arr[i] = 62;
            }
            else if(tempint == 32){
                arr[i] = 63;
            }
        }
        return arr;
    }

    /**
     * Sets position 0 of the sequence in bank with the 197 packet, then reads its first 16 bytes
     * with sixteen 242 queries. The answers, at indices 5 to 20, are read as pairs of code index
     * and time and returned as a List<IRCode>. Parsing stops at an index of 0xFF or after a pair
     * whose time is 0, so at most eight codes come back.
     */
    void GetButtonKeySequence(String Nets_Id, int bank, int add,final CallBack Back){

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,bank,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));

        for (byte ite = 0; ite<16;ite++){
            dalipacket.add(pkt.getDaliphyPkt(add, 242, 128, 120));
        }

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                List<IRCode>  keylist = new ArrayList<>();
                IRCode code = new IRCode();
                // Pairing goes by the position i, not by how many answers arrived: an even i
                // starts a new IRCode and an odd i completes it and stores it. Example: answers 3,
                // 10, 7, 0 give codes (3, 10) and (7, 0), and parsing stops at the 0 time.
                for(int i = 0;i<16;i++){
                    if(ansList.get(i+5).checkFlags_IsAnsReceived()){
                        int tem = ansList.get(i+5).getAns();
                        if((i&1)==0){
                            code = new IRCode();
                            if(tem==0XFF){
                                break;
                            }else{
                                code.setCode_index(tem);
                            }
                        }else{
                            code.setTime(tem);
                            keylist.add(code);
                            if(tem==0){
                                break;
                            }
                        }
                    }
                }
                Back.onCallback(keylist,null);
            }
        });
    }

    /**
     * Reads the 32-byte presence map of programmed IR codes in two halves of sixteen 241 queries,
     * at start positions 0 and 16, and stores it in Main with one IRCode per bit. The 165 pair
     * opens the first request and the 161 pair closes the second, so both halves run inside one
     * bracket. The second request starts only after the first has answered.
     */
    void GetIRPresentCodes(final IRBlaster Main,String Nets_Id,int add,final CallBack Back){

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));

        for (byte ite = 0; ite<16;ite++){
            dalipacket.add(pkt.getDaliphyPkt(add, 241, 128, 120));
        }

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> firstAnswers = (List<DaliphyPkt>) obj;
                // A failed request returns the blaster without codes.
                if(firstAnswers.size()==0){
                    Back.onCallback(Main,null);
                    return;
                }
                // Answers 4 to 19 are the first sixteen bytes. The first request has no closing
                // pair, so this sublist runs to the end. It is a view of the answer list, and the
                // second half is appended to it below.
                List<DaliphyPkt> list = firstAnswers.subList(4,firstAnswers.size());

                List<DaliphyPkt> dalipacket2 = new ArrayList<DaliphyPkt>();
                DaliphyPkt pkt = new DaliphyPkt();

                dalipacket2.add(pkt.getDaliphyPkt(197,16,0,120));
                dalipacket2.add(pkt.getDaliphyPkt(193,105,0,120));

                for (byte ite = 0; ite<16;ite++){
                    dalipacket2.add(pkt.getDaliphyPkt(add, 241, 128, 120));
                }

                dalipacket2.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                dalipacket2.add(pkt.getDaliphyPkt(161, 0, 0, 120));

                bus.Multiple(dalipacket2, Nets_Id, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {

                        List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                        if(ansList.size()==0){
                            Back.onCallback(Main,null);
                            return;
                        }
                        // In the second answer list, indices 0 and 1 are the 197 and 193 packets
                        // and the last two are the 161 pair. This sublist keeps the sixteen reads,
                        // so list then holds all 32 bytes in order.
                        ansList = ansList.subList(2,ansList.size()-2);

                        list.addAll(ansList);

                        List<IRCode> keylist = new ArrayList<IRCode>();
                        int temps[] = new int[32];
                        int key_ind = 0;
                        // Bits map to code indices byte by byte, low bit first: byte 0 covers
                        // codes 0-7 and byte 1 covers codes 8-15. A cleared bit means programmed,
                        // the same convention MakeIRCodePresent writes. Example: byte 0 answering
                        // 0xFE makes code 0 programmed and codes 1-7 empty. key_ind stops at 254,
                        // so the last bit of byte 31 gets no IRCode.
                        for(int i = 0;i<32;i++){
                            if(list.get(i).checkFlags_IsAnsReceived()==true){
                                temps[i] = list.get(i).getAns();
                                int flg = (byte)1;
                                // flg is kept byte-sized. At j = 7 it becomes (byte)0x80, which is
                                // negative as an int but still tests bit 7 of answers from 0 to
                                // 255. The shift after that last test is not used.
                                for(int j=0;j<8;j++,flg=(byte)(flg<<1)){
                                    IRCode code;
                                    if(key_ind<255){
                                        code = new IRCode();
                                        code.setCode_index(key_ind);
                                        if((temps[i]&flg)==0){
                                            code.MakeProgrammed();
                                        }else{
                                            code.MakeEmpty();
                                        }
                                        keylist.add(code);
                                        key_ind++;
                                    }
                                }
                            }else{
                                // The byte's eight indices are still counted, so later codes keep theirs.
                                key_ind += 8;
                            }
                        }
                        // temps keeps 0 for bytes that got no answer, while the IRCodes for those
                        // bytes are left out of keylist.
                        Main.setCode_Bytes(temps);
                        Main.setCodeList(keylist);
                        Back.onCallback(Main,null);
                    }
                });

            }
        });

    }

    /**
     * Writes time at position code_ind+1 of the sequence in bank. In the index/time pairs that
     * GetButtonKeySequence reads, that is the slot right after the code's index. The value goes in
     * the 163 packet and is stored with the 230 command, sent once with 40 and again with 128 and
     * 120. A code_ind of -1 sends nothing, though the list is still built.
     */
    void SaveCodeTime(String Nets_Id,int add,int bank,int code_ind,int time){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,bank,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,code_ind+1,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,time,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,230,0,40));
        dalipacket.add(pkt.getDaliphyPkt(add,230,128,120));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        if(code_ind!=-1){
            bus.Common(dalipacket,Nets_Id);
        }
    }

    /**
     * Can send two independent writes in one bracket. With delete set, it sends the 227 command
     * for code_ind. With a presencebyte other than -1, it sends the updated presence byte with the
     * 229 command. Each value goes in the 163 packet, with its 255-complement in the 195 packet.
     */
    void SaveIRCode(String Nets_Id,int add,int presencebyte,int code_ind,boolean delete){

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        if(delete){
            dalipacket.add(pkt.getDaliphyPkt(163,code_ind,0,120));
            dalipacket.add(pkt.getDaliphyPkt(195,255-code_ind,0,120));
            dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
            dalipacket.add(pkt.getDaliphyPkt(add,227,0,40));
            dalipacket.add(pkt.getDaliphyPkt(add,227,128,120));
        }

        if(presencebyte!=-1){
            // Example: code_ind 10 with presencebyte 0xFF selects byte position 10/8 = 1. Clearing
            // bit 2 gives 0xFB, and the 195 packet carries 255-0xFB = 4. The cleared bit marks the
            // code as programmed in the map GetIRPresentCodes reads.
            presencebyte=(presencebyte&(0xFF-(1<<code_ind%8)));
            dalipacket.add(pkt.getDaliphyPkt(197,(code_ind/8)+0,0,120));
            dalipacket.add(pkt.getDaliphyPkt(163, presencebyte, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(195,255-presencebyte,0,120));
            dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
            dalipacket.add(pkt.getDaliphyPkt(add,229,0,40));
            dalipacket.add(pkt.getDaliphyPkt(add,229,128,120));
        }

        // The 165 pair alone makes two packets, so a size of 2 means neither write was requested,
        // and nothing is sent.
        if(dalipacket.size()>2){
            dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
            dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));
            bus.Common(dalipacket,Nets_Id);
        }

    }

    /**
     * Writes key_ind into the sequence in bank at value_ind, followed by a 0 sent with a further
     * 230 write and no new 197 position. When value_ind is 2 or more, the start is value_ind-1 and
     * a 1 is written there first. The two branches only line up if each 230 write moves on one
     * position. In the pair layout GetButtonKeySequence reads, an even value_ind makes that slot
     * the previous code's time, and a 0 time there would stop parsing. There is no result
     * callback; only the dialog is closed.
     */
    void AddIRCodeToSequence(String Nets_Id,int add,int bank,int value_ind,int key_ind){

        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,bank,0,120));

        if(value_ind>=2){
            dalipacket.add(pkt.getDaliphyPkt(197,value_ind-1,0,120));
            dalipacket.add(pkt.getDaliphyPkt(163,1,0,120));
            dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
            dalipacket.add(pkt.getDaliphyPkt(add,230,0,40));
            dalipacket.add(pkt.getDaliphyPkt(add,230,128,120));
        }else{
            dalipacket.add(pkt.getDaliphyPkt(197,value_ind,0,120));
        }
        dalipacket.add(pkt.getDaliphyPkt(163,key_ind,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,230,0,40));
        dalipacket.add(pkt.getDaliphyPkt(add,230,128,120));

        dalipacket.add(pkt.getDaliphyPkt(163,0,0,120));    //stop command
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,230,0,40));
        dalipacket.add(pkt.getDaliphyPkt(add,230,128,120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                if(dlg!=null && dlg.isShowing()){
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * Rewrites the sequence in bank from position 0 with the values in Key_seq, using three
     * requests. The first is the setup inside the 165 opening. The second carries the writes
     * through SplitEvenList, so long sequences go in chunks. The third is the 161 pair. No end
     * value is appended to Key_seq, and there is no completion callback; only the dialog is
     * closed.
     */
    void SaveKeySequence(String Nets_Id,int add,int bank,int[] Key_seq){

        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,bank,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                DaliphyPkt pkt = new DaliphyPkt();

                // Four packets per value: the value in 163, the 193/105 packet, then the 230 write
                // sent with 40 and again with 128 and 120. This is the same write pattern
                // SaveCodeTime uses.
                for(int i = 0;i<Key_seq.length;i++){
                    dalipacket.add(pkt.getDaliphyPkt(163,Key_seq[i],0,120));
                    dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
                    dalipacket.add(pkt.getDaliphyPkt(add,230,0,40));
                    dalipacket.add(pkt.getDaliphyPkt(add,230,128,120));
                }

                SplitEvenList(dalipacket, Nets_Id, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {

                        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                        DaliphyPkt pkt = new DaliphyPkt();

                        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

                        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
                            @Override
                            public void onCallback(Object obj, String msg) {

                                if(dlg!=null && dlg.isShowing()){
                                    dlg.dismiss();
                                }

                            }
                        });
                    }
                });
            }
        });


    }

    /**
     * Inverse of NameToChar: 0-9 become '0'-'9', 10-35 become 'A'-'Z', 36-61 become 'a'-'z', 62
     * becomes '-' and 63 becomes a space. Larger values add nothing to the string. Example: [29,
     * 57] gives "Tv".
     */
    String CharToName(int[] key_name){

        StringBuilder TempnameStore = new StringBuilder();

        for(int i = 0; i<key_name.length;i++){

            if(key_name[i]<10){
                int tempind = 48+key_name[i];
                TempnameStore.append((char) tempind);
            }
            else if(key_name[i]<36){
                int tempind = 55+key_name[i];
                TempnameStore.append((char) tempind);
            }
            else if(key_name[i]<62){
                int tempind = 61+key_name[i];
                TempnameStore.append((char) tempind);
            }
            else if(key_name[i]==62){
                TempnameStore.append('-');
            }
            else if(key_name[i]==63){
                TempnameStore.append(' ');
            }
        }
        return TempnameStore.toString();
    }

    /**
     * Reads the four presence bytes at offsets 3 to 6 of the remote-key store. It returns an
     * IRBlaster whose first 30 keys are marked present where their bit is 0, with the raw bytes
     * stored through setPresenceBytes. An empty answer list returns the IRBlaster unchanged.
     */
    void GetPresentKeys(int add,String Nets_Id,final CallBack Back){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,3,0,120));

        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> ansList = (List<DaliphyPkt>)obj;
                IRBlaster main = new IRBlaster();
                int[] temps = new int[4];

                if(ansList.size()==0){
                    Back.onCallback(main,null);
                    return;
                }

                int index = 0;

                // Answers 4 to 7 are the four reads. Bits go low first, byte by byte: byte 0 bit 0
                // is key 0 and byte 1 bit 0 is key 8. mul doubles from 1 to 128. The index<30 test
                // stops at key 29, so the top two bits of the last byte are not read. Example: a
                // first byte of 0xFC marks keys 0 and 1 present.
                for(int i=0;i<4;i++){
                    int temp_send = ansList.get(i+4).getAns();
                    int mul = 1;
                    temps[i] = temp_send;
                    for(byte j=0;j<8&&index<30;j++,mul=mul<<1){
                        if((temp_send & mul)==0){
                            ((Remote_Key) main.getKeys().get(index)).MakePresent();
                        }
                        index++;
                    }
                }

                main.setPresenceBytes(temps);
                Back.onCallback(main,null);
            }
        });
    }

    /**
     * Reads the eight bytes of key slot key_ind, starting at offset (key_ind*8)+7, and decodes
     * them into a new Remote_Key. Image numbers and justifications come from answers 4 and 5, and
     * the name from answers 6 to 11. msg is "ok" unless an answered read reported a bus error. An
     * empty answer list yields a blank Remote_Key with "ok".
     */
    void GetKeyInfo(int add,int key_ind,String Nets_Id,final CallBack Back){

        // A one-element array, so the anonymous callback can change it; a plain local would have
        // to be effectively final.
        final boolean[] flag = {true};

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(195,2,0,120));
        dalipacket.add(pkt.getDaliphyPkt(163,(key_ind*8)+7,0,120));

        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));

        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));
        dalipacket.add(pkt.getDaliphyPkt(add,197,128,120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> ansList = (List<DaliphyPkt>)obj;
                Remote_Key newKey = new Remote_Key();

                if(ansList.size()!=0){

                    for(int i = 4;i<=11;i++){
                        DaliphyPkt pkt = ansList.get(i);
                        if(pkt.checkFlags_IsAnsReceived()){
                            if(pkt.checkFlags_IsBusError()==1){
                                flag[0] =false;
                            }
                        }
                    }

                    // The reverse of SaveBGImage and SaveFGImage: the low six bits rebuild the
                    // "rem_bg_" and "rem_fg_" names, and the top two bits give the justifications.
                    // Example: an answer of 133 gives "rem_bg_5" with fg_just 2.
                    newKey.setBackimg("rem_bg_"+(ansList.get(4).getAns()&0x3F));
                    newKey.setFg_just((ansList.get(4).getAns()&0xC0)>>6);

                    newKey.setForeimg("rem_fg_"+(ansList.get(5).getAns()&0x3F));
                    newKey.setText_just((ansList.get(5).getAns()&0xC0)>>6);

                    int rnm= ansList.get(6).getAns()&0x3F;
                    int rnm2= ansList.get(7).getAns()&0x3F;
                    int rnm3= ansList.get(8).getAns()&0x3F;
                    int rnm4= ansList.get(9).getAns()&0x3F;
                    int rnm5= ansList.get(10).getAns()&0x3F;
                    int rnm6= ansList.get(11).getAns()&0x3F;

                    // s1 and s2 rebuild characters 6 and 7 from the 2-bit pieces that SaveKeyName
                    // placed in the top bits of the name bytes, lowest piece first. The 54 in
                    // SaveKeyName's example comes back as 54.
                    int s1 = ((ansList.get(6).getAns()&0xC0)>>6)|((ansList.get(7).getAns()&0xC0)>>4)|((ansList.get(8).getAns()&0xC0)>>2);
                    int s2 = ((ansList.get(9).getAns()&0xC0)>>6)|((ansList.get(10).getAns()&0xC0)>>4)|((ansList.get(11).getAns()&0xC0)>>2);

                    int[] arr = {rnm,rnm2,rnm3,rnm4,rnm5,rnm6,s1,s2};

                    String new_name = CharToName(arr);
                    // trim removes leading and trailing spaces, which is what code 63 decodes to,
                    // so space padding within the eight characters is dropped.
                    newKey.setText(new_name.trim());

                    newKey.MakePresent();
                }

                String status = "not ok";
                if(flag[0]){
                    status = "ok";
                }

                Back.onCallback(newKey,status);
            }
        });
    }

    /**
     * Fire-and-forget through Common, with no 165/161 bracket: key_seq in the 163 packet, the
     * 193/105 packet, then the 228 command. TestLearnedCode and ExecuteIRCode have the same
     * three-packet shape with 226 and 232.
     */
    void RunIRKeySequence(String Nets_Id,int add,int key_seq){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(163,key_seq,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,228,0,120));

        bus.Common(dalipacket,Nets_Id);

    }

    /**
     * Sets position 0 in bank and sends one 243 query. The answer is not looked at, and call gets
     * (null, null) whatever it is. No 165 or 161 packets bracket this request.
     */
    void PingIRCode(String Nets_Id,int add,int bank,final  CallBack call){

        ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(195,bank,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,243,128,120));

        bus.Multiple(dalipacket, Nets_Id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                if(dlg!=null && dlg.isShowing()){
                    dlg.dismiss();
                }
                call.onCallback(null,null);
            }
        });
    }

    /**
     * Reads the name of IR code codeIndex, up to sixteen characters, in two blocks of eight 243
     * reads at positions 0 and 8. Each block is its own bracketed request, and answers 5 to 12 of
     * each are the characters. A 0 or 0xFF answer ends the name; the second block is requested
     * only when the first had no such terminator. The result goes to call in msg, not obj, and is
     * "" when nothing was read.
     */
    void ReadIRCodeName(final String nets_id,final int add, final int codeIndex, final CallBack call){

        final ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        dalipacket.add(pkt.getDaliphyPkt(195,codeIndex,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));

        for (byte ite = 0; ite<8;ite++){
            dalipacket.add(pkt.getDaliphyPkt(add, 243, 128, 120));
        }

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, nets_id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> ansList = (List<DaliphyPkt>)obj;

                StringBuilder temp = new StringBuilder();
                boolean flag = true;
                // Each answer is appended as one char without any mapping, because names are
                // stored as raw character values, as SaveCodeNAme writes them. An unanswered read
                // is skipped without ending the name, so later characters close the gap. Each
                // character is also logged under the tag irdebug.
                for(int i=0;i<8;i++){
                    if(ansList.get(i+5).checkFlags_IsAnsReceived()){
                        if(ansList.get(i+5).getAns()==0xFF ||
                                ansList.get(i+5).getAns()==0 ){
                            flag = false;
                            break;
                        }
                        temp.append((char) ansList.get(i+5).getAns());
                        Log.d("irdebug",((char)ansList.get(i+5).getAns())+" ");
                    }
                }

                if(flag){
                    List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                    DaliphyPkt pkt = new DaliphyPkt();

                    dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
                    dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

                    dalipacket.add(pkt.getDaliphyPkt(195,codeIndex,0,120));
                    dalipacket.add(pkt.getDaliphyPkt(197,8,0,120));
                    dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));

                    for (byte ite = 0; ite<8;ite++){
                        dalipacket.add(pkt.getDaliphyPkt(add, 243, 128, 120));
                    }

                    dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                    dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

                    bus.Multiple(dalipacket, nets_id, new CallBack() {
                        @Override
                        public void onCallback(Object obj, String msg) {
                            List<DaliphyPkt> ansList = (List<DaliphyPkt>)obj;

                            // temp is shared by both blocks, so the characters of the second
                            // request are appended after the first eight.
                            for(int i=0;i<8;i++){
                                if( ansList.get(i+5).checkFlags_IsAnsReceived()){
                                    if(ansList.get(i+5).getAns()==0xFF
                                            || ansList.get(i+5).getAns()==0){
                                        break;
                                    }
                                    temp.append((char) ansList.get(i+5).getAns());
                                }
                            }

                            if(dlg!=null && dlg.isShowing()){
                                dlg.dismiss();
                            }

                            String name = "";
                            if(temp.toString().length()>0){
                                name = temp.toString();
                            }

                            call.onCallback(null,name);

                        }
                    });

                }else{
                    if(dlg!=null && dlg.isShowing()){
                        dlg.dismiss();
                    }

                    String name = "";
                    if(temp.toString().length()>0){
                        name = temp.toString();
                    }

                    call.onCallback(null,name);

                }

            }
        });

    }

    /**
     * The same presence update that SaveIRCode builds, but sent with Multiple so SaveIRCodeName's
     * chain can wait for it. A presencebyte of -1 sends nothing and calls back with nulls.
     */
    private void MakeIRCodePresent(int presencebyte,int code_ind,int add,String nets_id,CallBack back){

        if(presencebyte!=-1) {

            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
            DaliphyPkt pkt = new DaliphyPkt();

            presencebyte=(presencebyte&(0xFF-(1<<code_ind%8)));
            dalipacket.add(pkt.getDaliphyPkt(197,(code_ind/8)+0,0,120));
            dalipacket.add(pkt.getDaliphyPkt(163, presencebyte, 0, 120));
            dalipacket.add(pkt.getDaliphyPkt(195,255-presencebyte,0,120));
            dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
            dalipacket.add(pkt.getDaliphyPkt(add,229,0,40));
            dalipacket.add(pkt.getDaliphyPkt(add,229,128,120));

            bus.Multiple(dalipacket, nets_id, back);

        }else{
            back.onCallback(null,null);
        }
    }

    /**
     * Writes name as one 163/231 triple per character, padded with 0 to sixteen characters, which
     * gives 48 packets for names of up to sixteen. Example: "TV" gives 6 packets plus 14 padding
     * triples, 48 in all. The first 24 packets, eight characters, go in one request at the
     * position SaveIRCodeName set. Then position 8 is set with 197 and the rest follow.
     */
    private void SaveCodeNAme(String name,int add,String nets_id,CallBack back){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        for(int i=0;i<name.length();i++){
            dalipacket.add(pkt.getDaliphyPkt(163, name.charAt(i),0,120));
            dalipacket.add(pkt.getDaliphyPkt(add,231,0,40));
            dalipacket.add(pkt.getDaliphyPkt(add,231,128,120));
        }

        if(name.length()<16){
            int rem = 16-name.length();
            for(int i=0;i<rem;i++){
                dalipacket.add(pkt.getDaliphyPkt(163, 0,0,120));
                dalipacket.add(pkt.getDaliphyPkt(add,231,0,40));
                dalipacket.add(pkt.getDaliphyPkt(add,231,128,120));
            }
        }

        // subList(0, 24) needs at least eight triples, which the padding provides. Each half then
        // matches one 8-read block of ReadIRCodeName.
        bus.Multiple(dalipacket.subList(0,24), nets_id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> dalipacket2 = new ArrayList<DaliphyPkt>();
                DaliphyPkt pkt = new DaliphyPkt();

                dalipacket2.add(pkt.getDaliphyPkt(197,8,0,120));
                dalipacket2.add(pkt.getDaliphyPkt(193,105,0,120));
                dalipacket2.addAll(dalipacket.subList(24,dalipacket.size()));

                bus.Multiple(dalipacket2, nets_id, back);
            }
        });

    }

    /**
     * Stores name for IR code codeIndex and marks the code programmed, in four chained requests.
     * The first selects the code and position 0 inside a 165 opening. The second writes the name
     * in two halves, the third updates the presence byte, and the fourth sends the 161 pair. The
     * dialog stays up across the chain, and back gets (null, null) at the end without any answer
     * being checked.
     */
    void SaveIRCodeName(final String nets_id, final int add, final int codeIndex, final String name, final int presencebyte, final CallBack back){

        final ProgressDialog dlg = CommonDialogUtils.createProgressDialog(activity);

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        dalipacket.add(pkt.getDaliphyPkt(195,codeIndex,0,120));
        dalipacket.add(pkt.getDaliphyPkt(197,0,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193, 105,0,120));

        bus.Multiple(dalipacket, nets_id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                SaveCodeNAme(name, add, nets_id, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {
                        MakeIRCodePresent(presencebyte,codeIndex,add,nets_id,new CallBack() {
                            @Override
                            public void onCallback(Object obj, String msg) {
                                List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                                DaliphyPkt pkt = new DaliphyPkt();
                                dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                                dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));
                                bus.Multiple(dalipacket, nets_id, new CallBack() {
                                    @Override
                                    public void onCallback(Object obj, String msg) {
                                        if(dlg!=null && dlg.isShowing()){
                                            dlg.dismiss();
                                        }
                                        back.onCallback(null,null);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same shape as RunIRKeySequence, with the 226 command and code_ind as the value; nothing is
     * read back.
     */
    void TestLearnedCode(int add,String Nets_Id,int code_ind){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(163,code_ind,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,226,0,120));

        bus.Common(dalipacket,Nets_Id);
    }

    /**
     * As TestLearnedCode, but with the 232 command and code_index as the value.
     */
    void ExecuteIRCode(int add,String Nets_Id,int code_index){
        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(163,code_index,0,120));
        dalipacket.add(pkt.getDaliphyPkt(193,105,0,120));
        dalipacket.add(pkt.getDaliphyPkt(add,232,0,120));

        bus.Common(dalipacket,Nets_Id);
    }

    /**
     * Builds a Node for every address that answers a 0xA0 level query, then classifies each one
     * with further queries. refreshAllNodesCallBack is called once with the whole list when the
     * last open request has finished. ProcessCount counts open requests: the type stage holds one,
     * and each follow-up started from it adds one and removes it in its own callback. Whichever
     * callback brings the count to 0 delivers the list.
     */
    void RefreshAllNodes(String NetId,CallBack refreshAllNodesCallBack){

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        final int[] ProcessCount = {0};

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        // Address 1 is queried here and again by the loop as i = 0. The parser starts at index 3,
        // so this first answer is not used.
        dalipacket.add(pkt.getDaliphyPkt(1,0xA0,0x80,120));

        for(int i=0;i<64;i++){
            dalipacket.add(pkt.getDaliphyPkt((i*2)+1,0xA0,0x80,120));
        }

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        SplitEvenList(dalipacket, NetId, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> ansList = (List<DaliphyPkt>)obj;

                DaliphyPkt pkt = new DaliphyPkt();

                List<Node> nodeList = new ArrayList<>();

                // With 69 packets the loop reads answers 3 to 66, which belong to addresses 1, 3,
                // ..., 127. i becomes the node key, so key k is address 2k+1; a byte counter is
                // enough because i stays below 64. Nodes that did not answer are left out, and a
                // level above 0 is ON.
                for(byte i = 0;i<ansList.size()-5;i++){
                    if(ansList.get(i+3).checkFlags_IsAnsReceived()){
                        int temp = ansList.get(i+3).getAns();
                        Node node = new Node();
                        node.setNodeKey(i);
                        node.setNodeLevel(temp);
                        if(temp>0){
                            node.setNodeState("ON");
                        }else {
                            node.setNodeState("OFF");
                        }
                        nodeList.add(node);
                    }
                }

                // The answer list is cleared and reused as the next request, with one 0x99 type
                // query per found node in nodeList order. Answer i+2 of the next stage therefore
                // belongs to nodeList entry i.
                ansList.clear();

                ansList.add(pkt.getDaliphyPkt(165,0,0,40));
                ansList.add(pkt.getDaliphyPkt(165,0,0,120));

                for(int i=0;i<nodeList.size();i++){
                    ansList.add(pkt.getDaliphyPkt((nodeList.get(i).getNodeKey()*2)+1,0x99,0x80,40));
                }

                ansList.add(pkt.getDaliphyPkt(161, 0, 0, 40));
                ansList.add(pkt.getDaliphyPkt(161, 0, 0, 120));

                // Held for this stage and released only after the loop below has added one for
                // each follow-up it starts. This way the count cannot reach 0 while those
                // follow-ups are still open.
                ProcessCount[0]++;
                SplitEvenList(ansList, NetId, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {
                        List<DaliphyPkt> list = (List<DaliphyPkt>) obj;
                        int ind = 0;
                        for(int i=0;i<list.size()-4;i++){
                            if(nodeList.size()>ind){
                                DaliphyPkt pkt = list.get(i+2);
                                // A query without a clean answer gives the node type -1. A
                                // positive answer becomes the node type. Type 8 gets a further
                                // 0xF9 query, sent with a 193 packet carrying the type; an answer
                                // of 96 marks RGB and 2 marks WCT. An answer of 0 leads to a 0xA5
                                // query instead.
                                if(pkt.checkFlags_IsAnsExpected() && pkt.checkFlags_IsAnsReceived()
                                        && pkt.checkFlags_IsBusError()==0){
                                    if(pkt.getAns()>0){
                                        nodeList.get(ind).setNodeType(pkt.getAns());
                                        if(pkt.getAns() ==8){
                                            ProcessCount[0]++;
                                            List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
                                            DaliphyPkt pkt3 = new DaliphyPkt();

                                            dalipacket.add(pkt3.getDaliphyPkt(193,nodeList.get(ind).getNodeType(),0,40));
                                            dalipacket.add(pkt3.getDaliphyPkt((nodeList.get(ind).getNodeKey()*2)+1,0xF9,0x80,40));

                                            // finalIte copies ind because the callback runs after
                                            // the loop has moved on and needs an effectively final
                                            // index.
                                            int finalIte = ind;
                                            // This follow-up goes through sendConrolAcPktCommand
                                            // rather than Multiple. Its answers are scanned for
                                            // any packet that was both expected and received.
                                            bus.sendConrolAcPktCommand(NetId, new CallBack() {
                                                @Override
                                                public void onCallback(Object obj, String msg) {

                                                    if(obj!=null) {
                                                        List<DaliphyPkt> gears = (ArrayList<DaliphyPkt>) obj;
                                                        for (DaliphyPkt pkt : gears) {
                                                            if (pkt.checkFlags_IsAnsExpected() && pkt.checkFlags_IsAnsReceived() ) {
                                                                if(pkt.getAns()==96){
                                                                    nodeList.get(finalIte).setNodeType8Type(Node.NodeType8Type.RGB);
                                                                }
                                                                if(pkt.getAns()==2){
                                                                    nodeList.get(finalIte).setNodeType8Type(Node.NodeType8Type.WCT);
                                                                }
                                                            }
                                                        }
                                                        ProcessCount[0]--;
                                                        if(ProcessCount[0]==0){
                                                            if(refreshAllNodesCallBack!=null){
                                                                refreshAllNodesCallBack.onCallback(nodeList,null);
                                                            }
                                                        }
                                                    }

                                                }
                                            }, dalipacket);

                                        }
                                    }else{
                                        // A node that answers type 0 is queried with 0xA5 in its
                                        // own bracketed request. The count taken here is released
                                        // in that request's callback.
                                        List<DaliphyPkt> dalipacketsw = new ArrayList<DaliphyPkt>();
                                        DaliphyPkt pktsw = new DaliphyPkt();

                                        dalipacketsw.add(pktsw.getDaliphyPkt(165, 0, 0, 40));
                                        dalipacketsw.add(pktsw.getDaliphyPkt(165, 0, 0, 120));
                                        dalipacketsw.add(pktsw.getDaliphyPkt(((nodeList.get(ind).getNodeKey() * 2) + 1), 0xA5, 0x80, 40));
                                        dalipacketsw.add(pktsw.getDaliphyPkt(161, 0, 0, 40));
                                        dalipacketsw.add(pktsw.getDaliphyPkt(161, 0, 0, 120));

                                        ProcessCount[0]++;
                                        int finalIte = ind;
                                        SplitEvenList(dalipacketsw, NetId, new CallBack() {
                                            @Override
                                            public void onCallback(Object obj, String msg) {
                                                List<DaliphyPkt> list = (List<DaliphyPkt>)obj;

                                                // A failed request counts as unanswered.
                                                DaliphyPkt ans = list.size() > 2 ? list.get(2) : new DaliphyPkt();

                                                if(ans.checkFlags_IsAnsReceived()){
                                                    if(ans.checkFlags_IsBusError()==0){
                                                        // Only the low four bits choose the type: 4 gives
                                                        // 102, 1 gives 107, 0 gives 100 and any other value
                                                        // gives 101. Example: an answer of 0x14 has low bits
                                                        // 4, so the type is 102.
                                                        int temp = ((ans.getAns() & 0x0f));
                                                        if (temp == 4) {
                                                            nodeList.get(finalIte).setNodeType(102);
                                                        } else if (temp == 1) {
                                                            nodeList.get(finalIte).setNodeType(107);
                                                        } else if (temp == 0) {
                                                            nodeList.get(finalIte).setNodeType(100);
                                                        } else {
                                                            nodeList.get(finalIte).setNodeType(101);
                                                        }
                                                    }
                                                }

                                                ProcessCount[0]--;
                                                if(refreshAllNodesCallBack!=null){
                                                    if(ProcessCount[0]==0){
                                                        refreshAllNodesCallBack.onCallback(nodeList,null);
                                                    }
                                                }

                                            }
                                        });
                                    }
                                }else{
                                    nodeList.get(ind).setNodeType(-1);
                                }
                                ind++;
                            }
                        }

                        // Releases the unit taken before this stage. If no follow-up was started,
                        // this is where the list is delivered.
                        ProcessCount[0]--;
                        if(ProcessCount[0]==0){
                            if(refreshAllNodesCallBack!=null){
                                refreshAllNodesCallBack.onCallback(nodeList,null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the level and three colour values of nvbl in one request, writes them into nvbl and
     * returns it. The three groups of 193/8, 163 with 233, 234 or 235, and a 250 query match the
     * 0xE9-0xEB groups of dali209QueryScene. Unlike most requests here, it has no opening 165
     * pair, only the closing 161 pair.
     */
    public void getRgbColorValue(Node nvbl,String id,CallBack back) {

        List<DaliphyPkt> dalipacket = new ArrayList<DaliphyPkt>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt((nvbl.getNodeKey()*2)+1,0xA0,0x80,120));

        dalipacket.add(pkt.getDaliphyPkt(193, 8, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt(163,233, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt((nvbl.getNodeKey()*2)+1,250,0x80,120));

        dalipacket.add(pkt.getDaliphyPkt(193, 8, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt(163,234, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt((nvbl.getNodeKey()*2)+1,250,0x80,120));

        dalipacket.add(pkt.getDaliphyPkt(193, 8, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt(163,235, 0, 120));
        dalipacket.add(pkt.getDaliphyPkt((nvbl.getNodeKey()*2)+1,250,0x80,120));

        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 40));
        dalipacket.add(pkt.getDaliphyPkt(161, 0, 0, 120));

        bus.Multiple(dalipacket, id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                int i =1;

                // The level answer is skipped by starting j at 1. Only positive answers advance i,
                // so the next three become red, green and blue in that order. A 0 answer therefore
                // shifts later answers into earlier colours.
                for(int j = 1; j<ansList.size();j++){
                    DaliphyPkt pkt = ansList.get(j);
                    if(pkt.getAns()>0) {
                        switch (i){
                            case 0:
                                break;
                            case 1:
                                nvbl.setColorRed(pkt.getAns());
                                break;
                            case 2:
                                nvbl.setColorGreen(pkt.getAns());
                                break;
                            case 3:
                                nvbl.setColorBlue(pkt.getAns());
                                break;
                            default:
                                break;
                        }
                        i++;
                    }
                }
                back.onCallback(nvbl,null);

            }
        });

    }

    /**
     * Sends two chained requests to the controller at add. The first asks with instance byte 0xFF
     * for the instance count (0x36) and the key count (0xA0). The second asks each instance i for
     * its type (0x80) and status (0x83). back receives a Controller with the address, the key
     * count and one Instance per pair, with ids 0, 1, 2 in request order.
     */
    void          GetControllerInfo (String id,int add,CallBack back) {

        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        dalipacket.add(pkt.getNemaDaliphyPkt(add, 0xFF, 0x36, 0x80, 120));
        dalipacket.add(pkt.getNemaDaliphyPkt(add, 0xFF, 0xA0, 0x80, 120));

        bus.Multiple(dalipacket,id,new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> daliphyPkts =  (List<DaliphyPkt>)obj;
                DaliphyPkt pkt = new DaliphyPkt();

                int request_count = 0;

                Controller cntrl = new Controller();

                // The first answer gives how many instances to query, 0 if unanswered or the request
                // failed. The second gives the key count.
                if (daliphyPkts.size() > 0 && daliphyPkts.get(0).checkFlags_IsAnsReceived()) {
                    request_count = daliphyPkts.get(0).getAns();
                }
                if(daliphyPkts.size() > 1 && daliphyPkts.get(1).checkFlags_IsAnsReceived()) {
                    cntrl.setKey_Count(daliphyPkts.get(1).getAns());
                }
                cntrl.setAddress(add);

                // The first answer list is cleared and refilled as the second request. Example:
                // request_count 3 builds 6 packets, and answers 0-1, 2-3 and 4-5 become instances
                // 0, 1 and 2. A count of 0 sends an empty list.
                daliphyPkts.clear();

                for (byte i = 0; i < request_count; i++) {
                    daliphyPkts.add(pkt.getNemaDaliphyPkt(add, i, 0x80, 0x80, 120));   //Type
                    daliphyPkts.add(pkt.getNemaDaliphyPkt(add, i, 0x83, 0x80, 120));   //Status
                }

                bus.Multiple(daliphyPkts,id,new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {

                        List<DaliphyPkt> instances = (List<DaliphyPkt>) obj;
                        List<Instance> res = new ArrayList<Instance>();

                        // Answers are taken two at a time, type then status, in the order they
                        // were queried; i/2 turns the pair position into the instance id.
                        for(int i=0;i<instances.size();i+=2){

                            Instance instance =new Instance();
                            instance.setType(instances.get(i).getAns());
                            instance.setStatus(instances.get(i+1).getAns());
                            instance.setId(i/2);
                            res.add(instance);
                        }

                        cntrl.setInstances(res);

                        if(back!=null) {
                            back.onCallback(cntrl, null);
                        }

                    }
                });

            }
        });

    }

    /**
     * Queries 0x30 with instance byte 0xFF at each of the 64 odd addresses 1 to 127. The queries
     * sit between an opening and a closing pair of 0xC1 packets and go out in chunks through
     * SplitEvenList. Every address that answers becomes a Controller holding the address, with the
     * answer as its value.
     */
    void getAllControllers(String ID,CallBack call){

        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();

        dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));
        dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));

        for(int i =0;i<64;i++) {
            dalipacket.add(pkt.getNemaDaliphyPkt((i * 2) + 1, 0xFF, 0x30, 0x80, 120));
        }

        dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));
        dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

        SplitEvenList(dalipacket, ID, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {

                List<DaliphyPkt> ansList = (List<DaliphyPkt>) obj;
                List<Controller> tempAdList = new ArrayList<>();

                // Answers 2 to 65 belong to the queries, so answer i+2 is address 2i+1; index 5 is
                // i = 3, which is address 7. Unlike RefreshAllNodes, the stored address is the bus
                // address itself, not a node key.
                for(int i =0;i< ansList.size()-4;i++){
                    if(ansList.get(i+2).checkFlags_IsAnsReceived()){
                        Controller tempcntrl = new Controller();
                        tempcntrl.setAddress((2*i)+1);
                        tempcntrl.setValue(ansList.get(i+2).getAns());
                        tempAdList.add(tempcntrl);
                    }
                }

                if(call!=null){
                    call.onCallback(tempAdList,null);
                }
            }
        });

    }

    /**
     * Sent with Common, so the caller learns the outcome by polling CheckPhySelection and ends it
     * with StopPhySelection. The hex last arguments 0x28 and 0x78 are the same 40 and 120 used
     * elsewhere, and 0xA1 and 0xA5 are 161 and 165. This list therefore sends the closing pair
     * first and the opening pair after the 0xFF 0x06 packet.
     */
    void          StartPhySelection (String id) {

        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        dalipacket.add(pkt.getDaliphyPkt(0xA1,0x00,0x00,0x28));
        dalipacket.add(pkt.getDaliphyPkt(0xA1,0x00,0x00,0x78));

        dalipacket.add(pkt.getDaliphyPkt(0xFF,0x06,0x00,0x78));

        dalipacket.add(pkt.getDaliphyPkt(0xA5,0x00,0x00,0x28));
        dalipacket.add(pkt.getDaliphyPkt(0xA5,0x00,0x00,0x78));
        dalipacket.add(pkt.getDaliphyPkt(0xA7,0x00,0x00,0x28));
        dalipacket.add(pkt.getDaliphyPkt(0xA7,0x00,0x00,0x78));
        dalipacket.add(pkt.getDaliphyPkt(0xBD,0x00,0x00,0x78));


        bus.Common(dalipacket,id);

    }

    /**
     * A single 0xBB query built with 0x80. Only whether it was answered is passed on, not its
     * value.
     */
    void          CheckPhySelection (String id,final CallBack call) {
        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        dalipacket.add(pkt.getDaliphyPkt(0xBB,0x00,0x80,0x78));

        bus.Multiple(dalipacket, id, new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                List<DaliphyPkt> list = (List<DaliphyPkt>) obj;

                // Any answer to the single query counts as true, whatever its value; a failed
                // request counts as false.
                if(!list.isEmpty() && list.get(0).checkFlags_IsAnsReceived()) {
                    call.onCallback(true, null);
                }
                else{
                    call.onCallback(false, null);
                }
            }
        });
    }

    /**
     * When selectedAdd is not -1, the node key becomes bus address 2k+1 (key 5 gives 11). That
     * address is sent as the value of a 0xB7 packet, and the 0x05 command is then sent to it. The
     * closing 161 pair is sent in both cases.
     */
    void          StopPhySelection  (int selectedAdd,String AdminId) {

        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        int add_daddr=-1;

        if(selectedAdd!=-1) {
            add_daddr=((selectedAdd*2) + 1);
            dalipacket.add(pkt.getDaliphyPkt(0xB7,add_daddr,0x00,0x78));
            dalipacket.add(pkt.getDaliphyPkt(add_daddr, 0x05, 0x00, 0x78));
        }

        dalipacket.add(pkt.getDaliphyPkt(0xA1,0x00,0x00,0x28));
        dalipacket.add(pkt.getDaliphyPkt(0xA1,0x00,0x00,0x78));

        bus.Common(dalipacket,AdminId);

    }

    // Reads the current level of every node key in the array
    void GetNodeLevels(final SparseIntArray nodes,String id,final CallBack back){

        // Each key of nodes is a node key, queried at bus address 2k+1. The answers replace the
        // values in place, and the same array is handed back; keys without an answer keep their
        // old value. With no keys the list holds only the two bracket pairs, so nothing is sent
        // and back gets null.
        List<DaliphyPkt> dalipacket = new ArrayList<>();
        DaliphyPkt pkt = new DaliphyPkt();

        dalipacket.add(pkt.getDaliphyPkt(165,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(165,0,0,120));

        // keyAt returns SparseIntArray keys in ascending order, so the packets go out in key
        // order.
        for(int i=0;i<nodes.size();i++){
            dalipacket.add(pkt.getDaliphyPkt(nodes.keyAt(i) * 2 + 1,0xA0,0x80,120));
        }

        dalipacket.add(pkt.getDaliphyPkt(161,0,0,40));
        dalipacket.add(pkt.getDaliphyPkt(161,0,0,120));

        if(dalipacket.size()>4) {
            SplitEvenList(dalipacket, id, new CallBack() {
                @Override
                public void onCallback(Object obj, String msg) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) obj;

                    // Answer i+2 belongs to keyAt(i). put on an existing key only changes its
                    // value, so key order, and keyAt(i) with it, stays stable during the loop.
                    for (int i = 0; i < list.size() - 4; i++) {
                        if (list.get(i + 2).checkFlags_IsAnsReceived()) {

                            int add = nodes.keyAt(i);
                            nodes.put(add, list.get(i + 2).getAns());
                        }
                    }
                    back.onCallback(nodes, null);
                }
            });
        }else{
            back.onCallback(null,null);
        }
    }

    // Sends the packets in chunks of "size", collecting all answers before calling back
    private void listSplitterAndExecutor(List<DaliphyPkt> dalip, final List<DaliphyPkt> answer, String nets_Id, final CallBack back, final int k, final int size){

        // Sends dalip in consecutive chunks of size packets, one Multiple call at a time. Each
        // chunk's answers are appended to answer, so their indices match the whole list. k is the
        // 1-based chunk number: chunk k covers size*(k-1) up to size*k, cut at the end of the
        // list. Example with size 20 and 69 packets: chunks 0-19, 20-39, 40-59 and 60-68; after
        // chunk 4, 69 <= 80 and back gets the 69 answers. A list no longer than size goes in one
        // call.
        final int i = k;
            if(dalip.size()>size) {

                int start = (size*i)-size;
                int end = start+size;

                if(dalip.size()<end){
                    end=dalip.size();
                }

                bus.Multiple(dalip.subList(start, end), nets_Id, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {
                        List<DaliphyPkt> ans = (List<DaliphyPkt>) obj;
                        answer.addAll(ans);
                        if(dalip.size()<=size*i){
                            back.onCallback(answer,null);
                        }else{
                            listSplitterAndExecutor(dalip, answer, nets_Id,back,i+1, size);
                        }
                    }
                });

            }else{

                bus.Multiple(dalip, nets_Id, new CallBack() {
                    @Override
                    public void onCallback(Object obj, String msg) {
                        List<DaliphyPkt> ans = (List<DaliphyPkt>) obj;
                        answer.addAll(ans);
                        back.onCallback(answer,null);
                    }
                });

            }
    }

    /**
     * Entry point for chunked sending: starts at chunk 1 with a fresh answer list and the split
     * size from Constants. Callers index the combined answers as if the list had been sent in one
     * request.
     */
    private void SplitEvenList(List<DaliphyPkt> dalip, String nets_Id, final CallBack back){
        listSplitterAndExecutor(dalip,new ArrayList<>(),nets_Id,back,1,DALI_PACKET_SPLIT_SIZE);

    }

    /**
     * For each instance from 1 to instance, reads offsets 162 to 168 of key Keynumber on
     * selectedAdd, each read preceded by a 0xC1 0x30 packet naming the instance, so every instance
     * takes fourteen packets. The answers become one KeyEventData per instance. A single missing
     * answer makes call get null for the whole request. A selectedAdd or instance of -1 calls back
     * with null at once.
     */
    void          GetSwitchInstance  (int selectedAdd,String Nets_Add, int instance,int Keynumber,CallBack call) {


        if(selectedAdd!=-1 && instance!=-1) {

            List<DaliphyPkt> dalipacket = new ArrayList<>();
            DaliphyPkt pkt = new DaliphyPkt();

            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));
            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));

            for (int add = 1; add <= instance; add++) {

                for (int offset = 162; offset <= 168; offset++) {
                    dalipacket.add(pkt.getNemaDaliphyPkt((0xC1), 0x30, add, 0x00, 120));
                    dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, offset, 0x80, 120));
                }

            }
            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));
            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

            SplitEvenList(dalipacket, Nets_Add, new CallBack() {
                @Override
                public void onCallback(Object obj, String msg) {
                    List<DaliphyPkt> list = (List<DaliphyPkt>) obj;
                    List<KeyEventData> keylist = new ArrayList<>();
                    KeyEventData keyEvent = new KeyEventData();
                    boolean fail = false;

                    // i points at the 0xC1 0x30 packet that opens a group, and the reads follow at
                    // i+1, i+3, ..., i+13 in offset order, from 162 (SP_ADR) to 168 (status).
                    // Adding 13 plus the loop step moves i to the next group. Example with
                    // instance 2: 32 packets, groups at 2 and 16, and i = 30 fails the size-2
                    // test. An empty answer list skips the loop and gives an empty list, not null.
                    for (int i = 2; i < list.size() - 2; i++) {

                        keyEvent.setName("Key" + list.get(i).getByte3());

                        if (list.get(i + 1).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 1).getAns();
                            keyEvent.setSP_ADR(ans);
                        } else {
                            fail = true;
                            break;
                        }

                        if (list.get(i + 3).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 3).getAns();
                            keyEvent.setSP_CMD1(ans);
                        } else {
                            fail = true;
                            break;
                        }

                        if (list.get(i + 5).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 5).getAns();
                            keyEvent.setSP_CMD2(ans);
                        } else {
                            fail = true;
                            break;
                        }

                        if (list.get(i + 7).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 7).getAns();
                            keyEvent.setPH_ADR(ans);
                        } else {
                            fail = true;
                            break;
                        }

                        if (list.get(i + 9).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 9).getAns();
                            keyEvent.setPH_CMD1(ans);
                        } else {
                            fail = true;
                            break;
                        }

                        if (list.get(i + 11).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 11).getAns();
                            keyEvent.setPH_CMD2(ans);
                        } else {
                            fail = true;
                            break;
                        }


                        if (list.get(i + 13).checkFlags_IsAnsReceived()) {
                            int ans = list.get(i + 13).getAns();
                            keyEvent.setStatus(ans);
                            keylist.add(keyEvent);
                            keyEvent = new KeyEventData();
                            i = i + 13;
                        } else {
                            fail = true;
                            break;
                        }

                    }

                    if (call != null) {
                        if (fail) {
                            call.onCallback(null, null);
                        } else {
                            call.onCallback(keylist, null);
                        }
                    }

                }
            });

        }else{
            if(call!=null){
                call.onCallback(null,null);
            }
        }
    }

    /**
     * Reads offsets 0xC0 to 0xC7 of key Keynumber on selectedAdd inside the 0xC1 bracket and fills
     * an Occupancy from five of them. A selectedAdd of -1 calls back with null without sending
     * anything.
     */
    void          GetOccupancyInstance(int selectedAdd,int Keynumber,String Nets_Add,CallBack call) {

        if(selectedAdd!=-1) {

            List<DaliphyPkt> dalipacket = new ArrayList<>();
            DaliphyPkt pkt = new DaliphyPkt();

            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 40));
            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x01, 0xFF, 0x00, 120));

            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC0, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC1, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC2, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC3, 0x80, 120));

            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC4, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC5, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC6, 0x80, 120));
            dalipacket.add(pkt.getNemaDaliphyPkt(Keynumber, selectedAdd, 0xC7, 0x80, 120));

            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 40));
            dalipacket.add(pkt.getNemaDaliphyPkt(0xC1, 0x00, 0x00, 0x00, 120));

            bus.Multiple(dalipacket, Nets_Add, new CallBack() {
                @Override
                public void onCallback(Object obj, String msg) {

                    List<DaliphyPkt> list = (List<DaliphyPkt>) obj;

                    // A failed request passes null, as a missing index does.
                    if (list.size() < 8) {
                        if (call != null) {
                            call.onCallback(null, null);
                        }
                        return;
                    }

                    Occupancy oq = new Occupancy();

                    // Answers 2 to 9 are the eight reads, so indices 3 to 7 are offsets 0xC1 to
                    // 0xC5: timer, on address, on value, off address and off value. The answers to
                    // 0xC0, 0xC6 and 0xC7 are not used.
                    oq.setOnTimer(list.get(3).getAns());
                    oq.setOnAdd(list.get(4).getAns());
                    oq.setOnValue(list.get(5).getAns());
                    oq.setOffAdd(list.get(6).getAns());
                    oq.setOffValue(list.get(7).getAns());

                    if (call != null) {
                        call.onCallback(oq, null);
                    }
                }
            });
        }else{
            if(call!=null){
                call.onCallback(null,null);
            }
        }
    }

}
