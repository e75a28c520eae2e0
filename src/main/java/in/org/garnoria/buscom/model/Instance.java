/*
 * Serializable wrapper pairing an int status, type and id with an untyped payload object.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Instance implements Serializable {
    private int Status, Type, id;
    /**
     * Held as Object, so callers must cast the payload to whatever class they stored.
     */
    private Object instance;
    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Tests bit 1 of Status: status 2 or 3 gives true and status 1 gives false. The result is a
     * boxed Boolean but is never null.
     */
    public Boolean IsEnabled() {
        return (Status & 0x02) == 2;
    }

    public Object getInstance() {
        return instance;
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }
}
