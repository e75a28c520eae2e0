package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.buscom.model.Node;
import in.org.garnoria.buscom.model.Sensor;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ApplicationData;
import in.org.garnoria.slbusdsc.main.DaliphyPkt;
import in.org.garnoria.slbusdsc.main.SLBusDsc;
import start.AppDriver;

/** Drives the app as a user would, against the controller stand-in at 127.0.0.2. */
public final class Drive {
    public static final String CONTROLLER = "/127.0.0.2";
    public static final String UUID = "SLBUSHUB0000A001A0B1C2D3E4F5";
    /** The stand-in's groups; the door is group 15. */
    static final String[] SITE = {"G0:Living Room", "G1:Bedroom", "G2:Utility", "G15:Main Door"};
    private static final int[] PAD = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine};

    private Drive() {
    }

    /** The phone on Wi-Fi, and Wi-Fi its active network (the search asks for "WIFI"). */
    public static AppDriver phone() {
        AppDriver app = new AppDriver();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return app;
    }

    /** Runs the app until the condition holds (at most a minute). */
    public static void until(AppDriver app, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached; " + app.describe(), System.currentTimeMillis() < end);
            app.run(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void until(AppDriver app, Class<? extends Activity> screen) {
        until(app, () -> screen.isInstance(app.current()) && !app.current().isFinishing());
    }

    /** A start with a controller saved by an earlier search (its address, uuid, MAC, type): its groups "G<id>:<name>". */
    public static void savedStart(AppDriver app, String... groups) {
        app.launch(SplashActivity.class);
        // saved before the splash's timer reads them
        // a group given twice in a row is one group on two controllers
        List<ArrayList<GroupData>> saved = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            GroupData data = new GroupData();
            data.setGroupId(groups[i].substring(0, groups[i].indexOf(':')));
            data.setGroupName(groups[i].substring(groups[i].indexOf(':') + 1));
            data.setIpAddress(CONTROLLER);
            data.setUuid(UUID);
            data.setdName("SL-Home");
            data.setMacAddress("A0:B1:C2:D3:E4:F5");
            data.setDtype("SL-HUB");
            if (i == 0 || !groups[i].equals(groups[i - 1])) {
                saved.add(new ArrayList<>());
            }
            saved.get(saved.size() - 1).add(data);
        }
        ApplicationData applicationData = new ApplicationData();
        applicationData.setFinalGroupData(saved);
        AppSettingsSmartLiving.setApplicationData(new Gson().toJson(applicationData));
        AppSettingsSmartLiving.setDeviceIpAddress(CONTROLLER);
        AppSettingsSmartLiving.setUuid(UUID);
        AppSettingsSmartLiving.setDname("SL-Home");
    }

    /** The groups screen a saved start opens: the stand-in's groups, or those given. */
    public static Activity groups(AppDriver app, String... groups) {
        savedStart(app, groups.length > 0 ? groups : SITE);
        until(app, MainActivity.class);
        return app.current();
    }

    /** A group's tile tapped on the groups screen, and a locked group's password typed: its dashboard. */
    public static Activity dashboard(AppDriver app, Activity groups, String group, String... password) {
        Activity before = app.current();
        tile(groups, group).performClick();
        for (String code : password) {
            until(app, () -> dialog("Please Enter Password") != null);
            type(dialog("Please Enter Password"), code);
            until(app, () -> dialog("Please Enter Password") == null);
        }
        until(app, () -> app.current() != before && app.current() instanceof SceneDetailsActivity);
        return app.current();
    }

    /** The Bedroom AC's screen from the app's start (the group's password typed), once it has read the AC. */
    public static Activity ac(AppDriver app) {
        dashboard(app, groups(app), "Bedroom", "2468");
        row(app, "Bedroom AC").performLongClick();
        until(app, () -> app.current() instanceof NodeDetails && app.current().findViewById(R.id.acOnOfBtn).hasOnClickListeners());
        return app.current();
    }

    /** Types a code on the keypad dialog and presses OK. */
    public static void type(Dialog keypad, String code) {
        for (char c : code.toCharArray()) {
            press(keypad, PAD[c - '0']);
        }
        press(keypad, R.id.ok);
    }

    /** First run: Settings, search (past the tip about the cloud), the groups found. */
    public static void lanSearch(AppDriver app) {
        app.launch(SplashActivity.class);
        until(app, SettingActivity.class);
        app.current().findViewById(R.id.btnSearchDevices).performClick();
        until(app, () -> dialog("Tip") != null);
        dialog("Tip").findViewById(R.id.dialogOkBtn).performClick();
        until(app, MainActivity.class);
    }

    /** The showing dialog with this text, or null. */
    public static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A group's tile on the groups screen, as the grid makes it. */
    public static View tile(Activity groups, String name) {
        GridView grid = groups.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (find(tile, name) != null) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Nothing in progress: no progress dialog showing. */
    public static boolean idle() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** A scene, node or sensor row of the group dashboard in front. */
    public static View row(AppDriver app, String name) {
        return row(app, null, name);
    }

    /**
     * A scene, node or sensor row of this dashboard (null: the one in front) once the dashboard has
     * read its node's state or its sensor's type from the controller and shows no progress.
     */
    public static View row(AppDriver app, Activity dashboard, String name) {
        View[] row = new View[1];
        until(app, () -> {
            Activity in = dashboard != null ? dashboard : app.current();
            ViewGroup rows = in instanceof SceneDetailsActivity ? in.findViewById(R.id.mainLayout) : null;
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                row[0] = find(rows.getChildAt(i), name) != null ? rows.getChildAt(i) : row[0];
            }
            Object read = row[0] == null ? null : row[0].getTag();
            return row[0] != null && idle() && !(read instanceof Node && "Not Available".equals(((Node) read).getNodeState()))
                    && !(read instanceof Sensor && ((Sensor) read).getType() == null);
        });
        return row[0];
    }

    public static void press(Dialog dialog, int... keys) {
        assertNotNull("no dialog", dialog);
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    /** Asks the controller stand-in, as the app does: POST {"cmd": command}. */
    public static JSONObject ask(String command) {
        return http("/slbus/cmd", "{\"cmd\":" + command + "}");
    }

    /** A page of the controller stand-in: GET without a body, else POST. */
    public static JSONObject http(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.2" + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends packets {address, command[, flags]} to the controller, as the app does; its answers, in order. */
    public static List<DaliphyPkt> packets(int[]... packets) {
        List<DaliphyPkt> list = new ArrayList<>();
        for (int[] p : packets) {
            list.add(new DaliphyPkt().getDaliphyPkt(p[0], p[1], p.length > 2 ? p[2] : 0, 0x78));
        }
        String reply = ask("{\"dlpkt\":{\"fwd\":\"" + new SLBusDsc().encodePkt(list) + "\"}}").optJSONObject("dlpkt").optString("ans");
        return new SLBusDsc().decodePkt(reply);
    }

    /** The controller's answer to a query (such as QUERY ACTUAL LEVEL, 160) to an address (a node's: 2 * key + 1). */
    public static int query(int address, int query) {
        return packets(new int[] {address, query, 0x80}).get(0).getAns();
    }

    /** A node's level on the controller (QUERY ACTUAL LEVEL). */
    public static int level(int nodeKey) {
        return query(nodeKey * 2 + 1, 160);
    }
}
