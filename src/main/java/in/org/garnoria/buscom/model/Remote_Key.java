/*
 * Describes one key: background and foreground image names, a text with its justification values,
 * a key name, a list of IRCode entries, and a present flag. The flag changes only through
 * MakePresent and MakeAbsent, not through a setter.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.List;

public class Remote_Key  implements Serializable
{
    private String Backimg;
    private int  Fg_just;
    private String Foreimg;
    private int Text_just;
    private String Text;
    private List<IRCode> codeList;
    private  String KeyName; 
    
    /**
     * present starts false, so a newly built key reads as absent until MakePresent is called.
     */
    private boolean present;

	public boolean isPresent() {
		return present;
	}
	
	public void MakePresent()
	{
       present=true;		
	}
	
	public void MakeAbsent()
	{
       present=false;		
	}

	public String getBackimg() {
		return Backimg;
	}

	public void setBackimg(String backimg) {
		Backimg = backimg;
	}

	public int getFg_just() {
		return Fg_just;
	}

	public void setFg_just(int fg_just) {
		Fg_just = fg_just;
	}

	public String getForeimg() {
		return Foreimg;
	}

	public void setForeimg(String foreimg) {
		Foreimg = foreimg;
	}

	public int getText_just() {
		return Text_just;
	}

	public void setText_just(int text_just) {
		Text_just = text_just;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public List<IRCode> getCodeList() {
		return codeList;
	}

	/**
	 * The list is stored by reference, so changes the caller makes to it afterwards are seen
	 * through getCodeList.
	 */
	public void setCodeList(List<IRCode> codeList) {
		this.codeList = codeList;
	}

	public String getKeyName() {
		return KeyName;
	}

	public void setKeyName(String keyName) {
		KeyName = keyName;
	}

    
    
}
