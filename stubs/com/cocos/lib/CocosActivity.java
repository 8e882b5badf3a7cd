// Stand-in for the Cocos engine's activity: a plain Activity with nothing added.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
