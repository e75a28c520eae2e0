/*
 * Serializable record of one node's name, state text, key, type, level, colour values and
 * configuration words. It also holds an optional LED, a NodeInfo, an untyped info object and a
 * NodeType8Type tag. All fields go through plain accessors with no validation, so colour and CCT
 * values are stored exactly as given. Two defaults matter to callers: nodeState starts as the text
 * "Not Available", and nodeType starts at 0xFF, so an unset type is distinct from type 0.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Node implements Serializable {
    /**
     * nodeName has no default and stays null until set, while nodeState starts with the text
     * default.
     */
    private String nodeName, nodeState = "Not Available";
    /**
     * nodeType defaults to 0xFF (255), so a type that was never set reads as 255 rather than 0;
     * nodeKey and nodeLevel default to 0.
     */
    private int nodeKey, nodeType = 0xFF, nodeLevel;
    private LED Led;
    private NodeInfo nodeinfo;
    /**
     * The colour channels are plain ints with no 0 to 255 clamp, so out-of-range values pass
     * through unchanged.
     */
    private int DevCfg, colorRed, colorGreen, colorBlue, rgbwafControl, colorTypeStatus;
    /**
     * colorTemTc, coolestCCT and warmestCCT are independent ints; nothing keeps colorTemTc between
     * the other two.
     */
    private int colorTemTc, coolestCCT, warmestCCT;
    /**
     * Untyped, so callers must cast it, and nothing in this class ties its class to nodeType.
     */
    private Object info;
    /**
     * Null until set; the enum has only RGB and WCT, so null is the only other state.
     */
    private NodeType8Type nodeType8Type;
    /**
     * The accessors here are getSLBusMeshCfg and setSLBusMeshCfg, cased differently from
     * Controller's getSlbusMeshCfg, so code copying values between the two classes must use each
     * class's own names.
     */
    private int SLBusMeshCfg;

    public int getColorRed() {
        return colorRed;
    }

    public void setColorRed(int colorRed) {
        this.colorRed = colorRed;
    }

    public int getColorGreen() {
        return colorGreen;
    }

    public void setColorGreen(int colorGreen) {
        this.colorGreen = colorGreen;
    }

    public int getColorBlue() {
        return colorBlue;
    }

    public void setColorBlue(int colorBlue) {
        this.colorBlue = colorBlue;
    }

    public int getRgbwafControl() {
        return rgbwafControl;
    }

    public void setRgbwafControl(int rgbwafControl) {
        this.rgbwafControl = rgbwafControl;
    }

    public int getColorTypeStatus() {
        return colorTypeStatus;
    }

    public void setColorTypeStatus(int colorTypeStatus) {
        this.colorTypeStatus = colorTypeStatus;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeKey(int nodeKey) {
        this.nodeKey = nodeKey;
    }

    public int getNodeKey() {
        return nodeKey;
    }

    public void setNodeState(String nodeState) {
        this.nodeState = nodeState;
    }

    public String getNodeState() {
        return nodeState;
    }

    public void setNodeLevel(int nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    public int getNodeLevel() {
        return nodeLevel;
    }

    /**
     * Changing nodeType does not reset the colour fields or nodeType8Type; they keep their last
     * values.
     */
    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeType() {
        return nodeType;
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

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public NodeInfo getNodeinfo() {
        return nodeinfo;
    }

    public void setNodeinfo(NodeInfo nodeinfo) {
        this.nodeinfo = nodeinfo;
    }

    public NodeType8Type getNodeType8Type() {
        return nodeType8Type;
    }

    public void setNodeType8Type(NodeType8Type nodeType8Type) {
        this.nodeType8Type = nodeType8Type;
    }

    public int getSLBusMeshCfg() {
        return SLBusMeshCfg;
    }

    public void setSLBusMeshCfg(int SLBusMeshCfg) {
        this.SLBusMeshCfg = SLBusMeshCfg;
    }


    public int getColorTemTc() {
        return colorTemTc;
    }

    public void setColorTemTc(int colorTemTc) {
        this.colorTemTc = colorTemTc;
    }

    public int getCoolestCCT() {
        return coolestCCT;
    }

    public void setCoolestCCT(int coolestCCT) {
        this.coolestCCT = coolestCCT;
    }

    public int getWarmestCCT() {
        return warmestCCT;
    }

    public void setWarmestCCT(int warmestCCT) {
        this.warmestCCT = warmestCCT;
    }

    /**
     * Two-value tag stored in nodeType8Type.
     */
    public enum NodeType8Type {RGB, WCT}
}
