/*
 * An empty serializable class with no fields or methods, so its instances carry no data.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class ScenesListLoginRs  implements Serializable
{

}
