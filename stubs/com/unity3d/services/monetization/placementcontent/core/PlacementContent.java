// Stand-in for the Unity Ads SDK, showing no ads.
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
}
