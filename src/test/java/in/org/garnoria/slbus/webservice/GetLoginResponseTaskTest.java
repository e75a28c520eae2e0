/*
 * Feeds login replies straight to GetLoginResponseTask.onPostExecute, with no network, and reads
 * the site list from the intent it starts. One test checks how group ids are turned into numbers,
 * and the other checks a site whose reply has no group list.
 */
package in.org.garnoria.slbus.webservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import in.org.garnoria.buscom.model.DnssDataDetails;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.slbus.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class GetLoginResponseTaskTest {

    /** The cloud names groups by a letter ("Gf", the sixth) or by number ("G3", "G12"): all become numbers. */
    @Test
    public void groupIdsOfTheLoginBecomeGroupNumbers() {
        // A real, set-up LoginActivity is needed as the task's context for starting the next
        // activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String groups = "[{\"groupId\":\"Gf\",\"groupName\":\"A\"},{\"groupId\":\"G3\",\"groupName\":\"B\"},"
                + "{\"groupId\":\"G12\",\"groupName\":\"C\"}]";
        new GetLoginResponseTask(null, false, login, "u", "p", true).onPostExecute("{\"status\":true,\"msg\":\"success\","
                + "\"data\":{\"dnsListData\":[{\"sname\":\"Site\",\"uuid\":\"X\",\"groupList\":" + groups + "}]}}");

        // The task's result shows only in the intent it started, which this takes from the
        // application's queue.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<String> ids = new ArrayList<>();
        for (GroupData g : ((List<DnssDataDetails>) main.getSerializableExtra("DNSS_DADA_DETAILS")).get(0).getGroupList()) {
            ids.add(g.getGroupId() + "=" + g.getGroup().getGroupKeyValue());
        }
        // A letter counts from a as 0, so "Gf" becomes G5 with key 5, while "G3" and "G12" keep
        // their numbers, in the reply's order.
        assertEquals(List.of("G5=5", "G3=3", "G12=12"), ids);
    }

    /** A site that has no group list yet still opens the groups screen, with no groups. */
    @Test
    public void aSiteWithoutAGroupListOpensWithNoGroups() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new GetLoginResponseTask(null, false, login, "u", "p", true).onPostExecute("{\"status\":true,\"msg\":\"success\","
                + "\"data\":{\"dnsListData\":[{\"sname\":\"Site\",\"uuid\":\"X\"}]}}");

        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        List<DnssDataDetails> sites = (List<DnssDataDetails>) main.getSerializableExtra("DNSS_DADA_DETAILS");
        // The missing list comes out as an empty list, not null, since size() is called on it.
        assertEquals(0, sites.get(0).getGroupList().size());
    }
}
