/*
 * Gson reads the login reply into this shape: the flag and message at the top, and the controller
 * list one level down in Data.
 */
package in.org.garnoria.slbus.model;

import in.org.garnoria.buscom.model.DnssDataDetailsLoginRs;

import java.util.List;

/**
 * The cloud's login reply: {"status":bool,"msg":"…","data":{"dnsListData":[…]}}.
 */
public class ServerLoginResponse {

    private boolean status;
    private String msg;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when the reply has no dnsListData key.
         */
        private List<DnssDataDetailsLoginRs> dnsListData;

        public List<DnssDataDetailsLoginRs> getDnsListData() {
            return dnsListData;
        }
    }
}
