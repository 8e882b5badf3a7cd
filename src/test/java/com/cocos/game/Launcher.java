/*
 * Robolectric entry point that starts AppActivity with the log echoed to standard output, so a run
 * shows what the script bridge and the advertising-ID lookup write. When the picture system
 * property is set, it also opens the album without crop and answers the picker with that file. The
 * picture's pieces then pass through the bridge.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: Robolectric hosts AppActivity. With -Dpicture=FILE it also picks FILE from the album. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        String picture = System.getProperty("picture");
        if (picture != null) {
            ImagePicker.openPhoto(128, 128, 75, false);
            // Prints the picker intent, so a run shows what the album asked the system for.
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            System.out.println("Picker asked: " + request);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile())));
        }
        Thread.sleep(500); // lets GoogleAdHelper's thread log the advertising ID
    }
}
