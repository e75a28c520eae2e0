/*
 * Wires the login screen's buttons to cloud requests. Login saves the entered name and password in
 * AppSettingsSmartLiving, then starts GetLoginResponseTask. The forgot and change password buttons
 * run their own tasks and pass the JSON reply to showReply, which shows it in a dialog. Three more
 * buttons open WebViewActivity with an "option" extra. The stored password changes on each login
 * attempt, and after a change reply whose status is true.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garnoria.apps.ui.DialogUtils;

import org.json.JSONObject;

import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.webservice.GetChangePwdResponseTask;
import in.org.garnoria.slbus.webservice.GetForgotPwdResponseTask;
import in.org.garnoria.slbus.webservice.GetLoginResponseTask;

/**
 * Cloud login. Keeps the user name and password that the registration screens send, and offers the
 * forgot and change password requests and the account web pages.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EditText userName = findViewById(R.id.userNameEt);
		EditText password = findViewById(R.id.passwordEt);
		// The user name field starts with the last stored name, which also covers a name set by
		// the registration screens.
		userName.setText(AppSettingsSmartLiving.getUserName());

		findViewById(R.id.loginBtn).setOnClickListener(v -> {
			// Both values are stored before the request is sent, so they are kept whatever the
			// login result is.
			AppSettingsSmartLiving.setUserName(text(userName));
			AppSettingsSmartLiving.setUserPassword(text(password));
			new GetLoginResponseTask(null, true, this, text(userName), text(password), true).execute();
		});
		findViewById(R.id.forgotPwdBtn).setOnClickListener(v ->
				new GetForgotPwdResponseTask((obj, status) -> showReply("Forgot password", status), true, this,
						text(userName), text(findViewById(R.id.mobileNoEt))).execute());
		findViewById(R.id.changePwdBtn).setOnClickListener(v -> {
			// The new password is read at click time and captured by the callback, so the value
			// stored is the one that was sent, not whatever the field holds when the reply
			// arrives.
			String newPassword = text(findViewById(R.id.newPasswordEt));
			new GetChangePwdResponseTask((obj, status) -> {
				if (showReply("Change password", status)) {
					AppSettingsSmartLiving.setUserPassword(newPassword);
				}
			}, true, this, text(userName), text(password), newPassword).execute();
		});
		findViewById(R.id.createAccountBtn).setOnClickListener(v -> openWebPage("create"));
		findViewById(R.id.forgotPwdWebBtn).setOnClickListener(v -> openWebPage("forgot"));
		findViewById(R.id.changePwdWebBtn).setOnClickListener(v -> openWebPage("change"));
	}

	private static String text(EditText editText) {
		// Leading and trailing spaces are removed from every field, so " bob " is sent as "bob".
		return editText.getText().toString().trim();
	}

	/** Shows the cloud's msg; true when its status is true. */
	private boolean showReply(String title, String reply) {
		// These defaults stay in place when the reply is not JSON or has no "msg": the dialog then
		// shows this text with the error icon.
		String msg = "Something went wrong.";
		boolean status = false;
		try {
			JSONObject json = new JSONObject(reply);
			// A reply without "status" counts as a failure.
			status = json.optBoolean("status");
			msg = json.optString("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DialogUtils.showAlertDialog(this, title, msg, "OK", status ? R.drawable.information_icon : R.drawable.default_error, null);
		return status;
	}

	private void openWebPage(String option) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("option", option);
		startActivity(intent);
	}
}
