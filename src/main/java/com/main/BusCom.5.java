package com.main;

import com.common.Constants;
import com.common.DimmingArray;
import com.common.instance_constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts register bytes read from the bus into JSON text, and edits request JSON for scene
 * names, node names and short-address packets.
 */
public class BusCom implements Constants {
    private String strPacket = "";
    private String serverIp = "bus-server.example";
    private String selectedWifi = "192.168.10.1";
    private String mScanResults = "";
    private String valueToSend = "";
    private NetworkCommunication networkCommunication;

    // Turns sensor register bytes into JSON text for the given command
    private String getRegValues(int[] res, String cmd, int nleth){
        String address;
        if(cmd.equals("senoccLog")||cmd.equals("senoccLinear")){
            for(int i=0;i<nleth;i++)
                if(res[i]==-1)
                    return "\"ANR\"";
            // This flag is true for "senoccLinear" and false for "senoccLog", whatever its name
            // suggests.
            boolean senoccLog = ! cmd.equals("senoccLog");
            String str = "[";
            String usage = "Arc";
            String value;
            str+= "{\"time\":"+res[1]+",";
            if(senoccLog)
                str+= "\"presence\":{";
            else
                str+= "\"presence\":{";
            // Bit 0 of the address byte decides whether the next byte is an index into
            // commandNames ("cmd") or a level ("Arc").
            if((res[2]&1)==1){
                usage="cmd";
                value = instance_constant.commandNames[res[3]];
            }
            else
                value = senoccLog?(res[3]*100)/0xfe+"%":DimmingArray.percentages[res[3]]+"%";
            // 0xfe or 0xff means Broadcast; 0x81 and up means a group, so 0x85 gives Group2; below
            // that it is a node, so 0x0A gives Node5.
            address=((res[2]&0xfe)==0xfe)?"Broadcast":res[2]>=0x81?"Group"+((res[2]-0x81)/2):"Node"+(res[2]/2);
            str+="\"address\":\""+address+"\",\"type\":\""+usage+"\",\"value\":\""+value+"\"}";
            usage = "Arc";
            if((res[4]&1)==1){
                usage="cmd";
                value = instance_constant.commandNames[res[5]];
            }
            else
                value = senoccLog?(res[4]*100)/0xfe+"%":DimmingArray.percentages[res[4]]+"%";
            address=((res[2]&0xfe)==0xfe)?"Broadcast":res[4]>=0x81?"Group"+((res[4]-0x81)/2):"Node"+(res[4]/2);
            str+=",\"absence\":{";
            str+="\"address\":\""+address+"\",\"type\":\""+usage+"\",\"value\":\""+value+"\"}";
            str+="}]";
            return str;
        }
        else if(cmd.equals("senswitch")){
            for(int i=0;i<nleth;i++)
                if(res[i]==-1)
                    return "\"ANR\"";
            // Each key takes seven bytes, and a partial trailing record is dropped; nleth 15 gives
            // two keys.
            int no_of_entry = nleth/7;
            String str="[";
            for(int j=0, i=1;i<=no_of_entry;i++){
                if(i!=1)
                    str+=",";
                str+="{\"key"+i+"\":[{\"short_press\":{\"address\":";
                int analyze[] = new int[7];
                for(int k=0;k<7;k++)
                 analyze[k] = res[j++];
                address =(analyze[0]&0xfe)==0xfe?"Broadcast":analyze[0]>=0x81?"Group"+((analyze[0]-0x81)/2):"Node"+(analyze[0]/2);
                str+="\""+address+"\",";
                str+="\"cmd1\":\""+instance_constant.commandNames[analyze[1]]+"\",";
                str+="\"cmd2\":\""+instance_constant.commandNames[analyze[2]]+"\",";
                str+="\"instance\":";
                // Bit 0 of the seventh byte enables the short press, and bit 1 enables the long
                // press.
                str+="\""+(((analyze[6]&0x1)==0x1)?"enable":"disable")+"\"}},";
                str+="{\"long_press\":{\"address\":";
                address =(analyze[3]&0xfe)==0xfe?"Broadcast":analyze[3]>=0x81?"Group"+((analyze[3]-0x81)/2):"Node"+(analyze[3]/2);
                str+="\""+address+"\",";
                str+="\"cmd1\":\""+instance_constant.commandNames[analyze[4]]+"\",";
                str+="\"cmd2\":\""+instance_constant.commandNames[analyze[5]]+"\",";
                str+="\"instance\":";
                str+="\""+(((analyze[6]&2)==2)?"enable":"disable")+"\"}}]}";
            }
            return str+="]";

        }
        else if(cmd.equals("instances")){
            for(int i=0;i<nleth;i++)
                if(res[i]==-1)
                    return "\"ANR\"";
            // The first byte is a count, so 3 gives [0,1,2].
            int ins=res[0];
            String str="[";
            for(int i=0;i<ins;i++){
                if(i>0)
                    str+=",";
                str+=i;
            }
            return str+="]";
        }
        else if(cmd.equals("detail_instance")){
            for(int k=0;k<nleth;k++)
             if(res[k]==-1)
             return "\"ANR\"";
            // Bytes come in (type, flags) pairs, and an odd trailing byte is ignored; bit 1 of
            // flags means Enable.
            int i=0,len=nleth/2;
            String str="[";
            for(int k=0;k<(len<<1);i++,k+=2){
             if(k!=0)
              str+=",";
             str+="{\"id\":"+i;
             str+=",\"type\":\""+sensorTypeName(res[k])+"\"";
             str+=",\"instance\":\""+((res[k+1]&2)==2?"Enable":"disable")+"\"}";
            }
            return str+="]";
        }
        else 
            return "\"ANR\"";
    }

