/*
 * Builds the app's dialogs from one custom layout or from the platform AlertDialog.
 * showAlertDialog and showPasswordDialog both go through createDialog. It fills the layout's
 * title, message, icon and button, hides or shows the password field, and wires both buttons to
 * dismiss the dialog and then report to the callback. The single-choice lists and showAlert use
 * the activity kept by Idm, so they need an activity in front. The lists come back unshown, and
 * the caller must call show().
 */
package com.garnoria.apps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnoria.apps.core.Idm;

import java.util.List;

import in.org.garnoria.slbus.R;

/**
 * The app's dialogs: an alert with an icon, a title, a message and one button; a password prompt;
 * single-choice lists. The alerts come back already shown.
 */
public class DialogUtils {

    /**
     * Gets the chosen item's text and its index in the array.
     */
    public interface OnSingleItemSelected {
        void selectionDone(String selected, int index);
    }

    /**
     * Gets the chosen pair's first part, its index and its second part.
     */
    public interface OnSingleItemSelected1 {
        void selectionDone(String key, int selectedPosition, String selectedValue);
    }

    public static Dialog showAlertDialog(Activity activity, String title, String msg, String btnText, int icon,
                                         DialogActionCallBack callBack) {
        return showAlertDialog(activity, title, msg, btnText, icon, null, callBack);
    }

    /** The url, when given, is shown under the message. */
    public static Dialog showAlertDialog(Activity activity, String title, String msg, String btnText, int icon,
                                         String url, DialogActionCallBack callBack) {
        Dialog dialog = createDialog(activity, title, msg, btnText, icon, callBack, null);
        // TextUtils.isEmpty treats null and "" alike, so either leaves the url view as the layout
        // has it.
        if (!TextUtils.isEmpty(url)) {
            TextView urlView = dialog.findViewById(R.id.dialogUrl);
            urlView.setText(url);
            urlView.setVisibility(View.VISIBLE);
        }
        dialog.show();
        return dialog;
    }

    /** The callback gets the typed password, or "close". */
    public static void showPasswordDialog(Activity activity, int icon, String title, String msg, String btnText,
                                          DialogActionCallBack callBack) {
        // Passing "" instead of null is what makes createDialog show the password field and return
        // its text on OK.
        createDialog(activity, title, msg, btnText, icon, callBack, "").show();
    }

    public static void showAlert(String title, String msg) {
        new AlertDialog.Builder(Idm.getActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    /**
     * checked is the index marked at the start, -1 for none; a tap dismisses the list before
     * reporting the item, so the list is already closed when the listener runs.
     */
    public static Dialog singleChoice(String title, CharSequence[] items, int checked,
                                      final OnSingleItemSelected listener) {
        return new AlertDialog.Builder(Idm.getActivity()).setTitle(title)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.selectionDone(items[which].toString(), which);
                }).create();
    }

    /**
     * Each row reads first, then second in brackets: ("Kitchen", "G3") shows as "Kitchen (G3)",
     * and a tap on it reports "Kitchen", its index and "G3".
     */
    public static Dialog singleChoice(String title, final List<Pair<String, String>> items, int checked,
                                      final OnSingleItemSelected1 listener) {
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).first + " (" + items.get(i).second + ")";
        }
        return new AlertDialog.Builder(Idm.getActivity()).setTitle(title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.selectionDone(items.get(which).first, which, items.get(which).second);
                }).create();
    }

    /** password is null for an alert, else the text the password field starts with. */
    private static Dialog createDialog(Activity activity, String title, String msg, String btnText, int icon,
                                       final DialogActionCallBack callBack, String password) {
        final Dialog dialog = new Dialog(activity);
        // Must come before setContentView; Android refuses window features requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_utils_alert);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialogMsg)).setText(msg);
        ((ImageView) dialog.findViewById(R.id.dialogIcon)).setImageResource(icon);
        final EditText passwordView = dialog.findViewById(R.id.dialogPassword);
        passwordView.setVisibility(password == null ? View.GONE : View.VISIBLE);
        TextView okBtn = dialog.findViewById(R.id.dialogOkBtn);
        okBtn.setText(btnText);
        okBtn.setOnClickListener(v -> {
            dialog.dismiss();
            if (callBack != null) {
                // An alert reports status null; a password dialog reports the typed text, which
                // may be empty.
                callBack.onDialogActionCallBack(v, password == null ? null : passwordView.getText().toString());
            }
        });
        dialog.findViewById(R.id.dialogCloseBtn).setOnClickListener(v -> {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onDialogActionCallBack(v, "close");
            }
        });
        return dialog;
    }
}
