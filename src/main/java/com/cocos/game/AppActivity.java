/*
 * Hosts the game and wires picture picking and the advertising-ID lookup into the activity's
 * lifecycle. At creation it hands itself to the ImagePicker singleton, asks for storage permission
 * and starts the ID lookup. It then forwards every activity result and permission answer to that
 * same singleton, after the base class has seen it.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cocos.lib.CocosActivity;

public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker.getInstance().init(this);
        ImagePicker.getInstance().applyStoragePermission();
        GoogleAdHelper.getAdvertisingId(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
