package com.galnenix.gun.mi;

import android.app.Application;

/**
 * The app's Application, registered in the manifest; holds the ad SDK's app id.
 */
public class MyApplication extends Application {
    /** Placeholder id, like the example links in PermissionActivity. */
    public static String appid = "example-app-id";
}
