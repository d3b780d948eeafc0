/*
 * Reports whether this app's package name is among the packages the user has enabled as
 * notification listeners.
 */
package com.example.q4ulabs.screenrecordertest.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Set;

class PermissionUtils {
    static boolean hasNotificationAccess(@NonNull final Context context) {
        final String packageName = context.getPackageName();
        final Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(packageName);
    }
}
