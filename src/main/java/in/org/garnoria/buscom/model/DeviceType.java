package in.org.garnoria.buscom.model;

/**
 * One IR blaster of a probe_list reply, filled by Gson; the keys are the field names.
 */
public class DeviceType {
    private String mac, type, name, lock, password, id, subdevice, key;

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLock() {
        return lock;
    }

    public String getPassword() {
        return password;
    }

    public String getId() {
        return id;
    }

    public String getSubdevice() {
        return subdevice;
    }

    public String getKey() {
        return key;
    }
}
