/*
 * Serializable holder for an IRCode list, a 4-element presence array, a 32-element code array and
 * a list of Remote_Key entries. The constructor fills keys with 30 new Remote_Key objects, so a
 * new instance has key slots 0 to 29 in place.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IRBlaster implements Serializable {
    /**
     * Starts null, unlike keys, and stays null until setCodeList is called.
     */
    private List<IRCode> codeList;
    private int[] presence_bytes = new int[4];
    private int[] code_bytes = new int[32];
    private List<Remote_Key> keys = new ArrayList<>();

    public IRBlaster() {
        // The loop counter is a byte; 30 is below the byte limit of 127, so the counter cannot
        // wrap.
        for (byte b = 0; b < 30; b++) {
            keys.add(new Remote_Key());
        }
    }

    public List<Remote_Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Remote_Key> keys) {
        this.keys = keys;
    }

    /**
     * Returns the array itself, so writes made by the caller change this object's contents.
     */
    public int[] getPresenceBytes() {
        return presence_bytes;
    }

    public void setPresenceBytes(int[] presence_bytes) {
        this.presence_bytes = presence_bytes;
    }

    public int[] getCode_Bytes() {
        return code_bytes;
    }

    public void setCode_Bytes(int[] code_bytes) {
        this.code_bytes = code_bytes;
    }

    public List<IRCode> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<IRCode> codeList) {
        this.codeList = codeList;
    }
}
