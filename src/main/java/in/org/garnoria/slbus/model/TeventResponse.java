/*
 * Wraps a TEvent in tinfo, which holds a list of Tevents; both references start null and are
 * replaced wholesale by setters.
 */
package in.org.garnoria.slbus.model;

import java.io.Serializable;
import java.util.List;

public class TeventResponse implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * As a non-static inner class, each TEvent keeps a reference to an enclosing TeventResponse
     * and must be created through one.
     */
    public class TEvent implements Serializable {


        public List<Tevents> getTevents() {
            return tevents;
        }

        public void setTevents(List<Tevents> tevents) {
            this.tevents = tevents;
        }

        private List<Tevents> tevents;


    }

    private TEvent tinfo;

    public TEvent getTinfo() {
        return tinfo;
    }

    public void setTinfo(TEvent tinfo) {
        this.tinfo = tinfo;
    }
}
