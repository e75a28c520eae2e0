package in.org.garnoria.buscom.main;
import android.util.Log;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Checker;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants {
    
    /**
     * Turns a request keyed by four-character ids into one packet list, sends it once through
     * Multiple, and passes back a JSONObject of the same shape. Only fields requested as "?"
     * appear in the reply; other values only queue packets. If a JSONException occurs, back is not
     * called. Multiple is still called when back is null.
     */
    public void GetControllerInstanceInfo(final JSONObject params, final String ipAddress, final CallBack back) {
        final List<DaliphyPkt> lee = new ArrayList<DaliphyPkt>();
        DaliphyPkt p = new DaliphyPkt();

        // Every request starts with these two packets and ends with the two at 331. They are
        // queued whatever params holds, so an empty params still sends four packets and the reply
        // is an empty object.
        lee.add(p.getNemaDaliphyPkt(193, 1, 255, 0, 40));
        lee.add(p.getNemaDaliphyPkt(193, 1, 255, 0, 120));
        // Holds one Checker per queued query, in the same order as the query packets in lee. The
        // reply handler pairs them by position alone. A new query packet must add its Checker next
        // to it, and a packet that expects no answer must not add one, or every later field lands
        // under the wrong name.
        final List<Checker> tags = new ArrayList<Checker>();

        Log.d("pratik", params.toString());
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                // Keys that are not exactly four characters long are skipped. Packet order follows
                // JSONObject key order, but tags are built in the same pass, so the pairing does
                // not depend on that order.
                String key = (String) keys.next();

                // four-character key: bus digit at index 1, instance digit at index 3
                if(key.matches(".{4}")){                    
                    // Always odd: twice the converted second character plus one, so a converted 2
                    // gives busid 5. The instance is the converted fourth character as it stands.
                    int busid = ((CharToInt(key.charAt(1)))*2)+1;
                    int instance = CharToInt(key.charAt(3));

                    // A value that is not a JSON object throws JSONException here. That ends the
                    // method before Multiple, so nothing queued so far is sent and back is not
                    // called.
                    JSONObject params2 = params.getJSONObject(key);
                    if(params2.has("type")){
                        // Having the key is enough to queue the query; the value stored under
                        // type, status or Lux is never read.
                        lee.add(p.getNemaDaliphyPkt(busid, instance, 128, 128, 120));
                        tags.add(new Checker(key, "TYPE", null));
                    }
                    if(params2.has("status")){
                        lee.add(p.getNemaDaliphyPkt(busid, instance, 140, 128, 120));
                        tags.add(new Checker(key, "STATUS", null));
                    }
                    if(params2.has("Lux")){
                        lee.add(p.getNemaDaliphyPkt(busid, instance, 141, 128, 120));
                        tags.add(new Checker(key, "Lux", null));
                    }
                    if(params2.has("identify")){
                        // Identify goes to instance 255, not the key's instance. It queues no
                        // Checker, and only the key's presence counts, not its value.
                        lee.add(p.getNemaDaliphyPkt(busid, 255, 0, 0, 120));
                    }
                    
                    if(params2.has("state")){
                        String tmp = params2.getString("state");
                        if(tmp.equals("?")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 131, 128, 120));
                            tags.add(new Checker(key, "STATE", null));
                        }else if(tmp.equals("0")){
                            // "0" queues command 99 and "1" queues 98, each twice, first with 40
                            // and then with 120. Any other string besides "?" queues nothing.
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 99, 0, 40));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 99, 0, 120));
                        }else if(tmp.equals("1")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 98, 0, 40));
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 98, 0, 120));
                        }                        
                    }
                    if(params2.has("actions")){
                        JSONObject actions = params2.getJSONObject("actions");
                        // Only the presence of count matters. It queues query 236 with an
                        // ACT_COUNT Checker.
                        if(actions.has("count")){
                            lee.add(p.getNemaDaliphyPkt(busid, instance, 236, 128, 120));
                            tags.add(new Checker(key, "ACT_COUNT", null));
                        }
                        Iterator<String> action_keys = actions.keys();
                        while(action_keys.hasNext()){
                            String actionkey = (String) action_keys.next();
                            // Only keys that begin with "row" are treated as action rows. "count"
                            // and any other key inside actions is ignored here.
                            int tmp = actionkey.indexOf("row");
                            if(tmp==0){
                                // replace removes every "row" in the key, not just the prefix:
                                // "row12" gives 12. If the rest is not numeric, parseInt throws
                                // NumberFormatException.
                                int actionnum = Integer.parseInt(actionkey.replace("row", ""));
                                // Rows outside 0..255 are dropped silently and queue nothing.
                                if(actionnum>-1 && actionnum<256){
                                    JSONObject perAction = actions.getJSONObject(actionkey);
                                    // Selects the row before any field packet for it. The row
                                    // number is sent plus one, so "row0" goes out as 1 and
                                    // "row255" as 256. This packet is queued even when the row
                                    // object has none of the fields below.
                                    lee.add(p.getNemaDaliphyPkt(193, 48, actionnum+1, 0, 40));
                                    if(perAction.has("value")){
                                        String val = perAction.getString("value");
                                        if(val.equals("?")){
                                            // Action field queries run 230 to 235, in the order
                                            // value, hadd, hcmd, ladd, lcmd, flag. The Checker
                                            // carries the row key so the answer is stored under
                                            // actions/<row key>.
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 230, 128, 120));
                                            tags.add(new Checker(key, "ACT_VALUE", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            // Values outside 0..255 queue nothing. A value in
                                            // range goes first in a 49 packet, and then 215 is
                                            // sent to busid/instance. hadd, hcmd, ladd, lcmd and
                                            // flag follow the same pattern with 216 to 220.
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 215, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("hadd")){
                                        String val = perAction.getString("hadd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 231, 128, 120));
                                            tags.add(new Checker(key, "ACT_HADD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 216, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("hcmd")){
                                        String val = perAction.getString("hcmd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 232, 128, 120));
                                            tags.add(new Checker(key, "ACT_HCMD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 217, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("ladd")){
                                        String val = perAction.getString("ladd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 233, 128, 120));
                                            tags.add(new Checker(key, "ACT_LADD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 218, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("lcmd")){
                                        String val = perAction.getString("lcmd");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 234, 128, 120));
                                            tags.add(new Checker(key, "ACT_LCMD", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 219, 0, 120));
                                            }
                                        }
                                    }
                                    if(perAction.has("flag")){
                                        String val = perAction.getString("flag");
                                        if(val.equals("?")){
                                            lee.add(p.getNemaDaliphyPkt(busid, instance, 235, 128, 120));
                                            tags.add(new Checker(key, "ACT_FLAG", actionkey));
                                        }else{
                                            int num = Integer.parseInt(val);
                                            if(num>-1 && num<256){
                                                lee.add(p.getNemaDaliphyPkt(193, 49, num, 0, 120));
                                                lee.add(p.getNemaDaliphyPkt(busid, instance, 220, 0, 120));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The eight alert flags share one byte, one bit each: min email 1, sms 2,
                    // notification 4, alarm 8, max email 16, sms 32, notification 64, alarm 128.
                    // These bits must stay the same as the masks used when the reply is decoded.
                    if(params2.has("alerts")){
                        JSONObject alerts = params2.getJSONObject("alerts");
                        if(alerts.has("min")){
                            JSONObject min = alerts.getJSONObject("min");
                            if(min.has("email")){
                                String tmp = min.getString("email");
                                if(tmp.equals("?")){
                                    // Every alert flag, min or max, is read with the same query
                                    // 132. Each "?" queues its own copy with its own Checker, and
                                    // the handler picks out that flag's bit from the answer.
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_EMAIL", null));
                                }else if(tmp.equals("0")){
                                    // A flag is written with a 48 packet, a 49 packet, then
                                    // command 109 queued twice (first with 40, then with 120). For
                                    // "0" the flag's bit goes in the 49 packet and the 48 packet
                                    // carries 0. For "1" it is the other way round. Any other
                                    // string queues nothing.
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 1, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 1, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }
                            }
                            if(min.has("sms")){
                                String tmp = min.getString("sms");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_SMS", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 2, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 2, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("notification")){
                                String tmp = min.getString("notification");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_NOTIFICATION", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 4, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 4, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("alarm")){
                                String tmp = min.getString("alarm");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MIN_ALARM", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 8, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 8, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(min.has("level")){
                                String tmp = min.getString("level");
                                if(tmp.equals("?")){
                                    // The min level is read with 142 and the max level with 143,
                                    // each answered as a plain number, not a bit.
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 142, 128, 120));
                                    tags.add(new Checker(key, "MIN_LEVEL", null));
                                }else{
                                    // Any string other than "?" is parsed and placed in the 48
                                    // packet. Command 107 is then queued twice (108 for max),
                                    // first with 40 and then with 120.
                                    lee.add(p.getNemaDaliphyPkt(193, 48, Integer.parseInt(tmp), 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 107, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 107, 0, 120));
                                }
                            }
                        }
                        if(alerts.has("max")){
                            JSONObject max = alerts.getJSONObject("max");
                            if(max.has("email")){
                                String tmp = max.getString("email");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_EMAIL", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 16, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 16, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }
                            }
                            if(max.has("sms")){
                                String tmp = max.getString("sms");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_SMS", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 32, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 32, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("notification")){
                                String tmp = max.getString("notification");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_NOTIFICATION", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 64, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 64, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("alarm")){
                                String tmp = max.getString("alarm");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 132, 128, 120));
                                    tags.add(new Checker(key, "MAX_ALARM", null));
                                }else if(tmp.equals("0")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 128, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }else if(tmp.equals("1")){
                                    lee.add(p.getNemaDaliphyPkt(193, 48, 128, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(193, 49, 0, 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 109, 0, 120));
                                }                        
                            }
                            if(max.has("level")){
                                String tmp = max.getString("level");
                                if(tmp.equals("?")){
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 143, 128, 120));
                                    tags.add(new Checker(key, "MAX_LEVEL", null));
                                }else{
                                    lee.add(p.getNemaDaliphyPkt(193, 48, Integer.parseInt(tmp), 0, 120));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 108, 0, 40));
                                    lee.add(p.getNemaDaliphyPkt(busid, instance, 108, 0, 120));
                                }
                            }
                        }
                    }                

                }
            }
            // Always queued after every key has been handled, so these are the last two packets in
            // lee.
            lee.add(p.getNemaDaliphyPkt(193, 0, 0, 0, 40));
            lee.add(p.getNemaDaliphyPkt(193, 0, 0, 0, 120));            

            // Multiple receives the complete list only after all of params has been read without a
            // JSONException. The reply is built in the callback, not here.
            Multiple(lee, ipAddress, new CallBack(){
                @Override
                public void onCallback(Object result, String error) {

                    if(back!=null){
                        // The reply is built only from result. error is never looked at, so a
                        // failed exchange is seen only through answers missing from the packets.
                        List<DaliphyPkt> daliphy = (List<DaliphyPkt>) result;
                        JSONObject alldesc = new JSONObject();
                        try{
                            // With no Checker queued, nothing is decoded and back gets an empty
                            // JSONObject.
                            if(tags.size()>0){
                                int i = 0;
                                for (DaliphyPkt dalidata : daliphy) {
                                    // Only packets that expect an answer use up a Checker. Set
                                    // commands, the identify packet and the fixed packets at the
                                    // start and end are skipped, which keeps i in step with tags.
                                    if(dalidata.checkFlags_IsAnsExpected()){
                                        if(dalidata.checkFlags_IsAnsReceived()){
                                            // Answers are grouped under the original
                                            // four-character key, so all fields for one bus and
                                            // instance end up in one object.
                                            String key = tags.get(i).getTag();
                                            // The entry for a key is created only once one of its
                                            // answers has arrived. A key whose answers were all
                                            // lost is left out of the reply.
                                            if(!alldesc.has(key)){
                                                alldesc.put(key, new JSONObject());
                                            }
                                            String extra = tags.get(i).getCheck();
                                            if(extra.equals("TYPE")){
                                                // All decoded values are stored as decimal strings,
                                                // not numbers, to match the strings the request
                                                // uses.
                                                alldesc.getJSONObject(key).put("type", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("STATUS")){
                                                alldesc.getJSONObject(key).put("status", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("Lux")){
                                                alldesc.getJSONObject(key).put("Lux", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("STATE")){
                                                int val = 0;
                                                // Reports "1" only when bit 2 of the answer is set.
                                                // Any other answer gives "0".
                                                if((dalidata.getAns()&2)==2){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).put("state", String.valueOf(val));
                                            }else if(extra.equals("MIN_EMAIL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                // Reads bit 1, the bit written for min email. The
                                                // other flags below use 2 through 128 in the same
                                                // order as the set side.
                                                if((dalidata.getAns()&1)==1){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("email", String.valueOf(val));
                                            }else if(extra.equals("MIN_SMS")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&2)==2){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("sms", String.valueOf(val));
                                            }else if(extra.equals("MIN_NOTIFICATION")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&4)==4){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("notification", String.valueOf(val));
                                            }else if(extra.equals("MIN_ALARM")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&8)==8){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("alarm", String.valueOf(val));
                                            }else if(extra.equals("MIN_LEVEL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("min")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("min", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("min").put("level", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("MAX_EMAIL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&16)==16){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("email", String.valueOf(val));
                                            }else if(extra.equals("MAX_SMS")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&32)==32){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("sms", String.valueOf(val));
                                            }else if(extra.equals("MAX_NOTIFICATION")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&64)==64){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("notification", String.valueOf(val));
                                            }else if(extra.equals("MAX_ALARM")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                int val = 0;
                                                if((dalidata.getAns()&128)==128){
                                                    val = 1;
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("alarm", String.valueOf(val));
                                            }else if(extra.equals("MAX_LEVEL")){
                                                if(!alldesc.getJSONObject(key).has("alerts")){
                                                    alldesc.getJSONObject(key).put("alerts", new JSONObject());
                                                }
                                                if(!alldesc.getJSONObject(key).getJSONObject("alerts").has("max")){
                                                    alldesc.getJSONObject(key).getJSONObject("alerts").put("max", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("alerts").getJSONObject("max").put("level", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_COUNT")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").put("count", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_VALUE")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                // The row key saved with the Checker decides which
                                                // row object under actions receives this answer.
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("value", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_HADD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("hadd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_HCMD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("hcmd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_LADD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("ladd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_LCMD")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("lcmd", String.valueOf(dalidata.getAns()));
                                            }else if(extra.equals("ACT_FLAG")){
                                                if(!alldesc.getJSONObject(key).has("actions")){
                                                    alldesc.getJSONObject(key).put("actions", new JSONObject());
                                                }
                                                String extra2 = tags.get(i).getExtra();
                                                if(!alldesc.getJSONObject(key).getJSONObject("actions").has(extra2)){
                                                    alldesc.getJSONObject(key).getJSONObject("actions").put(extra2, new JSONObject());
                                                }
                                                alldesc.getJSONObject(key).getJSONObject("actions").getJSONObject(extra2).put("flag", String.valueOf(dalidata.getAns()));
                                            }
                                        }
                                        // i moves on whether or not the answer arrived. A lost
                                        // answer just leaves its field out of the reply, and later
                                        // answers still match their own Checker.
                                        i++;
                                    }
                                }
                            }
                            Log.d("pratik", alldesc.toString());
                            back.onCallback(alldesc, null);
                        }catch(JSONException ex){
                            Log.d("pratik", "Exception  :::" +ex.toString());
                        }
                    }
                }
            });
        }catch(JSONException ex){
            // Reached only if reading params fails. Nothing has been handed to Multiple at this
            // point, and back is never called.
            Log.d("pratik", "Exception  :::" +ex.toString());
        }
    }
}
