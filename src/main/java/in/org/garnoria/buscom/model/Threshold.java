/*
 * Holds a threshold: high and low address and data pairs, a value, and a status word whose low two
 * bits enable each side. The status has a setter but no getter and is read only through the two
 * enable checks.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Threshold implements Serializable
{
    private int High_add;
    private int High_data;
    private int Low_add;
    private int Low_data;
    
    private int  value;
    private int status;
    
	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getHigh_add() {
		return High_add;
	}

	public void setHigh_add(int high_add) {
		High_add = high_add;
	}

	public int getHigh_data() {
		return High_data;
	}

	public void setHigh_data(int high_data) {
		High_data = high_data;
	}

	public int getLow_add() {
		return Low_add;
	}

	public void setLow_add(int low_add) {
		Low_add = low_add;
	}

	public int getLow_data() {
		return Low_data;
	}

	public void setLow_data(int low_data) {
		Low_data = low_data;
	}

	// bit 1 of status: low threshold enabled
	public Boolean low_enabled()
	{
		// For example, status 3 enables both sides, 2 enables only low and 1 enables only high;
		// other bits are ignored, so status 6 still reads as low enabled and not high enabled.
		return (this.status & 2) == 2;
	}
	
	// bit 0 of status: high threshold enabled
	public Boolean high_enabled()
	{
		return (this.status & 1) == 1;
	}
	
	/**
	 * This setter is spelled with a capital S; status starts at 0, so both enable checks return
	 * false until it is called.
	 */
	public void SetStatus(int status)
	{
		this.status = status;
	}
    
	 

}
