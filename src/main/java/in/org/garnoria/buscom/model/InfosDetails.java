/*
 * Plain holder of six strings: name, ipAddress, server, srNo, fwVer and macAddr, each null until
 * set. Unlike the other model classes it does not implement Serializable, so Java object
 * serialization will not write it.
 */
package in.org.garnoria.buscom.model;

public class InfosDetails {
    private String name;
    private String ipAddress;
    private String server;
    private String srNo;
    private String fwVer;
    private String macAddr;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public String getSrNo() {
        return srNo;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
