/*
 * Mirrors the clock reply's nesting so Gson can fill it: the outer object holds TInfo, TInfo holds
 * Time, and Time holds the six numbers.
 */
package in.org.garnoria.slbus.model;

/**
 * The device's clock, as read from {"tinfo":{"time":{"yy","mm","dd","hr","min","sec"}}}.
 */
public class EventTimeRs {

    /**
     * Null when the reply has no tinfo key, as time is when tinfo lacks it; a missing number reads
     * as 0.
     */
    private TInfo tinfo;

    public TInfo getTinfo() {
        return tinfo;
    }

    public static class TInfo {

        private Time time;

        public Time getTime() {
            return time;
        }
    }

    public static class Time {

        private int yy;
        private int mm;
        private int dd;
        private int hr;
        private int min;
        private int sec;

        public int getYy() {
            return yy;
        }

        public int getMm() {
            return mm;
        }

        public int getDd() {
            return dd;
        }

        public int getHr() {
            return hr;
        }

        public int getMin() {
            return min;
        }

        public int getSec() {
            return sec;
        }
    }
}
