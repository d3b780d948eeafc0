/*
 * Turns phone-state broadcasts into pause and resume commands for the screen recorder, so
 * recording stops while a call rings or is active and starts again when the line goes idle. Each
 * broadcast runs onReceive, which stores the context, the AppPreference instance and the
 * RecorderService singleton in instance fields. It then maps the EXTRA_STATE string to a
 * TelephonyManager CALL_STATE value and passes it to onCallStateChanged, which starts
 * RecorderService_Default with a pause or resume action. Nothing is sent when the
 * "recording_screen_off_key_pref" preference is true or the recorder is not running. The inner
 * PhonecallStartEndDetector applies the same rules but queues actions through
 * recorderService.addAction, reading fields that only onReceive fills.
 */
package com.example.q4ulabs.screenrecordertest.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.service.RecorderService_Default;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;

import java.util.Date;

public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Static, so the value outlives any one receiver instance; it is set to true on RINGING and to
     * false on IDLE.
     */
    private static boolean isIncoming;
    @SuppressLint("StaticFieldLeak")
    protected Context savedContext;
    static PhonecallStartEndDetector listener;
    public static final String ANDROID_PIE_NUMBER = "Private Number";

    private AppPreference appPreference;
    private RecorderService recorderService;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before the null check, so a null context clears savedContext and
        // then ends the call.
        savedContext = context;
        if (savedContext == null)
            return;
        // Both appPreference and recorderService must be set here, before onCallStateChanged or
        // the detector reads them.
        appPreference = AppPreference.getInstance(context);

        String action = intent.getAction();
        // Broadcasts with no action are ignored before the recorder singleton is fetched.
        if (action == null) {
            return;
        }

        recorderService = RecorderService.getInstance(savedContext);

        System.out.println("PhoneCallReceiver.onReceive.." + action + "  " + intent.getStringExtra(TelephonyManager.EXTRA_STATE) + " " + intent.getExtras().toString() + "  " + recorderService.isRecorderServiceRunning);

        String phone_state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        // May be null, for example on outgoing-call broadcasts; it is only logged further on.
        String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        Log.d("PhoneCallReceiver", "Hello onReceive action = " + action + "  " + TextUtils.isEmpty(phoneNumber));

        Log.d("PhonecallReceiver", "Hello PhonecallReceiver.onReceive" + intent.getStringExtra(TelephonyManager.EXTRA_STATE) + " " + intent.getExtras().toString());

        // From Android P on the incoming number is not passed here
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            phoneNumber = ANDROID_PIE_NUMBER;
        }

        // The value -1 marks an unrecognised state string, and such broadcasts are dropped. For
        // example, EXTRA_STATE_OFFHOOK maps to CALL_STATE_OFFHOOK (2), and anything else stays -1.
        int state = -1;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phone_state)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phone_state)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phone_state)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        }

        if (state != -1) {
            onCallStateChanged(context, state, phoneNumber);
        }
    }

    /**
     * The number is only logged; the decision depends only on state, the preference and whether
     * the recorder is running.
     */
    private void onCallStateChanged(Context context, int state, String number) {

        Log.d("PhoneCallStart", "Hello onCallStateChanged incomingNumber = " + number);
        Log.d("PhoneCallStart", "Hello onCallStateChanged state = " + state);

        Log.d("PhonecallStar", "Test onCallRinging1111" + state + "  " + appPreference.getBoolean("recording_screen_off_key_pref", false) + "  " + recorderService.isRecorderServiceRunning);

        switch (state) {


            case TelephonyManager.CALL_STATE_IDLE:
                // The preference defaults to false, so when it has never been set, the resume is
                // sent whenever the recorder is running.
                if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning) {
                    Intent resumeIntent = new Intent(context, RecorderService_Default.class);
                    resumeIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording");
                    // From Android O on, a service started while the app may be in the background
                    // must go through startForegroundService, and that service is then required to
                    // call startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(resumeIntent);
                    } else {
                        context.startService(resumeIntent);
                    }

                }


                // Reset whether or not a resume was sent, so the next call starts with a clean
                // flag.
                isIncoming = false;

                break;

            case TelephonyManager.CALL_STATE_RINGING:
                // Set before the preference check, so the flag records the ringing state even when
                // no pause is sent.
                isIncoming = true;
                if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning) {
                    Intent pauseIntent = new Intent(context, RecorderService_Default.class);
                    pauseIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(pauseIntent);
                    } else {
                        context.startService(pauseIntent);
                    }


                }
                break;


            // OFFHOOK covers both an answered incoming call and a dialled outgoing one. An
            // incoming call therefore sends pause twice, once on RINGING and again here.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning) {
                    Intent pauseIntent = new Intent(context, RecorderService_Default.class);
                    pauseIntent.setAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(pauseIntent);
                    } else {
                        context.startService(pauseIntent);
                    }

                }
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public class PhonecallStartEndDetector extends PhoneStateListener {
        int lastState = TelephonyManager.CALL_STATE_IDLE;
        String savedNumber;

        public void setOutgoingNumber(String num) {
            savedNumber = num;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d("PhonecallStart", "heloo>>>> " + state + " " + lastState + "  0  " + TextUtils.isEmpty(incomingNumber));

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:

                    Log.d("PhonecallStar", "Test onCallRinging" + savedContext + "  " + appPreference.getBoolean("recording_screen_off_key_pref", false) + "  " + recorderService.isRecorderServiceRunning);

                    // Unlike the OFFHOOK and IDLE cases, ringing queues the pause with no API
                    // level check.
                    if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning) {
                        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
                    }


                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Pause on OFFHOOK is queued only on Android N (API 24) and later.
                    if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.pauserecording");
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:


                    // call ended

                    if (!appPreference.getBoolean("recording_screen_off_key_pref", false) && recorderService.isRecorderServiceRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorderService.addAction("com.example.q4ulabs.screenrecordertest.utils.services.action.resumerecording");
                    }

                    break;
            }

            // lastState is updated after the switch, so during handling it still holds the
            // previous state; here it is only written to the log.
            lastState = state;
        }
    }


    /**
     * Hooks for subclasses; OutgoingReceiver supplies the implementations.
     */
    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);

    protected abstract void onStealthCall(Context ctx);

    protected abstract void onShowToast(Context ctx, String number);

    protected abstract void incomingCallAlert(Context context, String number);
}
