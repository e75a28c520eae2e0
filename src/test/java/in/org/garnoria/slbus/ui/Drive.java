package in.org.garnoria.slbus.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.GroupData;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.ApplicationData;
import start.AppDriver;

/** Drives the app as a user would, against the controller stand-in at 127.0.0.2. */
final class Drive {
    static final String CONTROLLER = "/127.0.0.2";
    static final String UUID = "SLBUSHUB0000A001A0B1C2D3E4F5";

    private Drive() {
    }

    /** The phone on Wi-Fi, and Wi-Fi its active network (the search asks for "WIFI"). */
    static AppDriver phone() {
        AppDriver app = new AppDriver();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        return app;
    }

    /** Runs the app until the condition holds (at most a minute). */
    static void until(AppDriver app, BooleanSupplier condition) {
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

    static void until(AppDriver app, Class<? extends Activity> screen) {
        until(app, () -> screen.isInstance(app.current()) && !app.current().isFinishing());
    }

    /** A start with a controller saved by an earlier search: its groups "G<id>:<name>". */
    static void savedStart(AppDriver app, String... groups) {
        app.launch(SplashActivity.class);
        // saved before the splash's timer reads them
        List<ArrayList<GroupData>> saved = new ArrayList<>();
        for (String g : groups) {
            GroupData data = new GroupData();
            data.setGroupId(g.substring(0, g.indexOf(':')));
            data.setGroupName(g.substring(g.indexOf(':') + 1));
            data.setIpAddress(CONTROLLER);
            data.setUuid(UUID);
            data.setdName("SL-Home");
            ArrayList<GroupData> list = new ArrayList<>();
            list.add(data);
            saved.add(list);
        }
        ApplicationData applicationData = new ApplicationData();
        applicationData.setFinalGroupData(saved);
        AppSettingsSmartLiving.setApplicationData(new Gson().toJson(applicationData));
        AppSettingsSmartLiving.setDeviceIpAddress(CONTROLLER);
        AppSettingsSmartLiving.setUuid(UUID);
        AppSettingsSmartLiving.setDname("SL-Home");
    }

    /** First run: Settings, search (past the tip about the cloud), the groups found. */
    static void lanSearch(AppDriver app) {
        app.launch(SplashActivity.class);
        until(app, SettingActivity.class);
        app.current().findViewById(R.id.btnSearchDevices).performClick();
        until(app, () -> dialog("Tip") != null);
        dialog("Tip").findViewById(R.id.dialogOkBtn).performClick();
        until(app, MainActivity.class);
    }

    /** The showing dialog with this text, or null. */
    static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    static View find(View view, String text) {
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
    static View tile(Activity groups, String name) {
        GridView grid = groups.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (find(tile, name) != null) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** A scene, node or sensor row of the group dashboard in front. */
    static View row(AppDriver app, String name) {
        View[] row = new View[1];
        until(app, () -> {
            ViewGroup rows = app.current() instanceof SceneDetailsActivity ? app.current().findViewById(R.id.mainLayout) : null;
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                row[0] = find(rows.getChildAt(i), name) != null ? rows.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    static void press(Dialog dialog, int... keys) {
        assertNotNull("no dialog", dialog);
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }

    /** Asks the controller stand-in, as the app does: POST {"cmd": command}. */
    static JSONObject ask(String command) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.2/slbus/cmd").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"cmd\":" + command + "}").getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A node's level on the controller (QUERY ACTUAL LEVEL to 2 * key + 1). */
    static int level(AppDriver app, int nodeKey) {
        FragmentActivity activity = (FragmentActivity) app.current();
        return new BusCom(activity, UUID).sendGetCommand(0, nodeKey * 2 + 1, 160, CONTROLLER, activity);
    }
}
