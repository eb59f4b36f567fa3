/*
 * Static helpers that open an indeterminate, non-cancelable progress dialog with a title from a
 * string resource and a shared wait message. The cancelable variants add a key listener so that
 * Back dismisses the dialog by hand. One variant can also interrupt a worker thread, and another
 * can notify an OnCancelListener. Each helper returns the shown dialog so the caller can dismiss
 * it when the work ends.
 */
package cz.zenneren.android.allegroreality.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import cz.zenneren.android.allegroreality.R;

public class ProgressDlg {
    /**
     * Passing cancelable false to ProgressDialog.show means Back does not close this dialog, so
     * the caller must dismiss the returned dialog.
     */
    public static ProgressDialog showWaitProgressDialog(Context context, int resIdTitle) {
        return ProgressDialog.show(context, context.getText(resIdTitle), context.getText(R.string.waitMessage), true, false);
    }

    public static ProgressDialog showCancelableWaitProgressDialog(Context context, int resIdTitle) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getText(resIdTitle), context.getText(R.string.waitMessage), true, false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    progressDialog.dismiss();
                // Returning false leaves the key unconsumed. Because the dialog is non-cancelable,
                // the default handling does not cancel it.
                return false;
            }
        });
        return progressDialog;
    }

    public static ProgressDialog showCancelableWaitProgressDialog(Context context, int resIdTitle, final Thread thread) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getText(resIdTitle), context.getText(R.string.waitMessage), true, false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // interrupt only sets the thread's interrupt flag. The work stops only if it
                    // checks that flag or is blocked in an interruptible call.
                    thread.interrupt();
                    progressDialog.dismiss();
                }
                return false;
            }
        });
        return progressDialog;
    }

    public static ProgressDialog showCancelableWaitProgressDialog(Context context, int resIdTitle, final OnCancelListener listener) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, context.getText(resIdTitle), context.getText(R.string.waitMessage), true, false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                    // The listener runs after the dismissal. SortDialog uses this hook to stop a
                    // running location search.
                    listener.OnCancel();
                }
                return false;
            }
        });
        return progressDialog;
    }

    public interface OnCancelListener {
        void OnCancel();
    }
}
