// Stand-in for the MobTech push SDK's callback interface (com.mob.pushsdk.MobPushCallback).
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
