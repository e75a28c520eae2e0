/*
 * Serializable holder of an id, a name and a gk string, together with lists of ScenesListLoginRs,
 * NodeListLoginRs and SensorListLoginRs. None of its lists is initialised, unlike those in
 * GroupDataDetails, so each getter returns null until its setter is called.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.List;

public class GroupDataLoginRs implements Serializable {
    private String groupId;
    private String groupName;
    private String gk;
    private List<ScenesListLoginRs> ss;
    private List<NodeListLoginRs> ns;
    /**
     * All three lists default to null, so callers must set them or check for null before
     * iterating.
     */
    private List<SensorListLoginRs> is;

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

    public String getGk() {
        return gk;
    }

    public void setGk(String gk) {
        this.gk = gk;
    }

    public List<ScenesListLoginRs> getSs() {
        return ss;
    }

    public void setSs(List<ScenesListLoginRs> ss) {
        this.ss = ss;
    }

    public List<NodeListLoginRs> getNs() {
        return ns;
    }

    public void setNs(List<NodeListLoginRs> ns) {
        this.ns = ns;
    }

    public List<SensorListLoginRs> getIs() {
        return is;
    }

    public void setIs(List<SensorListLoginRs> is) {
        this.is = is;
    }
}
