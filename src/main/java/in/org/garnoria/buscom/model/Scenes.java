/*
 * Holds one scene record: an IP address, a scene name and int key value, a device name, a uuid,
 * geo tag text and an int group value. All accessors copy values straight through with no checks.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Scenes implements Serializable{

    private String IpAddress;
    
    private String scenesName;
    /**
     * scenesKeyValue and groupValue are ints that start at 0, so an unset value cannot be told
     * apart from one set to 0, unlike the String fields, which read null when unset.
     */
    private int scenesKeyValue;
    private String deviceName;
    private String uuid;
    private String geoTagData;
    private int  groupValue;
  
    public void setIpAddress(String IpAddress){
    	this.IpAddress=IpAddress;
    }
    
    public void setScenesName(String scenesName){
    	this.scenesName=scenesName;
    }
    
    public String getScenesName(){
    	return scenesName;
    }
    
    public void setScenesKeyValue(int scenesKeyValue){
    	this.scenesKeyValue=scenesKeyValue;
    }
    
    public int getScenesKeyValue(){
    	return scenesKeyValue;
    }
    
    public int getGroupValue(){
    	return groupValue;
    }
    
    public void setGroupValue(int groupValue){
    	this.groupValue=groupValue;
    }	
    
	public String getIpAddress() {
		return IpAddress;
	}

  
	public String getDeviceName(){
		return deviceName;
	}
	
	public void setDeviceName(String deviceName){
		this.deviceName=deviceName;
	}

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGeoTagData() {
        return geoTagData;
    }

    public void setGeoTagData(String geoTagData) {
        this.geoTagData = geoTagData;
    }
}
