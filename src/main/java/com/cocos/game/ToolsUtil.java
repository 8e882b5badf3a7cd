/*
 * Runs a named script function with one string argument by handing a runnable to the engine's game
 * thread.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;

public class ToolsUtil {
    // 在游戏线程调用 JS 函数
    public static void callJsFunction(String jsFunc, String param) {
        JavaScriptRunable runable = new JavaScriptRunable();
        runable.setParam(jsFunc, param);
        CocosHelper.runOnGameThread(runable);
    }
}
