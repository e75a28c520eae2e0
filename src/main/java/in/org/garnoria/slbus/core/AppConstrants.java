/*
 * Integer codes shared across the app: device-type values stored on nodes, plus markers for absent
 * nodes.
 */
package in.org.garnoria.slbus.core;

public interface AppConstrants {

    int OLD_DALI_NODE_ABSENT  = 0xFF;
    /**
     * Has the same value, 0xFF, as OLD_DALI_NODE_ABSENT, so the two cannot be told apart by value
     * alone.
     */
    int MULTI_FUNC_DEVICE= 0xFF;


    int NEW_FIRMWARE_FOR_NODE_ABSENT = 20210101;


    int DALI_NODE_ABSENT  = -1;
    // For Dali Nodes
    int DALI_SLLEDM       = 0x06;
    int DALI_SLPLUG       = 0x6B;
    /**
     * Set by CallBackHandlers when the first multi-function answer is 2, 96 or 8.
     */
    int DALI_SLRGBC       = 0x08;

    // For SLBus Nodes currently supported
    int DALI_SLSW         = 0x64;
    int DALI_SLDSW        = 0x65;
    int DALI_SLFANC       = 0x66;
    int DALI_SLCMC        = 0x67;
    int DALI_SLDLC        = 0x68;
    int DALI_SLIRB        = 0x69;
    int DALI_SLAIRC       = 0x6A;
    int DALI_SLWLC        = 0x6C;

    int DALI_SLSCH        = 0xC8;
    int DALI_SLIRC        = 0xC9;

}
