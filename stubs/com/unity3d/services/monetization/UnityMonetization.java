// Stand-in for the Unity Ads SDK, showing no ads: no placement content ever becomes ready.
package com.unity3d.services.monetization;

import android.app.Activity;

public class UnityMonetization {

    public enum PlacementContentState { READY, NOT_AVAILABLE, NO_FILL }

    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener listener) {
    }
}
