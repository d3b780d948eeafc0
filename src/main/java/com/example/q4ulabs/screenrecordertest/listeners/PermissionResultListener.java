package com.example.q4ulabs.screenrecordertest.listeners;

/**
 * Receives the outcome of a permission request, in the form of
 * Activity.onRequestPermissionsResult.
 */
public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
