/*
 * Carries a node's parameter set as plain strings: type, level, fade rate, status and memory
 * level, sixteen numbered sc fields, sixteen numbered gr fields, and two combined fields gr0To7
 * and gr8To15. Every value stays a String exactly as set, so any conversion to numbers has to
 * happen in the caller, and a field that was never set reads back as null. No member links the
 * per-index fields to the combined ones, so setting gr3 leaves gr0To7 unchanged, and the reverse.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class NodeParms  implements Serializable
{
    /**
     * The four header fields hold text with no checks; for example, setLevel accepts any string,
     * including an empty or non-numeric one.
     */
    private String type;
    private String level;
    private String fadeRate;
    private String status;
    /**
     * sc0 through sc15 are sixteen independent slots named by index, with no array behind them, so
     * code that walks all of them must call each getter by name.
     */
    private String sc0;
    private String sc1;
    private String sc2;
    private String sc3;
    private String sc4;
    private String sc5;
    private String sc6;
    private String sc7;
    private String sc8;
    private String sc9;
    private String sc10;
    private String sc11;
    private String sc12;
    private String sc13;
    private String sc14;
    private String sc15; 
    /**
     * gr0 through gr15 follow the same one-field-per-index scheme as the sc slots, sixteen in all.
     */
    private String gr0;
    private String gr1;
    private String gr2;
    private String gr3;
    private String gr4;
    private String gr5;
    private String gr6;
    private String gr7;
    private String gr8;
    private String gr9;
    private String gr10;
    private String gr11;
    private String gr12;
    private String gr13;
    private String gr14;
    private String gr15;
    /**
     * memLvl is a String, unlike the int memLevel held by NodeInfo, so copying a value between the
     * two needs an explicit conversion.
     */
    private String memLvl;
    /**
     * gr0To7 and gr8To15 are stored apart from gr0 to gr15, and nothing here derives one set from
     * the other.
     */
    private String gr0To7;
    private String gr8To15;

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getLevel ()
    {
        return level;
    }

    public void setLevel (String level)
    {
        this.level = level;
    }

    public String getFadeRate ()
    {
        return fadeRate;
    }

    public void setFadeRate (String fadeRate)
    {
        this.fadeRate = fadeRate;
    }

    public String getStatus ()
    {
        return status;
    }

    public void setStatus (String status)
    {
        this.status = status;
    }

    /**
     * The accessors for sc0 to sc13 sit here, while those for sc14 and sc15 come after the group
     * accessors further down.
     */
    public String getSc0 ()
    {
        return sc0;
    }

    public void setSc0 (String sc0)
    {
        this.sc0 = sc0;
    }

    public String getSc1 ()
    {
        return sc1;
    }

    public void setSc1 (String sc1)
    {
        this.sc1 = sc1;
    }

    public String getSc2 ()
    {
        return sc2;
    }

    public void setSc2 (String sc2)
    {
        this.sc2 = sc2;
    }

    public String getSc3 ()
    {
        return sc3;
    }

    public void setSc3 (String sc3)
    {
        this.sc3 = sc3;
    }

    public String getSc4 ()
    {
        return sc4;
    }

    public void setSc4 (String sc4)
    {
        this.sc4 = sc4;
    }

    public String getSc5 ()
    {
        return sc5;
    }

    public void setSc5 (String sc5)
    {
        this.sc5 = sc5;
    }

    public String getSc6 ()
    {
        return sc6;
    }

    public void setSc6 (String sc6)
    {
        this.sc6 = sc6;
    }

    public String getSc7 ()
    {
        return sc7;
    }

    public void setSc7 (String sc7)
    {
        this.sc7 = sc7;
    }

    public String getSc8 ()
    {
        return sc8;
    }

    public void setSc8 (String sc8)
    {
        this.sc8 = sc8;
    }

    public String getSc9 ()
    {
        return sc9;
    }

    public void setSc9 (String sc9)
    {
        this.sc9 = sc9;
    }

    public String getSc10 ()
    {
        return sc10;
    }

    public void setSc10 (String sc10)
    {
        this.sc10 = sc10;
    }

    public String getSc11 ()
    {
        return sc11;
    }

    public void setSc11 (String sc11)
    {
        this.sc11 = sc11;
    }

    public String getSc12 ()
    {
        return sc12;
    }

    public void setSc12 (String sc12)
    {
        this.sc12 = sc12;
    }

    public String getSc13 ()
    {
        return sc13;
    }

    public void setSc13 (String sc13)
    {
        this.sc13 = sc13;
    }

    /**
     * The group accessors run in index order from gr0 to gr15, and like the scene ones they only
     * pass the reference in and out.
     */
    public String getGr0 ()
    {
        return gr0;
    }

    public void setGr0 (String gr0)
    {
        this.gr0 = gr0;
    }

    public String getGr1 ()
    {
        return gr1;
    }

    public void setGr1 (String gr1)
    {
        this.gr1 = gr1;
    }

    public String getGr2 ()
    {
        return gr2;
    }

    public void setGr2 (String gr2)
    {
        this.gr2 = gr2;
    }

    public String getGr3 ()
    {
        return gr3;
    }

    public void setGr3 (String gr3)
    {
        this.gr3 = gr3;
    }

    public String getGr4 ()
    {
        return gr4;
    }

    public void setGr4 (String gr4)
    {
        this.gr4 = gr4;
    }

    public String getGr5 ()
    {
        return gr5;
    }

    public void setGr5 (String gr5)
    {
        this.gr5 = gr5;
    }

    public String getGr6 ()
    {
        return gr6;
    }

    public void setGr6 (String gr6)
    {
        this.gr6 = gr6;
    }

    public String getGr7 ()
    {
        return gr7;
    }

    public void setGr7 (String gr7)
    {
        this.gr7 = gr7;
    }

    public String getGr8 ()
    {
        return gr8;
    }

    public void setGr8 (String gr8)
    {
        this.gr8 = gr8;
    }

    public String getGr9 ()
    {
        return gr9;
    }

    public void setGr9 (String gr9)
    {
        this.gr9 = gr9;
    }

    public String getGr10 ()
    {
        return gr10;
    }

    public void setGr10 (String gr10)
    {
        this.gr10 = gr10;
    }

    public String getGr11 ()
    {
        return gr11;
    }

    public void setGr11 (String gr11)
    {
        this.gr11 = gr11;
    }

    public String getGr12 ()
    {
        return gr12;
    }

    public void setGr12 (String gr12)
    {
        this.gr12 = gr12;
    }

    public String getGr13 ()
    {
        return gr13;
    }

    public void setGr13 (String gr13)
    {
        this.gr13 = gr13;
    }

    public String getGr14 ()
    {
        return gr14;
    }

    public void setGr14 (String gr14)
    {
        this.gr14 = gr14;
    }

    public String getGr15 ()
    {
        return gr15;
    }

    public void setGr15 (String gr15)
    {
        this.gr15 = gr15;
    }

	/**
	 * These complete the scene accessors with sc14 and sc15, so each sc field has both a getter
	 * and a setter.
	 */
	public String getSc14() {
		return sc14;
	}

	public void setSc14(String sc14) {
		this.sc14 = sc14;
	}

	public String getSc15() {
		return sc15;
	}

	public void setSc15(String sc15) {
		this.sc15 = sc15;
	}

	/**
	 * The memLvl string passes through unchanged, so a null or empty value is kept exactly as
	 * given.
	 */
	public String getMemLvl() {
		return memLvl;
	}

	public void setMemLvl(String memLvl) {
		this.memLvl = memLvl;
	}

	/**
	 * Reading gr0To7 after setting only gr0 through gr7 still returns null, because nothing fills
	 * this field in.
	 */
	public String getGr0To7() {
		return gr0To7;
	}

	public void setGr0To7(String gr0To7) {
		this.gr0To7 = gr0To7;
	}

	public String getGr8To15() {
		return gr8To15;
	}

	public void setGr8To15(String gr8To15) {
		this.gr8To15 = gr8To15;
	}

   
}
