// Stand-in for the Unity web-view plugin's AndroidPlugin: the Unity player activity the plugin's games extend.
package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {
}
