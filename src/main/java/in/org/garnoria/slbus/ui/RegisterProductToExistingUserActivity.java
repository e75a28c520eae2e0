/*
 * Adds the uuid list from the intent to an existing account named by an email address, along with
 * unit fields, the installation date and dtype. The date picker and the date-to-seconds conversion
 * work the same way as in the full registration form, with 0 sent when the date text does not
 * split into three parts. The task's response string is decoded into a ServerResponse, and its
 * message is shown. Pressing OK on that dialog closes the screen.
 */
package in.org.garnoria.slbus.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.model.ServerResponse;
import in.org.garnoria.slbus.webservice.AddNewUuidToExistingUserTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegisterProductToExistingUserActivity extends BaseActivity {

    /**
     * Null when the extra is absent, and passed to the task as is.
     */
    private ArrayList<String> notRegisterUuidList;
    private String dtype;

    private Calendar calendar;
    private TextView dateView;
    /**
     * Initialised to today's date in onCreate and used as the picker's starting selection. The
     * month is 0-based.
     */
    private int year, month, day;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_product_to_existion_user);

        if (getIntent().hasExtra("NOT_REGISTER_UUID_LIST")) {
            notRegisterUuidList = getIntent().getStringArrayListExtra("NOT_REGISTER_UUID_LIST");
        }

        if (getIntent().hasExtra("DTYPE")) {
            dtype = getIntent().getStringExtra("DTYPE");
        }

        findViewById(R.id.settingBtn).setVisibility(View.GONE);

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailId = ((EditText) findViewById(R.id.edEmailId)).getText().toString();
                String idu = ((EditText) findViewById(R.id.edIdu)).getText().toString();
                String odu = ((EditText) findViewById(R.id.edOdu)).getText().toString();
                // A date picked as day 5, month 3 gives the text "5/3/Y". It is parsed to a month
                // index of 2 and a year minus 1900, then sent as seconds. Text that does not split
                // into three parts sends 0.
                String date = ((TextView) findViewById(R.id.dateView)).getText().toString();
                long installDate = 0;
                String[] dateSplits = date.split("/");
                if (dateSplits.length == 3) {
                    int year = Integer.parseInt(dateSplits[2]) - 1900;
                    int month = Integer.parseInt(dateSplits[1]) - 1;
                    int day = Integer.parseInt(dateSplits[0]);
                    Date installDateObj = new Date(year, month, day);
                    long time = installDateObj.getTime();
                    installDate = time / 1000;
                }

                // Only the email, unit fields, date and the intent's list and dtype are sent. No
                // password is collected on this screen.
                new AddNewUuidToExistingUserTask(new CallBack() {
                    @Override
                    public void onCallback(Object result, String response) {
                        // The response string is parsed with Gson. A null response shows nothing.
                        // A parse failure shows an error message, and the screen stays open.
                        if (response != null) {
                            try {
                                ServerResponse serverResponse = new Gson().fromJson(response, ServerResponse.class);
                                DialogUtils.showAlertDialog(RegisterProductToExistingUserActivity.this, "Registration status", serverResponse.getMsg(), "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object dialogResult, String action) {
                                        // OK closes the screen whatever the server's message says,
                                        // success or failure.
                                        RegisterProductToExistingUserActivity.this.finish();
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                DialogUtils.showAlertDialog(RegisterProductToExistingUserActivity.this, "Registration status", "Could not read the registration status. Please try again.", "OK", R.drawable.default_error, new DialogActionCallBack() {
                                    @Override
                                    public void onDialogActionCallBack(Object dialogResult, String action) {
                                    }
                                });
                            }
                        }
                    }
                }, true, RegisterProductToExistingUserActivity.this, notRegisterUuidList, emailId, idu, odu, installDate, dtype).execute();
            }
        });

        // Only the email field is cleared. The unit fields and the date stay as they are.
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.edEmailId)).setText("");
            }
        });

        findViewById(R.id.dateView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDate ignores its argument and always opens dialog 999.
                setDate(findViewById(R.id.dateView));
            }
        });

        dateView = (TextView) findViewById(R.id.dateView);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setDate(View view) {
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the only id this activity creates a dialog for. Any other id returns null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * The month from the picker is 0-based. Adding 1 gives the 1-based text that the register
     * handler reduces by 1 again.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate(arg1, arg2 + 1, arg3);
        }
    };

    /**
     * Writes day/month/year without zero padding, the layout the register handler's split depends
     * on.
     */
    private void showDate(int year, int month, int day) {
        dateView.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }


}