    private String getIRRegValues(int[] res, String cmd, int nleth){
        if(cmd.equals("irscanall")){
            String str="[";
            int index=0,len=nleth;
            for(int i=0;i<len;i++){
                if(res[i]==-1)
                    return "ANR";
                int mask=1;
                // Each byte holds eight flags, lowest bit first, and a cleared bit means "yes".
                // The index stops at 255, so 32 bytes yield only 255 entries.
                for(int j=0;j<8&&index<255;j++,index++){
                    if(index!=0)
                        str+=",";
                    str+="{\"index\":"+index+",\"learn\":";
                    if((res[i]&mask)==0)
                     str+="\"yes\"";
                    else
                     str+="\"no\"";
                    str+="}";
                    mask = mask << 1;
                }
                
            }
            return str+="]";
        }
        else if(cmd.equals("irassignedcode")){
            int i,len=nleth;
            String str="[";
            String entry;
            // Bytes are (code, delay) pairs, so res[i+1] must exist. Delay 0 ends the list as
            // "Last", 255 skips the pair, and other values count quarter seconds, so 6 gives 1.5
            // Seconds.
            for(i=0;i<len; ){
                if(res[i]==-1)
                    return "\"ANR\"";
                if(res[i+1]==0){
                    if(i>=2)
                        str+=",";
                    entry =res[i]+",\"delay_time\":\"Last\"";
                    str+="{\"index\":"+entry+"}";
                    break;
                }
                else if(res[i+1]!=255){
                    if(i>=2)
                        str+=",";
                    double delay = res[i+1]*0.25;
                    entry =res[i]+",\"delay_time\":\""+delay+" Seconds\"";
                    str+="{\"index\":"+entry+"}";
                }
                i+=2;
            }
            return str+="]";
        }
        else if(cmd.equals("irbuttondetail")){
            String fg_align="",button_name="",ba_align="";
            int fg_image,bg_img;
            if(res[0]==-1||res[1]==-1||res[2]==-1||res[3]==-1||res[4]==-1||res[5]==-1||res[6]==-1||res[7]==-1)
                return "{\"fg_image\":{\"image\":-1, \"alignment\":\"\"},\"bg_image\":-1,\"button_name\":{\"name\":\"ANR\", \"alignment\":\"\"}";
            // In byte 0 the low six bits are the background image and the top two bits the
            // foreground alignment. In byte 1 they are the foreground image and the name
            // alignment.
            bg_img = res[0]&0x3f;
            int sh =(res[0]&0xC0)>>6;
            int id =res[1]&0x3f;
            int align =(res[1]&0xC0)>>6;
            int []data={0,0,0,0,0,0,0,0};
            // Bytes 2..7 give six 6-bit values; their top bit pairs are packed two bits apiece,
            // three per slot, into data[6] and data[7]. res[2]=0xC5 gives data[0]=5 and 3 in the
            // low bits of data[6].
            data[0]|=res[2]&0x3F;
            data[6]|=(res[2]&0xC0)>>6;
            data[1]|=res[3]&0x3F;
            data[6]|=(res[3]&0xC0)>>4;
            data[2]|=res[4]&0x3F;
            data[6]|=(res[4]&0xC0)>>2;
            data[3]|=res[5]&0x3F;
            data[4]|=res[6]&0x3F;
            data[5]|=res[7]&0x3F;
            data[7]|=(res[5]&0xC0)>>6;
            data[7]|=(res[6]&0xC0)>>4;
            data[7]|=(res[7]&0xC0)>>2;
            button_name = encodeSixBitValues(data);
            if(sh==0)
             fg_align="left";
            else if(sh==1)
             fg_align="right";
            else if(sh==2)
             fg_align="center";
            else
             fg_align="top";
            if(align==0)
             ba_align="left";
            else if(align==1)
             ba_align="right";
            else if(align==2)
             ba_align="center";
            else
             ba_align="below";
            fg_image = id;
            return  "{" +
                    "\"fg_image\":"+"{\"image\":" + fg_image + ", " +
                    "\"alignment\":" + "\""+fg_align+"\"},"+
                    "\"bg_image\":" + bg_img + ", " +
                    "\"button_name\":" + "{\"name\":" + "\""+button_name+"\", " +
                    "\"alignment\":" + "\""+ba_align+"\"}" + 
                    "";
        }
        else if(cmd.equals("irbutton")){
            for(int i=0;i<nleth;i++)
             if(res[i]==-1)
             return "\"ANR\"";
            String str="[";
            // The four bytes form a little-endian int, and only bits 0..29 are examined; a cleared
            // bit lists that button, so 0xFE,0xFF,0xFF,0xFF gives [0].
            int res1 = res[0]|(res[1]<<8)|(res[2]<<16)|(res[3]<<24);
            for(int i=0;i<30;res1>>=1){
             if((res1&1)==0){
                  if(!str.equals("["))
                   str+=",";
                  str+=i;
             }
             i++;
            }
            return str+="]";
        }
        else if(cmd.equals("irbuttonname")){
            for(int i=0;i<nleth;i++)
                if(res[i]==-1)
                    return "ANR";
            // This uses the same 6-bit packing as irbuttondetail, over six bytes.
            int array[]={res[0]&0x3F,res[1]&0x3F,res[2]&0x3F,res[3]&0x3f,res[4]&0x3f,res[5]&0x3f,
                        ((res[0]&0xC0)>>6)|((res[1]&0xC0)>>4)|((res[2]&0xC0)>>2),
                        ((res[3]&0xC0)>>6)|((res[4]&0xC0)>>4)|((res[5]&0xC0)>>2)
                    };
            String str=encodeSixBitValues(array).trim();
            return str;
        }
        else if(cmd.equals("ircodesequence")){
            String str="[";
            for(int i=0;i<nleth;i++){
             if(res[i]==-1)
              return "ANR";
             if(i!=0)
              str+=",";
             str+=res[i];
            }
            return str+="]";
        }
        return "ANR";
    }

