package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.List;

/**
 * One controller of the cloud login reply, filled by Gson; the keys are the field names.
 */
public class DnssDataDetailsLoginRs implements Serializable {
    private String bus, dname, sname, dtype, uuid, rmacid, ipAddress;
    private List<GroupDataLoginRs> groupList;

    public String getBus() {
        return bus;
    }

    public String getDname() {
        return dname;
    }

    public String getSname() {
        return sname;
    }

    public String getDtype() {
        return dtype;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRmacid() {
        return rmacid;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public List<GroupDataLoginRs> getGroupList() {
        return groupList;
    }
}
