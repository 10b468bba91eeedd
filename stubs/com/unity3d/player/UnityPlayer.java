// Stand-in for the Unity engine: the two members that the plug-in classes call. The real
// UnityPlayer belongs to the Unity game that loads this plug-in.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** The activity that Unity runs in; the host sets it before the plug-in's first call. */
    public static Activity currentActivity;

    /** Hands a message to a game object's method, as Unity would receive it: logged in one line. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Nothing calls a C# method here; tests read the message back from ShadowLog under the tag
        // Unity.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