    private static String getAsciiValues(int[] res, String cmd, int nleth){
        StringBuilder name= new StringBuilder();
        for(int i=0;i<nleth;i++){
            if(res[i]==-1)
                return "ANR";
            // Names stop at a 0 or 255 byte, but "version" keeps every byte.
            if(!cmd.equals("version")&&(res[i]==0||res[i]==255))
                break;
            name.append((char)res[i]);
        }
        if(name.length()>0){
            // "version" needs at least six bytes. The first two print as decimals and bytes 2..5
            // as hex digit pairs, so 1,2,0x00,0x13,0x00,0x07 gives "1.2.00130007".
            if(cmd.equals("version"))
                return ""+( name.charAt(0)&0xff)+"."+(name.charAt(1)&0xff)+"."+((name.charAt(2)>>4)&0xF)+((name.charAt(2))&0xF)+((name.charAt(3)>>4)&0xF)+((name.charAt(3))&0xF)+
                        ((name.charAt(4)>>4)&0xF)+((name.charAt(4))&0xF)+((name.charAt(5)>>4)&0xF)+((name.charAt(5))&0xF);
            return name.toString();
        }
        // A leading 0 gives an empty name, while a leading 255 gives "ANR".
        if(res[0]==0)
            return "";
        return "ANR";
    }

    private static String getGroupsList(int member){
        String str="[";
        // Bits 0..15, lowest first, give membership of groups 0..15; member=5 marks groups 0 and
        // 2.
        for(int j=0;j<16;j++){
            if(j>0)
                str+=",";
            str+="{\"address\":"+j;
            if((member&0x1)==0x1)
                str+=",\"member\":\"yes\"}";
            else
                str+=",\"member\":\"no\"}";
            member>>=1;
        }
        return str+="]";
    }

    /**
     * The first byte that is not -1 decides: 2 gives SL-WCT, 0x60 gives SL-RGBC, and any other
     * value gives SL-UN. If all three bytes are -1, the result is "ANR".
     */
    private static String getSlType(int[] res){
        if(res[0]!=-1){
            if(res[0]==2)
                return "SL-WCT";
            else if(res[0]==0x60)
                return "SL-RGBC";
        }
        else if(res[1]!=-1){
            if(res[1]==2)
                return "SL-WCT";
            else if(res[1]==0x60)
                return "SL-RGBC";
        }
        else if(res[2]!=-1){
            if(res[2]==2)
                return "SL-WCT";
            else if(res[2]==0x60)
                return "SL-RGBC";
        }
        else
            return "ANR";
        return "SL-UN";
    }

