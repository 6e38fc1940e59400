/*
 * Stand-in for the ad SDK (not served here; ad services are not rebuilt): logs what init is given
 * and, as no ad network can be reached, answers the listener with onFailed.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String packageName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        Log.i("MiMoNewSdk", "init appId=" + appId + " package=" + packageName
                + " debug=" + config.debug + " staging=" + config.staging);
        listener.onFailed(-1);
    }
}
