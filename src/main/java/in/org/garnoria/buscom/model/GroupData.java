/*
 * Carries one group of a controller through the app: the group's own id and name, copies of the
 * controller's address, identity and firmware details, and the group's contents in a
 * GroupDataDetails. It is a bean with no logic. Serializable lets it travel in an intent, and Gson
 * turns it into JSON by reading and writing the fields directly.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

/**
 * One group of one controller: its id ("G" and the group number) and name, the controller's
 * details copied onto it, and the group's nodes, scenes and sensors. Passed as an intent extra and
 * kept as Gson JSON in the app's data.
 */
public class GroupData implements Serializable {
    private String groupId, groupName;
    private String ipAddress, macAddress, uuid, geoTagData;
    /**
     * sitename, msghead, msgtext and msgurl have setters only, yet Gson still writes them into the
     * stored JSON.
     */
    private String dtype, sitename, msghead, msgtext, msgurl, fwVar, dName;
    private GroupDataDetails group;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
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

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public void setMsghead(String msghead) {
        this.msghead = msghead;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public void setMsgurl(String msgurl) {
        this.msgurl = msgurl;
    }

    public String getFwVar() {
        return fwVar;
    }

    public void setFwVar(String fwVar) {
        this.fwVar = fwVar;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public GroupDataDetails getGroup() {
        return group;
    }

    public void setGroup(GroupDataDetails group) {
        this.group = group;
    }
}
