/*
 * Holds one node's state as a serializable bean: a Phy_Info record of physical settings, a list of
 * integer scene values, two int group fields, a status, a memory level and a fade value, plus a
 * separate list of Phy_Info entries for scenes. Every accessor reads or writes its field directly,
 * and both lists are stored and returned as the same reference, with no copy and no empty default.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.List;

public class NodeInfo implements Serializable
{
    /**
     * Physical_Info, Scenes and scenesRgbNodeList have package access, so other classes in this
     * package can read or replace them without going through the getters.
     */
    Phy_Info Physical_Info;
    List<Integer> Scenes;
    private int Grp0_7;
    private int Grp8_15;
    private int status;
    private int memLevel;
    private int fade;
    
    List<Phy_Info> scenesRgbNodeList;
    
    
  
    public List<Phy_Info> getScenesRgbNodeList(){
    	return scenesRgbNodeList;
    }
    
    public void setScenesRgbNodeList(List<Phy_Info> list){
    	this.scenesRgbNodeList=list; 
    }


	public Phy_Info getPhysical_Info() {
		return Physical_Info;
	}

	public void setPhysical_Info(Phy_Info physical_Info) {
		Physical_Info = physical_Info;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMemLevel() {
		return memLevel;
	}

	public void setMemLevel(int memLevel) {
		this.memLevel = memLevel;
	}

	public int getGrp0_7() {
		return Grp0_7;
	}

	public void setGrp0_7(int grp0_7) {
		Grp0_7 = grp0_7;
	}

	public int getGrp8_15() {
		return Grp8_15;
	}

	public void setGrp8_15(int grp8_15) {
		Grp8_15 = grp8_15;
	}

	public List<Integer> getScenes() {
		return Scenes;
	}

	public void setScenes(List<Integer> scenes) {
		Scenes = scenes;
	}

	public int getFade() {
		return fade;
	}

	public void setFade(int fade) {
		this.fade = fade;
	}
}
