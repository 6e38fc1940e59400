package com.galnenix.gun.mi;

import android.app.Activity;

/**
 * Stand-in for the game's main screen: its content belongs to the game engine, which is not part
 * of this code. PermissionActivity hands off to it.
 */
public class MyActivity extends Activity {
}
