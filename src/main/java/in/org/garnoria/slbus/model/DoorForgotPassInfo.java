package in.org.garnoria.slbus.model;

/**
 * The old, new and confirmed door passwords typed in the keypad dialog chain.
 */
public class DoorForgotPassInfo {

    private String oldPass;
    private String newPass;
    private String conPass;

    public void setOldPass(String oldPass) {
        this.oldPass = oldPass;
    }

    public String getNewPass() {
        return newPass;
    }

    public void setNewPass(String newPass) {
        this.newPass = newPass;
    }

    public String getConPass() {
        return conPass;
    }

    public void setConPass(String conPass) {
        this.conPass = conPass;
    }
}
