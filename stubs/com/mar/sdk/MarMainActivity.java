// Stand-in for the game's main activity: the game screen, UnityPlayerActivity under the name the launcher starts.
package com.mar.sdk;

import com.unity3d.player.UnityPlayerActivity;

public class MarMainActivity extends UnityPlayerActivity {
}
