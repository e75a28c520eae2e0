/*
 * Shows a progress dialog with a rotating image, built from a custom layout, and returns it to the
 * caller, who dismisses it when the work ends. At first the dialog cannot be cancelled. A task
 * posted with a delay on the calling thread later reveals the title, message and divider, swaps
 * the background and makes the dialog cancelable, but only if the dialog is still showing by then.
 */
package in.org.garnoria.buscom.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.org.garnoria.buscom.R;
import in.org.garnoria.buscom.main.Constants;

public class CommonDialogUtils {

    /**
     * Returns the dialog already showing. Any exception during setup is dropped and the same
     * dialog is still returned, so a caller always gets a non-null dialog that may be only partly
     * set up.
     */
    public static ProgressDialog createProgressDialog(final Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        try {
            dialog.show();
            dialog.setCancelable(false);
            // The custom layout is set after show(), and every findViewById below reads views from
            // it; a missing id would throw and end setup early.
            dialog.setContentView(R.layout.progressdialog_only);

            ImageView imgae = (ImageView) dialog.findViewById(R.id.imageRotation);
            imgae.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.progressbar_rotate));

            final TextView title = (TextView) dialog.findViewById(R.id.title);
            final TextView alertMsg = (TextView) dialog.findViewById(R.id.alertMsg);
            final RelativeLayout titleView = (RelativeLayout) dialog.findViewById(R.id.titleView);
            final RelativeLayout progressBarMainView = (RelativeLayout) dialog.findViewById(R.id.progressBarMainView);
            final View deviderView = dialog.findViewById(R.id.deviderView);
            title.setText("Please wait");
            alertMsg.setText("It's taking more time please wait or click on close button for cancel");

            // The close button dismisses at any time, even while setCancelable(false) blocks
            // cancelling with the back key.
            dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // After the wait time, show the title, message and close option and allow cancelling
            android.os.Handler handler = new android.os.Handler();
            // new Handler() uses the calling thread's Looper, so this method must be called on a
            // thread that has one, normally the UI thread.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The isShowing check skips the reveal when the dialog was closed
                            // during the wait; with POP_UP_SHOW_WAIT_TIME at 4000 ms, a dialog
                            // dismissed after 3 s is left untouched.
                            if ((dialog != null) && dialog.isShowing()) {
                                progressBarMainView.setBackgroundResource(R.drawable.alert_dialog_bg);
                                titleView.setVisibility(View.VISIBLE);
                                title.setVisibility(View.VISIBLE);
                                alertMsg.setVisibility(View.VISIBLE);
                                deviderView.setVisibility(View.VISIBLE);
                                dialog.setCancelable(true);
                            }
                        }

                    });

                }
            }, Constants.POP_UP_SHOW_WAIT_TIME);

        } catch (Exception e) {
        }

        return dialog;
    }
}
