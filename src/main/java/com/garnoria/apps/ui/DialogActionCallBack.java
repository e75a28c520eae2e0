package com.garnoria.apps.ui;

/**
 * Told what was done in a DialogUtils dialog: the clicked view, and null for OK, "close" for the
 * close button, or the text typed in a password dialog.
 */
public interface DialogActionCallBack {
    void onDialogActionCallBack(Object obj, String status);
}
