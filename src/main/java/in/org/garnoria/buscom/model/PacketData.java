package in.org.garnoria.buscom.model;

import java.io.Serializable;

/**
 * One queried parameter of a request: the name its answer is stored under, and the value asked.
 */
public class PacketData implements Serializable {
    private String cmd;
    private String value;

    public PacketData(String cmd, String value) {
        this.cmd = cmd;
        this.value = value;
    }

    public String getCmd() {
        return cmd;
    }
}
