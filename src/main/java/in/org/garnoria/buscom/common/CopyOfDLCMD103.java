/*
 * Holds two shared constants for implementing classes: the int 1 and the byte 0x01.
 */
package in.org.garnoria.buscom.common;

public interface CopyOfDLCMD103 {
    public final static int DEFAULT_NOTIFICATION_ALERT = 1;
    public final static byte abc = 0x01;

}
