/*
 * A Runnable that evaluates jsFunc(param) through the Cocos bridge and then emits JavaCallBack on
 * cc.director. setParam must run first, and param is inserted verbatim as JS expression text.
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;

public class JavaScriptRunable implements Runnable {
    private String jsFunc;
    private String param;
    public void run() {
        CocosJavascriptJavaBridge.evalString(jsFunc + "("+param+")");//执行JS脚本 传递参数
        CocosJavascriptJavaBridge.evalString("cc.director.emit('JavaCallBack')");//触发JS端的JavaCallBack事件
    }

    public void setParam(String js,String param) {
        this.jsFunc = js;
        this.param = param;
    }
}
