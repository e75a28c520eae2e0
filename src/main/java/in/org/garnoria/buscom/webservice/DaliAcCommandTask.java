/*
 * Runs one command request off the UI thread and hands the raw response string to a callback.
 * doInBackground builds a BusCom sender from the post body, the URL derived from the IP address
 * and the shared BusCom.mUuid, and returns what send yields. onPostExecute then runs on the UI
 * thread with that result.
 */
package in.org.garnoria.buscom.webservice;

import android.app.Activity;
import android.os.AsyncTask;

import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DaliAcCommandTask extends AsyncTask{
    private String postText = null;
    private CallBack callback;
    private Activity activity;
    private String ipAddress;
    /**
     * Constructor
     *
     * @param logincredential string added in the post text as body.
     */
    public DaliAcCommandTask(String logincredential, CallBack callback,
                           Activity activity, String ipAddress) {
        this.postText =logincredential;
        this.callback = callback;
        this.activity = activity;
        this.ipAddress = ipAddress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // This is read when the background work starts, so the UUID used is whatever BusCom holds
        // at that moment.
        String mUuid=BusCom.mUuid;

        String mUrl = BusCom.getUrl(ipAddress);
        BusCom bushcom = new BusCom(postText, mUrl, mUuid, activity);
        return bushcom.send(mUuid);

    }

    @Override
    protected void onPostExecute(Object s) {
        String s1 = (String)s;
        // A response containing "success" must parse as a JSON object; if parsing or the cast
        // fails, the method returns early and the callback is not invoked. Null or other responses
        // go straight to the callback.
        if (s1!=null && s1.contains("success")) {
            try {
                System.err.println("Response:::::"+s1);
                JSONObject jsonObject = (JSONObject) new JSONTokener(s1).nextValue();
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                return;
            }

        }
        if (callback != null) {
            // The same string is passed as both arguments.
            callback.onCallback(s1, s1);
        }
    }

}
