// Stand-in for the Cocos engine's helper: there is no engine game thread here, so the runnable
// runs at once on the caller's thread.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
