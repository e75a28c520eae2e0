/*
 * Groups a node's physical light settings as boxed Integer values: three sysF colour components,
 * three scene colour components, an rgb332 value, a colour type, three per-colour power-on levels,
 * and single-channel power-on, minimum, maximum, system level and fade rate values. Each accessor
 * stores or returns the reference as is, so any field that was never set reads back as null.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Phy_Info  implements Serializable
{
    /**
     * These are boxed Integer fields, so a getter can return null; assigning that result to an
     * int, as in int r = info.getSysFRed(), throws NullPointerException during unboxing.
     */
    private Integer sysFRed;
    private Integer sysFGreen;
    private Integer sysFBlue;
    private Integer sceneRed;
    private Integer sceneGreen;
    private Integer sceneBlue;
    /**
     * rgb332 is held as a plain Integer, and nothing here builds it from, or splits it into, the
     * separate red, green and blue fields.
     */
    private Integer rgb332;
    private Integer colorType;
    private Integer pOnRedLevel;
    private Integer pOnGreenLevel;
    private Integer pOnBlueLevel;
    /**
     * The single-channel levels from P_On_Level to Fade_Rate have no range check, so Min_Level can
     * be set above Max_Level.
     */
    private Integer P_On_Level;

    private Integer Min_Level;

    private Integer Max_Level;

    private Integer Sys_Level;

    private Integer Fade_Rate;

    
	

	public Integer getSysFRed() {
		return sysFRed;
	}

	public void setSysFRed(Integer sysFRed) {
		this.sysFRed = sysFRed;
	}

	public Integer getSysFGreen() {
		return sysFGreen;
	}

	public void setSysFGreen(Integer sysFGreen) {
		this.sysFGreen = sysFGreen;
	}

	public Integer getSysFBlue() {
		return sysFBlue;
	}

	public void setSysFBlue(Integer sysFBlue) {
		this.sysFBlue = sysFBlue;
	}

	public Integer getSceneRed() {
		return sceneRed;
	}

	public void setSceneRed(Integer sceneRed) {
		this.sceneRed = sceneRed;
	}

	public Integer getSceneGreen() {
		return sceneGreen;
	}

	public void setSceneGreen(Integer sceneGreen) {
		this.sceneGreen = sceneGreen;
	}

	public Integer getSceneBlue() {
		return sceneBlue;
	}

	public void setSceneBlue(Integer sceneBlue) {
		this.sceneBlue = sceneBlue;
	}

	public Integer getRgb332() {
		return rgb332;
	}

	public void setRgb332(Integer rgb332) {
		this.rgb332 = rgb332;
	}

	public Integer getColorType() {
		return colorType;
	}

	public void setColorType(Integer colorType) {
		this.colorType = colorType;
	}

	/**
	 * These accessor names keep the lower-case p after get and set, as in getpOnRedLevel, to match
	 * the field names.
	 */
	public Integer getpOnRedLevel() {
		return pOnRedLevel;
	}

	public void setpOnRedLevel(Integer pOnRedLevel) {
		this.pOnRedLevel = pOnRedLevel;
	}

	public Integer getpOnGreenLevel() {
		return pOnGreenLevel;
	}

	public void setpOnGreenLevel(Integer pOnGreenLevel) {
		this.pOnGreenLevel = pOnGreenLevel;
	}

	public Integer getpOnBlueLevel() {
		return pOnBlueLevel;
	}

	public void setpOnBlueLevel(Integer pOnBlueLevel) {
		this.pOnBlueLevel = pOnBlueLevel;
	}

	public Integer getP_On_Level() {
		return P_On_Level;
	}

	public void setP_On_Level(Integer p_On_Level) {
		P_On_Level = p_On_Level;
	}

	public Integer getMin_Level() {
		return Min_Level;
	}

	public void setMin_Level(Integer min_Level) {
		Min_Level = min_Level;
	}

	public Integer getMax_Level() {
		return Max_Level;
	}

	public void setMax_Level(Integer max_Level) {
		Max_Level = max_Level;
	}

	public Integer getSys_Level() {
		return Sys_Level;
	}

	public void setSys_Level(Integer sys_Level) {
		Sys_Level = sys_Level;
	}

	public Integer getFade_Rate() {
		return Fade_Rate;
	}

	public void setFade_Rate(Integer fade_Rate) {
		Fade_Rate = fade_Rate;
	}

   
}
