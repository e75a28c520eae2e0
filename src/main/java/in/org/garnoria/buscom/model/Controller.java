/*
 * Serializable holder for a controller's int settings, its Instance list, an LED and its
 * KeyEventData list. Both lists start empty rather than null, and the getters return the live
 * lists, so a caller adding to them changes this object directly. The setters store the given list
 * reference without copying, so a list passed in stays shared with the caller.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Controller implements Serializable {
    private int value, address, DevCfg,slbusMeshCfg;
    private List<Instance> Instances = new ArrayList<>();
    private LED Led;
    /**
     * Key_Count is stored separately from keyEventDataList, and this class does not keep it in
     * step with the list's size.
     */
    private int Key_Count;
    private List<KeyEventData> keyEventDataList = new ArrayList<>();

    public List<KeyEventData> getKeyEventDataList() {
        return keyEventDataList;
    }

    public void setKeyEventDataList(List<KeyEventData> keyEventDataList) {
        this.keyEventDataList = keyEventDataList;
    }

    public int getKey_Count() {
        return Key_Count;
    }

    public void setKey_Count(int key_Count) {
        Key_Count = key_Count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public List<Instance> getInstances() {
        return Instances;
    }

    public void setInstances(List<Instance> instances) {
        Instances = instances;
    }

    public LED getLed() {
        return Led;
    }

    public void setLed(LED led) {
        Led = led;
    }

    public int getDevCfg() {
        return DevCfg;
    }

    public void setDevCfg(int devCfg) {
        DevCfg = devCfg;
    }

    public int getSlbusMeshCfg() {
        return slbusMeshCfg;
    }

    public void setSlbusMeshCfg(int slbusMeshCfg) {
        this.slbusMeshCfg = slbusMeshCfg;
    }
}
