package in.org.garnoria.slbus.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A sleep profile, as read from {"acinfo":{"sleep":[12 values]}}. The request asks for "sleep1",
 * "sleep2" or "sleep3", so a reply under that key is read as well.
 */
public class ResponseSleepData {

    private AcInfo acinfo;

    public AcInfo getAcinfo() {
        return acinfo;
    }

    public static class AcInfo {

        @SerializedName(value = "sleep", alternate = {"sleep1", "sleep2", "sleep3"})
        private List<Integer> sleep;

        public List<Integer> getSleep() {
            return sleep;
        }
    }
}
