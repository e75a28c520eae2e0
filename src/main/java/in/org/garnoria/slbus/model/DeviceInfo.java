/*
 * A serializable holder of fifteen text fields, each paired with a getter and a setter that read
 * and write it directly, with no checks, defaults or conversion. Nothing links one field to
 * another, so a caller may fill any subset.
 */
package in.org.garnoria.slbus.model;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives the id from the
 * class shape; adding, removing or renaming a field changes it and earlier serialized forms no
 * longer deserialize.
 */
public class DeviceInfo implements Serializable {

    /**
     * Every field is a String, so numeric-looking readings such as cpu_freq, heap_usage or rssi
     * are kept as text and any parsing is left to the reader. Each field is null until its setter
     * runs.
     */
    private String mode;
    private String arch;
    private String cpu_freq;
    private String heap_usage;
    private String ipad;
    private String link_loss;
    private String rssi;
    private String sdk_ver;
    private String ssid;
    private String sta_conn_state;
    private String uap_ssid;
    private String verext;
    private String recv;
    private String network_errors;
    private String xmit;


    /**
     * Setters accept null and empty strings alike and simply overwrite the stored value; getters
     * return exactly what was last set.
     */
    public void setXmit(String xmit) {
        this.xmit = xmit;
    }

    public String getXmit() {
        return xmit;
    }

    public void setRecv(String recv) {
        this.recv = recv;
    }

    public String getRecv() {
        return recv;
    }

    public void setNetwork_errors(String network_errors) {
        this.network_errors = network_errors;
    }

    public String getNetwork_errors() {
        return network_errors;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public void setUap_ssid(String uap_ssid) {
        this.uap_ssid = uap_ssid;
    }

    public String getUap_ssid() {
        return uap_ssid;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getRssi() {
        return rssi;
    }

    public void setSta_conn_state(String sta_conn_state) {
        this.sta_conn_state = sta_conn_state;
    }

    public String getSta_conn_state() {
        return sta_conn_state;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setIpad(String ipad) {
        this.ipad = ipad;
    }

    public String getIpad() {
        return ipad;
    }

    public void setVerext(String verext) {
        this.verext = verext;
    }

    public String getVerext() {
        return verext;
    }

    public void setHeap_usage(String heap_usage) {
        this.heap_usage = heap_usage;
    }

    public String getHeap_usage() {
        return heap_usage;
    }

    public void setCpu_freq(String cpu_freq) {
        this.cpu_freq = cpu_freq;
    }

    public String getCpu_freq() {
        return cpu_freq;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public String getArch() {
        return arch;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setLink_loss(String link_loss) {
        this.link_loss = link_loss;
    }

    public String getLink_loss() {
        return link_loss;
    }
}
