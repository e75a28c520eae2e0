/*
 * Serializable bean holding three strings for a node entry: a key, a name and a type, set and read
 * through accessors whose names differ from the short field names.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class NodeListLoginRs implements Serializable
{
    /**
     * Default Java serialization records the field names nk, nn and nt, not the accessor names.
     */
    private String nk;
    private String nn;
    private String  nt;



	public String getNodeName() {
		return nn;
	}

	public void setNodeName(String nodeName) {
		this.nn = nodeName;
	}

	public String getNodekey() {
		return nk;
	}

	public void setNodeKey(String nodekey) {
		this.nk = nodekey;
	}

	public String getNodeType() {
		return nt;
	}

	public void setNodeType(String nodetype) {
		this.nt = nodetype;
	}

    

}
