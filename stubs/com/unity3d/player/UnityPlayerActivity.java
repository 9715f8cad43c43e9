// Stand-in for the Unity player's activity: Unity's build supplies the real one. A plain Activity here.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's activity creates and shows its player view.
 */
public class UnityPlayerActivity extends Activity {
}
