/*
 * Builds dialogs shared across screens. One is a progress dialog with a spinning image, title,
 * message, icon and optional close button, plus a variant with a stop button for addressing. The
 * other is a numeric keypad password dialog that checks a lock password or runs a three-step
 * password change. Clicks are reported through CallBack.onCallback, with the message string
 * telling which control fired. During the change flow, a single DoorForgotPassInfo is passed from
 * step to step to collect the old, new and confirmation entries. Each step dismisses itself and
 * opens the next with action plus one.
 */
package in.org.garnoria.slbus.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.org.garnoria.buscom.model.CallBack;
import in.org.garnoria.slbus.R;
import in.org.garnoria.slbus.model.DoorForgotPassInfo;

public class CommonDialogUtils {


    /**
     * Builds the normal progress dialog with the same cb, then adds a visible stop button that
     * reports "close". It expects a non-null cb, because the stop listener calls it without a
     * check.
     */
    public static ProgressDialog autoAddressProgressDialog(Context context, String title, String msg, int icon, final CallBack cb)
    {
        final ProgressDialog progressDialog=createProgressDialog(context,title,msg,icon,cb);
        TextView btnstop=(TextView)progressDialog.findViewById(R.id.btnStop);
        btnstop.setVisibility(View.VISIBLE);
        btnstop.setText("CANCEL ADDRESSING");
        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.onCallback(null,"close");
            }
        });
        // Clearing the listener means the close button no longer calls cb, leaving the stop button
        // as the only way to report.
        progressDialog.findViewById(R.id.closeBtn).setOnClickListener(null);

        return progressDialog;
    }

    /**
     * Shows, fills and returns a non-cancelable progress dialog. The close button calls cb with
     * (null, null), or is hidden when cb is null.
     */
    public static ProgressDialog createProgressDialog(Context context, String title, String msg, int icon, final CallBack cb) {
        final ProgressDialog dialog = new ProgressDialog(context);
        // show() runs before setContentView so the custom layout replaces the content
        // ProgressDialog sets up when shown. A BadTokenException is ignored and setup carries on.
        try{dialog.show();} catch (WindowManager.BadTokenException e) {
        }
        // Back presses and outside touches never dismiss it, so the caller owns dismissal.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        Animation rotatingAnime = AnimationUtils.loadAnimation(context, R.anim.progressbar_rotate);
        ((ImageView)dialog.findViewById(R.id.imageRotation)).startAnimation(rotatingAnime);
        ((TextView)dialog.findViewById(R.id.title)).setText(title);
        ((TextView)dialog.findViewById(R.id.alertMsg)).setText(msg);
        ((ImageView) dialog.findViewById(R.id.iconView)).setImageResource(icon);

        // INVISIBLE hides the button but keeps its space in the layout.
        if(cb==null)
            dialog.findViewById(R.id.closeBtn).setVisibility(View.INVISIBLE);
        else {
            dialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.onCallback(null,null);
                }
            });
        }
        return dialog;
    }

    /**
     * The action picks the step: 1 checks the entered code against password, 2 to 4 collect the
     * old, new and confirmation entries. Any other value leaves the layout's title and makes OK do
     * nothing. cb is only used by action 1, so the chained steps pass null.
     */
    public static Dialog displayDoorLockDialog(final Activity activity,CallBack callBack,final String password,int action,final DoorForgotPassInfo doorForgotPassInfo){
        CallBack cb=callBack;
        int actionT=action;
        final Dialog dialog= new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.door_lock_dialog);
        // The window is sized from the default display in pixels; for example, 1080x1920 gives an
        // 880x1820 dialog.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        final EditText editPass=dialog.findViewById(R.id.doorPassEd);
        TextView title=dialog.findViewById(R.id.doorTitleTv);
        if(action==1){
            title.setText("Please Enter Password");
        }
        else if(action==2) {
            title.setText("Enter Old Password");
        }
        else if(action==3){
            title.setText("Please enter new password");
        }
        else if(action==4){
            title.setText("Please Confirm New Password");
        }
        // setLayout comes after setContentView so the size applies to the inflated dialog window.
        dialog.getWindow().setLayout(width-200,height-100);
        dialog.findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key appends its digit to the field's current text, so entry happens
                // only through these keys.
                editPass.setText(editPass.getText().toString()+"1");
            }
        });
        dialog.findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"2");
            }
        });
        dialog.findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"3");
            }
        });
        dialog.findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"4");
            }
        });
        dialog.findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"5");
            }
        });
        dialog.findViewById(R.id.six).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"6");
            }
        });
        dialog.findViewById(R.id.seven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"7");
            }
        });
        dialog.findViewById(R.id.eight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"8");
            }
        });
        dialog.findViewById(R.id.nine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"9");
            }
        });
        dialog.findViewById(R.id.zero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPass.setText(editPass.getText().toString()+"0");
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=editPass.getText().toString();
                // Backspace drops the last character and does nothing on an empty field.
                if(str.length()>0)
                    editPass.setText(str.substring(0,str.length()-1));
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str=editPass.getText().toString();
                // On a match, cb gets "OK_CLICK" at once, while the dialog stays open for 2
                // seconds to show the result. On a mismatch, the message is shown without any
                // callback.
                if(actionT==1){
                    if(str.equals(password)) {
                        // The field is switched to plain text input before the result message is
                        // written into it.
                        editPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        editPass.setText("Access Granted");
                        editPass.setBackgroundResource(R.drawable.password_field_ok);
                    }
                    else {
                        editPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        editPass.setText("Access denied");
                        editPass.setBackgroundResource(R.drawable.password_field_error);
                    }
                    if(str.equals(password))
                        cb.onCallback(null, "OK_CLICK");
                    // The Handler is created in the click handler on the main thread and dismisses
                    // the dialog 2000 ms later.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 2000);
                }
                else if(actionT==2){
                    // This step dismisses first, then opens the next one with the same password
                    // and the same info object holding the value just entered.
                    dialog.dismiss();
                    doorForgotPassInfo.setOldPass(str);
                    displayDoorLockDialog(activity,null,password,actionT+1,doorForgotPassInfo).show();
                }
                else if(actionT==3) {
                    dialog.dismiss();
                    doorForgotPassInfo.setNewPass(str);
                    displayDoorLockDialog(activity,null,password,actionT+1,doorForgotPassInfo).show();
                }
                else if(actionT==4) {
                    doorForgotPassInfo.setConPass(str);
                    // The confirmation is compared with the new value stored in step 3. Either way
                    // only the field's text changes; no callback fires.
                    if(doorForgotPassInfo.getConPass().equals(doorForgotPassInfo.getNewPass())){
                        editPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        editPass.setText("Password changed");
                        editPass.setBackgroundResource(R.drawable.password_field_ok);
                    }
                    else {
                        editPass.setInputType(InputType.TYPE_CLASS_TEXT);
                        editPass.setText("Password mismatch");
                        editPass.setBackgroundResource(R.drawable.password_field_error);
                    }
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 2000);
                }
            }
        });
        // The dialog is returned unshown, so callers must call show(), as the chained steps do.
        return dialog;
    }

}
