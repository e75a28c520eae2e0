package com.main;

import com.common.Constants;
import com.common.instance_constant;
import com.model.Occupancy;
import com.model.switchEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON configuration requests for sensor and switch instances into ordered lists of
 * DaliphyPkt. Failures are reported by writing "status" and "msg" into the response object jo.
 */
public class BusCom implements Constants {

    private NetworkCommunication nc = null;

    /**
     * Appends occupancy writes for one sensor instance to daliphyPks and returns that same list.
     * On a rejected input it writes "status"/"msg" into jo and returns the list without the
     * writes.
     */
    private List<DaliphyPkt> buildOccupancyPackets(JSONObject jo, JSONObject jObj, int daliphyGrpId,
                                                   int daliphyNodeId, List<DaliphyPkt> daliphyPks,
                                                   DaliphyPkt bcastPkt, int command_type_inp) throws JSONException {
        JSONObject jsonObject, pObj;
        JSONObject aObj;
        JSONArray ja;
        Occupancy occup = new Occupancy();
        int result = 0;
        int instance_id;
        // -1 marks a parameter that no instance entry supplied.
        occup.setParamB4(-1);
        occup.setParamB5(-1);
        occup.setOnTime(-1);
        occup.setOnTime(-1);
        occup.setParamB3(-1);

        pObj = jObj.getJSONObject("SEN-OCC");
        // command_type_inp 1 reads the "instance" array; any other value reads "instance_log".
        if (command_type_inp == 1)
            ja = pObj.getJSONArray("instance");
        else
            ja = pObj.getJSONArray("instance_log");
        instance_id = clampToRange((int) pObj.getInt("instance_id"), 0, 7);
        for (int i = 0; i < ja.length(); i++) {
            jsonObject = ja.getJSONObject(i);
            if (jsonObject.has("on_time")) {
                occup.setOnTime(clampToRange((int) jsonObject.getInt("on_time"), 1, 255));
                if(occup.getOnTime() < 0){
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of on_time");
                    result = -1;
                }
            }
            if (jsonObject.has("presence")) {
                aObj = jsonObject.getJSONObject("presence");
                result = encodeOccupancyParams(jo, aObj, "presence", occup, command_type_inp);
            }
            if (jsonObject.has("absence")) {
                aObj = jsonObject.getJSONObject("absence");
                result = encodeOccupancyParams(jo, aObj, "absence", occup, command_type_inp);
            }
        }
        if(result < 0)
            return daliphyPks;

        if (occup.getOnTime() >= -1 &&
                occup.getParamB2() >= -1 &&
                occup.getParamB3() >= -1 &&
                occup.getParamB4() >= -1 &&
                occup.getParamB5() >= -1) {
            // Opening pair (193, 1, 255, sent with 0x28 then 0x78). The block always ends with the
            // matching (193, 0, 0) pair.
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x78));
            // Each value goes through register 48, then is stored at 0xB1..0xB5
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOnTime(), 0x00, 0x78));
            // Address byte is (node << 1) + 1, so node 5 gives 0x0B. It must follow the
            // register-48 load that carries the value it stores.
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB1, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getParamB2(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB2, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getParamB3(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB3, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getParamB4(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB4, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getParamB5(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB5, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x78));
        } else {
            jo.put("status", "fail");
            jo.put("msg", "Invalid Format");
        }
        return daliphyPks;
    }
    /**
     * Builds read requests for registers 0xA2..0xA8 of every key and records where each read sits
     * in the list. The layout is stored back into the request under "instance".
     */
    private List<DaliphyPkt> buildScanPackets(JSONObject jo, JSONObject jObj, int daliphyGrpId, int daliphyNodeId,
                                                  List<DaliphyPkt> daliphyPks, DaliphyPkt bcastPkt) throws JSONException {
        JSONObject pObj;
        int instance_id, instances;
        pObj = jObj.getJSONObject("SEN-SWITCH");
        int btCnt = 0;
        String opInst = "";
        instance_id = clampToRange((int) pObj.getInt("instance_id"), 0, 7);
        instances = clampToRange((int) pObj.getInt("total_keys"), 1, 4);
        if( instances <= 0){
            jo.put("status", "fail");
            jo.put("msg", "Invalid value of total_keys");
            return daliphyPks;
        }

        // Only the exact value "allinfo" is accepted. A missing "scan" key throws JSONException
        // from getString.
        if("allinfo".equals(pObj.getString("scan"))){
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x78));
            for (int k = 1; k <= instances; k++) {
                // Each key gets 7 pairs, so btCnt ends at 7 * instances. For example, 4 keys give
                // 28 pairs and 56 packets after the opening two.
                for (int j = 0xA2; j <= 0xA8; j++, btCnt++) {
                    daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                            k, 0x00, 0x78));
                    daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                            j, 0x80, 0x78));
                    // Records pair number and list size after the pair, e.g. "btcnt0c0004" for the
                    // first pair behind the two opening packets.
                    opInst += String.format("btcnt%dc%04d", btCnt, daliphyPks.size());
                }
            }
            opInst += String.format("pktcnt!%d!", btCnt);
            // Mutates the caller's request: "scan" is replaced by the layout string.
            pObj.remove("scan");
            // The size is taken before the two closing packets. With one key this starts
            // "qrsenswt0016btcnt0c0004" and ends "pktcnt!7!".
            pObj.put("instance", String.format("qrsenswt%04d" +opInst, daliphyPks.size()));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x78));
        }else{
            jo.put("status", "fail");
            jo.put("msg", "Invalid value of scan");
        }
        return daliphyPks;
    }

    /**
     * Reads key_id and one press block (pressType) into sEv. Returns 0 on success or -1 after
     * filling jo. Some failures also overwrite the offending field in pObj or wObj with error
     * text.
     */
    private int parseKeyConfig(JSONObject jo, JSONObject pObj, switchEvent sEv, int maxKeys,
                                   String pressType) throws JSONException {
        JSONObject wObj;
        if (pObj.has("key_id")) {
            // maxKeys is the caller's total_keys, so key_id is bounded by the number of keys in
            // the request.
            int keyId = clampToRange((int) pObj.getInt("key_id"), 1, maxKeys);
            if(keyId <= 0){
                jo.put("status", "fail");
                pObj.put("key_id", "Invalid key_id");
                jo.put("msg", "key_id is invalid");
                return -1;
            }
            sEv.setKeyId(keyId);
        } else {
            jo.put("status", "fail");
            jo.put("msg", "key_id key is missing for a instance");
            return -1;
        }
        if (pObj.has(pressType)) {
            wObj = pObj.getJSONObject(pressType);
            if (wObj.has("address")) {
                String sAddress = wObj.getString("address");
                int maxVal = 0;
                // Encode the target as a bus address byte: broadcast, group or single node
                if(sAddress.equals("Broadcast"))
                    maxVal = 0xfe;
                else if(sAddress.contains("Group")){
                    // The text after "Group" must parse as an integer, or parseInt throws
                    // NumberFormatException, which is not a JSONException.
                    maxVal = clampToRange(Integer.parseInt(sAddress.split("Group")[1]),
                            0, 15);
                    if(maxVal < 0 ){
                        jo.put("status", "fail");
                        jo.put("msg", "Invalid value of address");
                        wObj.put("address", "Invalid address");
                        return -1;
                    }
                    // Group g becomes 0x80 + 2g. Group 3 gives 0x86, stored as 0x87 after the low
                    // bit is set below.
                    maxVal = 0x80 + (maxVal << 1);
                }else if(sAddress.contains("Node")){
                    maxVal = clampToRange(Integer.parseInt(sAddress.split("Node")[1]),
                            0, 63);
                    if(maxVal < 0){
                        jo.put("status", "fail");
                        jo.put("msg", "Invalid value of address");
                        wObj.put("address", "Invalid address");
                        return -1;
                    }
                    // Node n becomes 2n. Node 10 gives 0x14, stored as 0x15.
                    maxVal = (maxVal << 1);
                }else{
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of address");
                    wObj.put("address", "Invalid address");
                    return -1;
                }
                // Every encoding gets the low bit set. Broadcast 0xfe is stored as 0xff.
                if(pressType.equals("long_press"))
                    sEv.setLongPressAddress(maxVal | 1);
                else
                    sEv.setShortPressAddress(maxVal | 1);
            } else {
                jo.put("status", "fail");
                jo.put("msg", "address key is missing for a instance");
                return -1;
            }
            if (wObj.has("cmd1")) {
                String cmd = wObj.getString("cmd1");
                int index1 = 0;
                // Linear search of the first 32 names in sw_cmd_type. An index of 9 is rejected
                // exactly like an unknown name.
                for(; index1 < 32 && !cmd.equals(instance_constant.sw_cmd_type[index1]); index1++);
                if(index1 >= 32 || index1 == 9){
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of cmd1");
                    wObj.put("cmd1", "Invalid command");
                    return -1;
                }
                if(pressType.equals("long_press"))
                    sEv.setLongPressCmd1(index1);
                else
                    sEv.setShortPressCmd1(index1);
            } else {
                jo.put("status", "fail");
                jo.put("msg", "cmd1 key is missing for a instance");
                return -1;
            }
            if (wObj.has("cmd2")) {
                String cmd = wObj.getString("cmd2");
                int index1 = 0;
                for(; index1 < 32 && !cmd.equals(instance_constant.sw_cmd_type[index1]); index1++);
                if(index1 >= 32 || index1 == 9){
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of cmd2");
                    wObj.put("cmd2", "invalid command");
                    return -1;
                }
                if(pressType.equals("long_press"))
                    sEv.setLongPressCmd2(index1);
                else
                    sEv.setShortPressCmd2(index1);
            } else {
                jo.put("status", "fail");
                jo.put("msg", "cmd2 key is missing for a instance");
                return -1;
            }
            if (wObj.has("instance")) {
                String op = wObj.getString("instance");
                // Bit 0 for short press, bit 1 for long press
                int instMask = 0x01;
                if(pressType.equals("long_press"))
                    instMask<<=1;
                if("enable".equals(op)){
                    sEv.setInstanceMask(sEv.getInstanceMask()|instMask);
                }else if("disable".equals(op)){
                    sEv.setInstanceMask(sEv.getInstanceMask()&(~instMask));
                }else{
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of instance");
                    wObj.put("instance", "invalid value");
                    return -1;
                }
            } else {
                jo.put("status", "fail");
                jo.put("msg", "instance key is missing for a instance");
                return -1;
            }
        } else {
            jo.put("status", "fail");
            jo.put("msg", pressType + " key is missing for a instance");
            return -1;
        }
        return 0;
    }

    /**
     * Validates every key before emitting anything. Any failure returns daliphyPks untouched apart
     * from earlier contents.
     */
    private List<DaliphyPkt> buildSwitchPackets2(JSONObject jo, JSONObject jObj, int daliphyGrpId, int daliphyNodeId,
                                                List<DaliphyPkt> daliphyPks, DaliphyPkt bcastPkt) throws JSONException {
        JSONObject jsonObject, pObj;
        int instance_id, instances = 0;
        int result;
        pObj = jObj.getJSONObject("SEN-SWITCH");
        instance_id = clampToRange(pObj.getInt("instance_id"), 0, 7);
        instances = clampToRange(pObj.getInt("total_keys"), 1, 4);
        if( instances <= 0){
            jo.put("status", "fail");
            jo.put("msg", "Invalid value of total_keys");
            return daliphyPks;
        }

        JSONArray ja = pObj.getJSONArray("instances");
        // The emit loop below indexes sList up to instances - 1, so the array length must match
        // total_keys exactly.
        if(ja.length() != instances){
            jo.put("status", "fail");
            jo.put("msg", "total_keys and total instances mismatch");
            return daliphyPks;
        }
        List<switchEvent> sList = new ArrayList<>();
        switchEvent sEv = new switchEvent();
        for (int i = 0; i < ja.length(); i++) {
            jsonObject = ja.getJSONObject(i);
            // Cleared per key because parseKeyConfig only ORs or clears single bits into the
            // existing mask.
            sEv.setInstanceMask(0);
            // A key must carry both short_press and long_press blocks. Missing either one fails
            // the whole request.
            result = parseKeyConfig(jo, jsonObject, sEv, instances, "short_press");
            if(result < 0)
                return daliphyPks;
            result = parseKeyConfig(jo, jsonObject, sEv, instances, "long_press");
            if(result < 0)
                return daliphyPks;
            sList.add(sEv);
            // A fresh object per key keeps list entries distinct. Reusing one object would make
            // every entry hold the last key's values.
            sEv = new switchEvent();
        }


        daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x28));
        daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x78));
        for (int i = 0; i < instances; i++) {
            sEv = sList.get(i);
            // Each value is written as a group: key id into register 48, value into 49, then the
            // addressed write of the target register (0x90..0x95, 0x9C), sent with 0x28 then 0x78.
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId() , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getShortPressAddress(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x90, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x90, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getShortPressCmd1() , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x91, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x91, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getShortPressCmd2()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x92, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x92, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId() , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getLongPressAddress() , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x93, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x93, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getLongPressCmd1() , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x94, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x94, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getLongPressCmd2(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x95, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x95, 0x00, 0x78));

            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    sEv.getKeyId()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 49,
                    sEv.getInstanceMask()  , 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x9C, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0x9C, 0x00, 0x78));
        }
        daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x28));
        daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 0, 0, 0x00, 0x78));
        return daliphyPks;
    }
}
