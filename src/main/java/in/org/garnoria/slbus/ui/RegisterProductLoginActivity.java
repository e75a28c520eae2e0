/*
 * Login step for product registration. It checks that a user id and a password were typed and
 * passes them to a login task, together with the uuid list and dtype from the intent. A clickable
 * stretch of the message text opens the service call screen, and the close button finishes the
 * activity.
 */
package in.org.garnoria.slbus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.webservice.RegisterProductLoginResponseTask;

import java.util.ArrayList;

public class RegisterProductLoginActivity extends BaseActivity {

    private ArrayList<String> notRegisterUuidList;
    /**
     * Defaults to an empty string rather than null when the intent has no "DTYPE" extra.
     */
    private String dtype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_login_activity);

        if (getIntent().hasExtra("NOT_REGISTER_UUID_LIST")) {
            notRegisterUuidList = getIntent().getStringArrayListExtra("NOT_REGISTER_UUID_LIST");
        }

        // The span offsets are fixed. SpannableString.setSpan throws IndexOutOfBoundsException if
        // the string resource is shorter than 139 characters.
        SpannableString registerMsg = new SpannableString(getString(R.string.register_product_msg));
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterProductLoginActivity.this, ServiceCallActivity.class);
                // With CLEAR_TOP, if the service call screen is already in the task, the
                // activities above it are closed and it is brought forward instead of a second
                // copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // characters 127-139 of the message become a blue, underlined link to the service call screen
        registerMsg.setSpan(clickSpan, 127, 139, 0);
        registerMsg.setSpan(new ForegroundColorSpan(Color.BLUE), 127, 139, 0);
        registerMsg.setSpan(new UnderlineSpan(), 127, 139, 0);

        ((TextView) findViewById(R.id.serviceEngineerloginMsg)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.serviceEngineerloginMsg)).setText(registerMsg, TextView.BufferType.SPANNABLE);
        ((TextView) findViewById(R.id.serviceEngineerloginMsg)).setSelected(true);

        if(getIntent().hasExtra("DTYPE")) {
            dtype = getIntent().getStringExtra("DTYPE");
        }

        findViewById(R.id.settingBtn).setVisibility(View.GONE);

        // Declared final so the click listener below can read them.
        final EditText userIdEd = (EditText) findViewById(R.id.userIdEd);
        final EditText passEd = (EditText) findViewById(R.id.passEd);

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userIdEd.getText().toString();
                String pass = passEd.getText().toString();

                // The user id is checked first, so at most one toast appears per click.
                // Whitespace-only text counts as filled in.
                if (userId.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter user id", Toast.LENGTH_SHORT).show();
                } else if (pass.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback is empty, so this screen takes no action of its own on the
                    // login result.
                    new RegisterProductLoginResponseTask(new CallBack() {
                        @Override
                        public void onCallback(Object result, String status) {

                        }
                    }, true, RegisterProductLoginActivity.this, userId, pass, notRegisterUuidList, dtype).execute();
                }
            }
        });

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterProductLoginActivity.this.finish();
            }
        });
    }

}