    /**
     * Both strings must be JSON objects, or JSONException is thrown.
     */
    public String parsePacket(String request,String response,String response_key) throws JSONException{
        JSONObject json_req = new JSONObject(request);
        JSONObject json_resp = new JSONObject(response);
        new ArrayList<>();
        return applyResponse(json_req, json_resp,response_key);
    }

    /**
     * Errors are written into resultobj rather than thrown; jb, jobj and the request are changed
     * in place.
     */
    private JSONObject updateSceneName(JSONObject resultobj, JSONObject jb,JSONObject jobj,JSONObject request,int groupAddr )throws JSONException{
        jobj.put("groupinfo",jb);
        JSONObject jb1=request.getJSONObject("scenes");
        if(jb1.has("address")){
            int val = jb1.getInt("address");
            if(clampToRange(val,0,15)>=0){
                if(jb1.has("name")){
                    String n = jb1.getString("name");
                    // "?" is a query. It stores a placeholder, remembers the key in valueToSend
                    // and rewrites the name as "GETscenename".
                    if("?".equals(n)){
                        jb.put("group"+groupAddr+"scene"+val,"?");
                        valueToSend= "group"+groupAddr+"scene"+val;
                        jb1.put("name","GETscenename");
                    }
                    else if((n.length()>=2&&n.length()<=25)||"".equals(n)){
                        jb.put("group"+groupAddr+"scene"+val,n);
                        if("".equals(n))
                            request.put("scenes",new JSONArray("[]"));
                    }
                    else{
                        resultobj.put("status","fail");
                        resultobj.put("msg","valid Scene Name is 2-25 characters");
                    }
                }
                else{
                    resultobj.put("status","fail");
                    resultobj.put("msg","Scene name is missing");
                }
            }
            else{
                jb1.put("address","Invalid Address");
                resultobj.put("status","fail");
                resultobj.put("msg","Invalid scene address");
            }
        }
        else{
            resultobj.put("status","fail");
            resultobj.put("msg","Scene address is missing");
        }
        return jobj;
    }

    private JSONObject updateNodeName(JSONObject resultobj, JSONObject jb,JSONObject jobj,JSONObject request,int groupAddr )throws JSONException{
        jobj.put("groupinfo",jb);
        JSONObject jb1=request.getJSONObject("config_nodes");
        if(jb1.has("address")){
            int val = jb1.getInt("address");
            if(clampToRange(val,0,63)>=0){
                if(jb1.has("name")){
                    String n = jb1.getString("name");
                    if("?".equals(n)){
                        jb.put("group"+groupAddr+"node"+val,"?");
                        // For a node query, the key is remembered in mScanResults.
                        mScanResults= "group"+groupAddr+"node"+val;
                        jb1.put("name","GETnodename");
                    }
                    else if((n.length()>=2&&n.length()<=25)||"".equals(n)){
                        jb.put("group"+groupAddr+"node"+val,n);
                        if("".equals(n))
                            request.put("node",new JSONArray("[]"));
                    }
                    else{
                        resultobj.put("status","fail");
                        resultobj.put("msg","valid Node Name is 2-25 characters");
                    }
                }
                else{
                    resultobj.put("status","fail");
                    resultobj.put("msg","Node name is missing");
                }
            }
            else{
                jb1.put("address","Invalid Address");
                resultobj.put("status","fail");
                resultobj.put("msg","Invalid node address");
            }
        }
        else{
            resultobj.put("status","fail");
            resultobj.put("msg","Node address is missing");
        }
        return jobj;
    }

    private List<DaliphyPkt> add_address_packet(JSONObject resultobj,JSONObject jb1,int type,int channel,List<DaliphyPkt> packetSequence,DaliphyPkt lastPacketResponse)throws JSONException{
        int val = jb1.getInt("shortaddress");
        if(clampToRange(val,0,63)>=0){
            // A short address becomes an odd address byte, so 5 gives 11. This is the bit-0
            // command form the decoders above test for.
            int addr=(val<<1)+1;
            // Four packets are appended in this fixed order after anything already in the list.
            packetSequence.add(DaliphyPkt.create(channel,0xa3,addr,0,120));
            // type 3 gives op 7, which is sent twice with different final arguments.
            int op=(type<<1)+1;
            packetSequence.add(DaliphyPkt.create(channel,op,128,0,40));
            packetSequence.add(DaliphyPkt.create(channel,op,128,0,120));
            packetSequence.add(DaliphyPkt.create(channel,addr,0xa0,128,120));
            jb1.put("address",val);
            // After the numeric address is saved, shortaddress is replaced by a tag built from the
            // list size; four packets on an empty list give "Aktno0004".
            jb1.put("shortaddress",String.format("Aktno%04d",Integer.valueOf(packetSequence.size())));
        }
        else{
            jb1.put("shortaddress","invalid address");
            resultobj.put("status","fail");
            resultobj.put("msg","Invalid short address");
        }
        return packetSequence;
    }
}
