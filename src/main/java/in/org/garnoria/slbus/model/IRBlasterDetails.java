package in.org.garnoria.slbus.model;

import java.io.Serializable;

/**
 * One learnt key of an IR controller, from GET /slbus/irb {"ir":[{"ik","ic"}]}: ik is the key
 * index, ic its code text.
 */
public class IRBlasterDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ik;
    private String ic;

    public String getIk() {
        return ik;
    }

    public void setIk(String ik) {
        this.ik = ik;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }
}
