/*
 * Declares an empty serializable class with no fields or methods.
 */
package in.org.garnoria.slbus.model;

import java.io.Serializable;

public class ns implements Serializable {
}
