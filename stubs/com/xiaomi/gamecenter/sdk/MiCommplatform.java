/* Stand-in for the game service SDK (not served here; sign-in services are not rebuilt): logs the consent. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        Log.i("MiCommplatform", "user agreed to the agreements in " + activity.getPackageName());
    }
}
