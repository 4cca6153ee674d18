/*
 * Shows the app's dialogs. builder supplies the app-name title and the message, showModal turns a
 * builder into a dialog that only a button or dismiss() can close, and the public methods add
 * buttons or fall back to a Toast when no Activity can host a dialog. The progress and list
 * dialogs are built separately, and the list dialog is returned without being shown.
 */
package com.lanbera.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.lanbera.android.dianshi.core.DianShiUtils;

import java.util.List;

/**
 * Simple dialogs titled with the app name.
 */
public class AndroidUI {

    private static AlertDialog.Builder builder(Context context, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(AndroidUtils.getAppName(context));
        adb.setMessage(message);
        return adb;
    }

    /**
     * Both cancel-on-touch-outside and cancelable are off, so Back and taps outside do nothing;
     * the dialog closes only through a button or a dismiss call.
     */
    private static AlertDialog showModal(AlertDialog.Builder adb) {
        AlertDialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showSimpleConfirmationDialog1(Context context, String message) {
        DianShiUtils.showSimpleConfirmDialog(context, message);
    }

    public static void showSimpleConfirmationDialog3(Context context, String message, String button,
            DialogInterface.OnClickListener listener) {
        // The dialog is not returned, so its one button is the only way it closes.
        showModal(builder(context, message).setPositiveButton(button, listener));
    }

    public static AlertDialog showSimpleConfirmationDialog4(Context context, String message,
            String button1, DialogInterface.OnClickListener listener1,
            String button2, DialogInterface.OnClickListener listener2) {
        // button1 takes the negative slot and button2 the positive one; the returned dialog lets
        // the caller dismiss it from code as well.
        return showModal(builder(context, message).setNegativeButton(button1, listener1)
                .setPositiveButton(button2, listener2));
    }

    /**
     * Not cancelable and without a button, so the caller has to keep the returned dialog and
     * dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    /**
     * Posts the message to the UI thread; a context that is not an Activity (the TV input service)
     * cannot host a dialog, so it gets a Toast instead.
     */
    public static void showSimpleDialog1InUIThread(Handler uiHandler, final Context context, final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A finishing Activity also falls back to the Toast instead of getting a new
                // dialog.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    showSimpleConfirmationDialog1(context, message);
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A list of items; onItem gets the index picked, cancelListener (may be null) the Cancel button.
     */
    public static AlertDialog createDialogSimpleList(Context context, String title, List<String> items,
            DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener onItem) {
        // Built without builder, so the title is the argument rather than the app name, and the
        // dialog is returned without show().
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setItems(items.toArray(new String[items.size()]), onItem);
        adb.setNegativeButton("Cancel", cancelListener);
        return adb.create();
    }
}
