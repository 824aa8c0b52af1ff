/*
 * Asks the user once to accept the terms of use and remembers acceptance as a marker file in
 * private app storage. If the file already exists, openAgreedDialog reports true to the callback
 * and returns false without showing anything. Otherwise the dialog's confirm button writes the
 * file and reports true; cancel or Back reports false, or, when no callback is set, finishes the
 * activity and exits the process. The dialog listeners read the callback field at the moment they
 * fire, so setAgreedCallback can swap it after the dialog opens.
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

public class AgreedUseInfo {

    /**
     * Acceptance is judged by whether this file exists as a regular file; its content is
     * irrelevant.
     */
    private static final String AGREED_FILE = "agreed_use.dat";
    private Activity mAct = null;
    private AlertDialog mDlgAgree = null;
    private AgreedCallback mAgreedCallback = null;

    public static interface AgreedCallback {
        /** if  agreed, b is true, else b is false. */
        void callbackAgreed(boolean b);
    }

    public AgreedUseInfo(Activity act) {
        mAct = act;
    }

    /** open agreed dialog */
    public boolean openAgreedDialog(AgreedCallback agreedCallback) {
        // Already accepted: notify synchronously with true and return false to signal that no
        // dialog was opened.
        if (checkAgreed(mAct) == true) {
            /* already agreed. */
            if (agreedCallback != null) agreedCallback.callbackAgreed(true);
            return false;
        }
        mAgreedCallback = agreedCallback;

        /* open agree dialog */
        AlertDialog.Builder bld = new AlertDialog.Builder(mAct);
        bld.setIcon(android.R.drawable.ic_dialog_alert);
        bld.setTitle(R.string.agree_title);
        bld.setView( LayoutInflater.from(mAct).inflate(R.layout.agreed_use, null) );
        bld.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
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
                // Menu and search keys are swallowed; Back dismisses and reports refusal directly,
                // because dismiss() does not trigger the cancel listener and refusal would
                // otherwise go unreported.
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
        AgreedUseInfo ap = new AgreedUseInfo(act);
        return ap.openAgreedDialog(ac);
    }

    /** for agree callback */
    public void setAgreedCallback(AgreedCallback c) {
        mAgreedCallback = c;
    }

    /** call this if agree. */
    private void setAgreed() {
        File file = mAct.getFileStreamPath(AGREED_FILE);
        // Skips both the write and the callback when the marker exists, so repeated confirmation
        // is silent.
        if (file == null || file.isFile() == false)
        {
            FileOutputStream outFile = null;
            try
            {
                outFile = mAct.openFileOutput (AGREED_FILE, Context.MODE_PRIVATE);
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
            // With no one to receive the refusal, the app closes its activity and terminates the
            // process.
            mAct.finish();
            System.exit(0);
        }
    }

    /**
     * @return false: Not Agreed, true: agreed
     */
    public static boolean checkAgreed(Activity act) {
        File file = act.getFileStreamPath(AGREED_FILE);
        return (file != null && file.isFile() == true);
    }
}
