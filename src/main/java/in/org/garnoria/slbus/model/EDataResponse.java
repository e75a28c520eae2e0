/*
 * Gson fills it from the reply; a missing "status" leaves isStatus false, and a missing "data"
 * leaves getData null.
 */
package in.org.garnoria.slbus.model;

/**
 * The cloud's energy reply: {"status":bool,"msg":"…","data":{EData}}.
 */
public class EDataResponse {

    private boolean status;
    private String msg;
    private EData data;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public EData getData() {
        return data;
    }
}
