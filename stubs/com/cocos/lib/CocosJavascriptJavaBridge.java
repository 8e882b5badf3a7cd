// Stand-in for the Cocos engine's script bridge: the engine, which runs the game's script, is not
// rebuilt here. It writes the script it is given to the Android log, to show what the game's
// script would receive.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", script);
    }
}
