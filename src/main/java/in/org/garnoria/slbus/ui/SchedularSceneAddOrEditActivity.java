/*
 * Lets the user create or change a timed event for a scene, then sends it to the device as a JSON
 * "tinfo" request. onCreate reads the scenes list, an add position or an existing event from the
 * intent, and decodes the event's flag byte into per-day booleans. It then wires buttons that
 * toggle those booleans, step the hour and minute views, and submit. Submitting checks a time-zone
 * flag that was set asynchronously at startup and may offer a device sync. It then packs the
 * booleans back into a flag byte and runs AddEditSceneSchedularTask, which on success returns to
 * SchedularSceneListActivity.
 */
package in.org.garnoria.slbus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnoria.apps.ui.DialogActionCallBack;
import com.garnoria.apps.ui.DialogUtils;

import in.org.garnoria.buscom.common.CommonDialogUtils;
import in.org.garnoria.buscom.main.BusCom;
import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.buscom.model.Scenes;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.core.AppConstrants;
import in.org.garnoria.slbus.core.AppSettingsSmartLiving;
import in.org.garnoria.slbus.model.Tevents;
import in.org.garnoria.slbus.webservice.CheckTimeZoneInfoTask;
import in.org.garnoria.slbus.webservice.SetTimeZoneInDeviceTask;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedularSceneAddOrEditActivity extends BaseActivity implements AppConstrants {

    /**
     * Taken from the SCENES extra; only element 0 is read, for the name label and for computing
     * byte1 and byte2 when adding. The whole list is passed back to the list screen after a
     * successful save.
     */
    private ArrayList<Scenes> scenes;
    /**
     * Set only when an EVENT_DETAILS extra is present and not null; it makes setSchedular reuse
     * that event's id and bytes instead of the add position.
     */
    private boolean isEditSchedular = false;
    private boolean isOnSchedular = true;
    /**
     * Used as the event id when adding; getIntExtra yields -1 if the extra holds no int, and
     * setSchedular refuses a null or negative position.
     */
    Integer addSchedularPos = null;
    Integer editSchedularPos = null;
    private Tevents tevents = null;
    /**
     * Day selections and the on state start true, so a new schedule runs every day until the user
     * toggles days off; in edit mode they are overwritten from the event's flag byte.
     */
    private boolean isSun = true;
    private boolean isMon = true;
    private boolean isTue = true;
    private boolean isWed = true;
    private boolean isThu = true;
    private boolean isFri = true;
    private boolean isSat = true;
    /**
     * One bit per flag, with enable in the top bit and Sunday in the lowest, so all eight together
     * fit in one byte (0x00 to 0xFF).
     */
    int TFLG_ENABLE = 0x80;
    int TFLG_SAT = 0x40;
    int TFLG_FRI = 0x20;
    int TFLG_THU = 0x10;
    int TFLG_WED = 0x08;
    int TFLG_TUE = 0x04;
    int TFLG_MON = 0x02;
    int TFLG_SUN = 0x01;
    /**
     * Written only by the CheckTimeZoneInfoTask callback and false until it runs, so a submit made
     * before the check finishes skips the time-zone prompt.
     */
    private boolean isTimeZoneDiffrent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedular_add_activity);
        // Runs in the background while the rest of the screen is built; its result only affects
        // what the set button does.
        new CheckTimeZoneInfoTask(this, AppSettingsSmartLiving.getDeviceIpAddress(), AppSettingsSmartLiving.getUuid(), new CallBack() {
            @Override
            public void onCallback(Object obj, String msg) {
                isTimeZoneDiffrent = (Boolean) obj;
            }
        }).execute();
        // The title shows SceneDetailsActivity.groupName whenever a dname is stored, otherwise the
        // application name string.
        if(AppSettingsSmartLiving.getDname() != null) {
            String dname = AppSettingsSmartLiving.getDname();
            dname.split("!!##");
            TextView appTitle = (TextView) findViewById(R.id.appTitle);
            appTitle.setText(SceneDetailsActivity.groupName);
        }else{
            TextView appTitle = (TextView) findViewById(R.id.appTitle);
            appTitle.setText(getResources().getString(R.string.application_name_lbl));
        }
        if (getIntent().hasExtra("ADD_SCHE_POS_VALUE")) {
            addSchedularPos = getIntent().getIntExtra("ADD_SCHE_POS_VALUE", -1);
        }
        if (getIntent().hasExtra("SCENES")) {
            scenes = (ArrayList<Scenes>) getIntent().getSerializableExtra("SCENES");
        }
        if (scenes != null && scenes.size() > 0) {
            ((TextView) findViewById(R.id.nameValue)).setText("" + scenes.get(0).getScenesName());
        }
        ((TextView) findViewById(R.id.typeValue)).setText("SCENE");

        ((ImageView) findViewById(R.id.nodeIcon)).setImageResource(R.drawable.scene_control_on_screen3_v2);

        // A new schedule defaults to the phone's current hour and minute, shown without zero
        // padding (9:05 shows "9" and "5"), because the steppers and setSchedular parse these
        // views back as plain integers.
        Calendar rightNow = Calendar.getInstance();
        int hr = rightNow.get(Calendar.HOUR_OF_DAY);
        int min = rightNow.get(Calendar.MINUTE);

        ((TextView) findViewById(R.id.hrValueTv)).setText("" + hr);
        ((TextView) findViewById(R.id.minValueTv)).setText("" + min);

        // In edit mode the event's id, hour, minute and flag byte replace the defaults set above.
        if (getIntent().hasExtra("EVENT_DETAILS")) {
            tevents = (Tevents) getIntent().getSerializableExtra("EVENT_DETAILS");

            if (tevents != null) {
                isEditSchedular = true;
                editSchedularPos = tevents.getId();
                ((TextView) findViewById(R.id.schedularScrTitle)).setText("Edit a Schedule");
                ((TextView) findViewById(R.id.hrValueTv)).setText("" + tevents.getHr());
                ((TextView) findViewById(R.id.minValueTv)).setText("" + tevents.getMin());

            // Each bit test below decodes one flag; for tflg 0xA2 (0x80 + 0x20 + 0x02) the
            // schedule is on and only Monday and Friday stay selected.
            if ((tevents.getTflg() & TFLG_ENABLE) == TFLG_ENABLE ) {
                isOnSchedular = true;
            } else {
                isOnSchedular = false;
            }

            if ((tevents.getTflg() & TFLG_MON) == TFLG_MON) {
                isMon = true;
            } else {
                isMon = false;
            }

            if ((tevents.getTflg() & TFLG_TUE) == TFLG_TUE) {
                isTue = true;
            } else {
                isTue = false;
            }

            if ((tevents.getTflg() & TFLG_WED) == TFLG_WED) {
                isWed = true;
            } else {
                isWed = false;
            }

            if ((tevents.getTflg() & TFLG_THU) == TFLG_THU) {
                isThu = true;
            } else {
                isThu = false;
            }

            if ((tevents.getTflg() & TFLG_FRI) == TFLG_FRI) {
                isFri = true;
            } else {
                isFri = false;
            }

            if ((tevents.getTflg() & TFLG_SAT) == TFLG_SAT) {
                isSat = true;
            } else {
                isSat = false;
            }

            if ((tevents.getTflg() & TFLG_SUN) == TFLG_SUN) {
                isSun = true;
            } else {
                isSun = false;
            }
            }
        }

        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SchedularSceneAddOrEditActivity.this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Each toggle only flips its boolean; setSchedularOnOffUi then redraws every indicator
        // from the current booleans.
        findViewById(R.id.onOffSchedular).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isOnSchedular) {
                    isOnSchedular = false;
                } else {
                    isOnSchedular = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.setSchedularBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On a mismatch the event is not sent here: the dismiss listener sends it whether
                // the user accepts the sync or closes the dialog, and only once the dialog is
                // gone.
                if(isTimeZoneDiffrent) {
                    DialogUtils.showAlertDialog(SchedularSceneAddOrEditActivity.this,
                            "Time Zone Mismatch",
                            "Time zone on your device is different than that of your phone, do you want to sync up?",
                            "OK",
                            R.drawable.sc_1,
                            new DialogActionCallBack() {
                                @Override
                                public void onDialogActionCallBack(Object obj, String msg) {
                                    //Time Zone in Device, on OK; the dismiss listener sends the event once
                                    if (!"close".equals(msg))
                                    new SetTimeZoneInDeviceTask(SchedularSceneAddOrEditActivity.this, AppSettingsSmartLiving.getDeviceIpAddress(), AppSettingsSmartLiving.getUuid()).execute();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // Dismissal follows both OK and close, so this is the one place the event
                        // is sent on the mismatch path.
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            setSchedular();
                        }
                    });
                } else {
                    setSchedular();
                }
            }

            // In edit mode the stored byte1 and byte2 are kept as they were, so only the time and
            // flags of the existing event change.
            private void setSchedular() {
                int id, byte1, byte2;
                if(isEditSchedular) {
                    id = editSchedularPos;
                    byte1 = tevents.getByte1();
                    byte2 = tevents.getByte2();
                } else {
                    // When adding without a usable position, a toast is shown and nothing is sent.
                    if(addSchedularPos != null && addSchedularPos >= 0) {
                        id = addSchedularPos;
                        // byte1 = group * 2 + 129, so group 3 gives 6 + 128 + 1 = 135; byte2 = key
                        // + 16, so key 2 gives 18.
                        byte1 = ((scenes.get(0).getGroupValue() * 2) + 64 * 2 + 1);
                        byte2 = scenes.get(0).getScenesKeyValue() +16;
                    } else {
                        Toast.makeText(SchedularSceneAddOrEditActivity.this, "Please remove evernt and try to add", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Hour and minute are read back from the views, so the values sent are the ones
                // the stepper buttons last displayed.
                int hr = Integer.parseInt(((TextView)findViewById(R.id.hrValueTv)).getText().toString());
                int minute = Integer.parseInt(((TextView)findViewById(R.id.minValueTv)).getText().toString());
                // Each flag is added at most once and the bits don't overlap, so the sum equals a
                // bitwise OR; on plus all seven days gives 0x80 + 0x7F = 255.
                int tflg = 0;
                if(isOnSchedular) {
                    tflg += TFLG_ENABLE;
                }
                if(isSun) {
                    tflg += TFLG_SUN;
                }
                if(isMon) {
                    tflg += TFLG_MON;
                }
                if(isTue) {
                    tflg += TFLG_TUE;
                }
                if(isWed) {
                    tflg += TFLG_WED;
                }
                if(isThu) {
                    tflg += TFLG_THU;
                }
                if(isFri) {
                    tflg += TFLG_FRI;
                }
                if(isSat) {
                    tflg += TFLG_SAT;
                }
                // Seconds are always sent as 0.
                new AddEditSceneSchedularTask(id, hr, minute, 0, byte1, byte2, tflg).execute();
            }
        });

        findViewById(R.id.sunBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isSun) {
                    isSun = false;
                } else {
                    isSun = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.monBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isMon) {
                    isMon = false;
                } else {
                    isMon = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.tueBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isTue) {
                    isTue = false;
                } else {
                    isTue = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.wedBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isWed) {
                    isWed = false;
                } else {
                    isWed = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.thuBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isThu) {
                    isThu = false;
                } else {
                    isThu = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.friBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isFri) {
                    isFri = false;
                } else {
                    isFri = true;
                }
                setSchedularOnOffUi();
            }
        });

        findViewById(R.id.satBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isSat) {
                    isSat = false;
                } else {
                    isSat = true;
                }
                setSchedularOnOffUi();
            }
        });

        // The hour steppers wrap, 23 to 0 going up and 0 to 23 going down; the minute steppers
        // below do the same with 59.
        findViewById(R.id.hrPlusBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(((TextView)findViewById(R.id.hrValueTv)).getText().toString());
                if(value < 23) {
                    value = value + 1;
                } else {
                    value = 0;
                }
                ((TextView)findViewById(R.id.hrValueTv)).setText("" + value);
            }
        });

        findViewById(R.id.hrMinusBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(((TextView)findViewById(R.id.hrValueTv)).getText().toString());
                if(value > 0) {
                    value = value - 1;
                } else {
                    value = 23;
                }
                ((TextView)findViewById(R.id.hrValueTv)).setText("" + value);
            }
        });

        findViewById(R.id.minPlusBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(((TextView)findViewById(R.id.minValueTv)).getText().toString());
                if(value < 59) {
                    value = value + 1;
                } else {
                    value = 0;
                }
                ((TextView)findViewById(R.id.minValueTv)).setText("" + value);
            }
        });

        findViewById(R.id.minMinusBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int value = Integer.parseInt(((TextView)findViewById(R.id.minValueTv)).getText().toString());
                if(value > 0) {
                    value = value - 1;
                } else {
                    value = 59;
                }
                ((TextView)findViewById(R.id.minValueTv)).setText("" + value);
            }
        });

        setSchedularOnOffUi();
    }

    /**
     * Called after each toggle and once at the end of onCreate, so the screen matches the decoded
     * flags. A selected day shows its line, and INVISIBLE keeps the line's space so the row layout
     * doesn't shift.
     */
    private void setSchedularOnOffUi() {
        if(isSun) {
            findViewById(R.id.sunBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sunBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isMon) {
            findViewById(R.id.monBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.monBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isTue) {
            findViewById(R.id.tueBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tueBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isWed) {
            findViewById(R.id.wedBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.wedBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isThu) {
            findViewById(R.id.thuBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.thuBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isFri) {
            findViewById(R.id.friBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.friBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isSat) {
            findViewById(R.id.satBtnLine).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.satBtnLine).setVisibility(View.INVISIBLE);
        }

        if(isOnSchedular) {
            ((ImageView)findViewById(R.id.onOffSchedular)).setImageResource(R.drawable.schedular_on);
        } else {
            ((ImageView)findViewById(R.id.onOffSchedular)).setImageResource(R.drawable.schedular__off);
        }
    }

    /**
     * Sends one "tevents set" request. The progress dialog is shown in onPreExecute on the UI
     * thread, the network call runs in doInBackground, and onPostExecute handles the reply.
     */
    public class AddEditSceneSchedularTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog = null;
        private int id;
        private int hr;
        private int min;
        private int sec;
        private int byte1;
        private int byte2;
        private int tflg;

        public AddEditSceneSchedularTask(int id, int hr, int min, int sec, int byte1, int byte2, int tflg) {
            this.id = id;
            this.hr = hr;
            this.min = min;
            this.sec = sec;
            this.byte1 = byte1;
            this.byte2 = byte2;
            this.tflg = tflg;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = CommonDialogUtils.createProgressDialog(SchedularSceneAddOrEditActivity.this);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // Any reply containing "success" counts as saved. CLEAR_TOP brings back a list
                // activity already in the task by closing those above it, this one included, and
                // the scenes are passed again so the list can show the name. On any other reply
                // this screen stays open.
                if(result.contains("success")){
                    Intent i = new Intent(SchedularSceneAddOrEditActivity.this, SchedularSceneListActivity.class);
                    i.putExtra("SCENES", scenes);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // The dialog is dismissed after the navigation call, whether or not the save
                // succeeded.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch(Exception e){
                System.out.println(e);
            }

        }
        @Override
        protected String doInBackground(Void... params) {
            // With the numbers above, the payload reads
            // {"tinfo":{"tevents":"set","id":4,"hr":7,"min":30,"sec":0,"byte1":135,"byte2":18,"tflg":255}}.
            final StringBuilder payLoad = new StringBuilder();
            payLoad. append("{\"tinfo\":{\"tevents\":\"set\",\"id\":");
            payLoad. append(id);
            payLoad. append(",\"hr\":");
            payLoad. append(hr);
            payLoad. append(",\"min\":");
            payLoad. append(min);
            payLoad. append(",\"sec\":");
            payLoad. append(sec);
            payLoad. append(",\"byte1\":");
            payLoad. append(byte1);
            payLoad. append(",\"byte2\":");
            payLoad. append(byte2);
            payLoad. append(",\"tflg\":");
            payLoad. append(tflg);
            payLoad. append("}}");

            // The URL is built from the stored device IP, and send returns the reply string that
            // onPostExecute checks.
            String url = BusCom.getUrl(AppSettingsSmartLiving.getDeviceIpAddress());
            BusCom busCom = new BusCom(payLoad.toString(), url, AppSettingsSmartLiving.getUuid(), SchedularSceneAddOrEditActivity.this);
            return busCom.send(AppSettingsSmartLiving.getUuid());
        }

    }
}
