/*
 * Serializable container for one group: its name and string identifiers, an int key value, lists
 * of Scenes, Node and Sensor entries, and a boolean result marker. The three lists start empty,
 * the getters return the live lists, and the setters swap in the caller's list without copying, so
 * changes made on either side are shared. isResultSet starts false and changes only through
 * setResultSet.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupDataDetails implements Serializable {
    private String groupName;
    private String groupIrMac;
    private String groupPwd;
    private String groupID;
    private ArrayList<Scenes> scenesList = new ArrayList<Scenes>();
    private ArrayList<Node> nodeList = new ArrayList<Node>();
    private List<Sensor> SenList = new ArrayList<>();
    /**
     * Defaults to 0 until setGroupKeyValue is called.
     */
    private int groupKeyValue;
    /**
     * The field carries an is prefix, but the accessors are isResultSet and setResultSet, the bean
     * naming for a boolean property called resultSet.
     */
    private boolean isResultSet = false;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setScenesList(ArrayList<Scenes> scenesList) {
        this.scenesList = scenesList;
    }

    public ArrayList<Scenes> getScenesList() {
        return scenesList;
    }

    public void setGroupKeyValue(int groupKeyValue) {
        this.groupKeyValue = groupKeyValue;
    }

    public int getGroupKeyValue() {
        return groupKeyValue;
    }

    /**
     * The list setters accept null, after which the matching getter returns null rather than an
     * empty list.
     */
    public void setNodeList(ArrayList<Node> nodeList) {
        this.nodeList = nodeList;
    }

    public ArrayList<Node> getNodeList() {
        return nodeList;
    }

    public String getGroupIrMac() {
        return groupIrMac;
    }

    public void setGroupIrMac(String groupIrMac) {
        this.groupIrMac = groupIrMac;
    }

    public String getGroupPwd() {
        return groupPwd;
    }

    public void setGroupPwd(String groupPwd) {
        this.groupPwd = groupPwd;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public List<Sensor> getSenList() {
        return SenList;
    }

    public void setSenList(List<Sensor> senList) {
        SenList = senList;
    }

    public boolean isResultSet() {
        return isResultSet;
    }

    public void setResultSet(boolean resultSet) {
        isResultSet = resultSet;
    }
}
