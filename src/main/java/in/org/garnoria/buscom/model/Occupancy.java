/*
 * Serializable bean of five int settings: an on timer, an add and value pair for the on side, and
 * another add and value pair for the off side. Each field starts at 0, and the setters store any
 * value unchecked, negatives included.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Occupancy  implements Serializable
{
    private int OnTimer;

    private int OnAdd;

    private int OnValue;

    private int OffAdd;

    private int OffValue;

	public int getOnTimer() {
		return OnTimer;
	}

	public void setOnTimer(int onTimer) {
		OnTimer = onTimer;
	}

	public int getOnAdd() {
		return OnAdd;
	}

	public void setOnAdd(int onAdd) {
		OnAdd = onAdd;
	}

	public int getOnValue() {
		return OnValue;
	}

	public void setOnValue(int onValue) {
		OnValue = onValue;
	}

	public int getOffAdd() {
		return OffAdd;
	}

	public void setOffAdd(int offAdd) {
		OffAdd = offAdd;
	}

	public int getOffValue() {
		return OffValue;
	}

	public void setOffValue(int offValue) {
		OffValue = offValue;
	}

   
}
