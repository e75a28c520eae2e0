/*
 * Serializable request holding a NodeParms and an AcParms. Both are created lazily: each getter
 * builds a default instance on its first call when none is set and keeps it, so callers can fill
 * in fields without null checks.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class NodeDetailsRequest implements Serializable {
    private NodeParms nodeParms;

    private AcParms acParms;

    public AcParms getAcParms() {
        if (acParms == null) acParms = new AcParms();
        return acParms;
    }

    public void setAcParms(AcParms acParms) {
        this.acParms = acParms;
    }

    public NodeParms getNodeParms() {
        if (nodeParms == null) nodeParms = new NodeParms();
        return nodeParms;
    }

    /**
     * Setting null is allowed; the next getNodeParms call then creates and keeps a fresh default
     * object.
     */
    public void setNodeParms(NodeParms nodeParms) {
        this.nodeParms = nodeParms;
    }
}
