package com.example.q4ulabs.screenrecordertest.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.example.q4ulabs.screenrecordertest.common.AppConstant;
import com.example.q4ulabs.screenrecordertest.model.RecorderService;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.example.q4ulabs.screenrecordertest.utils.Const;

/**
 * Records WhatsApp calls by itself: while "Record WhatsApp calls" is on, a WhatsApp call
 * notification starts a recording, and its removal stops it. Other notifications are left alone.
 */
public class WhatsAppCallListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        AppPreference appPreference = AppPreference.getInstance(this);
        if (isWhatsAppCall(sbn) && appPreference.getBoolean(AppConstant.WHATSAPP_CALL_RECORDING, false)
                && !RecorderService.isRecording && !appPreference.getBoolean(AppConstant.ISRECORDING, false)) {
            sendIntentToService(Const.SCREEN_RECORDING_START_WHATSAPP);
            appPreference.setBoolean(AppConstant.ISRECORDING, true);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        AppPreference appPreference = AppPreference.getInstance(this);
        if (isWhatsAppCall(sbn) && appPreference.getBoolean(AppConstant.ISRECORDING, false)) {
            sendIntentToService(Const.SCREEN_RECORDING_STOP);
            appPreference.setBoolean(AppConstant.ISRECORDING, false);
        }
    }

    private static boolean isWhatsAppCall(StatusBarNotification sbn) {
        return "com.whatsapp".equals(sbn.getPackageName()) && Notification.CATEGORY_CALL.equals(sbn.getNotification().category);
    }

    private void sendIntentToService(String action) {
        Intent intent = new Intent(this, RecorderService_Default.class).setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
