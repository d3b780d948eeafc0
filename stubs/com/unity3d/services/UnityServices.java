// Stand-in for the Unity Ads SDK, showing no ads.
package com.unity3d.services;

public class UnityServices {

    public enum UnityServicesError { INVALID_ARGUMENT, INIT_SANITY_CHECK_FAIL }
}
