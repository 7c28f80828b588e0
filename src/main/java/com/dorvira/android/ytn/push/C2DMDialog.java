/*
 * Shows a push message as a dialog over the lock screen and wakes the device while the dialog is
 * up. onCreate takes a full wake lock and sets the window flags, then posts showDialog so it runs
 * after creation finishes. showDialog reads the title, contents, link, send time and idx extras
 * and picks a toast-style dialog when YTNApp's gADOnAir is true, otherwise an OK/Cancel one. The
 * positive button hands the link on to MainActivity; any dismissal finishes the activity, and a
 * 15-second timer releases the wake lock and finishes it as well.
 */
package com.dorvira.android.ytn.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dorvira.android.ytn.MainActivity;
import com.dorvira.android.ytn.R;
import com.dorvira.android.ytn.YTNApp;
import com.dorvira.android.ytn.view.ImitateToastDialog;

import java.util.List;

public class C2DMDialog extends Activity {
    private static final String TAG = "C2DMDialog";
    private PowerManager.WakeLock wakeLock;
    private String[] captions = null;
    private String link_url = null;
    private String send_time = null;

    private String idx = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        captions = getResources().getStringArray(R.array.c2dm_dlg_captions);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
        // keeps it lit briefly after release. The lock has no timeout and is released either in
        // onDestroy or by the 15-second timer.
        int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        wakeLock = pm.newWakeLock(flags, TAG);
        wakeLock.acquire();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        //show dialog..
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            // Here and in the timer, the lock is released only while it is held and is then set to
            // null, so whichever of the two runs second does nothing.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        String title = getIntent().getStringExtra("title");
        String contents = getIntent().getStringExtra("contents");
        // The link arrives under launching_c2dm_link and is kept in a field because launchingYTN
        // reads it later, after this method has returned.
        link_url = getIntent().getStringExtra("launching_c2dm_link");
        send_time = getIntent().getStringExtra("send_time");
        idx = getIntent().getStringExtra("idx");

        Log.i("push_dlg", "=== TITLE ===" + title);
        Log.i("push_dlg", "=== CONTENTS ===" + contents);
        Log.i("push_dlg", "=== Link URL ===" + link_url);

        ImitateToastDialog.DialogType type;

        if (YTNApp.instance.gADOnAir == true) {
            // AD mode => Toast
            type = ImitateToastDialog.DialogType.Dialog_Toast;
        } else {
            // Normal mode => Dialog ( 15sec => finish())
            type = ImitateToastDialog.DialogType.Dialog_OkCancel;
        }

        ImitateToastDialog dialog = new ImitateToastDialog(this, type, title, contents);
        dialog.setButtonCaptions(captions);

        dialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int which) {
                // The clicked button's code, such as BUTTON_POSITIVE, becomes the activity result
                // before anything else happens.
                setResult(which);

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // YES
                    launchingYTN();
                }
            }
        });

        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                C2DMDialog.this.finish();
            }
        });


        dialog.showDialog();

        Handler handler2 = new Handler();
        // After 15000 ms the activity finishes only if the wake lock is still held; once onDestroy
        // has released it and set it to null, the check fails and nothing runs.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        wakeLock = null;
                        C2DMDialog.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 15000);
    }

    private void launchingYTN() {
        Log.i("push_dlg", "=== launchingYTN ===");

        Intent launchingIntent = new Intent(this, MainActivity.class);
        launchingIntent.putExtra("launching_c2dm", true);
        launchingIntent.putExtra("launching_c2dm_link", link_url);
        launchingIntent.putExtra("send_time", send_time);
        launchingIntent.putExtra("idx", idx);
        launchingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(launchingIntent);

        getCurrentActivity();

        // Both globals are set on the main thread right after startActivity, which only queues the
        // launch, so they are in place before MainActivity's callbacks can run on that thread.
        YTNApp.instance.gEmergencyURL = link_url;
        YTNApp.instance.gisLoadedPushReceive = true;
    }

    public boolean getCurrentActivity() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> procList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo prc : procList) {
            if ("ServiceName".equals(MainActivity.class) == true) {
                return true;
            }
        }
        return false;
    }
}
