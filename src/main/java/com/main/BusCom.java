package com.main;

import com.common.Constants;
import com.common.DimmingArray;
import com.common.ac_constants;
import com.common.curtain_constants;
import com.common.instance_constant;
import com.model.rgb_node;
import com.model.switchEvent;

import in.org.garnoria.buscom.model.Occupancy;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class BusCom implements Constants {

	/**
	 * Cloud host: the part after the "oath2." (or "dlm.") prefix of every account call and of the
	 * cloud route.
	 */
	private String baseUrl="cloudhost.example";
	/**
	 * Prefix for every local route and for the /sys lookup of ipv4_address and mac_id. No scheme
	 * is added here.
	 */
	private String url="192.168.10.1";
	
	/**
	 * Its length picks the route in insert: 32 characters takes the dlmcmd path, and 15 takes the
	 * nimcmd path.
	 */
	private String cid = "";
	private String pid="";
	private String bid="";
	private String uuid="";
	/**
	 * A token of 64 or more characters also selects the dlmcmd path, whatever the length of cid.
	 */
	private String userAccessToken="";
	/**
	 * Path shared by the cloud route and the local dlmcmd route.
	 */
	private String cmdUrl = "/slbus/dlmcmd/";
	private String libVersion = "2.1.0";
	

	private String param1="";

	private boolean enabled=false;
	
	private NetworkCommunication cobj;

	// groupinfo keys of a pending node-name and scene-name query, set by updateNodeName and
	// updateSceneName and answered in applyResponse.
	private String pendingNodeNameKey = "";
	private String pendingSceneNameKey = "";

	private static final String EMPTY_STRING = "";
	private static final String SL_LEDM = "SL-LEDM";
	private static final String STATUS = "status";
	private static final String MESSAGE = "msg";
	private static final String FAIL = "fail";
	private static final String INVALID_VALUE = "Invalid Value";
	private static final String READ_ONLY = "ReadOnly";
	private static final String INVALID_ADDRESS = "invalid address";
	
	public BusCom(NetworkCommunication obj)
	{
		cobj = obj;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}


	
	public String getLibVersion(String dummyparam) {
		return "{\"version\":\""+libVersion+"\", \"status\":\"pass\"}";
	}
	
	public String getLibVersion() {
		return "{\"version\":\""+libVersion+"\", \"status\":\"pass\"}";
	}

	public String getCmdURL() {
		return cmdUrl;
	}

	public void setCmdURL(String cmdUrl) {
		this.cmdUrl = cmdUrl;
	}
	
	private boolean isEnabled() {
		return enabled;
	}


	public String getUserAccessToken() {
		return userAccessToken;
	}

	public void setUserAccessToken(String userAccessToken) {
		this.userAccessToken = userAccessToken;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	

	public void setParam1(String par1) {
		this.param1 = par1;
	}

	
	// Converts a "NN%" string to a level in the range 0..254
	private static String percentToLevel(String sPer)
	{
		int nVal = 0;
		double dPer = 0.0f;
		try
		{
			// Text after '%' is ignored ("50%x" gives 127); null, no '%', a bad number or out of
			// range all return "".
			if(sPer.length()>0 && sPer.contains("%"))
			{
				String []sVal = sPer.split("\\%");
				nVal = Integer.parseInt(sVal[0]);
				if(nVal>=0  && nVal <=100)
				{
					// Scales 0..100 onto 0..254 and rounds: 50% gives 127, 33% gives 84 (83.82).
					dPer = (double) (nVal) * 254 / 100;
					return ""+(int) Math.round(dPer);
					
				}
				else
					return "";
			}
			else
				return "";

	 	}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	// Looks up the dimming value for a "NN%" string
	private static String percentToDimmingValue(String sPer)
	{
		int nVal = 0;
		try
		{
			if(sPer.length()>0 && sPer.contains("%"))
			{
				String []sVal = sPer.split("\\%");
				nVal = Integer.parseInt(sVal[0]);
				if(nVal>=0  && nVal <=100)
				{
					// Indexes the table directly by percent, so dimmingLevels needs 101 entries; a
					// shorter table throws and yields "".
					return DimmingArray.dimmingLevels[nVal]+"";
				}
				else
					return "";
			}
			else
				return "";

	 	}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
	}
	
	// Packs the decimal digits into 4-bit nibbles, last digit in the highest nibble
	private static int decimalToHex(String decNo)
	{
		int n = Integer.parseInt(decNo);
		int result = 0;
		for(int i = 0; i < decNo.length(); i++)
		{
			// Digits come out reversed, one per nibble: "123" gives 0x321 (801) and "120" gives
			// 0x021; "0" gives 0.
			result = (result << 4) + n % 10;
			n = n/10;
		}
		return result;
	}
	
	
	private static String validateIntInRange(String sVal, int low, int high)
	{
		try
		{
			if(sVal.length()>0)
			{
				int nVal = Integer.parseInt(sVal);
				// Bounds are inclusive and the input string is returned unchanged, not
				// reformatted.
				if(nVal>=low  && nVal <=high)
					return sVal;
				else
					return "";
			}
			else
				return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}


	private static String validateFourDigitNumber(String sVal, int low, int high)
	{
		try
		{
			// Requires exactly four characters, so "0042" passes, while "-123" fails the range
			// check.
			if(sVal.length()==4)
			{
				int nVal = Integer.parseInt(sVal);
				if(nVal>=0  && nVal <=9999) 
					return sVal;
				else
					return "";
			}
			else
				return "";

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	

	// Maps 0-9, A-Z, a-z, '-' and ' ' to the 6-bit values 0..63
	private static int[] decodeSixBitValues(String encodedVal)
	{
		int sixBits[] = new int[encodedVal.length()];
		for(int j=0;j<encodedVal.length();j++){
			int data = encodedVal.charAt(j);
			// A character of 47 or below other than '-' and ' ' leaves its slot at 0, the same as
			// '0'.
			if(data > 96){
				data -= 61;
				sixBits[j]= data;
			}
			else if(data > 64){
				data -= 55;
				sixBits[j]= data;
			}
			else if(data > 47){
				data -= 48;
				sixBits[j]= data;
			}
			else if(data == 45){
				sixBits[j]= 62;
			}
			else if(data == 32){
				sixBits[j]= 63;
			}
		}
		return sixBits;
	}
	
	// Maps the first eight 6-bit values back to their characters
	private static String encodeSixBitValues(int sixBits[])
	{
		String encodedText="";
		// Reads exactly eight values, so a shorter array throws; values above 63 add no character.
		for(int i=0;i<8;i++)
		{
			if(sixBits[i] < 10){
				encodedText += (char) (sixBits[i]+48);
			}
			else if(sixBits[i] < 36){
				encodedText += (char) (sixBits[i]+55);
			}
			else if(sixBits[i] < 62){
				encodedText += (char) (sixBits[i]+61);
			}
			else if(sixBits[i] == 62){
				encodedText += '-';
			}
			else if(sixBits[i] == 63){
				encodedText += ' ';
			}
		}
		return encodedText;
	}

    /*
     * Turns one JSON request into a command object (cjson) plus an ordered list of bus packets, then
     * sends both to a cloud or a local endpoint. The caller gets back its own input with "status" and
     * "msg" added and with queried fields replaced by placeholder tags.
     */
    /**
     * Accepts a JSON object as text. Text that is not a JSON object throws JSONException from the
     * constructor below, before any packet is built. Packet order in the list is significant,
     * because placeholders written into the echo hold list positions. Adding a packet earlier in
     * this method shifts every placeholder that comes after it.
     */
    private String insert(String name) throws JSONException {

        // One shared instance is handed to every per-device builder below.
        DaliphyPkt pkt = new DaliphyPkt();
        List<DaliphyPkt> packets = new ArrayList<>();

        String url;
        JSONObject input = new JSONObject(name);


        // The account and version keys are checked before any credential test, so they work
        // without cid, userAccessToken or param1. If several of these keys are present, the first one in
        // this order wins.
        if (input.has("login")) {
            return Login(input.toString());
        }
        if (input.has("grantAccess")) {
            return GrantAccess(input.toString());
        }
        if (input.has("getAccessToken")) {
            return GetAccessToken(input.toString());
        }
        if (input.has("signUp")) {
            return SignUp(input.toString());
        }
        if (input.has("checkUuid")) {
            return CheckUuid(input.toString());
        }
        if (input.has("authSI")) {
            return AuthSI(input.toString());
        }
        if (input.has("manageUuid")) {
            return ManageUuid(input.toString());
        }
        if (input.has("getLibVersion")) {
            return "{\"getLibVersion\":" + getLibVersion() + "}";
        }

        // The dinfo, guinfo and tinfo objects are attached to cmd only when a request key needs
        // them. Attaching the same object again under the same key just replaces it with itself.
        JSONObject cmd = new JSONObject();
        JSONObject dinfo = new JSONObject();
        JSONObject guinfo = new JSONObject();
        JSONObject tinfo = new JSONObject();

        JSONObject cjson = new JSONObject();
        // The route depends only on the stored credentials. On the cloud route the command goes
        // under "cmd". On the local dlmcmd and nimcmd routes it goes under the value of cid
        // itself.
        if ((cid.length() == 32) || (userAccessToken.length() >= 64)) {
            if (isEnabled()) {
                url = "https://oath2." + baseUrl + cmdUrl;
                cjson.put("cmd", cmd);
            } else {
                url = this.url + cmdUrl;
                cjson.put(cid, cmd);
            }
        } else {
            if (cid.length() == 15) {
                url = this.url + "/slbus/nimcmd/";
                cjson.put(cid, cmd);
            } else {
                // Last route, used when no cid or token of the lengths above is set.
                if ("slbus".equals(param1)) {
                    url = this.url + "/slbus/cmd/";
                    cjson.put("cmd", cmd);
                } else {
                    // This is the only rejection that returns early. No request is sent and no
                    // packets are built.
                    input.put("status", "fail");
                    input.put("msg", "Invalid Access Key");
                    return input.toString();
                }
            }
        }

        // A top-level uuid is copied as is into the outgoing JSON next to the command.
        if (input.has("uuid")) {
            cjson.put("uuid", input.getString("uuid"));
        }

        // Here we parse JSON of devices
        input.put("status", "pass");
        // This is device parameter start

        try {
            // Every device key follows the same rule. "?" asks the device for the value: a "?"
            // entry goes into dinfo, and the echoed field is replaced with a GET... tag. Read-only
            // keys reject any other value, set the echoed field to "ReadOnly" and mark the request
            // as failed. Each failure overwrites "msg", so only the last failure's message reaches
            // the caller. Nothing sets "status" back to "pass" once it has failed.
            if (input.has("device")) {
                JSONObject device = input.getJSONObject("device");
                // Licence, manufacture date and serial number travel under mfginfo, not dinfo.
                JSONObject mfginfo = new JSONObject();
                // This is parameter under dinfo start

                if (device.has("uuid")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("uuid"))) {
                        dinfo.put("uuid", "?");
                        device.put("uuid", "GETdeviceuuid");
                    } else {
                        device.put("uuid", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "uuid is read only parameter");
                    }
                }


                // Name and site are the only writable device fields. A non-empty value is sent as
                // given, and an empty string is rejected.
                if (device.has("name")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("name"))) {
                        dinfo.put("dname", "?");
                        device.put("name", "GETdevicename");
                    } else {
                        if (device.getString("name").length() > 0) {
                            dinfo.put("dname", device.getString("name"));
                        } else {
                            device.put("name", "NULL value");
                            input.put("status", "fail");
                            input.put("msg", "dname has NULL value");
                        }
                    }
                }
                if (device.has("type")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("type"))) {
                        dinfo.put("dtype", "?");
                        device.put("type", "GETdevicetype");
                    } else {
                        device.put("type", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "type is read only parameter");
                    }

                }
                // This is answered locally with 1. No query entry goes into dinfo, although dinfo
                // is still attached to cmd.
                if (device.has("max_islands")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("max_islands"))) {
                        device.put("max_islands", 1);
                    } else {
                        device.put("max_islands", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "max_islands is read only parameter");
                    }

                }
                if (device.has("fw_version")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("fw_version"))) {
                        dinfo.put("fwver", "?");
                        device.put("fw_version", "GETfwver");
                    } else {
                        device.put("fw_version", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "fw_version is read only parameter");
                    }
                }
                if (device.has("site")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("site"))) {
                        dinfo.put("sname", "?");
                        device.put("site", "GETsitename");
                    } else {
                        if (device.getString("site").length() > 0) {
                            dinfo.put("sname", device.getString("site"));
                        } else {
                            device.put("site", "NULL value");
                            input.put("status", "fail");
                            input.put("msg", "site has NULL value");
                        }
                    }
                }
                // Longitude and lattitude must use the same mode: both "?" (longStatus 1) or both
                // with values (longStatus 2). A missing key, an empty value or mixed modes fails
                // the request and sends no geotag. For example, longitude "77.5" and lattitude
                // "12.9" are sent as "77.5:12.9".
                if (device.has("geotag")) {
                    cmd.put("dinfo", dinfo);
                    JSONObject geotag = device.getJSONObject("geotag");

                    String longitude = "";
                    String lattitude = "";

                    // -1 means not usable, 1 means queried and 2 means a value was given.
                    int longStatus = -1;
                    int latStatus = -1;

                    if (geotag.has("longitude")) {
                        if ("?".equals(geotag.getString("longitude"))) {
                            geotag.put("longitude", "GETlongitude");
                            longStatus = 1;
                        } else {
                            if (geotag.getString("longitude").length() > 0) {
                                longitude = geotag.getString("longitude");
                                longStatus = 2;
                            } else {
                                geotag.put("longitude", "NULL value");
                                input.put("status", "fail");
                                input.put("msg", "longitude has NULL value");

                            }
                        }
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "Missing Key");
                    }

                    if (geotag.has("lattitude")) {
                        if ("?".equals(geotag.getString("lattitude"))) {
                            if (longStatus == 1) {
                                geotag.put("lattitude", "GETlattitude");
                                latStatus = 1;
                            } else {
                                input.put("status", "fail");
                                input.put("msg", "Mix Key Value");
                            }
                        } else {
                            if (geotag.getString("lattitude").length() > 0) {
                                if (longStatus == 2) {
                                    lattitude = geotag.getString("lattitude");
                                    latStatus = 2;
                                } else {
                                    input.put("status", "fail");
                                    input.put("msg", "Mix Key Value");
                                }

                            } else {
                                geotag.put("lattitude", "NULL value");
                                input.put("status", "fail");
                                input.put("msg", "lattitude has NULL value");
                            }
                        }
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "Missing Key");
                    }

                    // Only a consistent longitude/lattitude pair is forwarded
                    if (latStatus == 1) {
                        dinfo.put("geotag", "?");
                    } else if (latStatus == 2) {
                        dinfo.put("geotag", longitude + ":" + lattitude);
                    }
                }

                // Answered by a direct request to the local /sys endpoint instead of a dinfo
                // entry, so on the cloud route it is refused. If the reply is not JSON or lacks
                // the connection.station.ip.ipv4.ipaddr path, a JSONException is thrown. That
                // lands in the catch at the end of insert, and the device keys after this one are
                // not processed.
                if (device.has("ipv4_address")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("ipv4_address"))) {
                        if (!isEnabled()) {
                            String response = this.cobj.sendRequestToServer(this.url + "/sys");
                            JSONObject resp = new JSONObject(response);
                            device.put("ipv4_address", resp.getJSONObject("connection").getJSONObject("station").getJSONObject("ip").getJSONObject("ipv4").getString("ipaddr"));
                        } else {
                            input.put("status", "fail");
                            input.put("msg", "This command is not supported through cloud");
                        }
                    } else {
                        device.put("ipv4_address", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "ipv4_address is read only parameter");
                    }
                }
                // Same local /sys lookup as ipv4_address, reading connection.station.mac_addr
                // instead.
                if (device.has("mac_id")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("mac_id"))) {
                        if (!isEnabled()) {
                            String response = this.cobj.sendRequestToServer(this.url + "/sys");
                            JSONObject resp = new JSONObject(response);
                            device.put("mac_id", resp.getJSONObject("connection").getJSONObject("station").getString("mac_addr"));
                        } else {
                            input.put("status", "fail");
                            input.put("msg", "This command is not supported through cloud");
                        }

                    } else {
                        device.put("mac_id", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "mac_id is read only parameter");
                    }
                }
                if (device.has("fw_build_date")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("fw_build_date"))) {
                        dinfo.put("bdt", "?");
                        device.put("fw_build_date", "GETfwbuilddate");

                    } else {
                        device.put("fw_build_date", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "fw_build_date is read only parameter");
                    }
                }
                if (device.has("ean_no")) {
                    cmd.put("dinfo", dinfo);

                    if ("?".equals(device.getString("ean_no"))) {
                        dinfo.put("ean", "?");
                        device.put("ean_no", "GETeanno");
                    } else {
                        device.put("ean_no", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "ean_no is read only parameter");
                    }

                }
                // Sends the shared dinfo object under "pverify". Only the exact value "xxx" is
                // accepted.
                if (device.has("identify")) {
                    cmd.put("pverify", dinfo);

                    if ("xxx".equals(device.getString("identify"))) {
                        dinfo.put("device", "check");
                        device.put("identify", "GETidentify");
                    } else {
                        device.put("identify", "Wrong Value");
                        input.put("status", "fail");
                        input.put("msg", "identify has Wrong value");
                    }
                }
                if (device.has("license")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("license"))) {
                        mfginfo.put("licno", "?");
                        device.put("license", "GETlicense");
                    } else {
                        device.put("license", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "license is read only parameter");
                    }
                }
                if (device.has("mfg_date")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("mfg_date"))) {
                        mfginfo.put("mfgdt", "?");
                        device.put("mfg_date", "GETmfgdate");
                    } else {
                        device.put("mfg_date", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "mfg_date is read only parameter");
                    }
                }
                if (device.has("serial_no")) {
                    cmd.put("mfginfo", mfginfo);

                    if ("?".equals(device.getString("serial_no"))) {
                        mfginfo.put("psrno", "?");
                        device.put("serial_no", "GETserialno");
                    } else {
                        device.put("serial_no", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "serial_no is read only parameter");
                    }
                }
                if (device.has("reboot")) {
                    cmd.put("dinfo", dinfo);

                    if ("yes".equals(device.getString("reboot"))) {
                        dinfo.put("power", "reboot");
                        device.put("reboot", "GETreboot");
                    } else {
                        device.put("reboot", "Wrong Value");
                        input.put("status", "fail");
                        input.put("msg", "reboot has Wrong value");
                    }

                }
                // Accepts only Nodes, Controllers, Stop or "?". Any other value fails, and the
                // echoed field is left unchanged.
                if (device.has("auto_addr")) {
                    cmd.put("dinfo", dinfo);

                    if ("Nodes".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "Nstart");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("Controllers".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "Cstart");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("Stop".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "stop");
                        device.put("auto_addr", "GETautoaddr");
                    } else if ("?".equals(device.getString("auto_addr"))) {
                        dinfo.put("autoadr", "?");
                        device.put("auto_addr", "GETautoaddr");
                    } else {
                        input.put("status", "fail");
                        input.put("msg", "auto_addr has Wrong value");
                    }

                }
                // Needs a sibling "interface" string. Without it, getString throws, and the rest
                // of the request is skipped through the catch. The interface key is removed from
                // the echo and sent next to the forwarded object.
                if (device.has("external")) {

                    JSONObject external = new JSONObject();
                    String inface = device.getString("interface");
                    device.remove("interface");
                    external.put("fwd", device.getJSONObject("external"));
                    external.put("interface", inface);
                    cmd.put("external", external);
                    device.put("external", "GETexternal");
                }
                if (device.has("scheduler")) {
                    cmd.put("tinfo", tinfo);
                    if ("?".equals(device.getString("scheduler"))) {
                        tinfo.put("tevents", "?");
                        device.put("scheduler", "GETAllscheduler");
                    } else {
                        device.put("scheduler", "ReadOnly");
                        input.put("status", "fail");
                        input.put("msg", "Here scheduler is read only parameter");
                    }
                }
            }

            // Each island's bus_id defaults to 0 when it is missing, and only bus 0 is processed.
            // Any other id fails that island, and the loop moves on to the next one.
            if (input.has("islands")) {
                JSONArray isl_obj_ary = input.getJSONArray("islands");
                for (int i = 0; i < isl_obj_ary.length(); i++) {
                    JSONObject objs = isl_obj_ary.getJSONObject(i);

                    int busId = 0;

                    if (objs.has("bus_id")) {
                        busId = objs.getInt("bus_id");
                    }

                    if (busId == 0) {
                        if (objs.has("groups")) {
                            JSONArray jary = objs.getJSONArray("groups");
                            for (int m = 0; m < jary.length(); m++) {
                                JSONObject mnode = jary.getJSONObject(m);
                                if (mnode.has("nodes")) {
                                    JSONArray gary = mnode.getJSONArray("nodes");
                                    for (int k = 0; k < gary.length(); k++) {
                                        JSONObject knode = gary.getJSONObject(k);
                                        // getInt throws if a node has no numeric address. A
                                        // negative result from clampToRange is treated as out of
                                        // range, so node addresses run from 0 to 63.
                                        int address = knode.getInt("address");
                                        if (clampToRange(address, 0, 63) >= 0) {
                                            if (!knode.isNull("type")) {
                                                if ("?".equals(knode.getString("type"))) {
                                                    // Query packets use address << 1 plus 1 as the first
                                                    // byte. For address 5 that is 11. They use flag 128,
                                                    // which sets the 0x80 bit that slpkt uses to mark
                                                    // packets expecting an answer. The placeholder holds
                                                    // the list size after the add, which is the 1-based
                                                    // position of this packet.
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 153, 128, 120));
                                                    knode.put("type", String.format("Pktno%04d", packets.size()));
                                                } else {
                                                    knode.put("type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("node_type")) {
                                                // Four packets are queued and their positions are
                                                // packed into one tag. Starting from an empty list,
                                                // the result is "qrnt0004qrfr0002qrdt0001". The
                                                // flag-0 packet in the middle has no placeholder of
                                                // its own.
                                                if ("?".equals(knode.getString("node_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 153, 128, 120));
                                                    String qrmdt0_1 = String.format("qrdt%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 165, 128, 120));
                                                    String qrmdt0_2 = String.format("qrfr%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 249, 128, 120));
                                                    knode.put("node_type", String.format("qrnt%04d" + qrmdt0_2 + qrmdt0_1, packets.size()));
                                                } else {
                                                    knode.put("node_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("multi_node_type")) {
                                                // Three pairs of packets are queued, and each pair's
                                                // answering packet is the second one. Starting from
                                                // an empty list, the tag is
                                                // "qrmdt80002qrmdt60004qrmdt00006".
                                                if ("?".equals(knode.getString("multi_node_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    String qrmdt8 = String.format("qrmdt8%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 6, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    String qrmdt6 = String.format("qrmdt6%04d", packets.size());
                                                    packets.add(DaliphyPkt.create(busId, 193, 0, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 255, 128, 120));
                                                    knode.put("multi_node_type", String.format(qrmdt8 + qrmdt6 + String.format("qrmdt0%04d", packets.size()), packets.size()));
                                                } else {
                                                    knode.put("multi_node_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "type is read only parameter");
                                                }
                                            }
                                            if (!knode.isNull("fade")) {
                                                if ("?".equals(knode.getString("fade"))) {
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 165, 128, 120));
                                                    knode.put("fade", String.format("Pktno%04d", packets.size()));
                                                } else {
                                                    knode.put("fade", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "fade is read only parameter");
                                                }
                                            }
                                            // Two packets are queued, and the placeholder points
                                            // at the second one, which carries the 0x80 flag.
                                            if (!knode.isNull("color_type")) {
                                                if ("?".equals(knode.getString("color_type"))) {
                                                    packets.add(DaliphyPkt.create(busId, 193, 8, 0, 120));
                                                    packets.add(DaliphyPkt.create(busId, (address << 1) + 1, 249, 128, 120));
                                                    knode.put("color_type", String.format("Qctno%04d", packets.size()));
                                                } else {
                                                    knode.put("color_type", "ReadOnly");
                                                    input.put("status", "fail");
                                                    input.put("msg", "Color type is read only parameter");
                                                }
                                            }
                                            // This is a set, not a query. The first byte is
                                            // address << 1 (10 for address 5), the second byte is
                                            // the level and the flag is 0, so no placeholder is
                                            // written. Levels outside 0 to 254 fail the request.
                                            if (!knode.isNull("arc_level")) {
                                                String arcLevel = knode.getString("arc_level");
                                                if ("" == validateIntInRange(arcLevel, 0, 254)) {
                                                    input.put("status", "fail");
                                                    input.put("msg", "Invalid arc_level value");
                                                } else {
                                                    packets.add(
                                                            DaliphyPkt.create(
                                                                    busId,
                                                                    address << 1,
                                                                    Integer.parseInt(validateIntInRange(arcLevel, 0, 254)),
                                                                    0,
                                                                    120
                                                            )
                                                    );
                                                }
                                            }
                                            // A node may carry several device sub-objects, and
                                            // each one present adds its packets in this fixed
                                            // order. Each builder returns the list that later code
                                            // must use, so packets is reassigned every time.
                                            String scheduleDev = "SL-SW";
                                            JSONObject schedule;
                                            if (knode.has(scheduleDev)) {
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    // A scheduler inside the sub-object adds to cmd, and
                                                    // the device's packets are still built afterwards.
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildSwitchPackets(input, knode, address, busId, packets, pkt);
                                            }

                                            if (knode.has("SL-PLUG")) {
                                                scheduleDev = "SL-PLUG";
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildPlugPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-DSW")) {
                                                scheduleDev = "SL-DSW";
                                                schedule = knode.getJSONObject(scheduleDev);
                                                if (schedule.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, schedule, address, scheduleDev);
                                                }
                                                packets = buildDimmerPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            String scheduleDevSlLedm = "SL-LEDM";
                                            JSONObject slLedm;
                                            if (knode.has(scheduleDevSlLedm)) {
                                                slLedm = knode.getJSONObject(scheduleDevSlLedm);
                                                if (slLedm.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slLedm, address, scheduleDevSlLedm);
                                                }
                                                packets = encodeSlLedm(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-FAN")) {
                                                String scheduleDevSlFan = "SL-FAN";
                                                JSONObject slFan;
                                                slFan = knode.getJSONObject(scheduleDevSlFan);
                                                if (slFan.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slFan, address, scheduleDevSlFan);
                                                }
                                                packets = buildFanCommands(input, knode, address, busId, packets, pkt);

                                            }
                                            if (knode.has("SL-CMC")) {
                                                String scheduleDevSlCmc = "SL-CMC";
                                                JSONObject slCmc;
                                                slCmc = knode.getJSONObject(scheduleDevSlCmc);
                                                if (slCmc.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slCmc, address, scheduleDevSlCmc);
                                                }
                                                packets = buildCurtainCommands(input, knode, address, busId, packets, pkt);
                                            }
                                            // Door lock, IR blaster and air conditioner entries
                                            // have no scheduler handling here.
                                            if (knode.has("SL-DLC")) {
                                                packets = buildDoorLockCommands(input, knode, address, busId, packets, pkt);
                                            }
                                            String scheduleDevSlRgbc = "SL-RGBC";
                                            JSONObject slRgbc;
                                            if (knode.has(scheduleDevSlRgbc)) {
                                                slRgbc = knode.getJSONObject(scheduleDevSlRgbc);
                                                if (slRgbc.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, slRgbc, address, scheduleDevSlRgbc);
                                                }
                                                packets = buildSlRgbcPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-IRB")) {
                                                packets = buildPackets(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-AIRC")) {
                                                packets = encodeAcSettings(input, knode, address, busId, packets, pkt);
                                            }
                                            if (knode.has("SL-WCT")) {
                                                String Dev = "SL-WCT";
                                                JSONObject wctSettings = knode.getJSONObject(Dev);
                                                if (wctSettings.has("scheduler")) {
                                                    cmd = fillNodeScheduler(cmd, wctSettings, address, Dev);
                                                }
                                                packets = appendSlWctPackets(input, knode, address, busId, packets, pkt);
                                            }
                                        } else {
                                            knode.put("address", "invalid address");
                                            input.put("status", "fail");
                                            input.put("msg", "Wrong Format");
                                        }
                                    }
                                }
                                // Group addresses run from 0 to 15. lframe is the value
                                // clampToRange returns, used once it is known not to be negative.
                                if (mnode.has("address")) {
                                    int gaddress = mnode.getInt("address");
                                    int lframe = clampToRange(gaddress, 0, 15);
                                    if (lframe >= 0) {

                                        if (mnode.has("scene")) {
                                            JSONObject scene_obj = mnode.getJSONObject("scene");
                                            // A scene with a scheduler is only scheduled. It is
                                            // invoked only when there is no scheduler.
                                            if (scene_obj.has("scheduler")) {
                                                cmd = fillSceneScheduler(cmd, scene_obj, lframe);
                                            } else {
                                                scene_obj = mnode.getJSONObject("scene");
                                                if (scene_obj.has("address")) {
                                                    int scene_address = scene_obj.getInt("address");
                                                    scene_address = clampToRange(scene_address, 0, 15);
                                                    if (scene_address >= 0) {
                                                        // Scene numbers 0 to 15 are sent as 16 to 31. For
                                                        // example, scene 2 is sent as 18.
                                                        scene_address += 0x10;
                                                        // For group 3 this gives 129 + 6 = 135.
                                                        int sclframe = 129 + (lframe << 1);
                                                        scene_obj.put("invoke", "Done");
                                                        packets.add(DaliphyPkt.create(busId, sclframe, scene_address, 0, 120));
                                                    } else {
                                                        scene_obj.put("address", "Invalid Value");
                                                        input.put("status", "fail");
                                                        input.put("msg", "address has invalid scene address");
                                                    }
                                                }

                                            }

                                        }
                                        if (mnode.has("scan")) {
                                            if ("allinfo".equals(mnode.getString("scan"))) {
                                                JSONObject groupInfo = new JSONObject();
                                                // Each allinfo scan puts a new object under
                                                // "groupinfo", asking for only this group.
                                                cmd.put("groupinfo", groupInfo);
                                                groupInfo.put("group" + lframe, "?");
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "scan has invalid value");
                                            }
                                        }
                                        if (mnode.has("sensors")) {
                                            packets = encodeSensorRequest(input, mnode, packets, pkt);
                                        }

                                        if (mnode.has("name")) {
                                            cmd.put("groupinfo", guinfo);
                                            String name1 = mnode.getString("name");
                                            // A name must be 2 to 25 characters long. An empty
                                            // name is also accepted and is sent as the group's
                                            // name.
                                            if ((name1.length() >= 2 && name1.length() <= 25) || "".equals(name1)) {
                                                guinfo.put("group" + lframe, name1);
                                                if ("".equals(name1)) {
                                                    // The echoed groups of this island become an empty
                                                    // array. The loop still walks the original array
                                                    // held in jary, so later groups are processed.
                                                    objs.put("groups", new JSONArray("[]"));
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "valid Group Name is 2-25 characters");
                                            }
                                        }

                                        if (mnode.has("scenes")) {
                                            cmd = updateSceneName(input, guinfo, cmd, mnode, lframe);
                                        }

                                        if (mnode.has("config_nodes")) {
                                            cmd = updateNodeName(input, guinfo, cmd, mnode, lframe);
                                        }

                                    } else {
                                        mnode.put("address", "Invalid Group Address");
                                        input.put("status", "fail");
                                        input.put("msg", "Wrong Format");
                                    }
                                }
                            }
                        }
                        // Node entries at island level, handled apart from the group entries
                        // above, with the same 0 to 63 address range.
                        if (objs.has("nodes")) {
                            JSONArray jary = objs.getJSONArray("nodes");
                            for (int k = 0; k < jary.length(); k++) {
                                JSONObject knode = jary.getJSONObject(k);
                                int address = knode.getInt("address");
                                if (clampToRange(address, 0, 63) >= 0) {
                                    if (knode.has("scan")) {
                                        // The return value is not used here, so any packets this
                                        // adds must go into the list passed in.
                                        encodeGroupScan(input, knode, busId, address, packets, pkt);
                                    }
                                    if (knode.has("groupmembership")) {
                                        encodeGroupMembership(input, knode, busId, address, packets, pkt);
                                    }
                                    if (knode.has("shortaddress")) {
                                        packets = add_address_packet(input, knode, address, busId, packets, pkt);
                                    }
                                    if (knode.has("advance")) {
                                        buildConfigPackets(input, address, busId, packets, pkt, knode.getJSONArray("advance"));
                                    }
                                } else {
                                    knode.put("address", "invalid address");
                                    input.put("status", "fail");
                                    input.put("msg", "Wrong Format");
                                }
                            }
                        }

                        // Only "groups" replaces the packet list with a returned one. The nodes
                        // and controllers scans must add to the list passed in.
                        if (objs.has("scan")) {
                            String scan_value = objs.getString("scan");
                            if ("groups".equals(scan_value)) {
                                packets = appendGroupInfo(input, cmd, objs, packets);
                            }
                            if ("nodes".equals(scan_value)) {
                                buildIslandList(input, busId, packets, pkt);
                            }

                            if ("controllers".equals(scan_value)) {
                                buildControllerList(input, busId, packets, pkt);
                            }

                        }
                        // Controller addresses run from 0 to 63. The builders get the raw
                        // caddress, not framec.
                        if (objs.has("controllers")) {
                            JSONArray jary1 = objs.getJSONArray("controllers");
                            for (int m = 0; m < jary1.length(); m++) {
                                JSONObject mnode = jary1.getJSONObject(m);

                                int caddress = mnode.getInt("address");
                                int framec = clampToRange(caddress, 0, 63);
                                if (framec >= 0) {
                                    if (mnode.has("instances")) {
                                        encodeInstanceList(input, mnode, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("instance")) {
                                        encodeInstanceCommand(input, mnode, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("SEN-OCC")) {
                                        String dev_name = "SEN-OCC";
                                        JSONObject ocCC = mnode.getJSONObject(dev_name);

                                        // instance_id must be present and between 0 and 7 before
                                        // any sensor command is built. The first matching key
                                        // wins, in the order scan, instance, instance_log.
                                        if (ocCC.has("instance_id")) {
                                            int instance_id = ocCC.getInt("instance_id");
                                            // 0 to 7
                                            instance_id = clampToRange(instance_id, 0, 7);
                                            if (instance_id >= 0) {
                                                if (ocCC.has("scan")) {
                                                    packets = encodeOccupancyScan(input, mnode, busId, caddress, packets, pkt);
                                                } else if (ocCC.has("instance")) {
                                                    // instance passes 1 and instance_log passes 0 as the
                                                    // last argument. The builder is otherwise the same.
                                                    buildOccupancyPackets(input, mnode, busId, caddress, packets, pkt, 1);
                                                } else if (ocCC.has("instance_log")) {
                                                    buildOccupancyPackets(input, mnode, busId, caddress, packets, pkt, 0);
                                                } else {
                                                    input.put("status", "fail");
                                                    input.put("msg", "Invalid Format");
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "Invalid value of instance_id");
                                            }
                                        } else {
                                            input.put("status", "fail");
                                            input.put("msg", "Key instance_id is missing");
                                        }
                                    }

                                    if (mnode.has("SEN-SWITCH")) {
                                        String dev_name = "SEN-SWITCH";
                                        JSONObject switchSettings = mnode.getJSONObject(dev_name);
                                        if (switchSettings.has("instance_id")) {
                                            int instance_id = switchSettings.getInt("instance_id");
                                            // 0 to 7
                                            instance_id = clampToRange(instance_id, 0, 7);
                                            if (instance_id >= 0) {
                                                if (switchSettings.has("scan")) {
                                                    packets = buildScanPackets(input, mnode, busId, caddress, packets, pkt);
                                                } else if (switchSettings.has("instances")) {
                                                    packets = buildSwitchPackets2(input, mnode, busId, caddress, packets, pkt);
                                                } else {
                                                    input.put("status", "fail");
                                                    input.put("msg", "Invalid Format");
                                                }
                                            } else {
                                                input.put("status", "fail");
                                                input.put("msg", "Invalid value of instance_id");
                                            }
                                        } else {
                                            input.put("status", "fail");
                                            input.put("msg", "Key instance_id is missing");
                                        }
                                    }

                                    if (mnode.has("advance")) {
                                        JSONArray advArr = mnode.getJSONArray("advance");
                                        configFile(input, advArr, busId, caddress, packets, pkt);
                                    }

                                    if (mnode.has("shortaddress")) {
                                        packets = shortAddressChange(input, mnode, caddress, busId, packets, pkt);
                                    }
                                    if (mnode.has("identify")) {
                                        packets = addIdentifyPacket(input, mnode, caddress, busId, packets, pkt);
                                    }
                                } else {
                                    mnode.put("address", "invalid address");
                                    input.put("status", "fail");
                                    input.put("msg", "Wrong Format");
                                }
                            }
                        }

                        // Raw packets; those flagged for an answer get a placeholder in the reply
                        if (objs.has("slpkt")) {
                            // The arguments follow the order byte1, byte2, flag, time, which the
                            // other create calls also use. The echo is built as text and parsed
                            // again below.
                            JSONArray rary = objs.getJSONArray("slpkt");
                            String rp = "[{\"bus_id\":" + busId + ",\"slpkt\":[";
                            for (int k = 0; k < rary.length(); k++) {
                                JSONObject stamp = rary.getJSONObject(k);
                                int byt1 = stamp.getInt("byte1");
                                int byt2 = stamp.getInt("byte2");
                                int flag = stamp.getInt("flag");
                                int time = stamp.getInt("time");
                                if (k != 0) {
                                    rp += ",";
                                }
                                packets.add(DaliphyPkt.create(busId, byt1, byt2, flag, time));

                                // Any flag with bit 0x80 set gets an "ans" placeholder with its
                                // 1-based packet position. For example, flag 129 added after 3
                                // packets have been queued gets "Slpktno0004".
                                if ((flag & 0x80) == 128) {
                                    rp += "{\"byte1\":" + byt1 + ",\"byte2\":" + byt2 + ",\"flag\":" + flag
                                            + ",\"ans\":" + "\"" + String.format("Slpktno%04d", packets.size()) + "\"}";
                                } else {

                                    rp += "{\"byte1\":" + byt1 + ",\"byte2\":" + byt2 + ",\"flag\":" + flag + "}";
                                }

                            }
                            rp += "]}]";
                            // The echoed islands array becomes a one-element array holding only
                            // this bus's slpkt list. The outer loop keeps walking the original
                            // array held in isl_obj_ary.
                            input.put("islands", new JSONArray(rp));
                        }
                    } else {
                        objs.put("bus_id", "Wrong Id");
                        input.put("status", "fail");
                        input.put("msg", "Wrong Format");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the parsing above stops further parsing but not the send. Packets
            // and cmd entries built before the exception are still sent.
            ex.printStackTrace();
        }
        // This runs for every request that got past the route check, including ones whose status
        // is "fail". The packet list and the placeholders in input must still match in order at
        // this point.
        return sendDaliphyRequest(url, cjson, packets, input);

    }

	// Maps a boolean status, or the string "success", to "pass"/"fail"
	private static String normalizeStatus(String response) throws JSONException {
		// Throws JSONException when the text is not a JSON object, and every caller catches it and
		// returns the raw text. A string status other than "success", or no status key, returns
		// the text unchanged, so {"status":"error"} stays as is.
		JSONObject resp = new JSONObject(response);
		if (resp.has("status")) {
			Object status = resp.get("status");
			if (status instanceof Boolean) {
				if (resp.getBoolean("status") == false) {
					resp.put("status", "fail");
					response = resp.toString();
				} else {
					resp.put("status", "pass");
					response = resp.toString();
				}
			} else if (status instanceof String) {
				if ("success".equals(resp.getString("status"))) {
					resp.put("status", "pass");
					response = resp.toString();
				}
			}
		}
		return response;
	}
	
	public String CloudCommand(String Command) throws JSONException{
		// Must be set before dispatching, because sendDaliphyRequest reads enabled to pick the
		// "cmd" key and to attach access_token and dlm_access_token.
		enabled = true;
		String response = insert(Command);
		// The 502 test runs first, so a body holding both markers reports the gateway error. Both
		// are substring tests on the raw body, JSON or not.
		if (response.contains("502 Bad Gateway")) {
			JSONObject resp = new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		if (response.contains("Invalid User")) {
			JSONObject resp = new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Invalid User");
			// an account command's reply comes under the command's key, where its caller reads it
			JSONObject request = new JSONObject(Command);
			return request.has("checkUuid") || request.has("manageUuid") ? new JSONObject().put(request.keys().next(), resp).toString() : resp.toString();
		}
		try {
			return normalizeStatus(response);
		} catch (JSONException e) {
			return response;
		}
	}
	
	public String Command(String Command) throws JSONException{
		// Cleared so a later dispatch keys the payload by cid and sends no tokens, even after an
		// earlier CloudCommand.
		enabled = false;
		return insert(Command);
	}
	
	public String Login(String Command) throws JSONException{
		JSONObject json = new JSONObject(Command);
		String res;
		if (json.has("login")) {
			JSONObject loginJson = json.getJSONObject("login");
			// "devices" defaults to "online" only when absent, and the whole request, including
			// its "login" key, is wrapped as {"cmd": {...}}.
			if (!loginJson.has("devices"))
				loginJson.putOpt("devices", "online");
			JSONObject finalJson = new JSONObject();
			finalJson.put("cmd", json);
			res = cobj.sendRequestToServer("https://oath2." + baseUrl + "/slbus/api", finalJson.toString());
		} else {
			if (!json.has("devices"))
				json.putOpt("devices", "online");
			res = cobj.sendRequestToServer("https://oath2." + baseUrl + "/slbus/login", json.toString());
		}
		if (res.contains("502 Bad Gateway")) {
			JSONObject resp = new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		if (res.contains("Invalid User")) {
			JSONObject resp = new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Invalid User");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
		
	}
	
	//Grant Access
	public String GrantAccess(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject finalJson= new JSONObject();
		String res;
		// With a "grantAccess" key the request goes wrapped to the shared api endpoint, and
		// otherwise it goes bare to the dlm host.
		if (json.has("grantAccess")) {
			finalJson.put("cmd", json);
			res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		} else {
			res= cobj.sendRequestToServer("https://dlm."+baseUrl+"/grantaccess", json.toString());
		}
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		if (res.contains("Invalid User")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Invalid User");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}
	
	
	//Session Management Commands
	//Fetch AccessToken
	public String GetAccessToken(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject jsno= new JSONObject();
		JSONObject finalJson= new JSONObject();
		String res;
		if (json.has("getAccessToken")) {
			JSONObject getAccessTokenJson = json.getJSONObject("getAccessToken");
			if(!getAccessTokenJson.has("grant_type"))
				getAccessTokenJson.putOpt("grant_type", "smartapp_token");
			finalJson.put("cmd", json);
			res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		} else {
			if(!json.has("grant_type"))
				json.putOpt("grant_type", "smartapp_token");
			res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/getaccesstoken", json.toString());
		}
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		if (res.contains("Invalid User")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Invalid User");
			return resp.toString();
		}
		try {
			JSONObject resp= new JSONObject(res);
			// A body without status is treated as a bare token reply, so {"access_token":"abc"}
			// becomes {"status":"pass","access_token":"abc"}. If access_token is missing too,
			// getString throws and the raw body is returned.
			if(!resp.has("status")){
				jsno.putOpt("status","pass");
				jsno.putOpt("access_token",resp.getString("access_token"));
				res=jsno.toString();
			}
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}
	
	//Signup Command
	public String SignUp(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject finalJson= new JSONObject();
		String res;
		finalJson.put("cmd", json);
		res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		// Only the 502 body is replaced here, and an "Invalid User" reply passes through
		// normalizeStatus like any other.
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}
	// Check UUID
	public String CheckUuid(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject finalJson= new JSONObject();
		String res;
		finalJson.put("cmd", json);
		res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}
	// Manage UUID
	public String ManageUuid(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject finalJson= new JSONObject();
		String res;
		finalJson.put("cmd", json);
		res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}
	// Auth SI
	public String AuthSI(String Command) throws JSONException{
		JSONObject json= new JSONObject(Command);
		JSONObject finalJson= new JSONObject();
		String res;
		finalJson.put("cmd", json);
		res= cobj.sendRequestToServer("https://oath2."+baseUrl+"/slbus/api", finalJson.toString());
		if(res.contains("502 Bad Gateway")){
			JSONObject resp= new JSONObject();
			resp.put("status", "fail");
			resp.put("msg", "Server Communication Error: 502 Bad Gateway");
			return resp.toString();
		}
		try {
			return normalizeStatus(res);
		} catch (JSONException e) {
			return res;
		}
	}

	// Daliphy Command
	private String sendDaliphyRequest(String server, JSONObject commandObj, List<DaliphyPkt> dpktList, JSONObject inputJson) throws JSONException {
		String packets=new SLBusDsc().encodePkt(dpktList);
		JSONObject tempJson;
		JSONObject dlptJson=new JSONObject();
		// getJSONObject throws JSONException when the chosen key is absent. A cid of 32 chars or a
		// token of 64+ chars picks the key by enabled. Otherwise only a 15-char cid is used as
		// the key, and any other cid picks "cmd".
		if (cid.length()==32 || this.userAccessToken.length()>=64) {
			if (this.enabled == false)
				tempJson = commandObj.getJSONObject(cid);
			else
				tempJson = commandObj.getJSONObject("cmd");
		} else {
			if (cid.length() == 15)
				tempJson = commandObj.getJSONObject(cid);
			else
				tempJson = commandObj.getJSONObject("cmd");
		}
		// dlptJson is attached before it is filled, and "fwd" still reaches the payload because
		// the same object is shared.
		tempJson.put("dlpkt", dlptJson);
		// encodePkt writes the backslash (92) already escaped for JSON text, and put escapes it again
		dlptJson.put("fwd", packets.replace("\\\\", "\\"));
		commandObj.put("uuid", commandObj.optString("uuid", this.uuid));
		if (this.enabled) {
			commandObj.put("access_token", this.userAccessToken);
			commandObj.put("dlm_access_token", cid);
		}
		// In "slbus" mode nothing is sent, and both objects are returned as strings under sldevObj
		// and islandOutObj.
		if ("slbus".equals(this.param1)) {
			JSONObject output = new JSONObject();
			output.putOpt("sldevObj", commandObj.toString());
			output.putOpt("islandOutObj", inputJson.toString());
			return output.toString();
		}
		String result = cobj.sendRequestToServer(server, commandObj.toString());
		// Logs only when debugLog is "Enable" and cid is shorter than 15 chars.
		if (cid.length() < 15 && "Enable".equals(System.getenv("debugLog"))) {
			System.out.print("[Lib::Debug]::Server Resp--->" + result);
		}
		return applyResponse(commandObj, inputJson, result);
	}

	/*
	 * Builds reply JSON by substituting values from bus and cloud responses into template
	 * placeholders.
	 */
	/**
	 * Fills the placeholders in the json_err template from the parsed reply and returns the result
	 * as text. mStrReceivedData is the reply text parsed.
	 */
	private String applyResponse(JSONObject json_data, JSONObject json_err, String mStrReceivedData) throws JSONException {
		String returnJsonStr = json_err.toString();
		// Replies whose text holds any of these markers are reported as a server communication
		// error without being parsed.
		if (!mStrReceivedData.contains("TypeError") && !mStrReceivedData.contains("Bad Gateway") && !mStrReceivedData.contains("Not Found")) {

			try {
				JSONObject jsnRcvData;
				// Splitting on one literal backslash and rejoining non-empty pieces with two
				// backslashes turns every run of backslashes into exactly two and drops any at the
				// ends. For example, the characters a\\\b become a\\b and a\b also becomes a\\b.
				String[] arrOfStr = mStrReceivedData.split("\\\\");
				String strNoBSlsh = "";
				for (String s : arrOfStr)
					if (s.length() > 0)
					{
						if (strNoBSlsh != "") strNoBSlsh += "\\\\";
						strNoBSlsh += s;
					}
				JSONObject jsonStr = new JSONObject(strNoBSlsh);
				if (jsonStr.has("status")) {
					Object isIt = jsonStr.get("status");
					if (isIt instanceof Boolean) {
						if (!jsonStr.getBoolean("status")) {
							json_err.put("status", "fail");
							// "msg" is written after "reason", so when both are present, msg wins.
							if (jsonStr.has("reason"))
								json_err.put("msg", jsonStr.getString("reason"));
							if (jsonStr.has("msg"))
								json_err.put("msg", jsonStr.getString("msg"));
							json_err.remove("islands");
							json_err.remove("device");
							returnJsonStr = json_err.toString();
							return returnJsonStr;
						}
					}
					else if (isIt instanceof String)
					{
						// A string status of "fail" requires a "reason". Without one, getString
						// throws, and the catch returns a fail with no msg.
						if ("fail".equals(jsonStr.getString("status")))
						{
							json_err.put("status", "fail");
							if ("Invalid access token".equals(jsonStr.getString("reason")))
								json_err.put("msg", "Invalid DLM Access Token");
							else
								json_err.put("msg", jsonStr.getString("reason"));
							json_err.remove("islands");
							json_err.remove("device");
							returnJsonStr = json_err.toString();
							return returnJsonStr;
						}
					}
				}
				if (jsonStr.has("data")) {
					// When isEnabled() is false, "data" holds JSON text that must be parsed again.
					// Otherwise it is already an object.
					if (!(isEnabled()))
						jsnRcvData = new JSONObject(jsonStr.getString("data"));
					else jsnRcvData = jsonStr.getJSONObject("data");
				} else
					jsnRcvData = jsonStr;

				if (jsnRcvData.has("dinfo")) {
					JSONObject dinfo = jsnRcvData.getJSONObject("dinfo");

					if (dinfo.has("uuid"))
						returnJsonStr = returnJsonStr.replace("GETdeviceuuid", dinfo.getString("uuid"));

					if (dinfo.has("dname"))
						returnJsonStr = returnJsonStr.replace("GETdevicename", dinfo.getString("dname"));

					if (dinfo.has("dtype"))
						returnJsonStr = returnJsonStr.replace("GETdevicetype", dinfo.getString("dtype"));

					if (dinfo.has("fwver"))
						returnJsonStr = returnJsonStr.replace("GETfwver", dinfo.getString("fwver"));

					if (dinfo.has("sname"))
						returnJsonStr = returnJsonStr.replace("GETsitename", dinfo.getString("sname"));

					if (dinfo.has("geotag")) {
						String lon = "";
						String lat = "";

						// The geotag is read as "lon:lat". When it is empty, both placeholders
						// become empty strings.
						if (dinfo.getString("geotag").length() > 0) {
							String[] cord = dinfo.getString("geotag").split(":");
							lon = cord[0];
							lat = cord[1];
						}
						returnJsonStr = returnJsonStr.replace("GETlongitude", lon);
						returnJsonStr = returnJsonStr.replace("GETlattitude", lat);

					}
					if (dinfo.has("bdt"))
						returnJsonStr = returnJsonStr.replace("GETfwbuilddate", dinfo.getString("bdt"));

					if (dinfo.has("ean"))
						returnJsonStr = returnJsonStr.replace("GETeanno", dinfo.getString("ean"));

					// Only the presence of "power" matters, and its value is ignored.
					if (dinfo.has("power"))
						returnJsonStr = returnJsonStr.replace("GETreboot", "done");

					if (dinfo.has("autoadr"))
						returnJsonStr = returnJsonStr.replace("GETautoaddr", dinfo.getString("autoadr"));
				}

				if (jsnRcvData.has("external")) {
					JSONObject external = jsnRcvData.getJSONObject("external");
					String extPacket = external.getJSONObject("ans").toString();
					// The quoted placeholder is replaced including its quotes, so "ans" is
					// embedded as an object.
					returnJsonStr = returnJsonStr.replace("\"GETexternal\"", extPacket);
				}

				if (jsnRcvData.has("tinfo")) {
					JSONObject tinfo = jsnRcvData.getJSONObject("tinfo");
					if (tinfo.has("tevents")) {
						JSONArray tevents = tinfo.getJSONArray("tevents");
						JSONArray jarray = new JSONArray();
						String nodeId = "", nodeType = "", sceneId = "";
						int scene_id = 255, device_address = 255, group_id = 255;

						if (returnJsonStr.contains("nodescheduler"))
						{
							// The template must carry "nodescheduler":"<id>!<type>!". The id
							// becomes the address filter and the type decides the state, speed or
							// position wording.
							nodeId = returnJsonStr.split("\"nodescheduler\":\"", 2)[1].split("!", 3)[0];
							nodeType = returnJsonStr.split("\"nodescheduler\":\"", 2)[1].split("!", 3)[1];

							scene_id = Integer.parseInt(nodeId);
						}

						if (returnJsonStr.contains("scenescheduler"))
						{
							// The template must carry "scenescheduler":"<group>!<address>!", and
							// both parts must be integers.
							nodeId = returnJsonStr.split("\"scenescheduler\":\"", 2)[1].split("!", 3)[0];
							sceneId = returnJsonStr.split("\"scenescheduler\":\"", 2)[1].split("!", 3)[1];

							group_id = Integer.parseInt(nodeId);
							device_address = Integer.parseInt(sceneId);
						}

						for (int i = 0; i < tevents.length(); i++) {
							JSONObject json_obj = tevents.getJSONObject(i);
							int scene_code = json_obj.getInt("byte1");

							int device_stat = json_obj.getInt("byte2");
							// Entries whose two bytes are both 255 or both 0 are dropped from the
							// schedule list.
							if ((scene_code == 255 && device_stat == 255) || (scene_code == 0 && device_stat == 0))
								continue;
							JSONObject tempobj1 = new JSONObject();
							tempobj1.put("id", json_obj.getInt("id"));

							JSONObject tempobj = new JSONObject();
							JSONObject tempobj2 = new JSONObject();
							tempobj2.put("hours", json_obj.getInt("hr"));
							tempobj2.put("minutes", json_obj.getInt("min"));
							tempobj2.put("seconds", json_obj.getInt("sec"));

							String sTmp = "";
							int TmponOff = json_obj.getInt("tflg");

							// Bit 0x80 of tflg is the enable flag. Bits 0x01 to 0x40 give the
							// seven day letters S M T W T F S, uppercase when set. For example,
							// 0x83 gives "on" and "SMtwtfs".
							if (((TmponOff & 0x80) == 128)) {
								tempobj2.put("enable", "on");
							} else {
								tempobj2.put("enable", "off");
							}
							if (((TmponOff & 0x01) == 0x01))
								sTmp = sTmp + "S";
							else
								sTmp = sTmp + "s";

							if (((TmponOff & 0x02) == 0x02))
								sTmp = sTmp + "M";
							else
								sTmp = sTmp + "m";

							if (((TmponOff & 0x04) == 0x04))
								sTmp = sTmp + "T";
							else
								sTmp = sTmp + "t";

							if (((TmponOff & 0x08) == 0x08))
								sTmp = sTmp + "W";
							else
								sTmp = sTmp + "w";

							if (((TmponOff & 0x10) == 0x10))
								sTmp = sTmp + "T";
							else
								sTmp = sTmp + "t";

							if (((TmponOff & 0x20) == 0x20))
								sTmp = sTmp + "F";
							else
								sTmp = sTmp + "f";

							if (((TmponOff & 0x40) == 0x40))
								sTmp = sTmp + "S";
							else
								sTmp = sTmp + "s";

							tempobj2.put("daysOfWeek", sTmp);
							tempobj.put("time", tempobj2);

							int address;
							int group = 255;
							// Scene entries are coded as scene_code = 129 + 2*group and
							// device_stat = address + 16. For example, 131 and 20 give group 1 and
							// address 4.
							if (scene_code > 127) {
								address = device_stat - 16;
								tempobj.put("address", address);
								group = (scene_code - 129) / 2;
								tempobj.put("group", group);
							} else {
								// An odd code below 128 is an on/off entry with address
								// (code-1)/2. A device_stat of 6 means off, or close for SL-CMC,
								// and anything else means on or open.
								if ((scene_code & 0x01) != 0) {
									address = (scene_code - 1) / 2;
									tempobj.put("address", address);
									if (device_stat == 0x06) {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("state", "close");
										else tempobj.put("state", "off");
									}
									else {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("state", "open");
										else tempobj.put("state", "on");
									}

								} else {
									if (device_stat == 255) {
										if ("SL-CMC".equals(nodeType))
											tempobj.put("position", "Disabled");
										else if ("SL-FAN".equals(nodeType))
											tempobj.put("speed", "Disabled");
										else if ("SL-SW".equals(nodeType))
											tempobj.put("state", "Disabled");
										else if ("SL-PLUG".equals(nodeType))
											tempobj.put("state", "Disabled");
										else tempobj.put("level", "Disabled");

									} else {
										// Levels run from 0 to 254 on the bus. For example, 127
										// gives round(50.0), which is "50%", and 254 gives "100%".
										int device_stat_int = ((int) Math.round(device_stat * 100.0 / 254.0));
										String s = device_stat_int + "%";
										if ("SL-CMC".equals(nodeType))
											tempobj.put("position", s);
										else if ("SL-FAN".equals(nodeType))
											tempobj.put("speed", s);
										else tempobj.put("level", s);
									}
									// An even code below 128 is a level entry with address code/2.
									// For example, 10 gives address 5.
									address = scene_code / 2;
									tempobj.put("address", address);
								}
							}

							// GETAllscheduler takes priority and keeps every entry, under "node"
							// when scene_code is at most 127 and under "scene" otherwise.
							if (returnJsonStr.contains("GETAllscheduler")) {
								if (scene_code <= 127)
									tempobj1.put("node", tempobj);
								else tempobj1.put("scene", tempobj);
								jarray.put(tempobj1);
							} else if (returnJsonStr.contains("nodescheduler")) {
								// Only node entries whose address matches the requested id are
								// kept. They are flattened to a single state, speed, position or
								// level key plus the time.
								if ((scene_code <= 127) && (scene_id == address)) {
									if (tempobj.has("state"))
										tempobj1.put("state", tempobj.getString("state"));
									else if (tempobj.has("speed"))
										tempobj1.put("speed", tempobj.getString("speed"));
									else if (tempobj.has("position"))
										tempobj1.put("position", tempobj.getString("position"));
									else tempobj1.put("level", tempobj.getString("level"));
									tempobj1.put("time", tempobj2);
									jarray.put(tempobj1);
								}
							} else if (returnJsonStr.contains("scenescheduler")) {
								// Node entries leave group at 255, so they only match a scene
								// request whose group is 255.
								if ((group_id == group) && (device_address == address)) {
									tempobj1.put("time", tempobj2);
									jarray.put(tempobj1);
								}
							}
						}
						if (returnJsonStr.contains("GETAllscheduler"))
							returnJsonStr = returnJsonStr.replace("\"scheduler\":\"GETAllscheduler\"", "\"scheduler\":" + jarray.toString());
						else if (returnJsonStr.contains("nodescheduler"))
							returnJsonStr = returnJsonStr.replace("{\"nodescheduler\":\"" + scene_id + "!" + nodeType + "!\"}", jarray.toString());
						else if (returnJsonStr.contains("scenescheduler"))
							returnJsonStr = returnJsonStr.replace("{\"scenescheduler\":\"" + group_id + "!" + device_address + "!\"}", jarray.toString());

					}
				}

				if (jsnRcvData.has("pverify")) {
					JSONObject pverify = jsnRcvData.getJSONObject("pverify");
					if (pverify.has("device"))
						returnJsonStr = returnJsonStr.replace("GETidentify", pverify.getString("device"));
				}

				if (jsnRcvData.has("mfginfo")) {
					JSONObject mfginfo = jsnRcvData.getJSONObject("mfginfo");

					if (mfginfo.has("licno"))
						returnJsonStr = returnJsonStr.replace("GETlicense", mfginfo.getString("licno"));

					if (mfginfo.has("mfgdt"))
						returnJsonStr = returnJsonStr.replace("GETmfgdate", mfginfo.getString("mfgdt"));

					if (mfginfo.has("psrno"))
						returnJsonStr = returnJsonStr.replace("GETserialno", mfginfo.getString("psrno"));

				}

				if (jsnRcvData.has("groupinfo")) {
					JSONObject groups = jsnRcvData.getJSONObject("groupinfo");

					if (returnJsonStr.contains("\"scan\":\"allinfo\"")) {
						// An empty groupinfo under scan allinfo becomes an empty "groups" array.
						if (groups.length() == 0)
						{
							returnJsonStr = returnJsonStr.replace("\"scan\":\"allinfo\"", "\"groups\":[]");
						}
						else {
							returnJsonStr = mergeAllInfo(groups, returnJsonStr);
						}
					}
					if (returnJsonStr.contains("\"scan\":\"groups\"")) {
						returnJsonStr = mergeGroups(groups, returnJsonStr);
					}
					if (groups.has(pendingNodeNameKey)) {
						returnJsonStr = returnJsonStr.replace("GETnodename", groups.getString(pendingNodeNameKey));
					}
					if (groups.has(pendingSceneNameKey)) {
						returnJsonStr = returnJsonStr.replace("GETscenename", groups.getString(pendingSceneNameKey));
					}
					// These keys are cleared after every groupinfo reply, so they must be set
					// again before the next request that needs them.
					pendingNodeNameKey = "";
					pendingSceneNameKey = "";
				}
				if (jsnRcvData.has("dlpkt")) {

					JSONObject dlPkt = jsnRcvData.getJSONObject("dlpkt");
					String ansArr = dlPkt.getString("ans");
					SLBusDsc daliPkt2 = new SLBusDsc();
					List<DaliphyPkt> pkDec = daliPkt2.decodePkt(ansArr);

					int scanType = -1, scanVariant = -1, cltM = -1, cltm = -1, cltx = -1, scenemsb = -1, luxLsb = -1, grpLsb = -1;
					int pktno = 0;
					int[] bUarray = new int[32];

					Arrays.fill(bUarray, 0);
					// every packet advances the placeholder number, also the ones that are skipped
					for (Iterator<DaliphyPkt> itr1 = pkDec.iterator(); itr1.hasNext(); pktno++)
					{
						DaliphyPkt pktDec = itr1.next();

						if (!pktDec.checkFlags_IsAnsExpected())
							continue;

						// Placeholder numbers are 1-based and zero-padded to four digits. For
						// example, the twelfth packet fills markers such as Pktno0012 and
						// luxval0012.
						int curPkt = pktno + 1;
						String pktnom = String.format("Pktno%04d", curPkt);
						String qrDrval = String.format("Qktno%04d", curPkt);
						String consDrVal = String.format("Cktno%04d", curPkt);
						String sceneDrVal = String.format("Sktno%04d", curPkt);
						String shedDrVal = String.format("Dktno%04d", curPkt);
						String soDrVal = String.format("SOktno%04d", curPkt);
						String shDrVal = String.format("SHktno%04d", curPkt);
						String aDrVal = String.format("\"Aktno%04d\"", curPkt);
						String lightDrVal = String.format("Lktno%04d", curPkt);
						String xDrVal = String.format("Xktno%04d", curPkt);
						String nDrVal = String.format("Nktno%04d", curPkt);
						String fDrVal = String.format("Fktno%04d", curPkt);
						String unbDrVal = String.format("UNBktno%04d", curPkt);
						String lnbDrVal = String.format("LNBktno%04d", curPkt);
						String ctkDrVal = String.format("CTktno%04d", curPkt);
						String iDrVal = String.format("Iktno%04d", curPkt);
						String slpDrVal = String.format("Slpktno%04d", curPkt);
						String qcDrVal = String.format("Qctno%04d", curPkt);
						String cltmsbDrVal = String.format("cltmsb%04d", curPkt);
						String cltDrVal = String.format("ctclt%04d", curPkt);
						String minclrmsbDrVal = String.format("cltminmsb%04d", curPkt);
						String minclrDrVal = String.format("minclrt%04d", curPkt);
						String maxclrmsbDrVal = String.format("cltmaxmsb%04d", curPkt);
						String maxclrDrVal = String.format("maxclrt%04d", curPkt);
						String DeviceModeDrVal = String.format("devmode%04d", curPkt);
						String UDPDrVal = String.format("udp%04d", curPkt);
						String qrdtDrVal = String.format("qrdt%04d", curPkt);
						String qrfrDrVal = String.format("qrfr%04d", curPkt);
						String qrntDrVal = String.format("qrnt%04d", curPkt);
						String qrswtDrVal = String.format("qrswt%04d", curPkt);
						String qrsttDivGrpVal = String.format("qrstt%04d", curPkt);
						String scenemsbSetVal = String.format("cltscenemsb%04d", curPkt);
						String sceneclrtVal = String.format("sceneclrt%04d", curPkt);
						String acModeVal = String.format("acmode%04d", curPkt);
						String acFanVal = String.format("acfan%04d", curPkt);
						String luxmsbVal = String.format("luxlsb%04d", curPkt);
						String luxvalVal = String.format("luxval%04d", curPkt);
						String grpmsb = String.format("grplsb%04d", curPkt);
						String grpval = String.format("grpmem%04d", curPkt);
						String bps = String.format("bps%04d", curPkt);
						String btcnt1c = String.format("btcnt0c%04d", curPkt);
						String btcnt2c = String.format("btcnt1c%04d", curPkt);
						String btcnt3c = String.format("btcnt2c%04d", curPkt);
						String btcnt4c = String.format("btcnt3c%04d", curPkt);
						String btcnt5c = String.format("btcnt4c%04d", curPkt);
						String btcnt6c = String.format("btcnt5c%04d", curPkt);
						String btcnt7c = String.format("btcnt6c%04d", curPkt);
						String btcnt8c = String.format("btcnt7c%04d", curPkt);
						String btcnt9c = String.format("btcnt8c%04d", curPkt);
						String btcnt10c = String.format("btcnt9c%04d", curPkt);
						String btcnt11c = String.format("btcnt10c%04d", curPkt);
						String btcnt12c = String.format("btcnt11c%04d", curPkt);
						String btcnt13c = String.format("btcnt12c%04d", curPkt);
						String btcnt14c = String.format("btcnt13c%04d", curPkt);
						String btcnt15c = String.format("btcnt14c%04d", curPkt);
						String btcnt16c = String.format("btcnt15c%04d", curPkt);
						String btcnt17c = String.format("btcnt16c%04d", curPkt);
						String btcnt18c = String.format("btcnt17c%04d", curPkt);
						String btcnt19c = String.format("btcnt18c%04d", curPkt);
						String btcnt20c = String.format("btcnt19c%04d", curPkt);
						String btcnt21c = String.format("btcnt20c%04d", curPkt);
						String btcnt22c = String.format("btcnt21c%04d", curPkt);
						String btcnt23c = String.format("btcnt22c%04d", curPkt);
						String btcnt24c = String.format("btcnt23c%04d", curPkt);
						String btcnt25c = String.format("btcnt24c%04d", curPkt);
						String btcnt26c = String.format("btcnt25c%04d", curPkt);
						String btcnt27c = String.format("btcnt26c%04d", curPkt);
						String btcnt28c = String.format("btcnt27c%04d", curPkt);
						String btcnt29c = String.format("btcnt28c%04d", curPkt);
						String btcnt30c = String.format("btcnt29c%04d", curPkt);
						String btcnt31c = String.format("btcnt30c%04d", curPkt);
						String btcnt32c = String.format("btcnt31c%04d", curPkt);
						String qrbul = String.format("qrbul%04d", curPkt);
						String qrver = String.format("qrver%04d", curPkt);
						String qrtyp = String.format("qrtyp%04d", curPkt);
						String qrnam = String.format("qrnam%04d", curPkt);
						String qrloc = String.format("qrloc%04d", curPkt);
						String qrirscan = String.format("\"qrirscan%04d\"", curPkt);
						String qrirasgn = String.format("\"qrirasgn%04d\"", curPkt);
						String qrirseq = String.format("\"qrirseq%04d\"", curPkt);
						String qrirbtn = String.format("\"qrirbtn%04d\"", curPkt);
						String qrsenocc = String.format("\"qrsenocc0%04d\"", curPkt);
						String qrsenocc1 = String.format("\"qrsenocc1%04d\"", curPkt);
						String qrsenswt = String.format("qrsenswt%04d", curPkt);
						String qrirbut = String.format("\"qrirbut%04d\"", curPkt);
						String qrirbnam = String.format("qrirbnam%04d", curPkt);
						String qrinst = String.format("\"qrinst%04d\"", curPkt);
						String qrdinst = String.format("qrdinst%04d", curPkt);
						String pcnktno = String.format("pcnkt%04d", curPkt);
						String pcrktno = String.format("pcrkt%04d", curPkt);
						String qrmdt8dm = String.format("qrmdt8%04d", curPkt);
						String qrmdt6dm = String.format("qrmdt6%04d", curPkt);
						String qrmdt0dm = String.format("qrmdt0%04d", curPkt);

						String pktVal, levelPct, contactVal, switchVal, accessVal, occupancyVal, rawPct, addrVal;
						String curveVal, dimLevel, Nktno, Fktno, unbVal, lnbVal, presence, rawVal, qc;
						String cltclr, minclr, maxclr, mode_val, udp, qrsntlght, qrsw, qrstt, sideclr, acMode, acFan, luxval, bpsval;
						String qrbulVal, qrverVal, qrtypVal, qrnamVal, qrlocVal, irScanVal, irAssignedVal, irSeqVal, irBtnDetailVal;
						String senOccVal, senSwitchVal, irButtonVal, irButtonNameVal, instancesVal, detailInstVal;
						String Pcn, Pcr, slType;
						String slp = "" + pktDec.getAns();
						String grpvl = "ANR";
						if (!pktDec.checkFlags_IsAnsReceived())
						{
							// no answer: placeholders are filled with ANR
							// a read whose tag ends a value fails the reply; scan slots and untagged writes do not
							if (returnJsonStr.contains(String.format("%04d\"", curPkt)) && !returnJsonStr.contains(nDrVal) && !returnJsonStr.contains(ctkDrVal))
								returnJsonStr = returnJsonStr.replace("\"status\":\"pass\"", "\"status\":\"fail\"");

							if (returnJsonStr.contains(cltmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(cltmsbDrVal, "");
								cltM = -1;
							}

							if (returnJsonStr.contains(cltDrVal)) {
								cltclr = "ANR";
								cltM = -1;
							} else
								cltclr = "";

							if (returnJsonStr.contains(minclrmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(minclrmsbDrVal, "");
								cltm = -1;
							}

							if (returnJsonStr.contains(minclrDrVal)) {
								minclr = "ANR";
								cltm = -1;
							} else
								minclr = "";

							if (returnJsonStr.contains(maxclrmsbDrVal))
							{
								returnJsonStr = returnJsonStr.replace(maxclrmsbDrVal, "");
								cltx = -1;
							}

							if (returnJsonStr.contains(maxclrDrVal)) {
								maxclr = "ANR";
								cltx = -1;
							} else
								maxclr = "";

							if (returnJsonStr.contains(qrdtDrVal))
							{
								returnJsonStr = returnJsonStr.replace(qrdtDrVal, "");
								scanType = -1;
							}

							if (returnJsonStr.contains(qrfrDrVal))
							{
								returnJsonStr = returnJsonStr.replace(qrfrDrVal, "");
								scanVariant = -1;
							}

							if (returnJsonStr.contains(qrntDrVal))
								qrsntlght = lightTypeName(scanType, scanVariant, -1);
							else
								qrsntlght = "";

							if (returnJsonStr.contains(scenemsbSetVal))
							{
								returnJsonStr = returnJsonStr.replace(scenemsbSetVal, "");
								scenemsb = -1;
							}

							if (returnJsonStr.contains(luxmsbVal)) {
								returnJsonStr = returnJsonStr.replace(luxmsbVal, "");
								luxLsb = -1;
							}

							if (returnJsonStr.contains(luxvalVal)) {
								luxval = "ANR";
								luxLsb = -1;
							}
							else luxval = "";

							if (returnJsonStr.contains(grpmsb))
							{
								returnJsonStr = returnJsonStr.replace(grpmsb, "");
								grpLsb = -1;
							}

							if (returnJsonStr.contains(grpval)) {
								grpvl = "ANR";
								grpLsb = -1;
							} else
								grpvl = "";

							// With no answer, every pending buffer byte is set to -1, so whichever
							// decoder consumes the buffer receives those -1 entries.
							if (returnJsonStr.contains(btcnt1c)) { returnJsonStr = returnJsonStr.replace(btcnt1c, ""); bUarray[0] = -1; }
							if (returnJsonStr.contains(btcnt2c)) { returnJsonStr = returnJsonStr.replace(btcnt2c, ""); bUarray[1] = -1; }
							if (returnJsonStr.contains(btcnt3c)) { returnJsonStr = returnJsonStr.replace(btcnt3c, ""); bUarray[2] = -1; }
							if (returnJsonStr.contains(btcnt4c)) { returnJsonStr = returnJsonStr.replace(btcnt4c, ""); bUarray[3] = -1; }
							if (returnJsonStr.contains(btcnt5c)) { returnJsonStr = returnJsonStr.replace(btcnt5c, ""); bUarray[4] = -1; }
							if (returnJsonStr.contains(btcnt6c)) { returnJsonStr = returnJsonStr.replace(btcnt6c, ""); bUarray[5] = -1; }
							if (returnJsonStr.contains(btcnt7c)) { returnJsonStr = returnJsonStr.replace(btcnt7c, ""); bUarray[6] = -1; }
							if (returnJsonStr.contains(btcnt8c)) { returnJsonStr = returnJsonStr.replace(btcnt8c, ""); bUarray[7] = -1; }
							if (returnJsonStr.contains(btcnt9c)) { returnJsonStr = returnJsonStr.replace(btcnt9c, ""); bUarray[8] = -1; }
							if (returnJsonStr.contains(btcnt10c)) { returnJsonStr = returnJsonStr.replace(btcnt10c, ""); bUarray[9] = -1; }
							if (returnJsonStr.contains(btcnt11c)) { returnJsonStr = returnJsonStr.replace(btcnt11c, ""); bUarray[10] = -1; }
							if (returnJsonStr.contains(btcnt12c)) { returnJsonStr = returnJsonStr.replace(btcnt12c, ""); bUarray[11] = -1; }
							if (returnJsonStr.contains(btcnt13c)) { returnJsonStr = returnJsonStr.replace(btcnt13c, ""); bUarray[12] = -1; }
							if (returnJsonStr.contains(btcnt14c)) { returnJsonStr = returnJsonStr.replace(btcnt14c, ""); bUarray[13] = -1; }
							if (returnJsonStr.contains(btcnt15c)) { returnJsonStr = returnJsonStr.replace(btcnt15c, ""); bUarray[14] = -1; }
							if (returnJsonStr.contains(btcnt16c)) { returnJsonStr = returnJsonStr.replace(btcnt16c, ""); bUarray[15] = -1; }
							if (returnJsonStr.contains(btcnt17c)) { returnJsonStr = returnJsonStr.replace(btcnt17c, ""); bUarray[16] = -1; }
							if (returnJsonStr.contains(btcnt18c)) { returnJsonStr = returnJsonStr.replace(btcnt18c, ""); bUarray[17] = -1; }
							if (returnJsonStr.contains(btcnt19c)) { returnJsonStr = returnJsonStr.replace(btcnt19c, ""); bUarray[18] = -1; }
							if (returnJsonStr.contains(btcnt20c)) { returnJsonStr = returnJsonStr.replace(btcnt20c, ""); bUarray[19] = -1; }
							if (returnJsonStr.contains(btcnt21c)) { returnJsonStr = returnJsonStr.replace(btcnt21c, ""); bUarray[20] = -1; }
							if (returnJsonStr.contains(btcnt22c)) { returnJsonStr = returnJsonStr.replace(btcnt22c, ""); bUarray[21] = -1; }
							if (returnJsonStr.contains(btcnt23c)) { returnJsonStr = returnJsonStr.replace(btcnt23c, ""); bUarray[22] = -1; }
							if (returnJsonStr.contains(btcnt24c)) { returnJsonStr = returnJsonStr.replace(btcnt24c, ""); bUarray[23] = -1; }
							if (returnJsonStr.contains(btcnt25c)) { returnJsonStr = returnJsonStr.replace(btcnt25c, ""); bUarray[24] = -1; }
							if (returnJsonStr.contains(btcnt26c)) { returnJsonStr = returnJsonStr.replace(btcnt26c, ""); bUarray[25] = -1; }
							if (returnJsonStr.contains(btcnt27c)) { returnJsonStr = returnJsonStr.replace(btcnt27c, ""); bUarray[26] = -1; }
							if (returnJsonStr.contains(btcnt28c)) { returnJsonStr = returnJsonStr.replace(btcnt28c, ""); bUarray[27] = -1; }
							if (returnJsonStr.contains(btcnt29c)) { returnJsonStr = returnJsonStr.replace(btcnt29c, ""); bUarray[28] = -1; }
							if (returnJsonStr.contains(btcnt30c)) { returnJsonStr = returnJsonStr.replace(btcnt30c, ""); bUarray[29] = -1; }
							if (returnJsonStr.contains(btcnt31c)) { returnJsonStr = returnJsonStr.replace(btcnt31c, ""); bUarray[30] = -1; }
							if (returnJsonStr.contains(btcnt32c)) { returnJsonStr = returnJsonStr.replace(btcnt32c, ""); bUarray[31] = -1; }

							if (returnJsonStr.contains(qrbul)) {
								qrbulVal = getAsciiValues(bUarray, "build", 26);
								Arrays.fill(bUarray, 0);
							} else qrbulVal = "";

							if (returnJsonStr.contains(qrver)) {
								qrverVal = getAsciiValues(bUarray, "version", 6);
								Arrays.fill(bUarray, 0);
							} else qrverVal = "";

							if (returnJsonStr.contains(qrtyp)) {
								qrtypVal = getAsciiValues(bUarray, "type", 16);
								Arrays.fill(bUarray, 0);
							} else qrtypVal = "";

							if (returnJsonStr.contains(qrnam)) {
								qrnamVal = getAsciiValues(bUarray, "name", 32);
								Arrays.fill(bUarray, 0);
							} else qrnamVal = "";

							if (returnJsonStr.contains(qrloc)) {
								qrlocVal = getAsciiValues(bUarray, "location", 32);
								Arrays.fill(bUarray, 0);
							} else qrlocVal = "";

							if (returnJsonStr.contains(qrirscan)) {
								irScanVal = getIRRegValues(bUarray, "irscanall", 32);
								Arrays.fill(bUarray, 0);
							} else irScanVal = "";

							if (returnJsonStr.contains(qrirasgn)) {
								irAssignedVal = getIRRegValues(bUarray, "irassignedcode", 16);
								Arrays.fill(bUarray, 0);
							} else irAssignedVal = "";

							if (returnJsonStr.contains(qrirseq)) {
								irSeqVal = getIRRegValues(bUarray, "ircodesequence", 16);
								Arrays.fill(bUarray, 0);
							} else irSeqVal = "";

							if (returnJsonStr.contains(qrirbtn)) {
								irBtnDetailVal = getIRRegValues(bUarray, "irbuttondetail", 8);
								Arrays.fill(bUarray, 0);
							} else irBtnDetailVal = "";

							if (returnJsonStr.contains(qrsenocc)) {
								senOccVal = getRegValues(bUarray, "senoccLog", 8);
								Arrays.fill(bUarray, 0);
							} else senOccVal = "";

							// This overwrites any senoccLog result from the same packet.
							if (returnJsonStr.contains(qrsenocc1)) {
								senOccVal = getRegValues(bUarray, "senoccLinear", 8);
								Arrays.fill(bUarray, 0);
							}

							if (returnJsonStr.contains(qrsenswt)) {
								// The count comes from the template text after the marker, which
								// must read like "pktcnt!3!", giving 3. That literal is then
								// removed from the template.
								String[] groupArray = returnJsonStr.split(qrsenswt);
								int senswtcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktcnt!%d!", senswtcnt), "");
								senSwitchVal = getRegValues(bUarray, "senswitch", senswtcnt);
								Arrays.fill(bUarray, 0);
							} else senSwitchVal = "";

							if (returnJsonStr.contains(qrirbut)) {
								irButtonVal = getIRRegValues(bUarray, "irbutton", 4);
								Arrays.fill(bUarray, 0);
							} else irButtonVal = "";

							if (returnJsonStr.contains(qrirbnam)) {
								irButtonNameVal = getIRRegValues(bUarray, "irbuttonname", 6);
								Arrays.fill(bUarray, 0);
							} else irButtonNameVal = "";

							if (returnJsonStr.contains(qrinst)) {
								instancesVal = getRegValues(bUarray, "instances", 1);
								Arrays.fill(bUarray, 0);
							} else instancesVal = "";

							if (returnJsonStr.contains(qrdinst)) {
								String[] groupArray = returnJsonStr.split(qrdinst);
								int instcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktct!%d!", instcnt), "");
								detailInstVal = getRegValues(bUarray, "detail_instance", instcnt);
								Arrays.fill(bUarray, 0);
							} else detailInstVal = "";

							if (returnJsonStr.contains(qrmdt8dm))
							{
								bUarray[0] = -1;
								returnJsonStr = returnJsonStr.replace(qrmdt8dm, "");
							}
							if (returnJsonStr.contains(qrmdt6dm))
							{
								bUarray[1] = -1;
								returnJsonStr = returnJsonStr.replace(qrmdt6dm, "");
							}
							if (returnJsonStr.contains(qrmdt0dm))
							{
								// With no answer, only the last of the three bytes is set to -1
								// here. Bytes already stored from earlier packets are kept.
								bUarray[2] = -1;
								slType = getSlType(bUarray);
							} else slType = "";

							dimLevel = "ANR";
							levelPct = "ANR";
							curveVal = "ANR";
							Fktno = "ANR";
							accessVal = "ANR";
							rawPct = "ANR";
							slp = "ANR";
							lnbVal = "ANR";
							presence = "ANR";
							rawVal = "ANR";
							qc = "ANR";
							mode_val = "ANR";
							udp = "ANR";
							qrstt = "ANR";
							qrsw = "ANR";
							acMode = "ANR";
							acFan = "ANR";
							bpsval = "ANR";
							Pcn = "ANR";
							Pcr = "ANR";
							sideclr = "";
							contactVal = "ANR";
							Nktno = "ANR";
							pktVal = "ANR";
							unbVal = "ANR";
							occupancyVal = "ANR";
							switchVal = "ANR";
							addrVal = "ANR";
						} else {

							bpsval = "disable";
							// A data value of 255 means disable for level and raw value. Otherwise
							// Pcn reports "old mismatched".
							if (pktDec.getAns() == 255)
							{
								Pcn = "done";
								dimLevel = "disable";
								rawVal = "disable";
								levelPct = "disable";
							}
							else
							{
								levelPct = new StringBuilder().append(
										(int) Math.round(pktDec.getAns() * 100.0 / 254.0)).append("%")
										.toString();
								dimLevel = DimmingArray.percentages[pktDec.getAns()] + "%";
								rawVal = "" + pktDec.getAns();
								Pcn = "old mismatched";
							}

							// Only 170 and 85 map to a text, and every other value leaves it
							// empty.
							Pcr = pktDec.getAns() == 170 ? "done" : pktDec.getAns() == 85 ? "not done" : "";
							rawPct = pktDec.getAns() + "%";
							pktVal = "" + pktDec.getAns();
							// The address byte is shifted right once. For example, 0x0B gives 5.
							addrVal = "" + (pktDec.getByte1() >> 1);
							// The high and low nibbles of the data byte. For example, 0xA5 gives
							// 10 and 5.
							unbVal = "" + ((pktDec.getAns() >> 4) & (0xF));
							lnbVal = "" + (pktDec.getAns() & (0xF));
							if (pktDec.getAns() > 0)
							{
								contactVal = "opened";
								switchVal = "on";
								accessVal = "granted";
								occupancyVal = "occupied";
								curveVal = "linear";
								Nktno = "on";
								if (pktDec.getAns() == 255)
									levelPct = "disable";
							}
							else {
								accessVal = "denied";
								contactVal = "closed";
								curveVal = "logarithmic";
								occupancyVal = "vacant";
								switchVal = "off";
								Nktno = "off";
							}

							// Only a data value of exactly 2 reads as "tc", and every other value
							// reads as "rgb".
							qc = (pktDec.getAns() == 2) ? "tc" : "rgb";

							// Value pairs span two packets. The first packet's marker stores its
							// byte and is removed, and a later packet's marker combines the two.
							// If the first marker never comes, the result is "ANR".
							if (returnJsonStr.contains(cltmsbDrVal))
							{
								cltM = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(cltmsbDrVal, "");
							}

							if (returnJsonStr.contains(cltDrVal))
							{
								if (cltM != -1)
									cltclr = "" + kelvinOfMirek(cltM << 8 | pktDec.getAns());
								else cltclr = "ANR";
								cltM = -1;
							} else cltclr = "";

							if (returnJsonStr.contains(minclrmsbDrVal))
							{
								cltm = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(minclrmsbDrVal, "");
							}

							if (returnJsonStr.contains(minclrDrVal))
							{
								if (cltm != -1)
									minclr = "" + kelvinOfMirek(cltm << 8 | pktDec.getAns());
								else minclr = "ANR";
								cltm = -1;
							} else minclr = "";

							if (returnJsonStr.contains(maxclrmsbDrVal))
							{
								cltx = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(maxclrmsbDrVal, "");
							}

							if (returnJsonStr.contains(maxclrDrVal))
							{
								if (cltx != -1)
									maxclr = "" + kelvinOfMirek(cltx << 8 | pktDec.getAns());
								else maxclr = "ANR";
								cltx = -1;
							} else maxclr = "";

							if (returnJsonStr.contains(DeviceModeDrVal)) {
								int devvalue = pktDec.getAns();
								// Only the low three bits are read. Bit 0 wins over bit 1, so 0x03
								// gives "Wired", and no bit set gives "Auto".
								devvalue = devvalue & 0x7;
								if ((devvalue & 0x01) == 0x01)
									mode_val = "Wired";
								else if ((devvalue & 0x02) == 0x02)
									mode_val = "WiFi";
								else mode_val = "Auto";
							} else mode_val = "";

							if (returnJsonStr.contains(UDPDrVal))
							{
								udp = ((pktDec.getAns() & 0x08) == 0x08) ? "enable" : "disable";
							} else udp = "";

							if (returnJsonStr.contains(qrdtDrVal))
							{
								scanType = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(qrdtDrVal, "");
							}

							if (returnJsonStr.contains(qrfrDrVal))
							{
								scanVariant = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(qrfrDrVal, "");
							}

							if (returnJsonStr.contains(qrntDrVal))
							{
								qrsntlght = lightTypeName(scanType, scanVariant, pktDec.getAns());
							} else qrsntlght = "";

							if (returnJsonStr.contains(qrsttDivGrpVal))
							{
								// The low six bits index swingTimes and the top two bits index
								// startTimes. For example, 0x85 gives index 5 and index 2.
								qrsw = curtain_constants.swingTimes[pktDec.getAns() & 0x3f];
								qrstt = curtain_constants.startTimes[(pktDec.getAns() >> 6) & 0x03];
							} else {
								qrsw = "";
								qrstt = "";
							}

							if (returnJsonStr.contains(scenemsbSetVal))
							{
								scenemsb = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(scenemsbSetVal, "");
							}

							if (returnJsonStr.contains(sceneclrtVal))
							{
								if (scenemsb != -1)
								{
									int nNewCclr = scenemsb << 8 | pktDec.getAns();
									// A combined value of 0xFFFF means disabled rather than a
									// colour.
									if (nNewCclr == 0XFFFF)
									{
										sideclr = "disable";
									}
									else sideclr = "" + kelvinOfMirek(nNewCclr);
								}
								else sideclr = "ANR";
								scenemsb = -1;
							}
							else sideclr = "";

							if (returnJsonStr.contains(acModeVal))
							{
								// Values outside the table bounds of 10 modes and 5 fan speeds
								// read as "UNKNOWN".
								if (pktDec.getAns() < 10)
									acMode = ac_constants.AC_CONTROL_PARM_COM_MODE[pktDec.getAns()];
								else acMode = "UNKNOWN";
							}
							else acMode = "";

							if (returnJsonStr.contains(acFanVal)) {
								if (pktDec.getAns() < 5)
									acFan = ac_constants.AC_CONTROL_PARM_FAN_STATE[pktDec.getAns()];
								else acFan = "UNKNOWN";
							}
							else acFan = "";

							if (returnJsonStr.contains(luxmsbVal))
							{
								luxLsb = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(luxmsbVal, "");
							}

							if (returnJsonStr.contains(luxvalVal))
							{
								if (luxLsb != -1)
								{
									// Unlike the colour pairs, the lux byte taken from the earlier
									// packet is the low byte. For example, 0x10 earlier and 0x02
									// now gives 0x0210, which is 528.
									int luxd = pktDec.getAns() << 8 | luxLsb;
									luxval = "" + luxd;
								}
								else luxval = "ANR";
								luxLsb = -1;
							} else luxval = "";

							if (returnJsonStr.contains(grpmsb))
							{
								grpLsb = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(grpmsb, "");
							}

							if (returnJsonStr.contains(grpval))
							{
								if (grpLsb != -1)
								{
									// The earlier packet gives the low byte here as well. If no
									// earlier byte was stored, grpvl keeps the "ANR" it was given
									// at the start of this packet.
									int nNewGrp = pktDec.getAns() << 8 | grpLsb;
									grpvl = getGroupsList(nNewGrp);
								}
								grpLsb = -1;
							} else grpvl = "";

							if (returnJsonStr.contains(bps)) {
								// bpsval starts as "disable" for answered packets, so only bit
								// 0x10 changes it.
								int bps_val = pktDec.getAns();
								if ((bps_val & 0x10) == 0x10) bpsval = "enable";
							} else bpsval = "";

							// bUarray collects up to 32 bytes across packets until a consuming
							// marker such as qrbul decodes them and clears the buffer. Only the
							// first byte maps 255 to 0.
							if (returnJsonStr.contains(btcnt1c))
							{
								if (pktDec.getAns() == 255)
									bUarray[0] = 0;
								else bUarray[0] = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(btcnt1c, "");
							}
							if (returnJsonStr.contains(btcnt2c)) { bUarray[1] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt2c, ""); }
							if (returnJsonStr.contains(btcnt3c)) { bUarray[2] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt3c, ""); }
							if (returnJsonStr.contains(btcnt4c)) { bUarray[3] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt4c, ""); }
							if (returnJsonStr.contains(btcnt5c)) { bUarray[4] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt5c, ""); }
							if (returnJsonStr.contains(btcnt6c)) { bUarray[5] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt6c, ""); }
							if (returnJsonStr.contains(btcnt7c)) { bUarray[6] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt7c, ""); }
							if (returnJsonStr.contains(btcnt8c)) { bUarray[7] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt8c, ""); }
							if (returnJsonStr.contains(btcnt9c)) { bUarray[8] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt9c, ""); }
							if (returnJsonStr.contains(btcnt10c)) { bUarray[9] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt10c, ""); }
							if (returnJsonStr.contains(btcnt11c)) { bUarray[10] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt11c, ""); }
							if (returnJsonStr.contains(btcnt12c)) { bUarray[11] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt12c, ""); }
							if (returnJsonStr.contains(btcnt13c)) { bUarray[12] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt13c, ""); }
							if (returnJsonStr.contains(btcnt14c)) { bUarray[13] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt14c, ""); }
							if (returnJsonStr.contains(btcnt15c)) { bUarray[14] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt15c, ""); }
							if (returnJsonStr.contains(btcnt16c)) { bUarray[15] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt16c, ""); }
							if (returnJsonStr.contains(btcnt17c)) { bUarray[16] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt17c, ""); }
							if (returnJsonStr.contains(btcnt18c)) { bUarray[17] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt18c, ""); }
							if (returnJsonStr.contains(btcnt19c)) { bUarray[18] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt19c, ""); }
							if (returnJsonStr.contains(btcnt20c)) { bUarray[19] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt20c, ""); }
							if (returnJsonStr.contains(btcnt21c)) { bUarray[20] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt21c, ""); }
							if (returnJsonStr.contains(btcnt22c)) { bUarray[21] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt22c, ""); }
							if (returnJsonStr.contains(btcnt23c)) { bUarray[22] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt23c, ""); }
							if (returnJsonStr.contains(btcnt24c)) { bUarray[23] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt24c, ""); }
							if (returnJsonStr.contains(btcnt25c)) { bUarray[24] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt25c, ""); }
							if (returnJsonStr.contains(btcnt26c)) { bUarray[25] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt26c, ""); }
							if (returnJsonStr.contains(btcnt27c)) { bUarray[26] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt27c, ""); }
							if (returnJsonStr.contains(btcnt28c)) { bUarray[27] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt28c, ""); }
							if (returnJsonStr.contains(btcnt29c)) { bUarray[28] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt29c, ""); }
							if (returnJsonStr.contains(btcnt30c)) { bUarray[29] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt30c, ""); }
							if (returnJsonStr.contains(btcnt31c)) { bUarray[30] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt31c, ""); }
							if (returnJsonStr.contains(btcnt32c)) { bUarray[31] = pktDec.getAns(); returnJsonStr = returnJsonStr.replace(btcnt32c, ""); }

							if (returnJsonStr.contains(qrbul)) {
								qrbulVal = getAsciiValues(bUarray, "build", 26);
								Arrays.fill(bUarray, 0);
							} else qrbulVal = "";

							if (returnJsonStr.contains(qrver)) {
								qrverVal = getAsciiValues(bUarray, "version", 6);
								Arrays.fill(bUarray, 0);
							} else qrverVal = "";

							if (returnJsonStr.contains(qrtyp)) {
								qrtypVal = getAsciiValues(bUarray, "type", 16);
								Arrays.fill(bUarray, 0);
							} else qrtypVal = "";

							if (returnJsonStr.contains(qrnam)) {
								qrnamVal = getAsciiValues(bUarray, "name", 32);
								Arrays.fill(bUarray, 0);
							} else qrnamVal = "";

							if (returnJsonStr.contains(qrloc)) {
								qrlocVal = getAsciiValues(bUarray, "location", 32);
								Arrays.fill(bUarray, 0);
							} else qrlocVal = "";

							if (returnJsonStr.contains(qrirscan)) {
								irScanVal = getIRRegValues(bUarray, "irscanall", 32);
								Arrays.fill(bUarray, 0);
							} else irScanVal = "";

							if (returnJsonStr.contains(qrirasgn)) {
								irAssignedVal = getIRRegValues(bUarray, "irassignedcode", 16);
								Arrays.fill(bUarray, 0);
							} else irAssignedVal = "";

							if (returnJsonStr.contains(qrirseq)) {
								irSeqVal = getIRRegValues(bUarray, "ircodesequence", 16);
								Arrays.fill(bUarray, 0);
							} else irSeqVal = "";

							if (returnJsonStr.contains(qrirbtn)) {
								irBtnDetailVal = getIRRegValues(bUarray, "irbuttondetail", 8);
								Arrays.fill(bUarray, 0);
							} else irBtnDetailVal = "";

							if (returnJsonStr.contains(qrsenocc)) {
								senOccVal = getRegValues(bUarray, "senoccLog", 8);
								Arrays.fill(bUarray, 0);
							} else senOccVal = "";

							if (returnJsonStr.contains(qrsenocc1)) {
								senOccVal = getRegValues(bUarray, "senoccLinear", 8);
								Arrays.fill(bUarray, 0);
							}

							if (returnJsonStr.contains(qrsenswt)) {
								String[] groupArray = returnJsonStr.split(qrsenswt);

								int senswtcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktcnt!%d!", senswtcnt), "");
								senSwitchVal = getRegValues(bUarray, "senswitch", senswtcnt);
								Arrays.fill(bUarray, 0);
							} else senSwitchVal = "";

							if (returnJsonStr.contains(qrirbut)) {
								irButtonVal = getIRRegValues(bUarray, "irbutton", 4);
								Arrays.fill(bUarray, 0);
							} else irButtonVal = "";

							if (returnJsonStr.contains(qrirbnam)) {
								irButtonNameVal = getIRRegValues(bUarray, "irbuttonname", 6);
								Arrays.fill(bUarray, 0);
							} else irButtonNameVal = "";

							if (returnJsonStr.contains(qrinst)) {
								instancesVal = getRegValues(bUarray, "instances", 1);
								Arrays.fill(bUarray, 0);
							} else instancesVal = "";

							if (returnJsonStr.contains(qrdinst)) {
								String[] groupArray = returnJsonStr.split(qrdinst);
								int instcnt = Integer.parseInt(groupArray[1].split("!", 3)[1]);
								returnJsonStr = returnJsonStr.replace(String.format("pktct!%d!", instcnt), "");
								detailInstVal = getRegValues(bUarray, "detail_instance", instcnt);
								Arrays.fill(bUarray, 0);
							} else detailInstVal = "";

							// Three consecutive markers fill bUarray[0..2]. Only the qrmdt0 marker
							// calls getSlType, so the qrmdt8 and qrmdt6 packets must come before
							// it.
							if (returnJsonStr.contains(qrmdt8dm))
							{
								bUarray[0] = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(qrmdt8dm, "");
							}
							if (returnJsonStr.contains(qrmdt6dm))
							{
								bUarray[1] = pktDec.getAns();
								returnJsonStr = returnJsonStr.replace(qrmdt6dm, "");
							}
							if (returnJsonStr.contains(qrmdt0dm))
							{
								bUarray[2] = pktDec.getAns();
								slType = getSlType(bUarray);
							}
							else slType = "";

							Fktno = "yes";
							presence = "present";
						}
						// This runs for every valid packet. A marker that is not in the template
						// is left alone. Markers written with their quotes, such as Aktno and
						// qrirseq, are swapped for raw JSON, so a number or object replaces the
						// whole string literal.
						returnJsonStr = returnJsonStr.replace(pktnom, pktVal).replace(qrDrval, levelPct).replace(consDrVal, contactVal).replace(sceneDrVal, switchVal)
								.replace(shedDrVal, accessVal).replace(soDrVal, occupancyVal).replace(shDrVal, rawPct).replace(aDrVal, addrVal)
								.replace(lightDrVal, curveVal).replace(xDrVal, dimLevel).replace(nDrVal, Nktno).replace(fDrVal, Fktno)
								.replace(unbDrVal, unbVal).replace(lnbDrVal, lnbVal).replace(ctkDrVal, presence).replace(iDrVal, rawVal)
								.replace(slpDrVal, slp).replace(qcDrVal, qc).replace(cltDrVal, cltclr).replace(minclrDrVal, minclr)
								.replace(maxclrDrVal, maxclr).replace(DeviceModeDrVal, mode_val).replace(UDPDrVal, udp).replace(qrntDrVal, qrsntlght)
								.replace(qrsttDivGrpVal, qrstt).replace(qrswtDrVal, qrsw).replace(sceneclrtVal, sideclr).replace(acModeVal, acMode)
								.replace(acFanVal, acFan).replace(luxvalVal, luxval).replace(grpval, grpvl).replace(bps, bpsval)
								.replace(qrbul, qrbulVal).replace(qrver, qrverVal).replace(qrtyp, qrtypVal).replace(qrnam, qrnamVal)
								.replace(qrloc, qrlocVal).replace(qrirscan, irScanVal).replace(qrirasgn, irAssignedVal).replace(qrirseq, irSeqVal)
								.replace(qrirbtn, irBtnDetailVal).replace(qrsenocc, senOccVal).replace(qrsenocc1, senOccVal)
								.replace("\"" + qrsenswt + "\"", senSwitchVal).replace(qrirbut, irButtonVal).replace(qrirbnam, irButtonNameVal)
								.replace(qrinst, instancesVal).replace("\"" + qrdinst + "\"", detailInstVal).replace(pcnktno, Pcn)
								.replace(pcrktno, Pcr).replace(qrmdt0dm, slType);
					}
				}
			} catch (JSONException e) {
				// Any parse or lookup failure returns the template with status "fail" and islands
				// and device removed. Its other keys keep their unfilled placeholders, and
				// replacements already made are dropped.
				e.printStackTrace();
				json_err.put("status", "fail");
				json_err.remove("islands");
				json_err.remove("device");
				returnJsonStr = json_err.toString();
			}
		}
		else
		{
			json_err.put("status", "fail");
			json_err.put("msg", "Server Communication Error");
			json_err.remove("islands");
			json_err.remove("device");
			returnJsonStr = json_err.toString();
		}
		return returnJsonStr;
	}

    /*
     * Converts register bytes read from the bus into JSON text, and edits request JSON for scene
     * names, node names and short-address packets.
     */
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
            // 0xfe or 0xff means Broadcast; 0x80 and up means a group, so 0x84 or 0x85 gives Group2;
            // below that it is a node, so 0x0A gives Node5.
            address=((res[2]&0xfe)==0xfe)?"Broadcast":res[2]>=0x80?"Group"+((res[2]-0x80)/2):"Node"+(res[2]/2);
            str+="\"address\":\""+address+"\",\"type\":\""+usage+"\",\"value\":\""+value+"\"}";
            usage = "Arc";
            if((res[4]&1)==1){
                usage="cmd";
                value = instance_constant.commandNames[res[5]];
            }
            else
                value = senoccLog?(res[5]*100)/0xfe+"%":DimmingArray.percentages[res[5]]+"%";
            address=((res[4]&0xfe)==0xfe)?"Broadcast":res[4]>=0x80?"Group"+((res[4]-0x80)/2):"Node"+(res[4]/2);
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
                    return "\"ANR\"";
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
                return "{\"fg_image\":{\"image\":-1, \"alignment\":\"\"},\"bg_image\":-1,\"button_name\":{\"name\":\"ANR\", \"alignment\":\"\"}}";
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
                    "}";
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
            return encodeSixBitValues(array).trim();
        }
        else if(cmd.equals("ircodesequence")){
            String str="[";
            for(int i=0;i<nleth;i++){
             if(res[i]==-1)
              return "\"ANR\"";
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
                    // "?" is a query. It stores a placeholder, remembers the key in pendingSceneNameKey
                    // and rewrites the name as "GETscenename".
                    if("?".equals(n)){
                        jb.put("group"+groupAddr+"scene"+val,"?");
                        pendingSceneNameKey= "group"+groupAddr+"scene"+val;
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
                        // For a node query, the key is remembered in pendingNodeNameKey.
                        pendingNodeNameKey= "group"+groupAddr+"node"+val;
                        jb1.put("name","GETnodename");
                    }
                    else if((n.length()>=2&&n.length()<=25)||"".equals(n)){
                        jb.put("group"+groupAddr+"node"+val,n);
                        if("".equals(n))
                            request.put("config_nodes",new JSONArray("[]"));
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

    /*
     * Builds packet lists and scheduler requests from JSON commands. Results, placeholders and
     * failures are written back into the JSON objects passed in.
     */
    /**
     * Appends packets for each object in configArray to daliphyPackets. Queries write placeholders
     * back into the config objects, and invalid values set status and msg on commandJson.
     */
    private List<DaliphyPkt> buildConfigPackets(JSONObject commandJson, int id, int messID,
            List<DaliphyPkt> daliphyPackets, DaliphyPkt dpkt, JSONArray configArray) throws JSONException {
        String key = "";
        String queryPrefix = "";
        int bankCount = 0;
        // Packets are appended in the fixed order of the checks below, not in the key order of
        // each object.
        for (int i = 0; i < configArray.length(); i++) {
            String storageKey;
            int bData = -1;
            int daliByte = 0;
            // memory bank sent with a query; 2 for name and location
            int bankNumber = 0;
            // Only one query runs per config object. Each "?" key overwrites daliByte, bankCount,
            // key and queryPrefix, so with both "build" and "version" set to "?" only the version
            // query is sent, and only "version" receives a result.
            JSONObject configObj = configArray.getJSONObject(i);
            if (configObj.has("build")) {
                storageKey = configObj.getString("build");
                if ("?".equals(storageKey)) {
                    key = "build";
                    queryPrefix = "qrbul";
                    daliByte = 31;
                    bData = 1;
                    bankCount = 26;
                } else {
                    // A failure only marks commandJson. The loop keeps going, other keys still
                    // queue packets, and a later failure replaces msg.
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("version")) {
                storageKey = configObj.getString("version");
                if ("?".equals(storageKey)) {
                    daliByte = 0x39;
                    bankCount = 6;
                    key = "version";
                    queryPrefix = "qrver";
                    bData = 1;
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("type")) {
                storageKey = configObj.getString("type");
                if ("?".equals(storageKey)) {
                    daliByte = 0xF;
                    bankCount = 16;
                    key = "type";
                    queryPrefix = "qrtyp";
                    bData = 1;
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key Value");
                }
            }
            if (configObj.has("name")) {
                storageKey = configObj.getString("name");
                if ("?".equals(storageKey)) {
                    daliByte = 0xD8;
                    queryPrefix = "qrnam";
                    key = "name";
                    bankNumber = 2;
                    bankCount = 32;
                    bData = 1;
                } else if ((storageKey.length() < 2) || (storageKey.length() >= 32)) {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid name length");
                } else {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    // (id << 1) + 1 is the address byte for every device-addressed packet here; id
                    // 5 gives 11. In every write sequence, each addressed command is queued twice,
                    // first with 40 and then with 120.
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    // The name and location writes differ only in this byte. 0xD8 is also the
                    // daliByte the name query reads from; location uses 0xB8 in both places.
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0xD8, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    // one packet per character, then a terminating zero
                    for (int data = 0; data < storageKey.length(); data++) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, storageKey.charAt(data), 0x80, 120));
                    }
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0, 0x80, 120));
                }
            }
            if (configObj.has("location")) {
                storageKey = configObj.getString("location");
                if ("?".equals(storageKey)) {
                    daliByte = 0xB8;
                    key = "location";
                    queryPrefix = "qrloc";
                    bankNumber = 2;
                    bankCount = 32;
                    bData = 1;
                } else if ((storageKey.length() < 2) || (storageKey.length() >= 32)) {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid name length");
                } else {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0xB8, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    for (int data = 0; data < storageKey.length(); data++) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, storageKey.charAt(data), 0x80, 120));
                    }
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0, 0x80, 120));
                }
            }
            if (configObj.has("led_intensity")) {
                JSONObject object = configObj.getJSONObject("led_intensity");
                int offData = 0;
                int onData = 100;
                // 1 = query, 0 = write levels, -1 = invalid request
                int ledAction;
                if (object.has("off")) {
                    storageKey = object.getString("off");
                    if ("?".equals(storageKey)) {
                        ledAction = 1;
                    } else if (!"".equals(percentToLevel(storageKey))) {
                        // Converts the level back to a 0-100 scale with rounding: level 127 gives
                        // 50 and 254 gives 100. An empty result from percentToLevel marks the
                        // value as rejected.
                        offData = (int) Math.round((Integer.parseInt(percentToLevel(storageKey)) * 100.00) / 254.00);
                        ledAction = 0;
                    } else {
                        commandJson.put("status", "fail");
                        object.put("off", "Invalid Value");
                        commandJson.put("msg", "Invalid Value of off");
                        ledAction = -1;
                    }
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key");
                    ledAction = -1;
                }
                if (object.has("on")) {
                    storageKey = object.getString("on");
                    if ("?".equals(storageKey)) {
                        // Both values must be "?" to query or both numeric to write. A mix, or a
                        // missing key, sets ledAction to -1 and nothing is queued for
                        // led_intensity.
                        if (ledAction != 1) {
                            commandJson.put("status", "fail");
                            commandJson.put("msg", "Invalid Format");
                            ledAction = -1;
                            onData = 100;
                        }
                    } else if (!"".equals(percentToLevel(storageKey))) {
                        onData = (int) Math.round((Integer.parseInt(percentToLevel(storageKey)) * 100.00) / 254.00);
                        if (ledAction != 0) {
                            commandJson.put("status", "fail");
                            commandJson.put("msg", "Invalid Format");
                            ledAction = -1;
                        }
                    } else {
                        commandJson.put("status", "fail");
                        object.put("on", "Invalid Value");
                        commandJson.put("msg", "Invalid Value of on");
                        ledAction = -1;
                        onData = 100;
                    }
                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Key");
                    ledAction = -1;
                    onData = 100;
                }
                if (ledAction == 1) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x10, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    // size() is taken after add, so the placeholder holds the 1-based position of
                    // the read just queued. The "on" placeholder therefore gets the next position.
                    object.put("off", String.format("SHktno%04d", daliphyPackets.size()));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    object.put("on", String.format("SHktno%04d", daliphyPackets.size()));
                    key = "";
                } else if (ledAction == 0) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x02, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, 0x55, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x10, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0x01, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x81, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, offData, 0x80, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc7, onData, 0x80, 120));
                }
            }
            if (configObj.has("device_mode")) {
                storageKey = configObj.getString("device_mode");
                if ("?".equals(storageKey)) {
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xA7, 0x80, 120));
                    configObj.put("device_mode", String.format("devmode%04d", daliphyPackets.size()));
                } else {
                    int mode = -1;
                    if ("Wired".equals(storageKey)) {
                        mode = 2;
                    } else if ("WiFi".equals(storageKey)) {
                        mode = 1;
                    } else if ("Auto".equals(storageKey)) {
                        mode = 3;
                    } else {
                        commandJson.put("status", "fail");
                        commandJson.put("msg", "Invalid Value");
                    }
                    if (mode > 0) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, mode, 0, 120));
                        // The second byte is 255 minus the first, so Wired sends 2 then 253;
                        // reboot's 0x08 and 0xF7 follow the same rule. Mode (1-3), udp (4, 5) and
                        // reboot (8) queue the same four packets and differ only in this value.
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 255 - mode, 0x00, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));
                    }
                }
            }
            if (configObj.has("udp")) {
                storageKey = configObj.getString("udp");
                if ("?".equals(storageKey)) {
                    // This is the same read packet the device_mode query sends; only the
                    // placeholder prefix tells the two results apart.
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xA7, 0x80, 120));
                    configObj.put("udp", String.format("udp%04d", daliphyPackets.size()));
                } else {
                    int udp = -1;
                    if ("enable".equals(storageKey)) {
                        udp = 4;
                    } else if ("disable".equals(storageKey)) {
                        udp = 5;
                    } else {
                        commandJson.put("status", "fail");
                        commandJson.put("msg", "Invalid Value");
                    }
                    if (udp > 0) {
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, udp, 0, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 255 - udp, 0x00, 120));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                        daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));
                    }
                }
            }
            if (configObj.has("reboot")) {
                storageKey = configObj.getString("reboot");
                if ("yes".equals(storageKey)) {
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, 0x08, 0, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, 0xF7, 0x00, 120));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 40));
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0x32, 0, 120));

                } else {
                    commandJson.put("status", "fail");
                    commandJson.put("msg", "Invalid Value");
                }
            }
            // a query reads bankCount bytes and records each packet index in the result key
            if (1 == bData) {
                daliphyPackets.add(DaliphyPkt.create(messID, 0xa3, daliByte, 0, 120));
                daliphyPackets.add(DaliphyPkt.create(messID, 0xc3, bankNumber, 0, 120));
                String bytesString = "";
                for (int bId = 0; bId < bankCount; bId++) {
                    daliphyPackets.add(DaliphyPkt.create(messID, ((id << 1) + 1), 0xc5, 0x80, 120));
                    bytesString += String.format("btcnt%dc%04d", bId, daliphyPackets.size());
                }
                // Worked example: with 10 packets already queued, a build query adds 0xa3 (11) and
                // 0xc3 (12), then reads 13 to 38, so "build" becomes
                // "qrbul0038btcnt0c0013…btcnt25c0038". %04d widens past 9999, so the four-digit
                // width holds only below 10000 packets.
                configObj.put(key, String.format(queryPrefix + "%04d" + bytesString, daliphyPackets.size()));
            }
        }
        // Returns the list it was given, with this call's packets appended.
        return daliphyPackets;
    }

    /**
     * Fills "tinfo" on commandJson from the device's scheduler action. An unknown action leaves
     * commandJson unchanged. The device type goes into the readall placeholder.
     */
    private JSONObject fillNodeScheduler(JSONObject commandJson, JSONObject deviceJson, int id, String deviceType) throws JSONException {
        JSONObject schedulerObj = deviceJson.getJSONObject("scheduler");
        JSONObject tInfoJson = new JSONObject();
        if ("readall".equals(schedulerObj.getString("action"))) {   //If action is readall
            // tinfo is attached before it is filled. org.json keeps the reference, so the puts
            // that follow still show in commandJson.
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "?");
            schedulerObj.remove("action");
            // The node placeholder is "id!type!". The scene scheduler puts the group first.
            schedulerObj.put("nodescheduler", id + "!" + deviceType + "!");
        } else if ("delete".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            // A delete is sent as a set for the same id with every field zero. tflg 0 means the
            // event is disabled and no day is selected.
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            tInfoJson.put("hr", 0);
            tInfoJson.put("min", 0);
            tInfoJson.put("sec", 0);
            tInfoJson.put("byte1", 0);
            tInfoJson.put("byte2", 0);
            tInfoJson.put("tflg", 0);
        } else if ("edit".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            // Only the first of level, state, move, speed and position that is present is used. If
            // none is present, byte1 and byte2 stay 0.
            if (schedulerObj.has("level")) {
                // Levels 254 and 0 become the odd address byte with commands 5 and 6. Any other
                // level L goes with the even address byte as a direct value. For id 3: 254 gives 7
                // and 5, 0 gives 7 and 6, and L gives 6 and L.
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("level")));
                if (byte2 != 0) {
                    if (byte2 == 254) {
                        byte2 = 5;
                        byte1 = (id << 1) + 1;
                    } else {
                        byte1 = (id << 1);
                    }
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("state")) {
                // Any state other than "on" is treated as off, command 6.
                if ("on".equals(schedulerObj.getString("state"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("move")) {
                // Any move other than "open" sends command 6.
                if ("open".equals(schedulerObj.getString("move"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("speed")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("speed")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            } else if (schedulerObj.has("position")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("position")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            }
            JSONObject timeJson = schedulerObj.getJSONObject("time");
            // bit 7 enables the event, bits 0-6 select the days of the week
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            // daysOfWeek needs at least 7 characters, and each position expects its own letter.
            // "T" counts only at index 2 and 4, and any other character leaves that day clear.
            // Enabled "SMTWTFS" gives 255; enabled "-M-W-F-" gives 128 + 2 + 8 + 32 = 170.
            String daysOfWeek = timeJson.getString("daysOfWeek");

            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        } else if ("add".equals(schedulerObj.getString("action"))) {
            // Builds the same tinfo as edit, field for field.
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            if (schedulerObj.has("level")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("level")));
                if (byte2 != 0) {
                    if (byte2 == 254) {
                        byte2 = 5;
                        byte1 = (id << 1) + 1;
                    } else {
                        byte1 = (id << 1);
                    }

                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("state")) {
                if ("on".equals(schedulerObj.getString("state"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("move")) {
                if ("open".equals(schedulerObj.getString("move"))) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                }
            } else if (schedulerObj.has("speed")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("speed")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            } else if (schedulerObj.has("position")) {
                byte2 = Integer.parseInt(percentToLevel(schedulerObj.getString("position")));
                if (byte2 == 0) {
                    byte1 = (id << 1) + 1;
                    byte2 = 6;
                } else if (byte2 == 254) {
                    byte1 = (id << 1) + 1;
                    byte2 = 5;
                } else {
                    byte1 = (id << 1);
                }
            }
            JSONObject timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);

        }
        return commandJson;
    }

    /**
     * Scene counterpart of fillNodeScheduler. Here group (0 to 15) feeds byte1, and id
     * comes from the scene's "address".
     */
    private static JSONObject fillSceneScheduler(JSONObject commandJson, JSONObject scene, int group) throws JSONException {
        int id = scene.getInt("address");
        JSONObject tInfoJson = new JSONObject();
        JSONObject timeJson;
        JSONObject schedulerObj = scene.getJSONObject("scheduler");
        if ("readall".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "?");
            schedulerObj.remove("action");
            // The order here is group then id, the reverse of the node scheduler's "id!type!".
            schedulerObj.put("scenescheduler", group + "!" + id + "!");
        } else if ("delete".equals(schedulerObj.getString("action"))) {
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            tInfoJson.put("hr", 0);
            tInfoJson.put("min", 0);
            tInfoJson.put("sec", 0);
            tInfoJson.put("byte1", 0);
            tInfoJson.put("byte2", 0);
            tInfoJson.put("tflg", 0);
        } else if ("edit".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            // byte1 is always odd: group 2 gives 0x81 + 4 = 0x85. It stays within 255 only
            // while group is at most 63. byte2 is 0x10 + id, so id 3 gives 0x13.
            byte1 = 0x81 + (group << 1);
            byte2 = 0x10 + id;
            timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        } else if ("add".equals(schedulerObj.getString("action"))) {
            int byte1 = 0;
            int byte2 = 0;
            commandJson.put("tinfo", tInfoJson);
            tInfoJson.put("tevents", "set");
            tInfoJson.put("id", schedulerObj.getInt("id"));
            byte1 = 0x81 + (group << 1);
            byte2 = 0x10 + id;
            timeJson = schedulerObj.getJSONObject("time");
            int flag = 0;
            if ("on".equals(timeJson.getString("enable"))) {
                flag = flag | (1 << 7);
            } else {
                flag = flag | (0 << 7);
            }
            String daysOfWeek = timeJson.getString("daysOfWeek");
            if (daysOfWeek.charAt(0) == 'S') {
                flag |= (1 << 0);
            }
            if (daysOfWeek.charAt(1) == 'M') {
                flag |= (1 << 1);
            }
            if (daysOfWeek.charAt(2) == 'T') {
                flag |= (1 << 2);
            }
            if (daysOfWeek.charAt(3) == 'W') {
                flag |= (1 << 3);
            }
            if (daysOfWeek.charAt(4) == 'T') {
                flag |= (1 << 4);
            }
            if (daysOfWeek.charAt(5) == 'F') {
                flag |= (1 << 5);
            }
            if (daysOfWeek.charAt(6) == 'S') {
                flag |= (1 << 6);
            }
            tInfoJson.put("hr", timeJson.getInt("hours"));
            tInfoJson.put("min", timeJson.getInt("minutes"));
            tInfoJson.put("sec", timeJson.getInt("seconds"));
            tInfoJson.put("byte1", byte1);
            tInfoJson.put("byte2", byte2);
            tInfoJson.put("tflg", flag);
        }
        return commandJson;
    }

	// Packet builders for the switch, plug and dimmer device types, which turn
	// JSON configuration into lists of DaliphyPkt commands, plus a shared helper that appends commands.
	/**
	 * Reads "SL-SW" and appends packets per recognised key, in the fixed order state, power_on,
	 * sys_fail, scene. A missing "SL-SW" makes getJSONObject throw JSONException. Packets are
	 * appended in place, so "?" placeholders count every packet already in the list, including
	 * ones queued before this call.
	 */
	private List<DaliphyPkt> buildSwitchPackets(JSONObject outObj, JSONObject switches, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Switch sending implementation starts here
    		
    		JSONObject sl_sw = switches.getJSONObject("SL-SW");
    		if(sl_sw.has("state")) {
    			String state = sl_sw.getString("state");
    			if ("?".equals(state)) {
    				// Odd address 1+(nodeCount<<1) selects the command form. For example,
    				// nodeCount 5 gives 11, while the dimmer's direct level uses the even address
    				// 10.
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				// The placeholder holds the 1-based position of the query just added. For
    				// example, two packets already queued gives "Sktno0003". Adding or reordering
    				// packets ahead of a query shifts this number.
    				sl_sw.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x06, 0x00, 120));
    			}else {
    				// An unknown value does not stop later keys from being processed. outObj keeps
    				// only the message of the last failing key.
    				sl_sw.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_sw.has("power_on")) {
    			String value = sl_sw.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_sw.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				// Here 0xa3 sits in the address position and loads the data transfer register
    				// with the data byte. In the query above, 0xa3 is instead the command sent to
    				// the node. An empty value loads 0xff without calling percentToLevel.
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				// DALI configuration commands take effect only when received twice in
    				// succession, so the store is sent twice, with 40 and then 120 as the last
    				// argument. The store copies whatever the register holds, so no other register
    				// load may come between it and the 0xa3 packet.
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_sw.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		// Mirrors power_on, but queries with 0xa4 and stores with 0x2c.
    		if(sl_sw.has("sys_fail")) {
    			String value = sl_sw.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_sw.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_sw.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		

    		
    		// Entries without "address" are skipped with no error. getInt throws JSONException
    		// when the address is not numeric.
    		if(sl_sw.has("scene")) {
    			JSONArray scene_array = sl_sw.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					// Only a non-negative clampToRange result lets the entry through. Scene 3
    					// then queries with 0xB3 and stores with 0x43.
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				// From here address holds the command code, not the scene
    			    				// number.
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							// A scene entry with an address but no "level" fails with a
    							// different message than one with a rejected address.
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						// The rejected address is replaced with text in the caller's JSON, so
    						// the number is no longer there afterwards.
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Switch sending implementation ends here
    	}
		// Returns the same list that was passed in. Reassigning pkt inside never changes the
		// caller's reference.
		return packets;
	}

	/**
	 * Same keys, packet codes and placeholder numbering as buildSwitchPackets, read from "SL-PLUG"
	 * instead.
	 */
	private List<DaliphyPkt> buildPlugPackets(JSONObject outObj, JSONObject plugDevices, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Plug sending implementation starts here
    		
    		
    		JSONObject sl_plug = plugDevices.getJSONObject("SL-PLUG");
    		if(sl_plug.has("state")) {
    			String state = sl_plug.getString("state");
    			if ("?".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_plug.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x06, 0x00, 120));
    			}else {
    				sl_plug.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_plug.has("power_on")) {
    			String value = sl_plug.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_plug.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_plug.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		if(sl_plug.has("sys_fail")) {
    			String value = sl_plug.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_plug.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_plug.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		

    		
    		if(sl_plug.has("scene")) {
    			JSONArray scene_array = sl_plug.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Plug sending implementation ends here
    	}
		return packets;
	}

	/**
	 * Handles the switch keys plus level, dim, max_level and min_level. Keys are processed in the
	 * order level, dim, state, power_on, sys_fail, max_level, min_level, scene, and that order
	 * decides the placeholder numbers.
	 */
	private List<DaliphyPkt> buildDimmerPackets(JSONObject outObj, JSONObject dimmerDevices, int nodeCount, int slaveId,
			List<DaliphyPkt> packets, DaliphyPkt pkt) throws JSONException {
		{
    		// Dimmer sending implementation starts here
    		JSONObject sl_dsw = dimmerDevices.getJSONObject("SL-DSW");
    		
    		if(sl_dsw.has("level")) {
    			String value = sl_dsw.getString("level");
    			// level "?" sends the same 0xa0 query as state "?", but writes a "Qktno"
    			// placeholder rather than "Sktno".
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_dsw.put("level", String.format("Qktno%04d", packets.size()));
    			} else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "level has invalid value");
    			}else {
    				// even address: direct arc power level
    				packets.add(DaliphyPkt.create(slaveId, 0+(nodeCount<<1), Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			}
    		}
    		

    		// dim accepts only up, down, step_up and step_down, mapped to 0x01 to 0x04. It has no
    		// "?" query.
    		if(sl_dsw.has("dim")) {
    			String value = sl_dsw.getString("dim");
    			if ("up".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x01, 0x00, 120));
    			}else if("down".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x02, 0x00, 120));
    			}else if("step_up".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x03, 0x00, 120));
    			}else if("step_down".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x04, 0x00, 120));
    			}else {
    				sl_dsw.put("dim", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "dim has invalid value");
    			}
    		}
    		
    		if(sl_dsw.has("state")) {
    			String state = sl_dsw.getString("state");
    			if ("?".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa0, 0x80, 120));
    				sl_dsw.put("state", String.format("Sktno%04d", packets.size()));
    			}else if("on".equals(state)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x05, 0x00, 120));
    			}else if("off".equals(state)) {
    				// Dimmer "off" sends command 0x00, unlike the 0x06 used for switch and plug
    				// "off".
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x00, 0x00, 120));
    			}else {
    				sl_dsw.put("state", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "state has invalid value");
    			}
    		}
    		
    		if(sl_dsw.has("power_on")) {
    			String value = sl_dsw.getString("power_on");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa3, 0x80, 120));
    				sl_dsw.put("power_on", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("power_on", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "power_on has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2d, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		if(sl_dsw.has("sys_fail")) {
    			String value = sl_dsw.getString("sys_fail");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa4, 0x80, 120));
    				sl_dsw.put("sys_fail", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("sys_fail", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "sys_fail has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2c, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		
    		
    		
    		// max_level and min_level have no empty-value branch. They query with 0xa1 and 0xa2
    		// and store with 0x2a and 0x2b.
    		if(sl_dsw.has("max_level")) {
    			String value = sl_dsw.getString("max_level");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa1, 0x80, 120));
    				sl_dsw.put("max_level", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("max_level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "max_level has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2a, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2a, 0x00, 120);
    				packets.add(pkt);
    			}
    		}
    		
    		if(sl_dsw.has("min_level")) {
    			String value = sl_dsw.getString("min_level");
    			if ("?".equals(value)) {
    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xa2, 0x80, 120));
    				sl_dsw.put("min_level", String.format("Qktno%04d", packets.size()));
    			}else if("".equals(percentToLevel(value))) {
    				sl_dsw.put("min_level", "Invalid Value");
    				outObj.put("status", "fail");
    				outObj.put("msg", "min_level has invalid value");
    			}else {
    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2b, 0x00, 40);
    				packets.add(pkt);
    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0x2b, 0x00, 120);
    				packets.add(pkt);
    			}
    		}

    		
    		if(sl_dsw.has("scene")) {
    			JSONArray scene_array = sl_dsw.getJSONArray("scene");
    			for(int scene_array_ind = 0; scene_array_ind < scene_array.length(); scene_array_ind++) {
    				JSONObject scene_obj = scene_array.getJSONObject(scene_array_ind);
    				if(scene_obj.has("address")) {
    					int address = scene_obj.getInt("address");
    					if(clampToRange(address, 0, 15) >= 0) {
    						
    						if(scene_obj.has("level")) {
    						
			    				
			    				String value = scene_obj.getString("level");
    			    			if ("?".equals(value)) {
    			    				address = 0xB0 + address;
    			    				packets.add(DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x80, 120));
    			    				scene_obj.put("level", String.format("Qktno%04d", packets.size()));
    			    			} else if("".equals(value)) {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, 0xff, 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			} else if("".equals(percentToLevel(value))) {
    			    				scene_obj.put("level", "Invalid Value");
    			    				outObj.put("status", "fail");
    			    				outObj.put("msg", "level has invalid value");
    			    			} else {
    			    				packets.add(DaliphyPkt.create(slaveId, 0xa3, Integer.parseInt(percentToLevel(value)), 0x00, 120));
    			    				address = 0x40 + address;
    			    				pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 40);
    		    					packets.add(pkt);
    		    					pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), address, 0x00, 120);
    		    					packets.add(pkt);
    			    			}
    						} else {
    							outObj.put("status", "fail");
        						outObj.put("msg", "Wrong Key Format");
    						}
    					} else {
    						scene_obj.put("address", "invalid address");
    						outObj.put("status", "fail");
    						outObj.put("msg", "Wrong Format");
    						
    					}
    				}
    			}
    			
    		}
    		
    		
    		
    		// Dimmer sending implementation ends here
    	}
		return packets;
	}

	// Loads tag into the data transfer register, then sends the 0xc1/0x06 pair and command 0xe3 twice
	private static List<DaliphyPkt> appendCommandPackets(List<DaliphyPkt> packets,
			DaliphyPkt pkt, int nodeCount, int slaveId, int tag) {
		// tag goes out unchecked as the data byte of the register load.
		packets.add(DaliphyPkt.create(slaveId, 0xa3, tag, 0x00, 120));
		packets.add(DaliphyPkt.create(slaveId, 0xc1, 0x06, 0x00, 120));
		// The 0xc1/0x06 frame must stay directly before the 0xe3 frames, and the register load
		// must come first. The two 0xe3 frames use 40 and then 120, like the repeated store
		// commands above.
		pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xe3, 0x00, 40);
		packets.add(pkt);
		pkt = DaliphyPkt.create(slaveId, 1+(nodeCount<<1), 0xe3, 0x00, 120);
		packets.add(pkt);
		return packets;
	}

	/**
	 * Turns the keys of the "SL-LEDM" object in params into packets appended to walkingPkt, and
	 * returns that same list. Keys are always handled in the fixed order of the blocks below,
	 * whatever their order in the JSON, so packet order follows this code. A bad value does not
	 * stop the method: it marks that key, sets status to fail, and processing goes on, so packets
	 * for valid keys are still queued. Each failure overwrites msg, so only the last error message
	 * survives. slDetails is read from params and edited in place, so the caller sees the
	 * placeholders and error markers.
	 */
	private List<DaliphyPkt> encodeSlLedm(JSONObject result, JSONObject params, int target, int node, List<DaliphyPkt> walkingPkt, DaliphyPkt customPkt) throws JSONException 
	{
		int channel;
		JSONObject slDetails = params.getJSONObject(SL_LEDM);
		
				
		if (slDetails.has("level")) 
		{
			String str1 = slDetails.getString("level");
			
			if ("?".equals(str1)) 
			{
				// Queries and commands go to (target << 1) + 1, while a direct level goes to
				// target << 1. For example, target 5 gives channel 11 for commands and channel 10
				// for a direct level.
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA0, 0x80, 120));
				// Replaces "?" with a placeholder that carries the list size right after the query
				// was added, which is that query's 1-based position. With two packets already
				// queued, this gives "Qktno0003". Adding or removing a packet before this point
				// shifts every later number.
				slDetails.put("level", String.format("Qktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING.equals(percentToLevel(str1)))
			{
				slDetails.put("level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "level has invalid value");
			}else 
			{
				channel = target << 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, Integer.parseInt(percentToLevel(str1)), 0, 120));
			}
		}
		if (slDetails.has("logarithmic_level")) 
		{
			String str1 = slDetails.getString("logarithmic_level");
			if ("?".equals(str1)) 
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA0, 0x80, 120));
					// The query packet is the same as for "level". Only the "X" placeholder prefix
					// tells the log variant apart.
					slDetails.put("logarithmic_level", String.format("Xktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING.equals(percentToDimmingValue(str1)))
			{
				slDetails.put("logarithmic_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "level has invalid value");
			}else 
			{
				channel = target << 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, Integer.parseInt(percentToDimmingValue(str1)), 0, 120));
			}
			
		}
		if (slDetails.has("dim")) 
		{
			String paraDim = slDetails.getString("dim");
			if ("up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 1, 0, 120));
			} 
			else if ("down".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 2, 0, 120));
			}
			else if ("step_up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 3, 0, 120));
			}
			else if ("step_down".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 4, 0, 120));
			}
			else if ("off".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 0, 0, 120));
			}
			else if ("step_down_off".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 7, 0, 120));
			}
			else if ("on_step_up".equals(paraDim)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, ((target << 1) + 1), 8, 0, 120));
			}
			else
			{
				slDetails.put("dim", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "dim has invalid value");
			}
		}
		if (slDetails.has("fade_rate"))
		{
			String str1 = slDetails.getString("fade_rate");
			if ("?".equals(str1))
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA5, 0x80, 120));
					slDetails.put("fade_rate", String.format("LNBktno%04d", walkingPkt.size()));
			}
			else if (EMPTY_STRING == validateIntInRange(str1, 1, 15))
			{
				slDetails.put("fade_rate", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "fade_rate has invalid value");
			}
			else
			{
				// Every setting write has the same shape: a 0xA3 packet carrying the value, then
				// the setting command queued twice to the command channel, first with 40 and then
				// with 120. fade_rate, fade_time, power_on, sys_fail, max_level, min_level and the
				// scenes all keep this order.
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(validateIntInRange(str1, 1, 15)), 0, 120));
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x2F, 0, 40));
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x2F, 0, 120));
			}
								
		}
		
		if (slDetails.has("fade_time")) 
		{
			String str1 = slDetails.getString("fade_time");
			if ("?".equals(str1)) 
			{
				channel = ((target << 1) + 1);
					walkingPkt.add(DaliphyPkt.create(node, channel, 0xA5, 0x80, 120));
					slDetails.put("fade_time", String.format("UNBktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING == validateIntInRange(str1, 0, 15)) 
			{
				slDetails.put("fade_time", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "fade_time has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(validateIntInRange(str1, 0, 15)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2E, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2E, 0x0, 120));
			}
		}
		
		if (slDetails.has("state")) 
		{
			String str1 = slDetails.getString("state");
			if ("?".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0xA0, 0x80, 120));
				slDetails.put("state", String.format("Sktno%04d", walkingPkt.size()));
			} 
			else if ("on".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 5, 0, 120));// this is turn on command goes to lamp
			} 
			else if ("off".equals(str1)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0, 0, 120));
			} 
			else 
			{
				slDetails.put("state", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "state has invalid value");
			}
		}
		if (slDetails.has("identify")) {
			String str2 = slDetails.getString("identify");
			// Only "true" is accepted. "false" or any other string is marked invalid.
			if ("true".equals(str2)) 
			{
				// Sends command 5 three times, then command 6, all to the command channel.
				channel = (target << 1) + 1;
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 5, 0, 120));
				walkingPkt.add(DaliphyPkt.create(node, channel, 6, 0, 120));
			} 
			else 
			{
				slDetails.put("identify", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "identify has invalid value");
			}
		}
		if (slDetails.has("dimming_mode")) 
		{
			String paraDimmingMode = slDetails.getString("dimming_mode");
			if ("linear".equals(paraDimmingMode)) 
			{
				// Only this key passes customPkt on. 1 selects linear and 0 selects logarithmic.
				appendCommandPackets(walkingPkt, customPkt, target, node, 1);
			} 
			else if ("logarithmic".equals(paraDimmingMode)) 
			{
				appendCommandPackets(walkingPkt, customPkt, target, node, 0);
			}
			else if ("?".equals(paraDimmingMode))
			{
				// The 0xC1 packet must be queued before the query. The placeholder counts both
				// packets, so its number is the query's position.
				walkingPkt.add(DaliphyPkt.create(node, 0xC1, 6, 0, 120));
                walkingPkt.add(DaliphyPkt.create(node, (target << 1) + 1, 0xee, 0x80, 120));
                slDetails.put("dimming_mode", String.format("Lktno%04d", walkingPkt.size()));
			}
			else 
			{
				slDetails.put("dimming_mode", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "dimming_mode has invalid value");
			}
		}
		if (slDetails.has("power_on")) 
		{
			String str3 = slDetails.getString("power_on");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA3, 0x80, 120));
				slDetails.put("power_on", String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("power_on", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "power_on has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			}
		}
		if (slDetails.has("sys_fail")) 
		{
			String str3 = slDetails.getString("sys_fail");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA4, 0x80, 120));
				slDetails.put("sys_fail",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("sys_fail", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "sys_fail has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			}
		}
		if (slDetails.has("max_level")) 
		{
			String str3 = slDetails.getString("max_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA1, 0x80, 120));
				slDetails.put("max_level",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("max_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "max_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 40));
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 120));
			}
		}
		if (slDetails.has("min_level")) 
		{
			String str3 = slDetails.getString("min_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA2, 0x80, 120));
				slDetails.put("min_level",
						String.format("Qktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToLevel(str3))) 
			{
				slDetails.put("min_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "min_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(str3)), 0, 120));
				channel = (target << 1) + 1;
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 40));
			    walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 120));
			}
		}
		if (slDetails.has("log_power_on")) 
		{
			String str3 = slDetails.getString("log_power_on");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA3, 0x80, 120));
				slDetails.put("log_power_on", String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_power_on", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_power_on has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2D, 0x0, 120));				
			}
		}
		if (slDetails.has("log_sys_fail")) 
		{
			String str3 = slDetails.getString("log_sys_fail");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA4, 0x80, 120));
				slDetails.put("log_sys_fail",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(str3)) 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));				
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_sys_fail", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_sys_fail has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2C, 0x0, 120));
			}
		}
		if (slDetails.has("log_max_level")) 
		{
			String str3 = slDetails.getString("log_max_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA1, 0x80, 120));
				slDetails.put("log_max_level",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_max_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_max_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 40));
	            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2A, 0x0, 120));
			}
		}
		if (slDetails.has("log_min_level")) 
		{
			String str3 = slDetails.getString("log_min_level");
			if ("?".equals(str3)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0xA2, 0x80, 120));
				slDetails.put("log_min_level",
						String.format("Xktno%04d", walkingPkt.size()));
			} 
			else if (EMPTY_STRING.equals(percentToDimmingValue(str3))) 
			{
				slDetails.put("log_min_level", INVALID_VALUE);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_min_level has invalid value");
			} 
			else 
			{
				walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(str3)), 0, 120));
				channel = (target << 1) + 1;
            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 40));
            walkingPkt.add(DaliphyPkt.create(node, channel, 0x2B, 0x0, 120));
			}
		}
		// Entries without "address" are skipped silently. getInt throws JSONException for a
		// non-numeric address and getJSONArray throws for a non-array, and either aborts the whole
		// method.
		if (slDetails.has("scene")) 
		{
			JSONArray scenes = slDetails.getJSONArray("scene");
			for (int i = 0; i < scenes.length(); i++) 
			{
				JSONObject paramJson = scenes.getJSONObject(i);
				if (paramJson.has("address")) 
				{
					int intParamAddr = paramJson.getInt("address");
					if (clampToRange(intParamAddr, 0, 15) >= 0) 
					{
						if (paramJson.has("level")) 
						{
							String paramLevelStr = paramJson.getString("level");
							if ("?".equals(paramLevelStr)) 
							{
								// A query uses scene address + 176 and a store uses address + 64.
								// For example, address 3 gives 179 for a query and 67 for a store.
								// intParamAddr is a fresh local for each entry, so the offset is
								// never applied twice.
								intParamAddr += 176;
								channel = ((target << 1) + 1);
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x80, 120));
								paramJson.put("level", String.format("Qktno%04d", walkingPkt.size()));
							} 
							else if (EMPTY_STRING.equals(paramLevelStr)) 
							{
								// An empty level writes 255 for that scene and is not rejected.
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
							else if (EMPTY_STRING.equals(percentToLevel(paramLevelStr))) 
							{
								paramJson.put("level", INVALID_VALUE);
								result.put(STATUS, FAIL);
								result.put(MESSAGE,
										"level has invalid value");
							} 
							else 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(paramLevelStr)), 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
						} 
						else 
						{
							// A missing "level" fails the request, but unlike a bad value it
							// leaves the entry unmarked.
							result.put(STATUS, FAIL);
							result.put(MESSAGE, "Wrong Key Format");
						}
					} 
					else 
					{
						paramJson.put("address", INVALID_ADDRESS);
						result.put(STATUS, FAIL);
						result.put(MESSAGE, "Wrong Format");
					}
				}
			}
		}
		if (slDetails.has("log_scene")) 
		{
			JSONArray scenes = slDetails.getJSONArray("log_scene");
			for (int i = 0; i < scenes.length(); i++) 
			{
				JSONObject paramJson = scenes.getJSONObject(i);
				if (paramJson.has("address")) 
				{
					int intParamAddr = paramJson.getInt("address");
					if (clampToRange(intParamAddr, 0, 15) >= 0) 
					{
						if (paramJson.has("level")) 
						{
							String paramLevelStr = paramJson.getString("level");
							if ("?".equals(paramLevelStr)) 
							{
								intParamAddr += 176;
								channel = ((target << 1) + 1);
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x80, 120));
								paramJson.put("level", String.format("Xktno%04d", walkingPkt.size()));
							}
							else if (EMPTY_STRING.equals(paramLevelStr)) 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, 255, 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
								// In this branch only, the "log_scene" value in slDetails is
								// replaced with an empty array. The loop keeps reading the array
								// it already fetched, so the remaining entries are still
								// processed.
								slDetails.put("log_scene", new JSONArray("[]"));
							}
							else if (EMPTY_STRING.equals(percentToDimmingValue(paramLevelStr))) 
							{
								paramJson.put("level", INVALID_VALUE);
								result.put(STATUS, FAIL);
								result.put(MESSAGE,
										"level has invalid value");
							} 
							else 
							{
								walkingPkt.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToDimmingValue(paramLevelStr)), 0, 120));
								channel = (target << 1) + 1;
								intParamAddr += 64;
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 40));
								walkingPkt.add(DaliphyPkt.create(node, channel, intParamAddr, 0x0, 120));
							}
						} 
						else 
						{
							result.put(STATUS, FAIL);
							result.put(MESSAGE, "Wrong Key Format");
						}
					} 
					else 
					{
						paramJson.put("address", INVALID_ADDRESS);
						result.put(STATUS, FAIL);
						result.put(MESSAGE, "Wrong Format");
					}
				}
			}
		}
		// The keys from here on are read-only. Only "?" queues a packet, and any other value is
		// replaced with "ReadOnly" and fails the request.
		if (slDetails.has("node_stat")) 
		{
			String str5 = slDetails.getString("node_stat");
			if ("?".equals(str5)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x90, 0x80, 120));
				slDetails.put("node_stat", String.format("Pktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("node_stat", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "node_stat is read only parameter");
			}
		}
		if (slDetails.has("lamp_failure")) 
		{
			String lampFailure = slDetails.getString("lamp_failure");
			if ("?".equals(lampFailure)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x92, 0x80, 120));
				slDetails.put("lamp_failure", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("lamp_failure", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "lamp_failure is read only parameter");
			}
		}
		if (slDetails.has("lamp_pon")) 
		{
			String lampPon = slDetails.getString("lamp_pon");
			if ("?".equals(lampPon)) {
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x93, 0x80, 120));
				slDetails.put("lamp_pon", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("lamp_pon", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "lamp_pon is read only parameter");
			}
		}
		if (slDetails.has("phy_min_level")) 
		{
			String physicalMin = slDetails.getString("phy_min_level");
			if ("?".equals(physicalMin)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9A, 0x80, 120));
				slDetails.put("phy_min_level", String.format("Qktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("phy_min_level", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "phy_min_level is read only parameter");
			}
		}
		// Sends the same 0x9A query as phy_min_level. Only the "X" placeholder prefix differs.
		if (slDetails.has("log_phy_min_level")) 
		{
			String str5 = slDetails.getString("log_phy_min_level");
			if ("?".equals(str5)) {
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9A, 0x80, 120));
				slDetails.put("log_phy_min_level", String.format("Xktno%04d", walkingPkt.size()));
			} else {
				slDetails.put("log_phy_min_level", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "log_phy_min_level is read only parameter");
			}
		}
		if (slDetails.has("power_failure")) 
		{
			String powerFailure = slDetails.getString("power_failure");
			if ("?".equals(powerFailure)) 
			{
				channel = ((target << 1) + 1);
				walkingPkt.add(DaliphyPkt.create(node, channel, 0x9B, 0x80, 120));
				slDetails.put("power_failure", String.format("Fktno%04d", walkingPkt.size()));
			} 
			else 
			{
				slDetails.put("power_failure", READ_ONLY);
				result.put(STATUS, FAIL);
				result.put(MESSAGE, "power_failure is read only parameter");
			}
		}
		// Returns the list passed in, not a copy.
		return walkingPkt;
	}

    /*
     * Turns the JSON request for one node into DaliphyPkt lists and writes per-field results back into
     * the same JSON objects. Every builder appends to the list it was given and returns it, so
     * placeholder numbers depend on the packets already in it.
     */
    /**
     * Builds fan packets from "SL-FAN", which must be present or getJSONObject throws. Fields run
     * in a fixed order: speed, state, power_on, sys_fail, max_level, min_level, scene. An invalid
     * field sets status "fail" but does not stop later fields from adding packets. Each failure
     * overwrites "msg", so only the last one is kept.
     */
    private List<DaliphyPkt> buildFanCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_fan = sl_node.getJSONObject("SL-FAN");
        if (sl_fan.has("speed")) {
            String speed = sl_fan.getString("speed");
            if ("?".equals(speed)) {

                // The odd address 2*subnet+1 carries command bytes, and the even address 2*subnet
                // carries a level value directly. For subnet 3 these are 7 and 6.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                // The placeholder number is the list size right after the add, which is the
                // 1-based position of this query packet. With two packets already queued it reads
                // "Qktno0003". Inserting packets earlier in the list shifts every later number.
                sl_fan.put("speed", String.format("Qktno%04d", pkt_list.size()));

            } else if ("increase".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x01, 0x00, 120));

            } else if ("decrease".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x02, 0x00, 120));

            } else if ("step_up".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x03, 0x00, 120));

            } else if ("step_down".equals(speed)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x04, 0x00, 120));

            } else if ("".equals(percentToLevel(speed))) {
                sl_fan.put("speed", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "speed has invalid value");
            } else {
                // Only numeric speeds use the even address, as a direct level rather than a
                // command.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet), Integer.parseInt(percentToLevel(speed)), 0x00, 120));
            }
        }

        if (sl_fan.has("state")) {
            String fan_state = sl_fan.getString("state");
            if ("?".equals(fan_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                // This is the same 0xA0 query as for speed, but its placeholder is tagged "Sktno"
                // instead of "Qktno".
                sl_fan.put("state", String.format("Sktno%04d", pkt_list.size()));

            } else if ("on".equals(fan_state)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x05, 0x00, 120));

            } else if ("off".equals(fan_state)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x06, 0x00, 120));

            } else {
                sl_fan.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");

            }
        }

        if (sl_fan.has("power_on")) {
            String rpm = sl_fan.getString("power_on");
            if ("?".equals(rpm)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA3, 0x80, 120));
                sl_fan.put("power_on", String.format("Qktno%04d", pkt_list.size()));

            } else if (!"".equals(rpm)) {
                if ("".equals(percentToLevel(rpm))) {
                    sl_fan.put("power_on", "Invalid Value");
                    json.put("status", "fail");
                    json.put("msg", "power_on has invalid value");
                } else {
                    // A write takes three packets in this order: the value to 0xA3, then the store
                    // command twice, with 40 and then 120 as the last argument. The value packet
                    // must come first. The same pattern recurs for sys_fail, the levels, scenes
                    // and the motor.
                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(rpm)), 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 120));
                }
            } else {
                // An empty power_on is not an error; it writes 0xFF instead of a level.
                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2D, 0x00, 120));
            }
        }
        if (sl_fan.has("sys_fail")) {
            String rpm = sl_fan.getString("sys_fail");
            if ("?".equals(rpm)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA4, 0x80, 120));
                sl_fan.put("sys_fail", String.format("Qktno%04d", pkt_list.size()));

            } else if (!"".equals(rpm)) {
                if ("".equals(percentToLevel(rpm))) {
                    sl_fan.put("sys_fail", "Invalid Value");
                    json.put("status", "fail");
                    json.put("msg", "sys_fail has invalid value");
                } else {
                    // sys_fail stages its value through 0xA3 like power_on but stores it with
                    // 0x2C.
                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(rpm)), 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 120));
                }
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2C, 0x00, 120));
            }
        }
        if (sl_fan.has("max_level")) {
            String level = sl_fan.getString("max_level");
            if ("?".equals(level)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA1, 0x80, 120));
                sl_fan.put("max_level", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(level))) {
                sl_fan.put("max_level", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "max_level has invalid value");
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2A, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2A, 0x00, 120));
            }
        }
        if (sl_fan.has("min_level")) {
            String level = sl_fan.getString("min_level");
            if ("?".equals(level)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA2, 0x80, 120));
                sl_fan.put("min_level", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(level))) {
                sl_fan.put("min_level", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "min_level has invalid value");
            } else {
                pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2B, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x2B, 0x00, 120));
            }
        }
        if (sl_fan.has("scene")) {
            JSONArray scene_array = sl_fan.getJSONArray("scene");
            // Entries without "address" are skipped without any error, and a non-integer address
            // makes getInt throw.
            for (int i = 0; i < scene_array.length(); i++) {
                JSONObject scene_json = scene_array.getJSONObject(i);

                if (scene_json.has("address")) {
                    int address = scene_json.getInt("address");
                    if (clampToRange(address, 0, 15) >= 0) {

                        if (scene_json.has("level")) {
                            String level = scene_json.getString("level");
                            if ("?".equals(level)) {
                                // The scene address picks the command byte: the query is 0xB0 +
                                // address and the store is 0x40 + address. For address 5 these are
                                // 0xB5 and 0x45.
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0xB0, 0x80, 120));
                                scene_json.put("level", String.format("Qktno%04d", pkt_list.size()));

                            } else if (!"".equals(level)) {
                                if ("".equals(percentToLevel(level))) {
                                    scene_json.put("level", "Invalid Value");
                                    json.put("status", "fail");
                                    json.put("msg", "level has invalid value");
                                } else {
                                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                                }
                            } else {
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                            }

                        } else {
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }

                    } else {
                        scene_json.put("address", "invalid address");
                        json.put("status", "fail");
                        json.put("msg", "Wrong Format");
                    }

                }
            }
        }
        return pkt_list;
    }

    /**
     * Builds curtain packets from "SL-CMC". "state" accepts only "?", and any other value is
     * reported as invalid.
     */
    private List<DaliphyPkt> buildCurtainCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_cmc = sl_node.getJSONObject("SL-CMC");
        if (sl_cmc.has("state")) {
            String cmc_state = sl_cmc.getString("state");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_cmc.put("state", String.format("Cktno%04d", pkt_list.size()));

            } else {
                sl_cmc.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");
            }
        }

        if (sl_cmc.has("position")) {
            String cmc_state = sl_cmc.getString("position");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_cmc.put("position", String.format("Qktno%04d", pkt_list.size()));

            } else if ("".equals(percentToLevel(cmc_state))) {
                sl_cmc.put("position", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "position has invalid value");

            } else {
                // Like a fan speed, a position is sent as a level on the even address.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet), Integer.parseInt(percentToLevel(cmc_state)), 0x00, 120));
            }
        }

        // move has no query form; only "open" and "close" are accepted.
        if (sl_cmc.has("move")) {
            String move = sl_cmc.getString("move");
            if ("open".equals(move)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x0A, 0x00, 120));
            } else if ("close".equals(move)) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x0B, 0x00, 120));
            } else {
                sl_cmc.put("move", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "move has invalid value");
            }
        }
        if (sl_cmc.has("scene")) {
            JSONArray scene_array = sl_cmc.getJSONArray("scene");
            for (int i = 0; i < scene_array.length(); i++) {
                JSONObject scene_json = scene_array.getJSONObject(i);

                if (scene_json.has("address")) {
                    int address = scene_json.getInt("address");
                    if (clampToRange(address, 0, 15) >= 0) {

                        if (scene_json.has("level")) {
                            String level = scene_json.getString("level");
                            if ("?".equals(level)) {
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0xB0, 0x80, 120));
                                scene_json.put("level", String.format("Qktno%04d", pkt_list.size()));

                            } else if (!"".equals(level)) {
                                if ("".equals(percentToLevel(level))) {
                                    scene_json.put("level", "Invalid Value");
                                    json.put("status", "fail");
                                    json.put("msg", "level has invalid value");
                                } else {
                                    pkt_list.add(DaliphyPkt.create(node, 0xA3, Integer.parseInt(percentToLevel(level)), 0x00, 120));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                                }
                            } else {
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, 0xFF, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), address + 0x40, 0x00, 120));
                            }

                        } else {
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }
                    } else {
                        scene_json.put("address", "invalid address");
                        json.put("status", "fail");
                        json.put("msg", "Wrong Format");
                    }

                }
            }
        }
        // swing_time and start_time are read or written together, never one alone.
        if (sl_cmc.has("motor")) {
            JSONObject motor_json = sl_cmc.getJSONObject("motor");
            // time is -1 for missing or invalid, 1 for a query and 2 for a write.
            int st = 0;
            int swing_val = 0;
            int time = 0;
            int time_indx = 0;
            // 1 = query motor settings, 2 = write motor settings, -1 = send nothing
            int action = -1;
            if (motor_json.has("swing_time")) {
                String motor_time = motor_json.getString("swing_time");

                if (!"?".equals(motor_time)) {
                    // A linear search for the swingTimes index. The bound of 64 assumes at least
                    // 64 entries, and the index has to fit the 6-bit field.
                    for (time_indx = 0; time_indx < 64 && !motor_time.equals(curtain_constants.swingTimes[time_indx]); time_indx++) {

                    }
                    if (time_indx >= 64) {
                        motor_json.put("swing_time", "invalid value");
                        time = -1;
                        json.put("status", "fail");
                        json.put("msg", "swing_time has invalid value");
                    } else {
                        time = 2;
                    }
                } else {
                    time = 1;
                }
            } else {
                time = -1;
                json.put("status", "fail");
                json.put("msg", "Wrong Key Format");
            }

            // action is set only when both fields agree: both "?" means a query, and both values
            // means a write. A mix, such as swing_time "?" with a start_time value, sends nothing
            // and reports no error.
            if (time > 0) {
                if (motor_json.has("start_time")) {
                    String start_time = motor_json.getString("start_time");

                    if (!"?".equals(start_time)) {
                        // The startTimes index has to fit the 2-bit field, hence the bound of 4.
                        for (st = 0; st < 4 && !start_time.equals(curtain_constants.startTimes[st]); st++) {

                        }
                        if (st >= 4) {
                            st = 0;
                            time = -1;
                            motor_json.put("start_time", "invalid value");
                            json.put("status", "fail");
                            json.put("msg", "start_time has invalid value");
                        } else if (time == 2) {
                            action = time;
                        }
                    } else {
                        st = 0;
                        if (time == 1) {
                            action = time;
                        }
                    }
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            }
            if (action == 1) {
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA6, 0x80, 120));
                motor_json.put("swing_time", String.format("qrswt%04d", pkt_list.size()));
                // Both fields get the same number because one query answers both.
                motor_json.put("start_time", String.format("qrstt%04d", pkt_list.size()));

            } else if (action == 2) {
                // high 2 bits: start time index, low 6 bits: swing time index
                st = 0xC0 & (st << 6);
                // Start index 2 and swing index 10 give 0x80 | 0x0A = 0x8A.
                swing_val = 0x3F & time_indx;

                swing_val = st | swing_val;
                pkt_list.add(DaliphyPkt.create(node, 0xA3, swing_val, 0x00, 120));

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x30, 0x00, 40));
                // Unlike other stores, the second copy of 0x30 has 0x80 set.
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x30, 0x80, 120));

            }

        }
        return pkt_list;
    }

    /**
     * Builds door-lock packets from "SL-DLC". "state" accepts only "?".
     */
    private List<DaliphyPkt> buildDoorLockCommands(JSONObject json, JSONObject sl_node, int subnet, int node, List<DaliphyPkt> pkt_list, DaliphyPkt pkt) throws JSONException {
        JSONObject sl_dlc = sl_node.getJSONObject("SL-DLC");
        if (sl_dlc.has("state")) {
            String cmc_state = sl_dlc.getString("state");
            if ("?".equals(cmc_state)) {

                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xA0, 0x80, 120));
                sl_dlc.put("state", String.format("Cktno%04d", pkt_list.size()));

            } else {
                sl_dlc.put("state", "Invalid Value");
                json.put("status", "fail");
                json.put("msg", "state has invalid value");
            }
        }
        if (sl_dlc.has("open")) {
            String passcode = sl_dlc.getString("open");
            if ("".equals(validateFourDigitNumber(passcode, 0, 9999))) {
                sl_dlc.put("open", "Invalid Passcode");
                json.put("status", "fail");
                json.put("msg", "open has invalid passcode");
            } else {
                // The code is split into a low byte for 0xA3 and a high byte for 0xC3. If
                // decimalToHex gives 0x1234, first is 0x34 and second is 0x12.
                int passcode_value = decimalToHex(passcode);
                int first = passcode_value % 256;
                int second = passcode_value / 256;

                pkt_list.add(DaliphyPkt.create(node, 0xA3, first, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, 0xC3, second, 0x00, 120));
                // The order is low byte, high byte, 0xC1 0x68, then the open command twice.
                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE0, 0x00, 40));
                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE0, 0x80, 120));
                // The number points at the last packet of the open sequence, not the first.
                sl_dlc.put("open", String.format("Dktno%04d", pkt_list.size()));

            }
        }

        if (sl_dlc.has("passcode")) {
            // "passcode" is either the string "reset" or an object with "old" and "new". Any other
            // non-string value makes getJSONObject throw.
            if (sl_dlc.get("passcode") instanceof String) {
                String reset = sl_dlc.getString("passcode");
                if ("reset".equals(reset)) {
                    pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE5, 0x00, 40));
                    pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE5, 0x80, 120));
                    // The result goes on sl_dlc itself because "passcode" holds a plain string
                    // here.
                    sl_dlc.put("result", String.format("pcrkt%04d", pkt_list.size()));
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            } else {
                JSONObject passcode_obj = sl_dlc.getJSONObject("passcode");
                if (passcode_obj.has("old")) {
                    String passcode = passcode_obj.getString("old");
                    if ("".equals(validateFourDigitNumber(passcode, 0, 9999))) {
                        // append stores "result" as a JSON array, while the success path below
                        // puts a plain string.
                        passcode_obj.append("result", "Invalid");
                        json.put("status", "fail");
                        json.put("msg", "old passcode should have 4 digit numeric value only");
                    } else {
                        int passcode_value = decimalToHex(passcode);
                        int first = passcode_value % 256;
                        int second = passcode_value / 256;
                        if (passcode_obj.has("new")) {
                            String passcode2 = passcode_obj.getString("new");
                            if ("".equals(validateFourDigitNumber(passcode2, 0, 9999))) {
                                passcode_obj.append("result", "invlaid");
                                json.put("status", "fail");
                                json.put("msg", "new passcode should have 4 digit numeric value only");
                            } else {
                                int passcode_value2 = decimalToHex(passcode2);
                                int first2 = passcode_value2 % 256;
                                int second2 = passcode_value2 / 256;
                                // The change sequence starts with 0xC5 0x33. Next the old code is
                                // staged and sent with 0xE3 followed by 0x9D, then the new code
                                // with 0xE4 followed by 0x9D. The old code must be queued before
                                // the new one.
                                pkt_list.add(DaliphyPkt.create(node, 0xC5, 0x33, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, first, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC3, second, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE3, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE3, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x9D, 0x80, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xA3, first2, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC3, second2, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, 0xC1, 0x68, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE4, 0x00, 40));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0xE4, 0x00, 120));
                                pkt_list.add(DaliphyPkt.create(node, (2 * subnet + 1), 0x9D, 0x80, 120));

                                // The number refers to the final 0x9D packet, after the new code.
                                passcode_obj.put("result", String.format("pcnkt%04d", pkt_list.size()));
                            }

                        } else {
                            // A valid old code without "new" queues nothing.
                            json.put("status", "fail");
                            json.put("msg", "Wrong Key Format");
                        }
                    }
                } else {
                    json.put("status", "fail");
                    json.put("msg", "Wrong Key Format");
                }
            }
        }

        return pkt_list;
    }

    /**
     * Red decides the form that green, blue and level must follow: "?" sets 1, "" sets 3 with 255
     * stored, and a percentage sets 2. Any later channel in a different form fails with "Wrong Key
     * Format". A value that percentToLevel turns into "" fails for that channel. Both the response
     * and the input object are changed on failure.
     */
    private rgb_node applyColorValues(JSONObject HttpResponse, JSONObject slcolorval, rgb_node color, int power_on) throws JSONException {
        if (slcolorval.has("red")) {
            String redval = slcolorval.getString("red");
            if ("?".equals(redval)) {
                // "?" on red makes every channel a query; green, blue and level must then also be
                // "?".
                color.setForm(1);
            } else if ("".equals(redval)) {
                color.setRed(255);
                color.setForm(3);
            } else {
                String Level = percentToLevel(redval);
                if ("".equals(Level)) {
                    slcolorval.put("red", "Invalid Value");
                    HttpResponse.put("status", "fail");
                    HttpResponse.put("msg", "red has invalid value");
                    color.setForm(-1);
                    return color;
                }
                color.setRed(Integer.parseInt(percentToLevel(redval.toString())));
                color.setForm(2);
            }
            if (slcolorval.has("green")) {
                String greenval = slcolorval.getString("green");
                if ("?".equals(greenval)) {
                    // A "?" green is accepted only when red was "?" too.
                    if (color.getForm() != 1) {
                        color.setForm(-1);
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "Wrong Key Format");
                        return color;
                    }
                } else if ("".equals(greenval)) {
                    color.setGreen(255);
                    // An empty green is accepted only when red was empty too.
                    if (color.getForm() != 3) {
                        color.setForm(-1);
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "Wrong Key Format");
                        return color;
                    }
                } else {
                    String Level = percentToLevel(greenval);

                    if ("".equals(Level)) {
                        slcolorval.put("green", "Invalid Value");
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "green has invalid value");
                        color.setForm(-1);
                        return color;
                    }
                    color.setGreen(Integer.parseInt(percentToLevel(greenval.toString())));
                    // A percentage green needs a percentage red.
                    if (color.getForm() != 2) {
                        color.setForm(-1);
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "Wrong Key Format");
                        return color;
                    }
                }
                if (slcolorval.has("blue")) {
                    String blueval = slcolorval.getString("blue");
                    if ("?".equals(blueval)) {
                        if (color.getForm() != 1) {
                            color.setForm(-1);
                            HttpResponse.put("status", "fail");
                            HttpResponse.put("msg", "Wrong Key Format");
                            return color;
                        }
                    } else if ("".equals(blueval)) {
                        color.setBlue(255);
                        if (color.getForm() != 3) {
                            color.setForm(-1);
                            HttpResponse.put("status", "fail");
                            HttpResponse.put("msg", "Wrong Key Format");
                            return color;
                        }
                    } else {
                        String Level = percentToLevel(blueval);
                        if ("".equals(Level)) {
                            slcolorval.put("blue", "Invalid Value");
                            HttpResponse.put("status", "fail");
                            HttpResponse.put("msg", "blue has invalid value");
                            color.setForm(-1);
                            return color;
                        }
                        color.setBlue(Integer.parseInt(percentToLevel(blueval.toString())));
                        if (color.getForm() != 2) {
                            color.setForm(-1);
                            HttpResponse.put("status", "fail");
                            HttpResponse.put("msg", "Wrong Key Format");
                            return color;
                        }
                    }
                } else {
                    // A missing blue sets -1 but does not return early. Level is still parsed, and
                    // a later check may overwrite the failure message.
                    HttpResponse.put("status", "fail");
                    HttpResponse.put("msg", "Wrong Key Format");
                    color.setForm(-1);
                }
                // Level is read only when power_on is 1. With 0 (the "color" block) a missing or
                // mismatched level is ignored.
                if (power_on == 1) {
                    if (slcolorval.has("level")) {
                        String levelval = slcolorval.getString("level");
                        if ("?".equals(levelval)) {
                            if (color.getForm() != 1) {
                                color.setForm(-1);
                                HttpResponse.put("status", "fail");
                                HttpResponse.put("msg", "Wrong Key Format");
                                return color;
                            }
                        } else if ("".equals(levelval)) {
                            color.setLevel(255);
                            if (color.getForm() != 3) {
                                color.setForm(-1);
                                HttpResponse.put("status", "fail");
                                HttpResponse.put("msg", "Wrong Key Format");
                                return color;
                            }
                        } else {
                            String Level = percentToLevel(levelval);
                            if ("".equals(Level)) {
                                slcolorval.put("level", "Invalid Value");
                                HttpResponse.put("status", "fail");
                                HttpResponse.put("msg", "level has invalid value");
                                color.setForm(-1);
                                return color;
                            }
                            color.setLevel(Integer.parseInt(percentToLevel(levelval.toString())));
                            if (color.getForm() != 2) {
                                color.setForm(-1);
                                HttpResponse.put("status", "fail");
                                HttpResponse.put("msg", "Wrong Key Format");
                                return color;
                            }
                        }
                    } else {
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "Wrong Key Format");
                        color.setForm(-1);
                    }
                }
            } else {
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "Wrong Key Format");
                color.setForm(-1);
            }
        } else {
            HttpResponse.put("status", "fail");
            HttpResponse.put("msg", "Wrong Key Format");
            color.setForm(-1);
        }
        return color;
    }

    /**
     * Each "Qktno%04d" label is the list size right after a query group is added. It is the
     * 1-based position of that group's last packet: a list of 5 packets gives "Qktno0005". The put
     * must stay after its add, or the label points one packet short.
     */
    private static List<DaliphyPkt> buildKeyLabels(JSONObject slColorval, List<DaliphyPkt> dgpktslrgp, DaliphyPkt doreplypkt, int keyno, int aadr, int addr) throws JSONException {
        // Odd command address: keyno 3 gives 7.
        int K_add = (keyno << 1) + 1;
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, addr, 128, 120));
        slColorval.put("level", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 233, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
        slColorval.put("red", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 234, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
        slColorval.put("green", String.format("Qktno%04d", dgpktslrgp.size()));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 235, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
        slColorval.put("blue", String.format("Qktno%04d", dgpktslrgp.size()));

        return dgpktslrgp;

    }

    private static List<DaliphyPkt> buildRgbPackets(rgb_node color, List<DaliphyPkt> dgpktslrgp, DaliphyPkt doreplypkt, int keyno, int aadr, int Rs) {
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 71, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
        int K_add = (keyno << 1) + 1;
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 237, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, color.getRed(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 195, color.getGreen(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 197, color.getBlue(), 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 235, 0, 120));
        dgpktslrgp.add(DaliphyPkt.create(aadr, 163, color.getLevel(), 0, 120));
        // Rs is sent twice, first with 40 and then with 120, as in the max_level, min_level and
        // scene writes.
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, Rs, 0, 40));
        dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, Rs, 0, 120));

        return dgpktslrgp;
    }

    /**
     * Packets are appended in place to the caller's udpktready list, always in this key order:
     * color, level, state, power_on, sys_fail, max_level, min_level, scene. The order does not
     * follow the JSON order. A failing key never stops later keys; each failure overwrites
     * "status" and "msg", so the last failure wins.
     */
    private List<DaliphyPkt> buildSlRgbcPackets(JSONObject HttpResponse, JSONObject obj, int keyno, int aadr, List<DaliphyPkt> udpktready, DaliphyPkt doreplypkt) throws JSONException {
        List<DaliphyPkt> dgpktslrgp = udpktready;
        JSONObject acol_operation = obj.getJSONObject("SL-RGBC");
        rgb_node color = new rgb_node(0, 0, 0, 0);

        int K_add;
        if (acol_operation.has("color")) {
            JSONObject slcolorval = acol_operation.getJSONObject("color");
            // The same rgb_node is reused by later sections. Each call sets its first value again
            // from red, so only channel values left unset can carry over.
            color = applyColorValues(HttpResponse, slcolorval, color, 0);
            // Query form: each channel's label in the echoed "color" object is replaced by its
            // packet position.
            if (color.getForm() == 1) {
                K_add = (keyno << 1) + 1;
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 160, 128, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 233, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
                slcolorval.put("red", String.format("Qktno%04d", dgpktslrgp.size()));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 234, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
                slcolorval.put("green", String.format("Qktno%04d", dgpktslrgp.size()));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 235, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 250, 128, 120));
                slcolorval.put("blue", String.format("Qktno%04d", dgpktslrgp.size()));
            } else if (color.getForm() == 2 || color.getForm() == 3) {
                // This branch uses the even address for the raw value packets and the odd one
                // (K_add + 1) for the rest: keyno 3 gives 6 and 7.
                K_add = keyno << 1;
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add + 1, 5, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 65, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, color.getRed(), 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 66, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, color.getGreen(), 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 163, 68, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, 193, 8, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add + 1, 237, 0, 120));
                dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, color.getBlue(), 0, 120));
            } else {
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "Wrong Format");
            }
        }
        if (acol_operation.has("level")) {
            String Value = acol_operation.getString("level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 160, 128, 120));
                // Label taken after the query packet is added, matching the buildKeyLabels scheme.
                acol_operation.put("level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                // An empty result from percentToLevel counts as invalid. Otherwise the same input
                // is converted again and parsed as an int.
                if (("".equals(Level))) {
                    acol_operation.put("level", "Invalid Value");
                    HttpResponse.put("status", "fail");
                    HttpResponse.put("msg", "level has invalid value");
                } else {
                    dgpktslrgp.add(DaliphyPkt.create(aadr, keyno << 1, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                }
            }

        }
        if (acol_operation.has("state")) {
            String Value = acol_operation.getString("state");
            if ("on".equals(Value)) {
                // Only the exact lowercase strings "on", "off" and "?" are accepted.
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 5, 0, 120));

            } else if ("off".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 0, 0, 120));
            } else if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 160, 128, 120));
                // State queries use the "Sktno" prefix rather than "Qktno", so replies can be told
                // apart.
                acol_operation.put("state", String.format("Sktno%04d", dgpktslrgp.size()));
            } else {
                acol_operation.put("state", "Invalid Value");
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "state has invalid value");
            }

        }
        if (acol_operation.has("power_on")) {
            JSONObject slcolorval = acol_operation.getJSONObject("power_on");
            color = applyColorValues(HttpResponse, slcolorval, color, 1);
            if ((color.getForm()) == 1) {
                // power_on uses 163 for its key labels and 45 for its write; sys_fail below uses
                // 164 and 44.
                dgpktslrgp = buildKeyLabels(slcolorval, dgpktslrgp, doreplypkt, keyno, aadr, 163);
            } else if (color.getForm() == 2 || color.getForm() == 3) {
                dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 45);
            } else {
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "Wrong Format");
            }
        }
        if (acol_operation.has("sys_fail")) {
            JSONObject slcolorval = acol_operation.getJSONObject("sys_fail");
            color = applyColorValues(HttpResponse, slcolorval, color, 1);
            if (color.getForm() == 1) {
                dgpktslrgp = buildKeyLabels(slcolorval, dgpktslrgp, doreplypkt, keyno, aadr, 164);
            } else if (color.getForm() == 2 || color.getForm() == 3) {
                dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 44);
            } else {
                HttpResponse.put("status", "fail");
                HttpResponse.put("msg", "Wrong Format");
            }

        }
        if (acol_operation.has("max_level")) {
            String Value = acol_operation.getString("max_level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 161, 128, 120));
                acol_operation.put("max_level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                // The level packet goes out first, then the store pair on the odd address: 42
                // here, 43 for min_level.
                if (!"".equals(Level)) {
                    dgpktslrgp.add(DaliphyPkt.create(aadr, 163, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                    K_add = (keyno << 1) + 1;
                    dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 42, 0, 40));
                    dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 42, 0, 120));
                } else {
                    acol_operation.put("max_level", "Invalid Value");
                    HttpResponse.put("status", "fail");
                    HttpResponse.put("msg", "max_level has invalid value");
                }
            }
        }
        if (acol_operation.has("min_level")) {
            String Value = acol_operation.getString("min_level");
            if ("?".equals(Value)) {
                dgpktslrgp.add(DaliphyPkt.create(aadr, (keyno << 1) + 1, 162, 128, 120));
                acol_operation.put("min_level", String.format("Qktno%04d", dgpktslrgp.size()));
            } else {
                String Level = percentToLevel(Value);
                if (!"".equals(Level)) {
                    dgpktslrgp.add(DaliphyPkt.create(aadr, 163, Integer.parseInt(percentToLevel(Value.toString())), 0, 120));
                    K_add = (keyno << 1) + 1;
                    dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 43, 0, 40));
                    dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 43, 0, 120));
                } else {
                    acol_operation.put("min_level", "Invalid Value");
                    HttpResponse.put("status", "fail");
                    HttpResponse.put("msg", "min_level has invalid value");
                }

            }
        }

        if (acol_operation.has("scene")) {
            JSONArray slcolor = acol_operation.getJSONArray("scene");
            for (int i = 0; i < slcolor.length(); i++) {
                JSONObject acolval = slcolor.getJSONObject(i);
                // Entries without "address" are skipped with no failure reported.
                if (acolval.has("address")) {
                    int srsp = acolval.getInt("address");
                    // Scene address 2 gives key label address 178, write 66 and, for the "" form,
                    // the extra pair 82.
                    if (clampToRange(srsp, 0, 15) >= 0) {
                        color = applyColorValues(HttpResponse, acolval, color, 1);
                        if (color.getForm() == 1) {
                            dgpktslrgp = buildKeyLabels(acolval, dgpktslrgp, doreplypkt, keyno, aadr, 176 + srsp);
                        } else if (color.getForm() == 2) {
                            dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 64 + srsp);
                        } else if (color.getForm() == 3) {
                            dgpktslrgp = buildRgbPackets(color, dgpktslrgp, doreplypkt, keyno, aadr, 64 + srsp);
                            K_add = (keyno << 1) + 1;
                            dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 80 + srsp, 0, 40));
                            dgpktslrgp.add(DaliphyPkt.create(aadr, K_add, 80 + srsp, 0, 120));
                        } else {
                            HttpResponse.put("status", "fail");
                            HttpResponse.put("msg", "Wrong Format");
                        }

                    } else {
                        // The numeric address is replaced by a string, so the echoed entry no
                        // longer holds the number.
                        acolval.put("address", "invalid address");
                        HttpResponse.put("status", "fail");
                        HttpResponse.put("msg", "Wrong Format");
                    }
                }
            }
        }
        return dgpktslrgp;
    }

    /**
     * Zero returns 0 instead of dividing by zero. Integer division truncates: 3 gives 333333, and
     * any input above 1000000 gives 0.
     */
    private static int mirekOfKelvin(int kelvin) {
        return (kelvin == 0) ? kelvin : (1000000 / kelvin);
    }

    /**
     * Same formula as mirekOfKelvin, so a round trip can drift: 1500 gives 666, which gives 1501.
     */
    private static int kelvinOfMirek(int mirek) {
        return (mirek == 0) ? mirek : (1000000 / mirek);
    }

    /**
     * Appends the packets for one "SL-WCT" request to listofpackets and returns that same list.
     * Any "?" in sl_wct is replaced with a marker holding the 1-based position of the query packet
     * whose reply answers it. Failures go into sl_wctobt, and a later failure overwrites an
     * earlier status and msg.
     */
    private List<DaliphyPkt> appendSlWctPackets(JSONObject sl_wctobt, JSONObject postobt, int busno, int Addr,
	    List<DaliphyPkt> listofpackets, DaliphyPkt Dpkt) throws JSONException {

	JSONObject sl_wct = postobt.getJSONObject("SL-WCT");

	if (sl_wct.has("temperature")) {
	    JSONObject json_temperature = sl_wct.getJSONObject("temperature");
	    String high_byte = json_temperature.getString("high_byte");
	    String low_byte = json_temperature.getString("low_byte");
	    // Temperature can only be read. Any pair other than two "?" values fails and adds no
	    // packets.
	    if ("?".equals(low_byte) && "?".equals(high_byte)) {

		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0x02, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xFA, 0x80, 120));
		// Format only right after the packet it names. With an empty list on entry this gives
		// "Pktno0003", and the next marker gives "Pktno0004". Adding a packet in between would
		// point the marker at the wrong reply.
		json_temperature.put("high_byte", String.format("Pktno%04d", listofpackets.size()));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		json_temperature.put("low_byte", String.format("Pktno%04d", listofpackets.size()));

	    } else {

		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "temperature has invalid value");
	    }

	}

	if (sl_wct.has("color_temperature")) {
	    String color_temperature = (sl_wct.getString("color_temperature"));
	    if ("?".equals(color_temperature)) {
		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0x02, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xFA, 0x80, 120));
		color_temperature = String.format("cltmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		// The earlier marker becomes part of the format string, so it must never contain '%'. With
		// an empty list on entry the value becomes "ctclt0004cltmsb0003".
		color_temperature = String.format("ctclt%04d" + color_temperature, listofpackets.size());
		sl_wct.put("color_temperature", color_temperature);

	    } else if ("".equals(color_temperature)) {
		sl_wct.put("color_temperature", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "color_temperature has invalid value");
	    } else if ("step_cooler".equals(color_temperature)) {

		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xF9, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xE8, 0, 120));

	    } else if ("step_warmer".equals(color_temperature)) {

		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xF9, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xE9, 0, 120));

	    } else {
		// Any string other than the keywords above must be numeric, or getInt throws JSONException
		// and the whole request stops.
		int temp = sl_wct.getInt("color_temperature");
		// The result is split into two bytes. For example, 0x0172 is sent as 0x72 and then 0x01.
		int color_temp1 = mirekOfKelvin(temp) & 0xFF;
		int color_temp2 = mirekOfKelvin(temp) >> 8;
		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, color_temp1, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC3, color_temp2, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xE7, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xE2, 0, 120));

	    }
	}

	if (sl_wct.has("level")) {
	    String level = sl_wct.getString("level");
	    if ("?".equals(level)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xA0, 0x80, 120));
		level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("level", level);

	    } else if ("".equals(percentToLevel(level))) {
		sl_wct.put("level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "level has invalid value");

	    } else {
		// Only this packet uses the even address byte, busno << 1. Every other packet here uses
		// (busno << 1) + 1, so busno 3 gives 6 here and 7 elsewhere.
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1), Integer.parseInt(percentToLevel(level)), 0, 120));

	    }
	}
	if (sl_wct.has("state")) {
	    String state = sl_wct.getString("state");

	    if ("?".equals(state)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xA0, 0x80, 120));
		state = String.format("Sktno%04d", listofpackets.size());
		sl_wct.put("state", state);

	    } else if ("on".equals(state)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x05, 0, 120));
	    } else if ("off".equals(state)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x00, 0, 120));
	    } else {
		sl_wct.put("state", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "state has invalid value");
	    }
	}

	if (sl_wct.has("warmest_level")) {
	    String warmest_level = sl_wct.getString("warmest_level");
	    if ("?".equals(warmest_level)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xA1, 0x80, 120));
		warmest_level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("warmest_level", warmest_level);

	    } else if ("".equals(percentToLevel(warmest_level))) {
		sl_wct.put("warmest_level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "warmest_level has invalid value");

	    } else {

		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, Integer.parseInt(percentToLevel(warmest_level)), 0, 120));
		// The same command goes out twice in a row, first with 0x28 as the last argument and then
		// with 120.
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x2A, 0, 0x28));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x2A, 0, 120));

	    }
	}

	if (sl_wct.has("coolest_level")) {
	    String coolest_level = sl_wct.getString("coolest_level");
	    if ("?".equals(coolest_level)) {
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xA2, 0x80, 120));
		coolest_level = String.format("Qktno%04d", listofpackets.size());
		sl_wct.put("coolest_level", coolest_level);

	    } else if ("".equals(percentToLevel(coolest_level))) {
		sl_wct.put("coolest_level", "Invalid Value");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "coolest_level has invalid value");

	    } else {

		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, Integer.parseInt(percentToLevel(coolest_level)), 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x2B, 0, 0x28));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x2B, 0, 120));

	    }
	}


	// Nothing is done unless both keys are present. Only two "?" values are accepted, and anything
	// else, even a single "?", is refused as read-only.
	if (sl_wct.has("minimum_temperature") && sl_wct.has("maximum_temperature")) {
	    String minimum_temperature = sl_wct.getString("minimum_temperature");
	    String maximum_temperature = sl_wct.getString("maximum_temperature");
	    if ("?".equals(minimum_temperature) && "?".equals(maximum_temperature)) {

		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0x80, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x28));
		minimum_temperature = String.format("cltminmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		minimum_temperature = String.format("minclrt%04d" + minimum_temperature,listofpackets.size());
		sl_wct.put("minimum_temperature", minimum_temperature);

		listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0x82, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x28));
		maximum_temperature = String.format("cltmaxmsb%04d",listofpackets.size());
		listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x98, 0x80, 120));
		maximum_temperature = String.format("maxclrt%04d" + maximum_temperature,listofpackets.size());
		sl_wct.put("maximum_temperature", maximum_temperature);

	    } else {
		sl_wct.put("minimum_temperature", "ReadOnly");
		sl_wct.put("maximum_temperature", "ReadOnly");
		sl_wctobt.put("status", "fail");
		sl_wctobt.put("msg", "read only parameter");

	    }
	}

	if (sl_wct.has("scene")) {

	    JSONArray scenearray = sl_wct.getJSONArray("scene");
	    int cnt = 0;

	    while (cnt < scenearray.length()) {
		JSONObject sceneobt = scenearray.getJSONObject(cnt);
		// Scene entries that have no address are skipped without any report.
		if (sceneobt.has("address")) {
		    String level = null;
		    String color_temperature;
		    int addr = sceneobt.getInt("address");
		    // The offsets added to addr below (0xB0, 0x50, 0x40) stay inside their 16-value block
		    // only while addr is between 0 and 15. For example, scene 5 gives 0xB5, 0x55 or 0x45.
		    if (clampToRange(addr, 0, 15) >= 0) {
			// flag: 0 = query the scene, 1 = remove from the scene, 2 = store level and colour temperature
			int flag = -1;
			if (sceneobt.has("level")) {
			    String sclevel = sceneobt.getString("level");
			    if ("?".equals(sclevel)) {
				flag = 0;
			    } else if ("".equals(sclevel)) {
				flag = 1;
			    } else if ("".equals(percentToLevel(sclevel))) {
				sceneobt.put("level", "Invalid Value");
				sl_wctobt.put("status", "fail");
				sl_wctobt.put("msg", "level has invalid value");

			    } else {
				flag = 2;
			    }

			    if (flag < 0) {
				// the invalid level has already been reported
			    } else if (sceneobt.has("color_temperature")) {
				color_temperature = sceneobt.getString("color_temperature");
				int expected;
				if ("?".equals(color_temperature)) {
				    expected = 0;
				} else if ("".equals(color_temperature)) {
				    expected = 1;
				} else {
				    expected = 2;
				}
				if (flag != expected) {
				    flag = -1;
				    sl_wctobt.put("status", "fail");
				    sl_wctobt.put("msg", "Wrong Key Format");
				}
			    } else {
				flag = -1;
				sl_wctobt.put("status", "fail");
				sl_wctobt.put("msg", "Wrong Key Format");
			    }

			    if (flag >= 0) {
				if (flag == 0) {
				    int level1 = (busno << 1) + 1;
				    addr += 0xB0;
				    listofpackets.add(DaliphyPkt.create(Addr, level1, addr, 0x80, 120));
				    level = String.format("Qktno%04d", listofpackets.size());
				    sceneobt.put("level", level);

				    listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0xE2, 0, 120));
				    listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
				    listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xFA, 0x80, 0x78));
					color_temperature = String.format("cltscenemsb%04d",listofpackets.size());

				    listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0x98, 0x80, 0x78));
					color_temperature = String.format("sceneclrt%04d" + color_temperature,listofpackets.size());
				  
					sceneobt.put("color_temperature",color_temperature);

				} else if (flag == 1) {
				    listofpackets.add(DaliphyPkt.create(Addr, 0xA3, 0xFF, 0, 120));
				    int bus = (busno << 1) + 1;
				    addr += 0x50;
				    listofpackets.add(DaliphyPkt.create(Addr, bus, addr, 0, 0x28));
				    listofpackets.add(DaliphyPkt.create(Addr, bus, addr, 0, 120));

				} else if (flag == 2) {

				    int temp = sceneobt.getInt("color_temperature");
				    int color_temp1 = mirekOfKelvin(temp) & 0xFF;
				    int color_temp2 = mirekOfKelvin(temp) >> 8;
				    listofpackets.add(DaliphyPkt.create(Addr, 0xA3, color_temp1, 0, 120));
				    listofpackets.add(DaliphyPkt.create(Addr, 0xC3, color_temp2, 0, 120));
				    listofpackets.add(DaliphyPkt.create(Addr, 0xC1, 0x08, 0, 120));
				    listofpackets.add(DaliphyPkt.create(Addr, (busno << 1) + 1, 0xE7, 0, 120));
				    // Re-reading level is safe here because flag 2 is set only after
				    // percentToLevel has accepted it.
				    listofpackets.add(DaliphyPkt.create(Addr, 0xA3, Integer.parseInt(percentToLevel(sceneobt.getString("level"))), 0, 120));
				    int bus = (busno << 1) + 1;
				    addr += 0x40;
				    listofpackets.add(DaliphyPkt.create(Addr, bus, addr, 0, 0x28));
				    listofpackets.add(DaliphyPkt.create(Addr, bus, addr, 0, 120));

				}
			    }

			} else {
			    sl_wctobt.put("status", "fail");
			    sl_wctobt.put("msg", "Wrong Key Format");
			}
		    } else {
			sceneobt.put("address", "invalid address");
			sl_wctobt.put("status", "fail");
			sl_wctobt.put("msg", "Wrong Format");
		    }

		}
		cnt++;
	    }
	}
	return listofpackets;
    }

	/*
	 * Builds the command packets for SL-IRB requests and keeps the device address and command path
	 * next to the network link used with them.
	 */
	// Turns an SL-IRB request into DaliphyPkt frames and fills the response with status and messages.
	private List<DaliphyPkt> buildPackets(JSONObject res, JSONObject json, int IRB, int d, List<DaliphyPkt> dalipchy_cmds, DaliphyPkt pktobj)throws JSONException
	{
		int  ipto = 0;
		int repeat =0;
		// json is changed in place: request values are replaced by reply tags or "Invalid Value",
		// and the same dalipchy_cmds list passed in is appended to and returned. Every "%04d" tag
		// is the list size right after its packet is added, so it counts packets the caller added
		// before this call and packets from earlier sections here. A missing "SL-IRB" object
		// throws JSONException out of this method.
		JSONObject jobj = json.getJSONObject("SL-IRB");
		DaliphyPkt objpkt = new DaliphyPkt();

		
		if(jobj.has("buttons"))
		{
			Object value=jobj.get("buttons");
			String valtype=(value instanceof JSONArray? "array" : value instanceof String? "string" : "unknow");
			if (valtype.equals("string")){
				if("?".equals(jobj.getString("buttons"))){
					
					// A "?" query sets the address to 2+1 before the four reads. Each read packet
					// targets IRB*2+1, which is always odd (IRB 4 gives 9).
					dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
					dalipchy_cmds.add(objpkt.create(d, 163, 2+1, 0, 120));

					String store="";
					for (repeat=0;repeat<=3;repeat++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						// Each read is tagged with its 1-based position in the list. Starting from
						// an empty list, the tags are btcnt0c0003 through btcnt3c0006.
						store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
					}
		
					// store has no '%', so joining it onto the format string is harmless. Example
					// result: "qrirbut0006btcnt0c0003btcnt1c0004btcnt2c0005btcnt3c0006".
					jobj.put("buttons", String.format("qrirbut%04d"+store,dalipchy_cmds.size()));
				}
				else
				{
					jobj.put("buttons", "Invalid Value");
					res.put("status","fail");
					res.put("msg","buttons has invalid value");
				}
			}
			else if (valtype.equals("array")){
				JSONArray arr = jobj.getJSONArray("buttons");
				JSONArray newarr= new JSONArray();
				for(repeat=0;repeat<arr.length();repeat++)
				{
					ipto=arr.getInt(repeat);
					dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
					// Six reads start at address ipto*8+7+2 for each listed button, so button 2
					// starts at 25. Array entries are not range-checked here.
					dalipchy_cmds.add(objpkt.create(d, 163, ipto*8+7+2, 0, 120));
					
					String store="";
					for (int p=0; p<=5;p++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						store= store+String.format("btcnt%dc%04d",p,dalipchy_cmds.size());
					}
					JSONObject jj= new JSONObject();
					jj.put("address",ipto);
					
					jj.put("name", String.format("qrirbnam%04d"+store,dalipchy_cmds.size()));
					newarr.put(repeat,jj);			
				}
				jobj.put("buttons", newarr);
			}
			else
			{
				jobj.put("buttons", "Invalid Value");
				res.put("status","fail");
				res.put("msg","buttons has invalid value");
			}
		}
		
		if(jobj.has("rem_button"))
		{
			JSONObject jrem=jobj.getJSONObject("rem_button");
			if(jrem.has("button"))
			{
				ipto= jrem.getInt("button");
				int flag=0;
				int rtnval=0;
				// index is the first of this button's address slots, so button 3 uses 31, 32 and
				// 33. The 0..29 check below keeps index within 7..239.
				int index=ipto*8+7;
				// A negative result from clampToRange is treated as rejection. In every other case
				// flag holds the returned value.
				if((flag = clampToRange(ipto, 0, 29))<0)
				{
					jrem.put("button", "Invalid Value");
					res.put("status","fail");
					res.put("msg","button has invalid value");
				}
				else
				{
					if(jrem.has("memory_pointer"))
					{
						int loop = ipto/8;
						dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
						// There is one memory pointer byte per eight buttons, at address ipto/8+3,
						// so button 10 reads address 4.
						dalipchy_cmds.add(objpkt.create(d, 163, loop+3, 0, 120));						
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
						jrem.put("memory_pointer",String.format("Pktno%04d",dalipchy_cmds.size()));
					}
					if(jrem.has("create"))
					{
						// Status starts as "fail" and only becomes "pass" when every create field
						// checks out.
						res.put("status","fail");
						JSONObject jcreate = jrem.getJSONObject("create");
						int bg_image=0;
						if(jcreate.has("bg_image"))
						{
							bg_image=jcreate.getInt("bg_image");
							// This check must stay first, because a valid bg_image resets flag to
							// 0. Later failures set flag to -1 and are not cleared after that.
							if((rtnval = clampToRange(bg_image, 0, 63))>=0){flag=0;}
							else
							{
								jcreate.put("bg_image", "Invalid Value");
								res.put("msg","bg_image has invalid value");
								flag =-1;
							}
						}
						else
						{
							res.put("msg","Wrong Format");
							flag=-1;
						}
						int fg_image=0;
						int fg_image_align=0;
						if(jcreate.has("fg_image"))
						{
							JSONObject jfg=jcreate.getJSONObject("fg_image");
							
							if(jfg.has("image"))
							{
								fg_image=jfg.getInt("image");
								// Values of 255 and above skip the 0..63 check. After &0x3f below,
								// 255 is sent as 63.
								if(fg_image>=255){}
								else if((rtnval = clampToRange(fg_image, 0, 63))>=0){}
								else
								{
									jfg.put("image", "Invalid Value");
									res.put("msg","fg_image has invalid value");
									flag =-1;
								}
							}
							if(jfg.has("alignment"))
							{
								String align=jfg.getString("alignment");
								if (align.equals("left"))
									fg_image_align=0;
								else if (align.equals("right"))
									fg_image_align=1;
								else if (align.equals("center"))
									fg_image_align=2;
								else if (align.equals("top"))
									fg_image_align=3;								
								else
								{
									jfg.put("alignment", "Invalid Value");
									res.put("msg","fg_image alignment has invalid value");
									flag =-1;
								}
							}
						}
						
						String jb_name="";
						int button_align=0;
						if(jcreate.has("button_name"))
						{
							JSONObject jbname=jcreate.getJSONObject("button_name");
							
							if(jbname.has("name"))
							{
								jb_name=jbname.getString("name");
								if(jb_name.length()>8)
								{
									jbname.put("name", "Invalid Value");
									res.put("msg","button_name should of max 8 char");
									flag =-1;
								}
							}	
							if(jbname.has("alignment"))
							{
								String align=jbname.getString("alignment");
								if (align.equals("left"))
									button_align=0;
								else if (align.equals("right"))
									button_align=1;
								else if (align.equals("center"))
									button_align=2;
								else if (align.equals("below"))
									button_align=3;								
								else
								{
									jbname.put("alignment", "Invalid Value");
									res.put("msg","button_name alignment has invalid value");
									flag =-1;
								}
							}
						}
						
						if (flag ==0)
						{
							res.put("status","pass");

							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, 2, 0, 120));
							// Each write frame here goes out twice, first with 40 and then with
							// 120 as the last argument. The pair is kept together and in this
							// order throughout the method.
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, 0x55, 0x80, 120));
							int mem =ipto/8;
							int off=ipto%8;
							// A missing create.memory_pointer throws JSONException after res has
							// already been set to "pass".
							int valp =jcreate.getInt("memory_pointer");
							// clear this button's bit in the memory pointer byte
							valp=valp&(255-(1<<off));
							dalipchy_cmds.add(objpkt.create(d, 163, mem+3, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, valp, 0x80, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							// Shift binds tighter than & and |, so this is (bg & 0x3f) | (align <<
							// 6). bg 5 with center (2) gives 133.
							dalipchy_cmds.add(objpkt.create(d, 199, bg_image&0x3f|fg_image_align<<6, 0x80, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 163, index+1, 0, 120));
							
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 199, fg_image&0x3f|button_align<<6, 0x80, 120));
							
							
							if(jb_name.length()>0)
							{
								int [] str = new int[8];
								int [] nm= decodeSixBitValues (jb_name);	
								
								for (int r=0;r<8;r++){
									// Unused name slots stay 0xff.
									str[r]=0xff;}

								for (int r=0;r<nm.length;r++){
									str[r]=nm[r];}
									
								// Eight six-bit slots are packed into six bytes. Slots 6 and 7 are
								// split into 2-bit pieces placed in the top bits of bytes 1-3 and
								// 4-6. With a name of six or fewer characters, slots 6 and 7 are
								// 0xff, so each byte gets 0xC0 ORed in.
								int str_1=(str[0])|(str[6]&0x03)<<6;
								int str_2=(str[1])|(str[6]&0x0c)<<4;
								int str_3=(str[2])|(str[6]&0x30)<<2;
								int str_4=(str[3])|(str[7]&0x3)<<6;
								int str_5=(str[4])|(str[7]&0x0c)<<4;
								int str_6=(str[5])|(str[7]&0x30)<<2;
								
								dalipchy_cmds.add(objpkt.create(d, 163, index+2, 0, 120));									
								dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));							
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 40));										
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0x81, 0, 120));	
								
								dalipchy_cmds.add(objpkt.create(d, 199, str_1, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_2, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_3, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_4, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_5, 0x80, 120));
								dalipchy_cmds.add(objpkt.create(d, 199, str_6, 0x80, 120));
							}
						}

					}
					if(jrem.has("assign"))
					{
						JSONObject jassign=jrem.getJSONObject("assign");
						int codeindex=0;
						int totalassign=0;
						if(jassign.has("code_index"))
						{
							codeindex=jassign.getInt("code_index");
							if((rtnval=clampToRange(codeindex, 0, 254))<0)
							{
								jassign.put("code_index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","code_index has invalid Value");
							}
							else
							{
								if(jassign.has("total_assigned_code"))
								{
									totalassign=jassign.getInt("total_assigned_code");
									if((rtnval = clampToRange(totalassign, 0, 7))<0)
									{
										jassign.put("total_assigned_code", "Invalid Value");
										res.put("status","fail");
										res.put("msg","total_assigned_code has invalid Value");
									}
									else
									{	
										// total_assigned_code 0..7 becomes 0..14. For example,
										// total 3 gives data 6, and the first write goes to 5.
										int data= totalassign<<1;
										dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
										if(data>=2)
										{
											dalipchy_cmds.add(objpkt.create(d, 197, data-1, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 163, 1, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
											dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										}
										else
										{
											dalipchy_cmds.add(objpkt.create(d, 197, data, 0, 120));
										}
										dalipchy_cmds.add(objpkt.create(d, 163, codeindex, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										dalipchy_cmds.add(objpkt.create(d, 163, 0, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
										
									}
									
								}
								else
								{
									res.put("msg","Wrong Format");
									res.put("status","fail");		
								}
							}
						}
						else
						{
							res.put("msg","Wrong Format");
							res.put("status","fail");								
						}
						
					}
					if(jrem.has("delay_time"))
					{
						JSONObject jdelay= jrem.getJSONObject("delay_time");
						int codeindex=0;
						String delay_str;
						if(jdelay.has("code_index"))
						{
							codeindex= jdelay.getInt("code_index");
							if((rtnval =clampToRange(codeindex, 0, 7))<0)
							{
								jdelay.put("code_index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","code_index has invalid Value");
							}
							else
							{
								if(jdelay.has("delay_time"))
								{
									delay_str=jdelay.getString("delay_time");
									// "1.25Seconds" splits to "1.25". Text that is empty or cannot
									// be parsed leaves value_sec at -1, which the check below
									// rejects.
									String[] delay_str1 =delay_str.split("Seconds");
									double value_sec=-1;
									try
									{
										if(delay_str1[0].length()>0)
											value_sec=Double.parseDouble(delay_str1[0]);
									}catch(Exception e){
									e.printStackTrace();
									}
									int delay=(int)(value_sec*100);
								   // The accepted range is 0.25 to 63.75 s in 0.25 s steps. The
								   // cast truncates, so 0.3 gives 30, which fails the %25 test.
								   if (value_sec<=0||value_sec>63.75||delay%25>0)
									{
										jdelay.put("delay_time", "Invalid Value");
										res.put("status","fail");
										res.put("msg","delay_time has invalid Value");
									}
										
									else
									{
										if(jdelay.has("code_sequence"))
										{
											int[] btcnt = new int[16];
											JSONArray arr =jdelay.getJSONArray("code_sequence");
											for(int r=0;r<arr.length() && r<btcnt.length;r++)
											{
												btcnt[r]=arr.getInt(r);
											}
											int count=-1,i=0,loop=0;
											// count is the position of the first zero after entry
											// 0, minus one. [5,3,7,0] gives 2. With no zero, count
											// is 15.
											while(i<16)
											{
												count++;
												i++;
												if (i>=btcnt.length || btcnt[i]==0)
													break;
											}
											loop=codeindex;
											// Only codes that have a following code can take a
											// delay. With count 2, code_index 0..1 is accepted and
											// 2 is refused.
											if(count<=loop)
											{
												jdelay.put("code_index", "Invalid Value");
												res.put("status","fail");
												res.put("msg","Can't set time to last code");
												
											}
											else
											{	
												
												// Steps of 0.25 s: 125 (1.25 s) becomes 5, and 63.75
												// s becomes 255.
												delay=delay/25;
												dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
												dalipchy_cmds.add(objpkt.create(d, 197, codeindex*2+1, 0, 120));												
												dalipchy_cmds.add(objpkt.create(d, 163, delay, 0, 120));
												dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));																								
												dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
												dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
											}
										}
										else
										{
											res.put("msg","code_sequence missing");
											res.put("status","fail");	
										}
										
									}
								}
								else
								{
									res.put("msg","delay_time missing");
									res.put("status","fail");								
								}
							}
						}

					}
					
					if(jrem.has("assigned_code"))
					{
						String code_assign=jrem.getString("assigned_code");
						if("?".equals(code_assign)){
							dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));	
							
							String store="";	
														
							for (repeat=0;repeat<=0x0f;repeat++)
							{
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+16, 0x80, 40));
								store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
							}
				
							jrem.put("assigned_code", String.format("qrirasgn%04d"+store,dalipchy_cmds.size()));
	 	
						}
						else
						{
							jrem.put("assigned_code", "Invalid Value");
							res.put("status","fail");
							res.put("msg","assigned_code has invalid Value");
						}
					}	
				
					if(jrem.has("code_sequence"))
					{
						dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
						dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));	
						dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
						
						String store="";			
				
						for (repeat=0;repeat<=0x0f;repeat++)
						{
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+16, 0x80, 40));
							store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
						}
			
						jrem.put("code_sequence", String.format("qrirseq%04d"+store,dalipchy_cmds.size()));
				
					}
					
					if(jrem.has("delete_code"))
					{
						JSONObject jdel= jrem.getJSONObject("delete_code");
						int del_index=0;
						int[] btcnt= new int[16];
						if(jdel.has("index"))
						{	
							del_index=jdel.getInt("index");
							if ((rtnval=clampToRange(del_index, 0, 7))<0)
							{
								jdel.put("index", "Invalid Value");
								res.put("status","fail");
								res.put("msg","index has invalid Value");	
							}
							else
							{
							
								// A missing code_sequence throws JSONException out of this method.
								JSONArray arry = jdel.getJSONArray("code_sequence");
								for(int i=0; i<arry.length() && i<btcnt.length;i++)
								{
									btcnt[i]=arry.getInt(i);
								}
								int i=0,btcount=-1,found=-1;
								// i advances twice per pass, so entries are read as pairs. The
								// even entry is matched against index, and a zero odd entry ends
								// the list. If the same index appears twice, the last match wins.
								for (i=0;i<16;i++)
								{
									btcount++;
									if(del_index==btcnt[i])
									{
										found=i/2;
									}
									i++;
									if(btcnt[i]==0)
										break;
								}
								if(found>=0)
								{
									// Example [4,9,6,0]: btcount is 1. Deleting 6 gives
									// [4,0,ff,ff]. Deleting 4 shifts the pair down to [6,0,ff,ff].
									if (btcount==found)
									{
										btcnt[found<<1]=0xff;
										btcnt[(found<<1)+1]=0xff;
										if(found!=0)
											btcnt[((found-1)<<1)+1]=0;
									}
									else
									{
										for(i=found;i<btcount;i++)
										{
											btcnt[i<<1]=btcnt[(i+1)<<1];
											btcnt[(i<<1)+1]=btcnt[((i+1)<<1)+1];
										}
										btcnt[btcount<<1]=0xff;
										btcnt[(btcount<<1)+1]=0xff;
									}
									
									dalipchy_cmds.add(objpkt.create(d, 195, ipto, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));	
									
									// Rewrites entries 0 through btcount*2 inclusive, which is
									// three entries when btcount is 1.
									for (i=0; i<=(btcount<<1);i++)
									{
										dalipchy_cmds.add(objpkt.create(d, 163, btcnt[i], 0, 120));
										dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 230, 0x80, 120));
									}
									jdel.put("delete_code", "[]");
								}
								else
								{
									res.put("status","fail");
									res.put("msg","index value not found");	
								}
								
							}
						}
						else
						{
							res.put("status","fail");
							res.put("msg","Wrong Format");								
						}
						
					}
					
					if(jrem.has("button_details"))
					{
						JSONObject jbut = jrem.getJSONObject("button_details");
						JSONObject jbutfield = new JSONObject();
						JSONObject jbutmem= new JSONObject();
						// Only the presence of each key is checked here. None of the values are
						// read.
						flag=0;
						if (jbut.has("bg_image"))
						{	
						}
						else
							 flag=-1;
						
						if(jbut.has("fg_image"))
						{
							jbutfield=jbut.getJSONObject("fg_image");
							if (jbutfield.has("image"))
							{									
							}
							else{
								flag=-1;
							}
							if(jbutfield.has("alignment"))
							{
								
							}
							else{
								flag=-1;
							}
						}
						else
							flag=-1;
						 
						if(jbut.has("button_name"))
						{
							jbutmem= jbut.getJSONObject("button_name");
							if(jbutmem.has("name"))
							{
										
							}
							else
							{
								flag=-1;
							}
							if (jbutmem.has("alignment"))
							{
								
							}
							else
							{
								flag=-1;
							}
						}
						else
						{
							flag=-1;
						}
						if(flag==0)
						{
							dalipchy_cmds.add(objpkt.create(d, 195, 2, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							// The read right after setting the address is not tagged. Only the
							// following eight reads are tagged, as btcnt0 to btcnt7.
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							
							String store="";	
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",0,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",1,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",2,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",3,dalipchy_cmds.size());			
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",4,dalipchy_cmds.size());		
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",5,dalipchy_cmds.size());
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",6,dalipchy_cmds.size());	
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 197, 0x80, 120));
							store= store+String.format("btcnt%dc%04d",7,dalipchy_cmds.size());	
							
							jrem.put("button_details", String.format("qrirbtn%04d"+store,dalipchy_cmds.size()));
							
						}
						else
							res.put("msg","Wrong Format");
					}
				}
			}
		}	
		if (jobj.has("blast"))//"blast"
		{  
			int flag=0;
			// IR addresses 0..29. The value is read again with getInt when the packet is built.
			if ((flag=clampToRange(jobj.getInt("blast"), 0, 29))<0){
				jobj.put("blast", "Invalid Value");
			 	res.put("status","fail");
				res.put("msg","blast has invalid IR address");}
			else {
				dalipchy_cmds.add(objpkt.create(d, 163, jobj.getInt("blast"), 0, 120));
				dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 228, 0x0, 120));
			}	
		}
		
		if (jobj.has("ir_txcode"))//"ir_txcode"
		{   
			int flag=0;
			if ((flag=clampToRange(jobj.getInt("ir_txcode"), 0, 0xfe))<0)
			{
				jobj.put("ir_txcode", "Invalid Value");
				res.put("status","fail");
				res.put("msg","ir_txcode has invalid IR address");
			}
			else 
			{
				dalipchy_cmds.add(objpkt.create(d, 163, jobj.getInt("ir_txcode"), 0, 120));
				dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 0xE8, 0x0, 120));
			}									
		}
		if (jobj.has("scene"))//"scene"
		{
			// data carries over between scene entries, but it is set before each use.
			JSONArray jadd=jobj.getJSONArray("scene");int data=0;
			for (int k=0; k<jadd.length();k++)
			{
				JSONObject jaddr=jadd.getJSONObject(k);
				
				if( jaddr.has("address"))//"address"					
				{   int add=jaddr.getInt("address");
					if(clampToRange(add, 0, 15)<0 ){
						jaddr.put("address", "invalid address");
						res.put("status","fail");
						res.put("msg", "Wrong Format");
					}
					else{
				
						if (jaddr.has("key_no"))// "key_no"				
						{
							String val= jaddr.getString("key_no");
							if ("?".equals(val)){
								// A "?" read uses 176+address, so address 3 gives 179.
								data=176+add;
				
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, data, 0x80, 120));			
								jaddr.put("key_no", String.format("Iktno%04d",dalipchy_cmds.size()));
							}
							else if("".equals(val)){		
								dalipchy_cmds.add(objpkt.create(d, 163, 255, 0, 120));
									
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0x0, 120));
							}
							else if("".equals(validateIntInRange(val, 0, 29))){
								jaddr.put("key_no","Invalid Value");
								res.put("status","fail");
								res.put("msg","level has invalid value");								
							}
							else{	
								dalipchy_cmds.add(objpkt.create(d, 163, Integer.parseInt(val), 0, 120));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 64+add, 0x0, 120));								
							}
						}
						else{
							 res.put("status","fail");
						     res.put("msg", "Wrong Key Format");
						}
					}
				}
			}
		}
		
		if (jobj.has("ir_code"))//"ir_code"
		{   

			JSONObject jiratt= jobj.getJSONObject("ir_code");
			int flag=0;
			if(jiratt.has("index"))
			{   int index=jiratt.getInt("index");		
				if ((flag=clampToRange(index, 0, 0xfe))<0)
				{
					res.put("status","fail");
					res.put("msg","Invalid index value");	
					jiratt.put("index", "Invalid value");
				}
				else
				{
					if (jiratt.has("learn"))//"learn"
					{   String val=jiratt.getString("learn");
					
						if ("start".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 224, 0x0, 120));
						}
						else if ("?".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 240, 0x80, 120));
				
							jiratt.put("learn", String.format("Fktno%04d",dalipchy_cmds.size()));
						}
						else if ("stop".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 225, 0x0, 120));
						}
						else if ("test".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226, 0x0, 120));
						}
						else if ("memory_pointer".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 197, index/8, 0x0, 120));
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 241, 0x80, 120));
				
							jiratt.put("value", String.format("Pktno%04d",dalipchy_cmds.size()));
						}
						else if("save".equals(val)){
                     		if (jiratt.has("code_name"))// "code_name"		
                     		{
                     			String codenm= jiratt.getString("code_name");
				
								// A name of 1..16 characters is sent one char code per packet ('A'
								// is sent as 65). A 197,8 packet is inserted before the ninth
								// character, and the name is padded with zeros to 16.
								if (codenm.length()>0 && codenm.length()<=16)
								{  
									dalipchy_cmds.add(objpkt.create(d, 195, index, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
				
									dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));				
									for( int k=0; k<codenm.length();k++)
									{
										if(k==8)
										{	
											dalipchy_cmds.add(objpkt.create(d, 197, 8, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										}										
										dalipchy_cmds.add(objpkt.create(d, 163, (int)codenm.charAt(k), 0, 120));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0x80, 120));				
									}
				
									for( int k=codenm.length();k<16;k++)
									{
										if(k==8)
										{
											dalipchy_cmds.add(objpkt.create(d, 197, 8, 0, 120));
											dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
										}
										dalipchy_cmds.add(objpkt.create(d, 163, 0, 0, 120));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0, 40));
										dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 231, 0x80, 120));
				
									}
								}
								// An empty name sends the index and its complement, so index 10
								// sends 10 and 245.
								if(codenm.length()==0)
								{	
									dalipchy_cmds.add(objpkt.create(d, 163, index, 0, 120));
									dalipchy_cmds.add(objpkt.create(d, 195, 255-index, 0, 120));
				
									dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
									
									dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 227, 0, 40));
									dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 227, 0x80, 120));
				
								}
								
                     			
								// This runs whenever code_name is present, including names longer
								// than 16 that sent no name packets. A missing memory_pointer
								// throws JSONException.
								int valp =jiratt.getInt("memory_pointer");
								// clear this code's bit in the memory pointer byte
								valp=valp&(255-(1<<(index%8)));
					
								dalipchy_cmds.add(objpkt.create(d, 197, index/8, 0, 120));
								dalipchy_cmds.add(objpkt.create(d, 163, valp, 0, 120));
								dalipchy_cmds.add(objpkt.create(d, 195, 255-valp, 0, 120));
					
								dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
								
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 229, 0, 40));
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 229, 0x80, 120));
                     		}
						}
						else{
							res.put("status","fail");
							res.put("msg","Invalid learn value");
							jiratt.put("learn", "Invalid value");
						}
					}
					if ( jiratt.has("name"))//"name"
					{   String val= jiratt.getString("name");
						if ("?".equals(val)){
							dalipchy_cmds.add(objpkt.create(d, 195, index, 0, 120));
							dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
				
							dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				
							String store="";			
				
							// Sixteen reads, each tagged with its list position, follow the same
							// tag scheme as the other queries.
							for (repeat=0;repeat<=15;repeat++)
							{
								dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+17, 0x80, 120));
								store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
							}
				
							jiratt.put("name", String.format("qrnam%04d"+store,dalipchy_cmds.size()));
				
						}
						else{
							res.put("status","fail");
							res.put("msg","Wrong Key Format");}
					}
				}
			}
			else if (jiratt.has("scan"))
			{	
				if ("all".equals(jiratt.getString("scan")))
				{
					dalipchy_cmds.add(objpkt.create(d, 197, 0, 0, 120));
					dalipchy_cmds.add(objpkt.create(d, 193, 105, 0, 120));
				
					String store="";			
			
					for (repeat=0;repeat<=31;repeat++)
					{
						dalipchy_cmds.add(objpkt.create(d, IRB*2+1, 226+15, 0x80, 120));
						store= store+String.format("btcnt%dc%04d",repeat,dalipchy_cmds.size());
					}
						// The reply replaces "scan" with "ir_keys", which carries 32 tagged reads.
						jiratt.remove("scan");		
						jiratt.put("ir_keys", String.format("qrirscan%04d"+store,dalipchy_cmds.size()));
				}
				else
				{
					res.put("status","fail");
					res.put("msg","Invalid scan value");
					jiratt.put("scan", "Invalid value");
				}
			}
			else
			{
				res.put("status","fail");
				res.put("msg","Invalid Key Format");
			}
		}
		return dalipchy_cmds;
		
	}

	/*
	 * Turns JSON request payloads into queued packet lists. Bad fields are overwritten in place in the
	 * payload, and the response gets status "fail" with a msg. A later failure's msg replaces an
	 * earlier one.
	 */
	/**
	 * Handles state, mode, temperature and fan_state independently. A bad field marks the response
	 * failed, but packets for the other valid fields are still queued. A "?" value queues a query
	 * and replaces the field with a tag.
	 */
	private List<DaliphyPkt> encodeAcSettings(JSONObject response, JSONObject payload, int lampAddress,
											   int busId, List<DaliphyPkt> comptrs, DaliphyPkt sub) throws JSONException {
		JSONObject ac = payload.getJSONObject("SL-AIRC");
		if (ac.has("state")) {
			String state = ac.getString("state");
			if (("?").equals(state)) {

				// The target is 2 * lampAddress + 1, so lampAddress 5 gives 11. The low bit is
				// set, matching the "cmd" type bit in encodeOccupancyParams.
				comptrs.add(DaliphyPkt.create(busId, 2* lampAddress + 1, 160, 128, 120));
				// The tag holds the list size right after the add, which is the 1-based position
				// of this query. With 3 packets already queued it reads "Sktno0004". It must be
				// formed before anything else is appended.
				ac.put("state", String.format("Sktno%04d", comptrs.size()));
			} else {
				if (("on").equals(state)) {

					comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 5, 0, 120));
				} else if (("off").equals(state)) {

					comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 6, 0, 120));
				} else {
					ac.put("state", "Invalid Value");
					response.put("status", "fail");
					response.put("msg", "state has invalid value");
				}
			}
		}
		if (ac.has("mode")) {
			String mode = ac.getString("mode");
			if (!("?").equals(mode)) {
				int i = 0;
				// AC_CONTROL_PARM_COM_MODE must have at least 10 entries, or an unmatched mode
				// runs past its end.
				for (; i < 10; i++) {
					if (mode.equals(ac_constants.AC_CONTROL_PARM_COM_MODE[i])) {
						break;
					}
				}
				if (i >= 10) {
					ac.put("mode", "invalid value");
					response.put("status", "fail");
					response.put("msg", "mode has invalid value");
				} else {

					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					// The matched table index is the value sent, so reordering the table changes
					// what each mode name sends.
					comptrs.add(DaliphyPkt.create(busId,163, i, 0, 120));

					int add = 2*lampAddress+1;
					comptrs.add(DaliphyPkt.create(busId, add, 224, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 224, 0, 120));
				}
			} else {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2*lampAddress+1, 240, 128, 120));
				ac.put("mode", String.format("acmode%04d", comptrs.size()));
			}
		}
		if (ac.has("temperature")) {
			String temperature = ac.getString("temperature");
			if (("?").equals(temperature)) {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2 * lampAddress+1, 241, 128, 120));
				ac.put("temperature", String.format("Pktno%04d", comptrs.size()));
			} else {
				// Integer.parseInt runs only on this branch, after the range check.
				if (validateIntInRange(temperature, 0, 100) != "") {
					int val = Integer.parseInt(temperature);


					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, 163, val, 0, 120));

					int add = 2 * lampAddress + 1;
					comptrs.add(DaliphyPkt.create(busId, add, 227, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 227, 0, 120));
				} else {
					ac.put("temperature", "Invalid Value");
					response.put("status", "fail");
					response.put("msg", "temperature has invalid value");
				}
			}
		}
		if (ac.has("fan_state")) {
			String fanState = ac.getString("fan_state");
			if (!("?").equals(fanState)) {
				int i = 0;
				// AC_CONTROL_PARM_FAN_STATE must have at least 5 entries, and the index sent below
				// depends on its order.
				for (; i < 5; i++) {
					if (fanState.equals(ac_constants.AC_CONTROL_PARM_FAN_STATE[i])) {
						break;
					}
				}
				if (i >= 5) {
					ac.put("fan_state", "invalid value");
					response.put("status", "fail");
					response.put("msg", "fan_state has invalid value");
				} else {

					comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, 163, i, 0, 120));

					int add = 2 * lampAddress + 1;

					comptrs.add(DaliphyPkt.create(busId, add, 225, 0, 40));

					comptrs.add(DaliphyPkt.create(busId, add, 225, 0, 120));
				}
			} else {

				comptrs.add(DaliphyPkt.create(busId, 193, 106, 0, 40));

				comptrs.add(DaliphyPkt.create(busId, 2 * lampAddress+1, 242, 128, 120));
				ac.put("fan_state", String.format("acfan%04d", comptrs.size()));
			}
		}
		return comptrs;
	}
	/**
	 * Needs both address and instance_id. A missing key leaves -1, which fails the whole request.
	 */
	private List<DaliphyPkt> encodeSensorRequest(JSONObject response, JSONObject payload,
												  List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject sensors = payload.getJSONObject("sensors");
		int address = -1;
		if (sensors.has("address")) {
			address = clampToRange(sensors.getInt("address"), 0, 63);
		}
		int instanceId = -1;
		if (sensors.has("instance_id")) {
			instanceId = clampToRange(sensors.getInt("instance_id"), 0, 7);
		}
		if (address != -1 && instanceId != -1) {
			JSONObject occ = new JSONObject();
			JSONObject door = new JSONObject();
			JSONObject temperature = new JSONObject();
			JSONObject light = new JSONObject();
			int type = 0;
			// Only the first sensor key found, in this order, is handled. Any other sensor keys in
			// the same request are ignored.
			if (sensors.has("SEN-OCC")) {
				occ = sensors.getJSONObject("SEN-OCC");
				String temp = occ.getString("state");
				if (("?").equals(temp)) {
					type = 1;
				} else {
					occ.put("state", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "state is read only parameter");
				}
			} else if (sensors.has("SEN-DOOR")) {
				door = sensors.getJSONObject("SEN-DOOR");
				String temp = door.getString("state");
				if (("?").equals(temp)) {
					type = 2;
				} else {
					door.put("state", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "state is read only parameter");
				}
			} else if (sensors.has("SEN-TS")) {
				temperature = sensors.getJSONObject("SEN-TS");
				String temp = temperature.getString("temperature");
				if (("?").equals(temp)) {
					type = 3;
				} else {
					temperature.put("temperature", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "temperature is read only parameter");
				}
			} else if (sensors.has("SEN-HS")) {
				light = sensors.getJSONObject("SEN-HS");
				String temp = light.getString("humidity");
				if (("?").equals(temp)) {
					type = 4;
				} else {
					light.put("humidity", "ReadOnly");
					response.put("status", "fail");
					response.put("msg", "humidity is read only parameter");
				}
			} else if (sensors.has("SEN-LS")) {
				light = sensors.getJSONObject("SEN-LS");
				String temp = "";
				if (light.has("lux")) {
					temp = light.getString("lux");
					if (("?").equals(temp)) {
						type = 5;
					} else {
						light.put("lux", "ReadOnly");
						response.put("status", "fail");
						response.put("msg", "lux is read only parameter");
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Wrong Key Format");
				}
			} else {
				response.put("status", "fail");
				response.put("msg", "Wrong Key Format");
			}
			if (type > 0) {
				int add = 2 * address + 1;

				if (type == 5) { // For Lux reading
					// Sensor packets always use bus 0, since this method has no bus id.
					comptrs.add(DaliphyPkt.create(0, 193, 0, 0xFF, 0, 40));

					comptrs.add(DaliphyPkt.create(0, 193, 0, 0xFF, 0, 120));

					comptrs.add(DaliphyPkt.create(0, add, instanceId, 140, 128, 120));
					// Lux needs two queries. This tag records the first one's position and is
					// carried inside the second tag.
					final String luxLsb = String.format("luxlsb%04d", comptrs.size());

					comptrs.add(DaliphyPkt.create(0, add, instanceId, 141, 128, 120));
					// Starting from an empty list, the 140 query is at position 3 and the 141
					// query at 4, giving "luxval0004luxlsb0003". luxLsb becomes part of the format
					// pattern, so it must not contain '%'.
					light.put("lux", String.format("luxval%04d" + luxLsb, comptrs.size()));
				} else {

					comptrs.add(DaliphyPkt.create(0, 193, 0, 0xFF, 0, 40));

					comptrs.add(DaliphyPkt.create(0, 193, 0, 0xFF, 0, 120));

					comptrs.add(DaliphyPkt.create(0, add, instanceId, 140, 128, 120));
					switch (type) {
						case 1:
							occ.put("state", String.format("SOktno%04d", comptrs.size()));
							break;
						case 2:
							door.put("state", String.format("Cktno%04d", comptrs.size()));
							break;
						case 3:
							temperature.put("temperature", String.format("Pktno%04d", comptrs.size()));
							break;
						case 4:
							light.put("humidity", String.format("SHktno%04d", comptrs.size()));
							break;
						default:
							break;
					}
				}
			}
		} else {
			response.put("status", "fail");
			response.put("msg", "Invalid address/instance id");
		}
		return comptrs;
	}
	private List<DaliphyPkt> encodeGroupMembership(JSONObject response, JSONObject payload,
													int busId, int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONArray groupMember = payload.getJSONArray("groupmembership");
		int validJson = 1;
		// Only the count is checked. Entries may repeat an address, leaving some groups without an
		// entry.
		if (groupMember.length() != 16) { // As all the 16 groups have value
			response.put("status", "fail");
			response.put("msg", "All 16 groups should have value");
		} else {
			for (int i = 0; i < groupMember.length(); i++) {
				JSONObject o = groupMember.getJSONObject(i);
				int address = o.getInt("address");
				String member = o.getString("member");
				if (clampToRange(address, 0, 15) >= 0) {
					if ("yes".equals(member) || "no".equals(member)) {
						continue;
					} else {
						o.put("member", "Invalid value");
						response.put("status", "fail");
						response.put("msg", "member has invalid value");
						validJson = 0;
					}
				} else {
					o.put("address", "Invalid value");
					response.put("status", "fail");
					response.put("msg", "address has invalid value");
					validJson = 0;
				}
			}
			// Every entry is validated before any packet is queued, so one bad entry queues
			// nothing.
			if (validJson == 1) {
				for (int i = 0; i < groupMember.length(); i++) {
					JSONObject o = groupMember.getJSONObject(i);
					int address = o.getInt("address");
					String member = o.getString("member");
					if ("yes".equals(member)) {
						// Add Group
						int add = 2 * lightId+1;
						// Add opcodes are 96..111 and remove opcodes 112..127. Group 3 gives 99 to
						// add and 115 to remove.
						int groupAddress = address + 96;

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 120));
					} else {
						// Remove Group
						int add = 2 * lightId+1;

						int groupAddress = address + 112;

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, add, groupAddress, 0, 120));
					}
				}
			}
		}
		return comptrs;
	}

	private static List<DaliphyPkt> encodeGroupScan(JSONObject response, JSONObject payload,
													 int busId, int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		// getString throws JSONException when "scan" is absent.
		if ("groupmembership".equals(payload.getString("scan"))) {

			comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 192, 128, 120));
			final String grplsb = String.format("grplsb%04d", comptrs.size());

			comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 193, 128, 120));
			payload.remove("scan");
			// The 193 query's position comes first, then the 192 query's. From an empty list this
			// gives "grpmem0002grplsb0001".
			payload.put("groupmembership", String.format("grpmem%04d" + grplsb, comptrs.size()));
		} else {
			payload.put("scan", "Invalid value");
			response.put("status", "fail");
			response.put("msg", "scan has invalid value");
		}
		return comptrs;
	}

	private static List<DaliphyPkt> appendGroupInfo(JSONObject response, JSONObject payload,
													 JSONObject commandBlock, List<DaliphyPkt> comptrs) throws JSONException {
		JSONObject groups = new JSONObject();
		// groupinfo is attached before the check, so a failed request still carries an empty
		// groupinfo object. No packets are queued here.
		payload.put("groupinfo", groups);
		if ("groups".equals(commandBlock.getString("scan"))) {
			groups.put("groups", "?");
		} else {
			response.put("status", "fail");
			response.put("msg", "scan has invalid value");
		}
		return comptrs;
	}

	private static List<DaliphyPkt> buildIslandList(JSONObject response, int busId,
													 List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		String jsonStr = "[{\"bus_id\":" + busId + ","
				+ "\"nodes\":[";
		// Queues one query for each address 0..63. Tag numbers are offset by however many packets
		// the list held on entry.
		for (int i = 0; i <= 63; i++) {
			if (i != 0) {
				jsonStr = jsonStr + ",";
			}

			comptrs.add(DaliphyPkt.create(busId, 2 * i+1, 0xA0, 0x80, 80));
			jsonStr = jsonStr + "{\"address\":" + i + ",\"state\":\""
					+ String.format("Nktno%04d", comptrs.size()) + "\"}";
		}
		jsonStr = jsonStr + "]}]";
		JSONArray islray = new JSONArray(jsonStr);
		response.put("islands", islray);
		return comptrs;
	}
	private static List<DaliphyPkt> buildControllerList(JSONObject response, int busId,
														 List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		String jsonStr = "[{\"bus_id\":" + busId + ","
				+ "\"controllers\":[";

		// The 64 queries sit between an opening 193/1/255 pair and a closing 193/0/0 pair. Tags
		// point at the queries, not the wrapper packets.
		comptrs.add(DaliphyPkt.create(busId, 193, 1, 255, 0, 40));

		comptrs.add(DaliphyPkt.create(busId, 193, 1, 255, 0, 120));
		for (int i = 0; i <= 63; i++) {
			if (i != 0) {
				jsonStr = jsonStr + ",";
			}

			comptrs.add(DaliphyPkt.create(busId, 2 * i+1, 255, 0x30, 128, 80));
			jsonStr = jsonStr + "{\"address\":" + i + ",\"status\":\""
					+ String.format("CTktno%04d", comptrs.size()) + "\"}";
		}
		jsonStr = jsonStr + "]}]";

		comptrs.add(DaliphyPkt.create(busId, 193, 0, 0, 0, 40));

		comptrs.add(DaliphyPkt.create(busId, 193, 0, 0, 0, 120));
		JSONArray islray = new JSONArray(jsonStr);
		response.put("islands", islray);
		return comptrs;
	}

	private static List<DaliphyPkt> encodeInstanceList(JSONObject response, JSONObject payload, int busId,
														int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		// "instances" may be "?" for a summary query or an array of instance ids. Anything else
		// fails.
		Object instance = payload.get("instances");//throws JSONException
		String str = "";
		if (instance instanceof String) {
			if (("?").equals(payload.getString("instances"))) {

				comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 255, 0x36, 128, 120));
				str += String.format("btcnt0c%04d", comptrs.size());
				// Both numbers in this tag are the same position, for example
				// "qrinst0001btcnt0c0001". total_keys then gets the next position.
				payload.put("instances", String.format("qrinst%04d" + str, comptrs.size()));


				comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, 255, 0xA0, 128, 120));
				payload.put("total_keys", String.format("Pktno%04d", comptrs.size()));
			} else {
				payload.put("instances", "Invalid Value");
				response.put("status", "fail");
				response.put("msg", "instance has invalid parameter");
			}
		} else if (instance instanceof JSONArray) {
			JSONArray instances = payload.getJSONArray("instances");//throws JSONException
			int k = 0;
			for (int n = 0; n < instances.length(); n++) {
				final int instanceId = instances.getInt(n);

				comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 128, 128, 120));
				// k counts queued queries, two per id.
				str += String.format("btcnt%dc%04d", k++, comptrs.size());

				comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 131, 128, 120));
				str += String.format("btcnt%dc%04d", k++, comptrs.size());
			}
			str += String.format("pktct!%d!", k);
			// For [2,5] on an empty list:
			// "qrdinst0004btcnt0c0001btcnt1c0002btcnt2c0003btcnt3c0004pktct!4!". An empty array
			// queues nothing and yields the current size with "pktct!0!".
			payload.put("instances", String.format("qrdinst%04d" + str, comptrs.size()));
		} else {
			payload.put("instances", "Invalid Value");
			response.put("status", "fail");
			response.put("msg", "instance has invalid parameter");
		}
		return comptrs;
	}

	private List<DaliphyPkt> encodeInstanceCommand(JSONObject response, JSONObject payload, int busId,
													int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject instancecmd = payload.getJSONObject("instance");//throws JSONException
		if (instancecmd.has("instance_id")) {
			// instance_id is checked before the instance key, so a bad id is reported even when
			// the instance key is also missing.
			int instanceId = clampToRange(instancecmd.getInt("instance_id"), 0, 7);
			if (instanceId >= 0) {
				if (instancecmd.has("instance")) {
					String instancecmdStr = instancecmd.getString("instance");
					if ("enable".equals(instancecmdStr)) {

						comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 98, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 98, 0, 120));
					} else if ("disable".equals(instancecmdStr)) {

						comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 99, 0, 40));

						comptrs.add(DaliphyPkt.create(busId, 2 * lightId+1, instanceId, 99, 0, 120));
					} else {
						response.put("status", "fail");
						response.put("msg", "Key instance has invalid value");
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Key instance is missing");
				}
			} else {
				response.put("status", "fail");
				response.put("msg", "Invalid value of instance_id");
			}
		} else {
			response.put("status", "fail");
			response.put("msg", "Key instance_id is missing");
		}
		return comptrs;
	}


	private List<DaliphyPkt> encodeOccupancyScan(JSONObject response, JSONObject payload, int busId,
												  int lightId, List<DaliphyPkt> comptrs, DaliphyPkt d) throws JSONException {
		JSONObject occ = payload.getJSONObject("SEN-OCC");//throws JSONException
		int instance = clampToRange(occ.getInt("instance_id"), 0, 7);
		int scan = -1;
		// "allinfo" maps to scan 1 and is stored under "instance". "allinfo_log" maps to 0 and is
		// stored under "instance_log".
		if ("allinfo".equals(occ.getString("scan"))) {
			scan = 1;
		} else if ("allinfo_log".equals(occ.getString("scan"))) {
			scan = 0;
		}
		if (scan >= 0) {

			comptrs.add(DaliphyPkt.create(busId, 193, 1, 255, 0, 40));

			comptrs.add(DaliphyPkt.create(busId, 193, 1, 255, 0, 120));
			occ.remove("scan");
			String str = "";
			for (int i = 0; i < 8; i++) {
				int add = 2 * lightId+1;

				// Opcodes run from 192 to 199, one per i.
				comptrs.add(DaliphyPkt.create(busId, add, instance, i + 192, 128, 120));
				str += String.format("btcnt%dc%04d", i, comptrs.size());
			}
			if (scan == 1) {
				// The tag holds the scan digit, then the last query's position. From an empty list
				// it is "qrsenocc10010" followed by btcnt0c0003..btcnt7c0010.
				occ.put("instance", String.format("qrsenocc%d%04d" + str, scan, comptrs.size()));
			} else {
				occ.put("instance_log", String.format("qrsenocc%d%04d" + str, scan, comptrs.size()));
			}

			// The closing pair is queued after the tag, so the tag never counts it.
			comptrs.add(DaliphyPkt.create(busId, 193, 0, 0, 0, 40));

			comptrs.add(DaliphyPkt.create(busId, 193, 0, 0, 0, 120));
		} else {
			response.put("status", "fail");
			response.put("msg", "Invalid value of scan");
		}
		return comptrs;
	}

	/**
	 * Returns 0 on success or -1 on any bad field. The occupancy setters run either way.
	 */
	private int encodeOccupancyParams(JSONObject response, JSONObject commandBlock, String key,
									   Occupancy occupancy, int commandType) throws JSONException {
		int result = 0;
		// address commands
		int address = -1;
		if (commandBlock.has("address")) {
			String tempAddress = commandBlock.getString("address");
			if (tempAddress.equals("Broadcast")) {
				// With the cmd bit this becomes 0xFF.
				address = 0xFE;
			} else if (tempAddress.contains("Group")) {// group  address
				// The text after "Group" must be a decimal number, or parseInt throws
				// NumberFormatException, which is not caught here.
				address = Integer.parseInt(tempAddress.split("Group")[1]);
				address = clampToRange(address, 0, 15);
				if (address >= 0) {
					// Group 3 becomes (3 << 1) | 0x80 = 0x86.
					address <<= 1;
					address |= 0x80;
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::address");
					result = -1;
				}
			} else if (tempAddress.contains("Node")) { // single node address
				address = Integer.parseInt(tempAddress.split("Node")[1]);
				address = clampToRange(address, 0, 63);
				if (address >= 0) {
					// Node 5 becomes 10. The low bit is left free for the type flag.
					address <<= 1;
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::address");
					result = -1;
				}
			} else {
				address = -1;
				response.put("status", "fail");
				response.put("msg", "Invalid value of " + key + "::address");
				result = -1;
			}
		}
		// command type commands
		int type = 0;
		// A missing type defaults to 0 (Arc). An invalid type also leaves 0 but sets result to -1.
		if (commandBlock.has("type")) {
			if ("cmd".equals(commandBlock.getString("type"))) {
				type = 1;
			} else if ("Arc".equals(commandBlock.getString("type"))) {
				type = 0;
			} else {
				response.put("status", "fail");
				response.put("msg", "Invalid value of " + key + "::type");
				result = -1;
			}
		}
		// command value commands
		int value = -1;
		if (commandBlock.has("value")) {
			String tempValue = commandBlock.getString("value");
			if (type == 1) {
				int c = 0;
				for (; c < 32; c++) {
					if (tempValue.equals(instance_constant.commandNames[c])) {
						break;
					}
				}
				// Index 9 is rejected like an unknown name. The index, 9 or 32 on failure, is
				// still stored as the value.
				if (c >= 32 || c == 9) {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::value");
					result = -1;
				}
				value = c;
			} else if (type == 0) {
				if (!"".equals(percentToLevel(tempValue))) {
					if (commandType == 1) {
						value = Integer.parseInt(percentToLevel(tempValue));
					} else {
						value = Integer.parseInt(percentToDimmingValue(tempValue));
					}
				} else {
					response.put("status", "fail");
					response.put("msg", "Invalid value of " + key + "::value");
					result = -1;
				}
			}
		}
		// A missing address stores -1, since -1 | type stays -1. Any key other than "presence"
		// sets the absence fields.
		if ("presence".equals(key)) {
			occupancy.setOnAdd(address | type);
			occupancy.setOnValue(value);
		} else {
			occupancy.setOffAdd(address | type);
			occupancy.setOffValue(value);
		}
		return result;
	}

    /*
     * Turns JSON configuration requests for sensor and switch instances into ordered lists of
     * DaliphyPkt. Failures are reported by writing "status" and "msg" into the response object jo.
     */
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
        occup.setOffAdd(-1);
        occup.setOffValue(-1);
        occup.setOnTimer(-1);
        occup.setOnAdd(-1);
        occup.setOnValue(-1);

        pObj = jObj.getJSONObject("SEN-OCC");
        // command_type_inp 1 reads the "instance" array; any other value reads "instance_log".
        if (command_type_inp == 1)
            ja = pObj.getJSONArray("instance");
        else
            ja = pObj.getJSONArray("instance_log");
        instance_id = clampToRange(pObj.getInt("instance_id"), 0, 7);
        for (int i = 0; i < ja.length(); i++) {
            jsonObject = ja.getJSONObject(i);
            if (jsonObject.has("on_time")) {
                occup.setOnTimer(clampToRange(jsonObject.getInt("on_time"), 1, 255));
                if(occup.getOnTimer() <= 0){
                    jo.put("status", "fail");
                    jo.put("msg", "Invalid value of on_time");
                    result = -1;
                }
            }
            if (jsonObject.has("presence")) {
                aObj = jsonObject.getJSONObject("presence");
                result = Math.min(result, encodeOccupancyParams(jo, aObj, "presence", occup, command_type_inp));
            }
            if (jsonObject.has("absence")) {
                aObj = jsonObject.getJSONObject("absence");
                result = Math.min(result, encodeOccupancyParams(jo, aObj, "absence", occup, command_type_inp));
            }
        }
        if(result < 0)
            return daliphyPks;

        if (occup.getOnTimer() >= -1 &&
                occup.getOnAdd() >= -1 &&
                occup.getOnValue() >= -1 &&
                occup.getOffAdd() >= -1 &&
                occup.getOffValue() >= -1) {
            // Opening pair (193, 1, 255, sent with 0x28 then 0x78). The block always ends with the
            // matching (193, 0, 0) pair.
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x28));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 1, 255, 0x00, 0x78));
            // Each value goes through register 48, then is stored at 0xB1..0xB5
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOnTimer(), 0x00, 0x78));
            // Address byte is (node << 1) + 1, so node 5 gives 0x0B. It must follow the
            // register-48 load that carries the value it stores.
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB1, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOnAdd(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB2, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOnValue(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB3, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOffAdd(), 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, ((daliphyNodeId << 1) + 0x01), instance_id,
                    0xB4, 0x00, 0x78));
            daliphyPks.add(DaliphyPkt.create(daliphyGrpId, 193, 48,
                    occup.getOffValue(), 0x00, 0x78));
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
        instance_id = clampToRange(pObj.getInt("instance_id"), 0, 7);
        instances = clampToRange(pObj.getInt("total_keys"), 1, 4);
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
            int keyId = clampToRange(pObj.getInt("key_id"), 1, maxKeys);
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
                // Linear search of the first 32 names in commandNames. An index of 9 is rejected
                // exactly like an unknown name.
                for(; index1 < 32 && !cmd.equals(instance_constant.commandNames[index1]); index1++);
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
                for(; index1 < 32 && !cmd.equals(instance_constant.commandNames[index1]); index1++);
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

	/*
	 * Turns JSON config requests into DaliphyPkt command lists and splices scan results into reply
	 * text.
	 */
	/**
	 * Each array item may hold several keys. Writes append their packets at once; only the last
	 * "?" query in an item decides the summary packets queued at the end. Failures set "status"
	 * and "msg" on msgObj but never stop the loop.
	 */
	private List<DaliphyPkt> configFile(JSONObject msgObj, JSONArray configArray, int intfId, int configId,
			List<DaliphyPkt> cmdList, DaliphyPkt prevCmd) throws JSONException {
		String prevField = "";
		String formatOut = "";
		int feedVal = 0;
		int cmdVal = 0;
		int expVal = 0;

		for (int idx = 0; idx < configArray.length(); idx++) {
			JSONObject item = configArray.getJSONObject(idx);
			// Left as "build" unless a later query key replaces it. When no build query is made it
			// falls back to the previous item's field.
			String field = "build";
			// 1 when a query was requested and its read-back packets must be queued
			int subCmd;

			if (item.has("build")) {
				String val = "";
				val = item.getString("build");
				if ("?".equals(val)) {
					cmdVal = 41;
					feedVal = 26;
					formatOut = "qrbul";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
					field = prevField;
					subCmd = -1;
				}
			} else {
				field = prevField;
				subCmd = -1;
			}

			if (item.has("version")) {
				String val = "";
				val = item.getString("version");
				if ("?".equals(val)) {
					cmdVal = 67;
					feedVal = 6;
					formatOut = "qrver";
					field = "version";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
				}
			}

			if (item.has("type")) {
				String val = "";
				val = item.getString("type");
				if ("?".equals(val)) {
					cmdVal = 25;
					feedVal = 16;
					formatOut = "qrtyp";
					field = "type";
					expVal = 0;
					subCmd = 1;
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key Value");
				}
			}

			if (item.has("name")) {
				String val = "";
				val = item.getString("name");
				if ("?".equals(val)) {
					formatOut = "qrnam";
					field = "name";
					cmdVal = 216;
					feedVal = 32;
					expVal = 2;
					subCmd = 1;
				} else if (val.length() < 2 || val.length() >= 32) {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid name length");
				} else {
					String key = val;
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, 85, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 216, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					for (int m = 0; m < key.length(); m++) {
						cmdList.add(DaliphyPkt.create(intfId, 193, 32, key.charAt(m), 0, 120));
					}
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, 0, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 120));
				}
			}

			if (item.has("location")) {
				String val = "";
				val = item.getString("location");
				if ("?".equals(val)) {
					cmdVal = 184;
					field = "location";
					formatOut = "qrloc";
					feedVal = 32;
					subCmd = 1;
					expVal = 2;
				} else if (val.length() < 2 || val.length() >= 32) {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid name length");
				} else {
					String key = val;
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, 85, 128, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 184, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));

					for (int m = 0; m < key.length(); m++) {
						cmdList.add(DaliphyPkt.create(intfId, 193, 32, key.charAt(m), 128, 120));
					}
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, 0, 128, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 120));
				}
			}

			if (item.has("led_intensity")) {
				// trigger 1 means both levels are queried, 0 means both are written and -1 means
				// the request is rejected. "off" and "on" must both be "?" or both be values; a
				// mix is "Invalid Format".
				int ON = 100, OFF = 0, trigger = 0;
				JSONObject ledObj = item.getJSONObject("led_intensity");
				String data = "";
				if (ledObj.has("off")) {
					data = ledObj.getString("off");

					if ("?".equals(data)) {
						trigger = 1;
					} else if (!"".equals(percentToLevel(data))) {
						int Value = Integer.parseInt(percentToLevel(data));
						OFF = (int) Math.round(Value * 100 / 254.0);
					} else {
						msgObj.put("status", "fail");
						ledObj.put("off", "Invalid Value");
						msgObj.put("msg", "Invalid Value of off");
						trigger = -1;
					}

				}
				else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key");
					trigger = -1;
				}
				if (ledObj.has("on")) {
					data = ledObj.getString("on");
					if ("?".equals(data)) {
						if (trigger != 1) {
							msgObj.put("status", "fail");
							msgObj.put("msg", "Invalid Format");
							trigger = -1;
						}
					} else if ("".equals(percentToLevel(data))) {
						msgObj.put("status", "fail");
						ledObj.put("on", "Invalid Value");
						msgObj.put("msg", "Invalid Value of on");
						trigger = -1;
					} else {
						int Value = Integer.parseInt(percentToLevel(data));
						ON = (int) Math.round(Value * 100 / 254.0);
						if (trigger != 0) {
							msgObj.put("status", "fail");
							msgObj.put("msg", "Invalid Format");
							trigger = -1;
						}
					}

				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Key");
					trigger = -1;
				}
				if (trigger == 1) {
					// query both levels
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 17, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 60, 128, 120));
					// cmdList.size() taken right after the add is the 1-based position of that
					// read-back packet, so the placeholder names which reply fills "off"; "on"
					// gets the next position.
					ledObj.put("off", String.format("SHktno%04d", cmdList.size()));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 60, 128, 120));
					ledObj.put("on", String.format("SHktno%04d", cmdList.size()));
					field = "";

				} else if (trigger == 0) {
					// write both levels
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 1, 255, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 2, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, 85, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 1, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 17, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 21, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, OFF, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 32, ON, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, 193, 0, 0, 0, 120));
				}

			}
			if (item.has("device_mode")) {
				String data = item.getString("device_mode");
				int Value = 0;
				if ("?".equals(data)) {
					// device_mode, udp and bps queries all use command 69. The placeholder records
					// which packet's reply answers this key.
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("device_mode", String.format("devmode%04d", cmdList.size()));
				} else {
					if ("Wired".equals(data))
						Value = 2;
					else if ("WiFi".equals(data))
						Value = 1;
					else if ("Auto".equals(data))
						Value = 3;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						// The value is sent with its complement, e.g. Wired 2 with 253. udp, bps
						// and reboot use the same pairing and the same command 34.
						cmdList.add(DaliphyPkt.create(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 120));
					}
				}
			}
			if (item.has("udp")) {

				String data = item.getString("udp");
				int Value = 0;
				if ("?".equals(data)) {
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("udp", String.format("udp%04d", cmdList.size()));
				} else {
					if ("enable".equals(data))
						Value = 4;
					else if ("disable".equals(data))
						Value = 5;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						cmdList.add(DaliphyPkt.create(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 120));
					}
				}
			}
			if (item.has("reboot")) {
				String data = item.getString("reboot");

				if ("yes".equals(data)) {

					cmdList.add(DaliphyPkt.create(intfId, 193, 48, 8, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, 193, 49, 247, 0, 120));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 40));
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 120));
				} else {
					msgObj.put("status", "fail");
					msgObj.put("msg", "Invalid Value");

				}

			}
			if (item.has("bps")) {

				String data = item.getString("bps");
				int Value = 0;
				if ("?".equals(data)) {
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 69, 128, 120));
					item.put("bps", String.format("bps%04d", cmdList.size()));
				} else {
					if ("enable".equals(data))
						Value = 6;
					else if ("disable".equals(data))
						Value = 7;
					else {
						msgObj.put("status", "fail");
						msgObj.put("msg", "Invalid Value");
						Value = -1;
					}
					if (Value > 0) {
						cmdList.add(DaliphyPkt.create(intfId, 193, 48,Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, 193, 49,255 - Value, 0, 120));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 40));
						cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 34, 0, 120));

					}
				}

			}
			if (subCmd == 1) { // queue the query and one read-back per expected byte
				cmdList.add(DaliphyPkt.create(intfId, 193, 48, cmdVal, 0, 120));
				cmdList.add(DaliphyPkt.create(intfId, 193, 49, expVal, 0, 120));
				String statusOut = "";
				for (int t = 0; t < feedVal; t++) {
					cmdList.add(DaliphyPkt.create(intfId, (configId << 1) + 1, 255, 60, 128, 120));

					statusOut = statusOut + String.format("btcnt%dc%04d", t, cmdList.size());

				}
				// The summary is the format prefix plus the 1-based index of the last packet, then
				// "btcnt<t>c<index>" for each read-back. A version query appended to an empty list
				// gives "qrver0008btcnt0c0003…btcnt5c0008". statusOut holds no '%' once built, so
				// it can sit inside the format string.
				item.put(field, String.format(formatOut + "%04d" + statusOut, cmdList.size()));
			}
			prevField = field;
		}
		return cmdList;
	}

	private List<DaliphyPkt> shortAddressChange(JSONObject msgObj,	JSONObject aniObj, int intfId, int alertId, List<DaliphyPkt> cmdList,
			DaliphyPkt prevCmd) throws JSONException {
		int addr = aniObj.getInt("shortaddress");

		// clampToRange returns -1 for anything outside 0..63, so this test passes only for a valid
		// short address.
		if (clampToRange(addr, 0, 63) >= 0) {
			cmdList.add(DaliphyPkt.create(alertId, 193, 48, addr, 0, 120));

			cmdList.add(DaliphyPkt.create(alertId, (intfId << 1) + 1, 255, 20,0, 40));

			cmdList.add(DaliphyPkt.create(alertId, (intfId << 1) + 1, 255, 20,0, 120));

			// The read-back goes to the new address, e.g. addr 10 gives 21. "address" keeps the
			// number before "shortaddress" is overwritten with the packet index.
			cmdList.add(DaliphyPkt.create(alertId, (addr << 1) + 1, 255, 48, 128,120));

			aniObj.put("address", addr);
			aniObj.put("shortaddress", String.format("Aktno%04d", cmdList.size()));

		} else {
			aniObj.put("shortaddress", "invalid address");
			msgObj.put("status", "fail");
			msgObj.put("msg", "Invalid short address");
		}
		return cmdList;
	}

	private static List<DaliphyPkt> addIdentifyPacket(JSONObject msgObj, JSONObject aniObj, int identifyId, int intfId,
			List<DaliphyPkt> cmdList, DaliphyPkt prevCmd) throws JSONException {
		String hexValue = aniObj.getString("identify");
		if ("true".equals(hexValue)) {
			// Only the exact string "true" is accepted; any other value marks the request failed.
			cmdList.add(DaliphyPkt.create(intfId, (identifyId << 1) + 1, 255, 0,0, 120));
		}
		else {
			aniObj.put("identify", "invalid value");
			msgObj.put("status", "fail");
			msgObj.put("msg", "Invalid identify value");
		}
		return cmdList;
	}

	private String mergeAllInfo(JSONObject masterObj, String inputStr)	throws JSONException {
		// Without "gn" there is nothing to merge and the input comes back unchanged.
		if (!masterObj.has("gn"))
			return inputStr;
		JSONObject nodeObj = new JSONObject();
		String resultStr = "";
		String sensorOutput = "";
		String nodeOutput = "";
		String sceneOutput = "";
		// This removes "dlpkt" from the caller's object, not from a copy.
		masterObj.remove("dlpkt");

		if (masterObj.has("is")) {
			JSONArray sensorArr = masterObj.getJSONArray("is");
			for (int idx = 0; idx < sensorArr.length(); idx++) {
				if (idx > 0)
					sensorOutput = sensorOutput + ",";
				JSONObject sensorObj = sensorArr.getJSONObject(idx);
				Iterator<?> iter = sensorObj.keys();
				String keyStr = (String) iter.next();
				// The first key that is not "cit" is taken as the name key.
				if (keyStr.equals("cit"))
					keyStr = (String) iter.next();
				// the key encodes address and instance id as characters of this alphabet
				int idxVal = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(keyStr.charAt(1));
				int idVal = "abcdefghijklmnopqrstuvwxyz0123456789=-ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(keyStr.charAt(3));
				// 254 is the sensor type used when "cit" is absent.
				int cit = 254;
				if (sensorObj.has("cit"))
					cit = sensorObj.getInt("cit");
				String citVal = sensorTypeName(cit);
				sensorOutput = sensorOutput + "{\"name\":"+ JSONObject.quote(sensorObj.getString(keyStr)) + ",\"address\":" + idxVal + ",\"type\":\""+ citVal + "\",\"instance_id\":" + idVal + "}";
			}
		}

		if (masterObj.has("ns")) {
			JSONArray nodeArr = masterObj.getJSONArray("ns");
			for (int idx = 0; idx < nodeArr.length(); idx++) {
				if (idx > 0)
					nodeOutput = nodeOutput + ",";
				JSONObject nodeObjectTmp = nodeArr.getJSONObject(idx);
				int nodeTypeValue = nodeObjectTmp.getInt("nt");
				String type = "";
				switch (nodeTypeValue) {
				case 255:
					type = "SL-MULTI";
					break;
				case 100:
					type = "SL-SW";
					break;
				case 101:
					type = "SL-DSW";
					break;
				case 102:
					type = "SL-FAN";
					break;
				case 103:
					type = "SL-CMC";
					break;
				case 106:
					type = "SL-AIRC";
					break;
				case 104:
					type = "SL-DLC";
					break;
				case 8:
					type = "SL-RGBC";
					// Type 8 is reported as SL-WCT only when "nst" is "tc"; otherwise it stays
					// SL-RGBC.
					if (!nodeObjectTmp.has("nst")) {
						type = "SL-RGBC";
						break;
					}
					if ("tc".equals(nodeObjectTmp.getString("nst")))
						type = "SL-WCT";
					break;
				case 6:
					type = "SL-LEDM";
					break;
				case 105:
					type = "SL-IRB";
					break;
				case 107:
					type = "SL-PLUG";
					break;
				case 108:
					type = "SL-WLC";
					break;
				default:
					type = "SL-UN";
					break;
				}
				// Names are quoted with JSONObject.quote so quotes and control characters in them
				// stay valid JSON.
				nodeOutput = nodeOutput+ "{\"name\":"+ JSONObject.quote(nodeObjectTmp.getString("nn"))+ ",\"address\":"+ nodeObjectTmp.getInt("nk")+ ",\"type\":\""+ type + "\"}";
			}
		}

		if (masterObj.has("ss")) {
			JSONArray sceneArr = masterObj.getJSONArray("ss");
			for (int idx = 0; idx < sceneArr.length(); idx++) {
				if (idx > 0)
					sceneOutput = sceneOutput + ",";
				JSONObject sceneObjectTmp = sceneArr.getJSONObject(idx);
				sceneOutput = sceneOutput + "{\"name\":"+ JSONObject.quote(sceneObjectTmp.getString("sn")) + ",\"address\":" + sceneObjectTmp.getInt("sk") + "}";
			}
		}
		try {
			if (masterObj.has("gn")) {
				String gnVal = masterObj.getString("gn");
				nodeObj.remove("gn");
				nodeObj.put("name", gnVal);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("pw")) {
				String pwVal = masterObj.getString("pw");
				nodeObj.remove("pw");
				nodeObj.put("password", pwVal);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		// placeholders, replaced by the built arrays below
		try {
			if (masterObj.has("ss")) {
				nodeObj.remove("ss");
				nodeObj.append("scenes", "SLSceneData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("ns")) {
				nodeObj.remove("ns");
				nodeObj.append("nodes", "SLNodeData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		try {
			if (masterObj.has("is")) {
				nodeObj.remove("is");
				nodeObj.append("sensors", "SLSensorData");
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}

		// append() stored each placeholder as a one-element array, so replacing the quoted token
		// keeps the brackets. An empty source array yields [].
		resultStr = nodeObj.toString().replace("\"SLSensorData\"",sensorOutput).replace("\"SLNodeData\"",nodeOutput).replace("\"SLSceneData\"",sceneOutput);
		// The braces of nodeObj are stripped so its members are spliced into the enclosing object
		// in place of the exact compact text "scan":"allinfo". Input with other spacing is
		// returned unchanged.
		return inputStr.replace("\"scan\":\"allinfo\"",resultStr.substring(1, resultStr.length() - 1));
	}

	private static String mergeGroups(JSONObject masterObj, String inputStr) {
		String strgroupData = "[";
		int flag = 0, idx = 0;
		// Only keys group0 to group15 are read, and each group's address is its index.
		for (int i = 0; i < 16; i++) {
			String strGroup = "group" + i;
			try {
				if (masterObj.has(strGroup)) {
					if (idx > 0)
						strgroupData = strgroupData + ",";
					strgroupData = strgroupData + "{\"address\":" + i+ ",\"name\":" + JSONObject.quote(masterObj.getString(strGroup))	+ "}";
					idx++;
					flag = 1;
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
		// When no group key exists the input is returned untouched, so "scan":"groups" remains in
		// it.
		if (flag == 1) {
			strgroupData = strgroupData + "]";
			return inputStr.replace("\"scan\":\"groups\"","\"groups\":" + strgroupData);
		}
		return inputStr;
	}

	/**
	 * This does not clamp: an out-of-range value becomes min - 1, so (70, 0, 63) gives -1 and
	 * callers test for a result below min.
	 */
	private static int clampToRange(int value, int min, int max) {
		if (value < min || value > max)
			value = min - 1;
		return value;
	}

	// Static helpers that turn light and sensor type codes into their display names.
	private static String lightTypeName(int type, int light_variant, int multi_type){
		String tName = "";
		boolean RGBW_RGB = true;
		if(-1 == type) {
			tName = "ANR"; //Addressed But Not Replied (ANR)
			return tName;
		} else if(0 == type) {
			// A plain type 0 is renamed by its variant: 0 gives SL-SW, 1 SL-PLUG, 4 SL-FAN, any
			// other SL-DSW.
			if(-1 == light_variant) {
				// The ANR check has already passed, so this -1 falls to the default and yields
				// "SL-UN", not "ANR".
				type = -1;
			} else if(0 == light_variant) {
				type = 100;
			} else if(1 == light_variant) {
				type = 107;
			} else if(4 == light_variant) {
				type = 102;
			} else {
				type = 101;
			}
		} else if(8 == type) {
			// Only for type 8 does multi_type matter: 2 gives SL-WCT, anything else SL-RGBC.
			if(2 == multi_type) {
				RGBW_RGB = false;
			}
			type = 8;
		}
		switch (type) {
		case(100):
			tName = "SL-SW";
			break;
		case(101):
			tName = "SL-DSW";
			break;
		case(102):
			tName = "SL-FAN";
			break;
		case(103):
			tName = "SL-CMC";
			break;
		case(104):
			tName = "SL-DLC";
			break;
		case(105):
			tName = "SL-IRB";
			break;
		case(106):
			tName = "SL-AIRC";
			break;
		case(107):
			tName = "SL-PLUG";
			break;
		case(108):
			tName = "SL-WLC";
			break;
		case(8):
			if(RGBW_RGB) {
				tName = "SL-RGBC";
			} else {
				tName = "SL-WCT";
			}
			break;
		case(6):
			tName = "SL-LEDM";
			break;
		case(255):
			tName = "SL-MULTI";
			break;
		default:
			tName = "SL-UN";
		}
		
    	return tName;
	}
	
	private static String sensorTypeName (int type){
		String tName = "";
		switch (type) {
		case(-1):
		// For sensors 255 also means ANR, whereas a light of type 255 is "SL-MULTI".
		case(255):
			tName = "ANR"; //Addressed But Not Replied (ANR)
			break;
		case(0):
			tName = "SEN-GEN";
			break;
		case(1):
			tName = "SEN-SWITCH";
			break;
		case(2):
			tName = "SEN-ROTARY";
			break;
		case(3):
			tName = "SEN-OCC";
			break;
		case(4):
			tName = "SEN-LS";
			break;
		case(6):
			tName = "SEN-TS";
			break;
		case(7):
			tName = "SEN-HS";
			break;
		case(8):
			tName = "SEN-FS";
			break;
		case(9):
			tName = "SEN-PS";
			break;
		case(10):
			tName = "SEN-DOOR";
			break;
		case(11):
			tName = "SEN-WS";
			break;
		case(12):
			tName = "SEN-GAS";
			break;
		default:
			tName = "SEN-UN";
		}
    	return tName;
	}
}
