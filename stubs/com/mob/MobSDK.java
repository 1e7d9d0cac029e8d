// Stand-in for the MobTech SDK's entry class (com.mob.MobSDK), which no reachable registry serves:
// only the member this app calls. It records the user's answer to the privacy policy.
package com.mob;

import android.util.Log;

public class MobSDK {

    static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
        Log.i("MobSDK", "privacy policy granted: " + granted);
    }
}
