/*
 * Drives an IR network layer through JSON text: each method builds a JsonObject holding an api_id
 * number and a command name, passes its string to IrNetwork.dispatch and parses the reply with
 * Gson. probeList fetches the device list, looks for one MAC and passes the match to addDevice,
 * which registers it with device_add. rm2Send sends IR data and returns the reply's code.
 * probCount is shared by nested probeList calls to bound its retries.
 */
package in.org.garnoria.buscom.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.DeviceType;
import in.org.garnoria.buscom.model.IRBlasterDetails;
import stubs.irnet.IrNetwork;

import java.util.ArrayList;
import java.util.List;

public class IRCom {

	List<IRBlasterDetails> irBlasterDetails=null;
	private FragmentActivity activity;
	String jsonStringIn="";
	String jsonStringOut="";
	String api_id="api_id";
	String command="command";
	private String CODE="code";
	String MSG="msg";
	/**
	 * Counts probeList calls across retries. It is reset to 0 when it passes 4, just before
	 * the alert, and when the configured device is found.
	 */
	int probCount=0;
	public IRCom(FragmentActivity activity){
		this.activity=activity;
	}
	/**
	 * Sends network_init with API code 1; the parsed reply stays in a local variable.
	 */
	public void init() {
		JsonObject requestObject;
		JsonObject jsonObject=new JsonObject();
		String requestDispatch;
		requestObject = new JsonObject();
		requestObject.addProperty(api_id, 1);
		requestObject.addProperty(command, "network_init");
		requestDispatch=requestObject.toString();
		jsonObject=new Gson().fromJson(IrNetwork.dispatch(requestDispatch), JsonObject.class);
	}
	
	/**
	 * Retries by calling itself: an empty list or any exception starts another probeList with the
	 * same MAC, and each call raises probCount. For example, four empty replies bring probCount to
	 * 4; the fifth call makes it 5, passes the limit, resets it and alerts.
	 */
	public ArrayList<DeviceType> probeList(final String macId){
		probCount++;
		
		try {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog alert = (AlertDialog) dialog;
					alert.getListView().getCheckedItemPosition();
				}
			};
			JsonObject requestObject;
			JsonObject jsonObject=new JsonObject();
			ArrayList<DeviceType> deviceList= null;
			JsonArray jArray=new JsonArray();
			String requestDispatch;
			requestObject = new JsonObject();
			requestObject.addProperty(api_id, 11);
			requestObject.addProperty(command, "probe_list");
			requestDispatch=requestObject.toString();
			jsonObject=new Gson().fromJson(IrNetwork.dispatch(requestDispatch), JsonObject.class);
			System.out.println("prob "+jsonObject);
			{
				// This test comes before reading the reply, so a failed read retries at most up to
				// the fifth counted call, which shows the alert whatever arrived.
				if(probCount>4){
					probCount=0;
					DialogUtils.showAlert("IrBlaster Alert", "Configured IRBlaster not found on network,please try agin");
					return null;
				}
				// A reply without a list member throws here, which sends control to the catch
				// block and so to a retry.
				jArray = jsonObject.get("list").getAsJsonArray();  
				deviceList = (ArrayList<DeviceType>) new Gson().fromJson(jArray, new TypeToken<ArrayList<DeviceType>>(){}.getType());
				if ((jArray==null)|| (jArray.size()==0)) {
					probeList(macId);
				}
				else{
					boolean devFound=false;
					int count;
					// MACs are compared exactly and case-sensitively; the first match is
					// registered and the loop stops, so a MAC listed twice is added once.
					for(count=0;count<deviceList.size();count++){
						if(macId.equals(deviceList.get(count).getMac())){
							addDevice(deviceList.get(count));
							devFound=true;
							probCount=0;
							break;
						}
					}
					// A non-empty list without the MAC alerts at once without retrying and leaves
					// probCount as it was, so a later probe counts on from there.
					if(!devFound){
						DialogUtils.showAlert("IrBlaster Alert", "Configured IRBlaster not found on network,please try agin");
						return null;
					}
				}
			}
		}catch(Exception e){
			if(probCount>4){
				probCount=0;
				DialogUtils.showAlert("IrBlaster Alert", "Configured IRBlaster not found on network,please try agin");
				return null;
			}
			probeList(macId);
		}
		return null;
	}
	/**
	 * Sends the IR payload for one MAC as rm2_send, API code 134; the result is the reply's
	 * integer code, or -1 when the reply has no code member.
	 */
	public int rm2Send(String devMacId,String IRData){
		JsonObject requestObject;
		JsonObject jsonObject=new JsonObject();
		String requestDispatch;
		requestObject = new JsonObject();
		requestObject.addProperty(api_id, 134);
		requestObject.addProperty(command, "rm2_send");
		requestObject.addProperty("mac", devMacId);
		requestObject.addProperty("data", IRData);
		requestDispatch=requestObject.toString();
		jsonObject=new Gson().fromJson(IrNetwork.dispatch(requestDispatch), JsonObject.class);
		System.out.println("requestDispatch : ("+requestDispatch+")");

		int rm2Status=-1;
		if(jsonObject.has(CODE))
			rm2Status=jsonObject.get(CODE).getAsInt();
		System.out.println("rm2 code value data :"+jsonObject);

		return rm2Status;
	}

	/**
	 * Copies each DeviceType property into a device_add request, API code 12, under keys of the
	 * same names.
	 */
	public void addDevice(DeviceType device){
		JsonObject requestObject;
		JsonObject jsonObject=new JsonObject();
		String requestDispatch;
		requestObject = new JsonObject();
		requestObject.addProperty(api_id, 12);
		requestObject.addProperty(command, "device_add");
		requestObject.addProperty("mac", device.getMac());
		requestObject.addProperty("type", device.getType());
		requestObject.addProperty("name", device.getName());
		requestObject.addProperty("lock", device.getLock());
		requestObject.addProperty("password", device.getPassword());
		requestObject.addProperty("id", device.getId());
		requestObject.addProperty("subdevice", device.getSubdevice());
		requestObject.addProperty("key", device.getKey());
		requestDispatch=requestObject.toString();
		jsonObject=new Gson().fromJson(IrNetwork.dispatch(requestDispatch), JsonObject.class);
	}
}
