/*
 * Implements the call-event hooks of PhoneCallReceiver by routing each one to a private or static
 * helper. Call starts pass the number along with a call-type tag (INCOMMING for incoming calls,
 * OUTGOING for outgoing ones), while ended and missed calls all go to stopService.
 */
package com.example.q4ulabs.screenrecordertest.receiver;

import android.content.Context;

import java.util.Date;

public class OutgoingReceiver extends PhoneCallReceiver {

    /**
     * Tag passed as callType for incoming calls, and also by onShowToast; the spelling is kept as
     * it stands.
     */
    public static String INCOMMING = "incomming";
    public static String MOB_NO = "mob_no";
    public static String CALL_TYPE = "call_type";
    public static String OUTGOING = "outgoing";

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        System.out.println("OutgoingReceiver.onOutgoingCallStarted..INCOMMING..." + number);
        startService(ctx, number, INCOMMING);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String
            number, Date start) {
        System.out.println("OutgoingReceiver.onOutgoingCallStarted..." + number);
        startService(ctx, number, OUTGOING);
        // Only outgoing starts also start the toast service here; incoming toasts arrive
        // separately through onShowToast with the INCOMMING tag.
        startToastService(ctx, number, OUTGOING);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        stopService(ctx);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String
            number, Date start, Date end) {
        stopService(ctx);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        stopService(ctx);
    }

    @Override
    protected void onStealthCall(Context ctx) {
        // Stealth is turned off before the tabbed activity is opened and turned back on right
        // after, so the activity call sits between the two toggles.
        disableStealth(ctx);
        callTabbedActivity(ctx);
        enableStealth(ctx);
    }

    @Override
    protected void onShowToast(Context ctx, String number) {
        startToastService(ctx, number, INCOMMING);
    }

    @Override
    protected void incomingCallAlert(Context context, String number) {
        System.out.println("checking incoming call number " + number);
    }

    private void startService(Context ctx, String number, String callType) {
    }

    private void stopService(Context ctx) {
    }

    private void startToastService(Context ctx, String number, String callType) {

    }

    public static void enableStealth(Context ctx) {
    }

    public static void disableStealth(Context ctx) {
    }

    public static void callTabbedActivity(Context ctx) {
    }
}
