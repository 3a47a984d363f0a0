// Stand-in for the Unity ads plug-in's callback type, which the game hands to MainActivity.
package com.google.unity.ads;

public interface UnityRewardedAdCallback {
}
