/*
 * Serializable record of string fields describing an entry, plus a list of GroupData. All string
 * accessors store and return values unchanged, and each defaults to null. Only the group list is
 * created lazily: getGroupList makes an empty ArrayList on the first call when none is set.
 * Callers can therefore add to the returned list without a null check, and setGroupList(null)
 * simply lets the next getter call create a new list.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DnssDataDetails implements Serializable {
    private String bus, dname, dtype, sitename;
    private String msghead, msgtext, msgurl, fwVar;
    /**
     * flag is kept as a string rather than a boolean, so its meaning depends entirely on how
     * callers encode it.
     */
    private String ipAddress, flag, uuid, geoTagData;
    /**
     * May be null until getGroupList is first called, so code inside this class and any reflective
     * access should not read the field directly.
     */
    private List<GroupData> groupList;
    private String type, sname, rmacid;
    private String serviceName;
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBus() {
        return bus;
    }

    public void setBus(String bus) {
        this.bus = bus;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the stored list itself, not a copy, so additions made by the caller persist in this
     * object. On a fresh instance the first call creates an empty list and keeps it.
     */
    public List<GroupData> getGroupList() {
        if(groupList == null)groupList = new ArrayList<>();
        return groupList;
    }

    /**
     * Stores the reference as given; passing null makes the next getGroupList call create and keep
     * a new empty list.
     */
    public void setGroupList(List<GroupData> groupList) {
        this.groupList = groupList;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getSitename() {
        return sitename;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public String getMsghead() {
        return msghead;
    }

    public void setMsghead(String msghead) {
        this.msghead = msghead;
    }

    public String getMsgtext() {
        return msgtext;
    }

    public void setMsgtext(String msgtext) {
        this.msgtext = msgtext;
    }

    public String getMsgurl() {
        return msgurl;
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

    public String getGeoTagData() {
        return geoTagData;
    }

    public void setGeoTagData(String geoTagData) {
        this.geoTagData = geoTagData;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRmacid() {
        return rmacid;
    }

    public void setRmacid(String rmacid) {
        this.rmacid = rmacid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
