/*
 * Shows a one-time consent dialog and records acceptance by creating a marker file in the app's
 * private storage. openAgreedDialog checks for that file first; if it exists the callback hears
 * true at once, otherwise a dialog is shown whose confirm button creates the file and reports
 * true, while cancelling or pressing Back reports false. With no callback registered, refusal
 * finishes the activity and ends the process. The stored callback is shared by the dialog
 * listeners and setAgreedCallback, so replacing it while the dialog is open changes who hears the
 * outcome.
 */
package com.brirotro.plugin.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.evrilio.gunbird_gg.R;

import java.io.File;
import java.io.FileOutputStream;

public class AgreedPersonInfo {

    /**
     * Only the presence of this file matters; the byte written into it is never read back.
     */
    private static final String AGREEDPERSON_FILE = "agreed_person.dat";
    private Activity mAct = null;
    private AlertDialog mDlgAgree = null;
    private AgreedCallback mAgreedCallback = null;

    public static interface AgreedCallback {
        /** if  agreed, b is true, else b is false. */
        void callbackAgreed(boolean b);
    }

    public AgreedPersonInfo(Activity act) {
        mAct = act;
    }

    /** open agreed dialog */
    public boolean openAgreedDialog(AgreedCallback agreedCallback) {
        // When the marker already exists the callback is invoked synchronously with true and false
        // is returned, so no dialog is built.
        if (checkAgreed(mAct) == true) {
            /* already agreed. */
            if (agreedCallback != null) agreedCallback.callbackAgreed(true);
            return false;
        }
        mAgreedCallback = agreedCallback;

        /* open agree dialog */
        AlertDialog.Builder bld = new AlertDialog.Builder(mAct);
        bld.setIcon(android.R.drawable.ic_dialog_alert);
        bld.setTitle(R.string.agreeperon_title);
        bld.setView( LayoutInflater.from(mAct).inflate(R.layout.agreed_person, null) );
        bld.setPositiveButton(R.string.confirm_per, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAgreed();
            }
        });
        bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setNotAgreed();
            }
        });
        bld.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Menu and search presses are consumed while the dialog is up. Back dismisses the
                // dialog itself and reports refusal; dismiss() does not fire the cancel listener,
                // so setNotAgreed runs once per Back press.
                if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true; /* eat */
                }
                else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDlgAgree != null) mDlgAgree.dismiss();
                    setNotAgreed();
                    return true; /* eat */
                }
                else
                    return false;
            }
        });
        mDlgAgree = bld.create();
        mDlgAgree.show();
        return true;
    }

    /**
     * Simple open agreed dialog.
     * @return false: already agreed.
     */
    public static boolean openAgreedDialog(Activity act, AgreedCallback ac) {
        AgreedPersonInfo ap = new AgreedPersonInfo(act);
        return ap.openAgreedDialog(ac);
    }

    /** for agree callback */
    public void setAgreedCallback(AgreedCallback c) {
        mAgreedCallback = c;
    }

    /** call this if agree. */
    private void setAgreed() {
        File file = mAct.getFileStreamPath(AGREEDPERSON_FILE);
        // The file is written and the callback notified only when the marker is absent, so a
        // second confirmation does not notify again.
        if (file == null || file.isFile() == false)
        {
            FileOutputStream outFile = null;
            try
            {
                outFile = mAct.openFileOutput (AGREEDPERSON_FILE, Context.MODE_PRIVATE);
                outFile.write(1);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (outFile != null) {
                    try { outFile.close(); } catch (Exception e) {}
                }
            }

            if (mAgreedCallback != null) mAgreedCallback.callbackAgreed(true);
        }
    }



    private void setNotAgreed() {
        if (mAgreedCallback != null) mAgreedCallback.callbackAgreed(false);
        else {
            // Without a callback nothing else handles refusal, so the activity is closed and the
            // process terminated.
            mAct.finish();
            System.exit(0);
        }
    }
    /**
     * @return false: Not Agreed, true: agreed
     */
    public static boolean checkAgreed(Activity act) {
        File file = act.getFileStreamPath(AGREEDPERSON_FILE);
        return (file != null && file.isFile() == true);
    }
}
