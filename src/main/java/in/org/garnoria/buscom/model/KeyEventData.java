/*
 * Serializable holder of two groups of three ints, SP_ADR/SP_CMD1/SP_CMD2 and
 * PH_ADR/PH_CMD1/PH_CMD2, plus a status int and a name string. The accessors read and write fields
 * with no checks, so the ints default to 0 and the name to null.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class KeyEventData implements Serializable {
    private int SP_ADR, SP_CMD1, SP_CMD2, PH_ADR, PH_CMD1, PH_CMD2;
    /**
     * Status is an ordinary int; unlike Instance, this class defines no bit tests on it.
     */
    private int Status;
    private String Name;

    public int getSP_ADR() {
        return SP_ADR;
    }

    public void setSP_ADR(int sP_ADR) {
        SP_ADR = sP_ADR;
    }

    public int getSP_CMD1() {
        return SP_CMD1;
    }

    public void setSP_CMD1(int sP_CMD1) {
        SP_CMD1 = sP_CMD1;
    }

    public int getSP_CMD2() {
        return SP_CMD2;
    }

    public void setSP_CMD2(int sP_CMD2) {
        SP_CMD2 = sP_CMD2;
    }

    public int getPH_ADR() {
        return PH_ADR;
    }

    public void setPH_ADR(int pH_ADR) {
        PH_ADR = pH_ADR;
    }

    public int getPH_CMD1() {
        return PH_CMD1;
    }

    public void setPH_CMD1(int pH_CMD1) {
        PH_CMD1 = pH_CMD1;
    }

    public int getPH_CMD2() {
        return PH_CMD2;
    }

    public void setPH_CMD2(int pH_CMD2) {
        PH_CMD2 = pH_CMD2;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
