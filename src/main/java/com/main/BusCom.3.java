package com.main;

import com.common.Constants;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BusCom implements Constants{
	private NetworkCommunication nw;
	private String Id="", serverPath="cloudhost.example";
	private String user="",password="",mode="",uuid="";
	private String token="";
	private boolean validLogin=false;
	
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
		// Must be set before dispatching, because sendDaliphyRequest reads validLogin to pick the
		// "cmd" key and to attach access_token and dlm_access_token.
		validLogin = true;
		String response = dispatchCommand(Command);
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
			return resp.toString();
		}
		try {
			return normalizeStatus(response);
		} catch (JSONException e) {
			return response;
		}
	}
	
	public String Command(String Command) throws JSONException{
		// Cleared so a later dispatch keys the payload by Id and sends no tokens, even after an
		// earlier CloudCommand.
		validLogin = false;
		return dispatchCommand(Command);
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
			res = nw.sendRequestToServer("https://oath2." + serverPath + "/slbus/api", finalJson.toString());
		} else {
			if (!json.has("devices"))
				json.putOpt("devices", "online");
			res = nw.sendRequestToServer("https://oath2." + serverPath + "/slbus/login", json.toString());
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
			res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
		} else {
			res= nw.sendRequestToServer("https://dlm."+serverPath+"/grantaccess", json.toString());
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
			res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
		} else {
			if(!json.has("grant_type"))
				json.putOpt("grant_type", "smartapp_token");
			res= nw.sendRequestToServer("https://oath2."+serverPath+"/getaccesstoken", json.toString());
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
		res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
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
		res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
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
		res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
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
		res= nw.sendRequestToServer("https://oath2."+serverPath+"/slbus/api", finalJson.toString());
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
		new SLBusDsc();
		String packets=SLBusDsc.encodePackets(dpktList);
		JSONObject tempJson;
		JSONObject dlptJson=new JSONObject();
		// getJSONObject throws JSONException when the chosen key is absent. An Id of 32 chars or a
		// token of 64+ chars picks the key by validLogin. Otherwise only a 15-char Id is used as
		// the key, and any other Id picks "cmd".
		if (Id.length()==32 || this.token.length()>=64) {
			if (this.validLogin == false)
				tempJson = commandObj.getJSONObject(Id);
			else
				tempJson = commandObj.getJSONObject("cmd");
		} else {
			if (Id.length() == 15)
				tempJson = commandObj.getJSONObject(Id);
			else
				tempJson = commandObj.getJSONObject("cmd");
		}
		// dlptJson is attached before it is filled, and "fwd" still reaches the payload because
		// the same object is shared.
		tempJson.put("dlpkt", dlptJson);
		dlptJson.put("fwd", packets);
		commandObj.put("uuid", this.uuid);
		if (this.validLogin) {
			commandObj.put("access_token", this.token);
			commandObj.put("dlm_access_token", Id);
		}
		// In "slbus" mode nothing is sent, and both objects are returned as strings under sldevObj
		// and islandOutObj.
		if ("slbus".equals(this.mode)) {
			JSONObject output = new JSONObject();
			output.putOpt("sldevObj", commandObj.toString());
			output.putOpt("islandOutObj", inputJson.toString());
			return output.toString();
		}
		String result = nw.sendRequestToServer(server, commandObj.toString());
		// Logs only when debugLog is "Enable" and Id is shorter than 15 chars.
		if (Id.length() < 15 && "Enable".equals(System.getenv("debugLog"))) {
			System.out.print("[Lib::Debug]::Server Resp--->" + result);
		}
		return applyResponse(commandObj, inputJson, result);
	}
}
