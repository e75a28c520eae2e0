/*
 * Collects owner details, unit fields and an installation date, then submits them to a product
 * registration task together with the uuid list and dtype from the intent. The date picker writes
 * day/month/year text into dateView, and the register handler parses that text back into seconds
 * since the epoch. All values are read from the views at click time, so nothing is cached between
 * clicks.
 */
package in.org.garnoria.slbus.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.webservice.RegisterProductTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RegisterProductActivity extends BaseActivity {

    /**
     * Stays null when the intent lacks the extra, and is passed to the task unchanged.
     */
    private ArrayList<String> notRegisterUuidList;
    private String dtype;

    private DatePicker datePicker;
    private Calendar calendar;
    private TextView dateView;
    /**
     * Set to today's date in onCreate and used as the picker's initial selection. The month is
     * 0-based, as Calendar returns it.
     */
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_product);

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
                String firstName = ((EditText) findViewById(R.id.edFirstName)).getText().toString();
                String lastName = ((EditText) findViewById(R.id.edLastName)).getText().toString();
                String add1 = ((EditText) findViewById(R.id.edAdd1)).getText().toString();
                String add2 = ((EditText) findViewById(R.id.edAdd2)).getText().toString();
                String city = ((EditText) findViewById(R.id.edCity)).getText().toString();
                String postalCode = ((EditText) findViewById(R.id.edPostalCode)).getText().toString();
                String mobile = ((EditText) findViewById(R.id.edMoblidNumber)).getText().toString();
                String emailId = ((EditText) findViewById(R.id.edEmailId)).getText().toString();
                String password = ((EditText) findViewById(R.id.edEnterSecurePass)).getText().toString();
                String passwordReEnter = ((EditText) findViewById(R.id.edReEnterSecurePass)).getText().toString();
                // A mismatch marks the re-entry field and stops before the remaining fields are
                // read. Two empty passwords count as matching.
                if (!password.equals(passwordReEnter)) {
                    ((EditText) findViewById(R.id.edReEnterSecurePass)).setError("Passwords do not match");
                    return;
                }
                String state = ((EditText) findViewById(R.id.edState)).getText().toString();
                String country = ((EditText) findViewById(R.id.edCountry)).getText().toString();
                String idu = ((EditText) findViewById(R.id.edIdu)).getText().toString();
                String odu = ((EditText) findViewById(R.id.edOdu)).getText().toString();
                String date = ((TextView) findViewById(R.id.dateView)).getText().toString();
                long installDate = 0;
                // Only text that splits into exactly three parts is converted. Any other text
                // leaves installDate at 0.
                String[] dateSplits = date.split("/");
                if (dateSplits.length == 3) {
                    int year = Integer.parseInt(dateSplits[2]) - 1900;
                    int month = Integer.parseInt(dateSplits[1]) - 1;
                    int day = Integer.parseInt(dateSplits[0]);
                    // This Date constructor takes the year minus 1900 and a 0-based month, hence
                    // the subtractions. For text "5/3/Y" it gets day 5 and month index 2, at local
                    // midnight. getTime gives milliseconds, and dividing by 1000 gives seconds.
                    Date installDateObj = new Date(year, month, day);
                    long time = installDateObj.getTime();
                    installDate = time / 1000;
                }


                // The callback is empty, so this screen does nothing of its own after submitting.
                new RegisterProductTask(new CallBack() {
                    @Override
                    public void onCallback(Object result, String status) {

                    }
                }, true, RegisterProductActivity.this, firstName + " " + lastName, add1, add2, city, postalCode, emailId, mobile, password, notRegisterUuidList, idu, odu, installDate, dtype, state, country).execute();
            }
        });

        // Clears the name, address, contact and password fields only. State, country, unit fields
        // and the date keep their values.
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.edFirstName)).setText("");
                ((EditText) findViewById(R.id.edLastName)).setText("");
                ((EditText) findViewById(R.id.edAdd1)).setText("");
                ((EditText) findViewById(R.id.edAdd2)).setText("");
                ((EditText) findViewById(R.id.edCity)).setText("");
                ((EditText) findViewById(R.id.edPostalCode)).setText("");
                ((EditText) findViewById(R.id.edMoblidNumber)).setText("");
                ((EditText) findViewById(R.id.edEmailId)).setText("");
                ((EditText) findViewById(R.id.edEnterSecurePass)).setText("");
                ((EditText) findViewById(R.id.edReEnterSecurePass)).setText("");
            }
        });

        findViewById(R.id.dateView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDate ignores the view it receives.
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
        // 999 must match the id checked in onCreateDialog. Through the managed-dialog API the
        // dialog is created on the first call for that id and reused afterwards.
        showDialog(999);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields no dialog.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        // The picker reports a 0-based month. Adding 1 makes the shown text 1-based, which the
        // register handler turns back by subtracting 1.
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
     * Written without zero padding as day/month/year, the only layout the register handler's split
     * expects.
     */
    private void showDate(int year, int month, int day) {
        dateView.setText(new StringBuilder().append(day).append("/")
                .append(month).append("/").append(year));
    }

}
