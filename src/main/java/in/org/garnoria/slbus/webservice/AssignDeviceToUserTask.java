/*
 * Sends a request to the cloud to assign a set of device uuids to a user and reports whether the
 * assignment took. The constructor builds a request template holding the uuid array.
 * doInBackground fills in user, password and si_user from its three arguments, wraps the request
 * under "manageUuid" and sends it through BusCom.CloudCommand. onPostExecute dismisses the
 * progress dialog and classifies the reply for the callback.
 */
package in.org.garnoria.slbus.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.main.BusCom;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.Communicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignDeviceToUserTask extends AsyncTask<String, String, String> {
    private static final String TAG = "AssignDeviceToUserTask";
    private JSONObject request;
    JSONArray responseArray;
    private Activity activity;
    private ProgressDialog progressDialog;
    CallBack back;

    /**
     * This method will initialise the model with JsonArray
     *
     * @param installerList Array of all selected devices for assigning
     */
    public AssignDeviceToUserTask(Activity activity, JSONArray installerList, CallBack callBack) {
        this.activity = activity;
        this.back = callBack;

        try {

            responseArray = new JSONArray();
            // The template starts with empty credential fields, so the later put calls only
            // overwrite values. If this parse or the put fails, request stays null and
            // doInBackground returns null.
            request = new JSONObject("{\"user\":\"\", \"password\":\"\", \"si_user\":\"\", \"uuids\":[]}");
            request.put("uuids", installerList);
        } catch (JSONException jsonException) {
            Log.e(TAG, "constructor: ", jsonException.getCause());
        }
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = CommonDialogUtils.createProgressDialog(activity);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... args) {
        String assignResponse;
        JSONObject response;

        // Needs user, password and si_user in that order as args[0], args[1] and args[2]. Fewer
        // arguments give a null result, which onPostExecute reports as onCallback(null, null).
        if (args.length < 3 || request == null) {
            return null;
        }

        try {
            request.put("user", args[0]);
            request.put("password", args[1]);
            request.put("si_user", args[2]);

            JSONObject cloudCommandJson = new JSONObject();
            cloudCommandJson.put("manageUuid", request);

            assignResponse = new BusCom(new Communicator()).CloudCommand(cloudCommandJson.toString());

            response = new JSONObject(assignResponse);

            // Only the inner "manageUuid" value is passed on, as a string that onPostExecute
            // parses again.
            assignResponse = response.getString("manageUuid");

        } catch (Exception e) {
            assignResponse = null;
        }

        return assignResponse;
    }

    @Override
    protected void onPostExecute(String assignResponse) {
        super.onPostExecute(assignResponse);
        JSONObject response = null;
        progressDialog.dismiss();
        try {

            if (assignResponse == null) {
                back.onCallback(null, null);
                return;
            }
            response = new JSONObject(assignResponse);

            // "ok" requires status "pass", msg exactly "uuids Assigned" and a non-empty data.added
            // array, so a pass with zero added uuids still gives "not ok". A missing key throws
            // and ends in onCallback(null, null).
            if (response.getString("status").equals("pass")) {
                if (response.getString("msg").equals("uuids Assigned") && response.getJSONObject("data").getJSONArray("added").length() > 0) {
                    back.onCallback(response, "ok");
                } else {
                    back.onCallback(response, "not ok");
                }
            } else {
                back.onCallback(response, "not ok");
            }

        } catch (Exception e) {
            back.onCallback(null, null);
        }
    }
}
