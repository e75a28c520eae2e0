/*
 * Holds a list of lists of GroupData objects behind a plain getter and setter; the field stays
 * null until setFinalGroupData stores the caller's list reference.
 */
package in.org.garnoria.slbus.model;

import in.org.garnoria.buscom.model.GroupData;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData {

    private List<ArrayList<GroupData>> finalGroupData;


    public List<ArrayList<GroupData>> getFinalGroupData() {
        return finalGroupData;
    }

    public void setFinalGroupData(List<ArrayList<GroupData>> finalGroupData) {
        this.finalGroupData = finalGroupData;
    }
}
