package in.org.garnoria.slbus.model;

/**
 * A plain cloud reply: {"status":bool,"msg":"…"}; only the message is read.
 */
public class ServerResponse {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
