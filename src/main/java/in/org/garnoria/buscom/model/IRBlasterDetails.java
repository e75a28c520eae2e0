package in.org.garnoria.buscom.model;

import java.io.Serializable;

/**
 * One IR key of an IR controller. IRCom only declares a list of these and reads no member.
 */
public class IRBlasterDetails implements Serializable {
}
