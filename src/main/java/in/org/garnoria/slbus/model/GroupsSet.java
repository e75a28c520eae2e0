/*
 * Wraps one ArrayList of GroupDataDetails; the list starts empty rather than null, but
 * setGroupList replaces it with whatever reference is passed, null included.
 */
package in.org.garnoria.slbus.model;

import in.org.garnoria.buscom.model.GroupDataDetails;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupsSet implements Serializable {

    private  ArrayList<GroupDataDetails> groupList=new ArrayList<>();


    public void setGroupList(ArrayList<GroupDataDetails> groupList) {
        this.groupList = groupList;
    }



    public ArrayList<GroupDataDetails> getGroupList(){
        return groupList;
    }
}
