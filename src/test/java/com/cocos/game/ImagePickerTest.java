/*
 * Robolectric tests that drive ImagePicker's album, camera and crop flows end to end, answering
 * each started intent as the system screens would. They then read back what reached the game's
 * script. A MediaStoreProvider registered under the MediaStore authority serves the rows and files
 * that the crop step reads and writes. pieces() parses each uploadPhoto call from the bridge log,
 * and received() joins those pieces and decodes the picture to check its size. A last test pins
 * the file-size, content-URI, path and sample-size helpers.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The picture jobs, from the start, answered as the system's picker, camera and crop screens do. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    private AppActivity activity;
    private ContentResolver resolver;
    private MediaStoreProvider media;

    @Before
    public void start() {
        // Registered before the activity is built, so that content URIs under the MediaStore
        // authority resolve to this provider from the first call on.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        resolver = activity.getContentResolver();
    }

    /**
     * Writes JPEG at quality 100 and closes the stream, so the file is complete before the flow
     * under test reads it.
     */
    private static void save(Bitmap bitmap, OutputStream out) throws Exception {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /** A JPEG file, one colour or (noisy) random pixels that compress badly. */
    private static Uri picture(int width, int height, boolean noisy) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // A fixed seed makes the noisy picture, and so its compressed size, the same on every run.
        Random random = new Random(1);
        // Fills pixels row by row, where index i is column i % width and row i / width; for
        // example, i = 305 in a 300-wide picture is (5, 1). The alpha byte is forced opaque.
        for (int i = 0; noisy && i < width * height; i++) {
            bitmap.setPixel(i % width, i / width, 0xff000000 | random.nextInt());
        }
        File file = File.createTempFile("picture", ".jpg");
        save(bitmap, new FileOutputStream(file));
        return Uri.fromFile(file);
    }

    private ShadowActivity.IntentForResult request(String action, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** Opens the album without crop, as the game's script does, and answers the picker with result. */
    private void pickWithoutCrop(Intent result) {
        ImagePicker.openPhoto(128, 128, 75, false);
        Intent picker = request(Intent.ACTION_OPEN_DOCUMENT, ImagePicker.PHOTORESOULT).intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Crops as the system's crop screen does, to outputX by outputY, into EXTRA_OUTPUT. */
    private File crop(int aspectX, int aspectY) throws Exception {
        // The crop request reuses PHOTORESOULT, and its aspect extras are checked against the
        // expected ratio; for example, 300 by 200 is expected as 3 and 2.
        Intent crop = request("com.android.camera.action.CROP", ImagePicker.PHOTORESOULT).intent;
        assertEquals(aspectX, crop.getIntExtra("aspectX", 0));
        assertEquals(aspectY, crop.getIntExtra("aspectY", 0));
        // Reads the picture the crop intent points at through the resolver, as the system's crop
        // screen would.
        Bitmap source = BitmapFactory.decodeStream(resolver.openInputStream(crop.getData()));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Scales to the outputX by outputY extras and writes into the EXTRA_OUTPUT URI before
        // answering, so the picker reads a finished file.
        save(Bitmap.createScaledBitmap(source, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true),
                resolver.openOutputStream(output));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Returns the crop's file, found through the provider row behind EXTRA_OUTPUT, so a test
        // can check afterwards that it was deleted.
        return media.file(output);
    }

    /** The pieces that reached the engine, each call followed by the JavaCallBack event. */
    private List<JSONObject> pieces() throws Exception {
        List<JSONObject> pieces = new ArrayList<>();
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("CocosJavascriptJavaBridge");
        // The bridge log alternates a call with its event, so entries are read in pairs.
        for (int i = 0; i < calls.size(); i += 2) {
            String call = calls.get(i).msg;
            assertTrue(call.startsWith("uploadPhoto("));
            // Strips "uploadPhoto(" and the closing parenthesis, leaving the JSON argument.
            pieces.add(new JSONObject(call.substring("uploadPhoto(".length(), call.length() - 1)));
            assertEquals("cc.director.emit('JavaCallBack')", calls.get(i + 1).msg);
        }
        return pieces;
    }

    /** Joins the pieces, checks their marks and sizes, and decodes the picture they carry. */
    private void received(int width, int height) throws Exception {
        List<JSONObject> pieces = pieces();
        StringBuilder data = new StringBuilder();
        for (JSONObject piece : pieces) {
            data.append(piece.getString("data"));
            // Only the first piece carries start and only the last carries end; with a single
            // piece, both checks hold on the same object.
            assertEquals(piece == pieces.get(0), piece.has("start"));
            assertEquals(piece == pieces.get(pieces.size() - 1), piece.has("end"));
            assertEquals(width, piece.getInt("width"));
            assertEquals(height, piece.getInt("height"));
        }
        // size on the first piece is the length of the whole joined base64 text, not of the
        // decoded bytes.
        assertEquals(data.length(), pieces.get(0).getInt("size"));
        byte[] bytes = Base64.decode(data.toString(), Base64.NO_WRAP);
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
    }

    @Test
    public void albumWithoutCropSendsThePicture() throws Exception {
        // Without crop, a 300 by 200 pick arrives at its own size, even though openPhoto asked for
        // 128 by 128.
        pickWithoutCrop(new Intent().setData(picture(300, 200, false)));
        received(300, 200);
    }

    @Test
    public void albumWithCropSendsTheCropAndDeletesItsFile() throws Exception {
        ImagePicker.openPhoto(300, 200, 75, true);
        // With crop on, the picker's answer comes back under PHOTOZOOM, and the crop request then
        // follows under PHOTORESOULT.
        Intent picker = request(Intent.ACTION_OPEN_DOCUMENT, ImagePicker.PHOTOZOOM).intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(600, 600, false)));
        File cropFile = crop(3, 2);
        received(300, 200);
        // The crop's output file is removed once its data has been sent.
        assertFalse(cropFile.exists());
    }

    @Test
    public void cameraSendsTheCroppedPhoto() throws Exception {
        ImagePicker.openCamera(120, 160, 75);
        Intent camera = request(MediaStore.ACTION_IMAGE_CAPTURE, ImagePicker.PHOTOHRAPH).intent;
        // The camera is told where to write through EXTRA_OUTPUT, and the test writes the photo
        // there itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(BitmapFactory.decodeFile(picture(480, 640, false).getPath()), new FileOutputStream(photo.getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null); // as cameras answer with EXTRA_OUTPUT
        // The captured 480 by 640 photo then goes through a 3 to 4 crop, down to 120 by 160.
        crop(3, 4);
        received(120, 160);
    }

    @Test
    public void largePictureGoesInSeveralPieces() throws Exception {
        // Noisy pixels keep the JPEG large, so its base64 text needs more than one piece.
        pickWithoutCrop(new Intent().setData(picture(300, 300, true)));
        received(300, 300);
        assertTrue(pieces().size() > 1);
    }

    @Test
    public void cropResultWithoutPictureShowsToast() {
        // An OK result that carries no data URI shows a toast and sends nothing to the script.
        pickWithoutCrop(new Intent());
        assertEquals("Read picture data failed", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("CocosJavascriptJavaBridge").isEmpty());
    }

    @Test
    public void fileHelpersFollowTheirRules() throws Exception {
        File file = new File(picture(30, 20, false).getPath());
        File missing = new File(file.getParent(), "missing.jpg");
        // getFileSize gives the file's length, and 0 for a missing file.
        assertEquals(file.length(), ImagePicker.getFileSize(file.getPath()));
        assertEquals(0, ImagePicker.getFileSize(missing.getPath()));

        // By URI, a file URI gives the file's length and an http URI gives 0. A provider row gives
        // its SIZE column, and a row without SIZE gives 0.
        assertEquals(file.length(), ImagePicker.getFileSizeByUri(activity, Uri.fromFile(file)));
        assertEquals(0, ImagePicker.getFileSizeByUri(activity, Uri.parse("http://localhost/a.jpg")));
        ContentValues sized = new ContentValues();
        sized.put(OpenableColumns.SIZE, 1234L);
        sized.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "shot.jpg");
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sized);
        assertEquals(1234, ImagePicker.getFileSizeByUri(activity, row));
        Uri unsized = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        assertEquals(0, ImagePicker.getFileSizeByUri(activity, unsized));

        // The first call inserts a row for the file, the second finds that row.
        Uri inserted = ImagePicker.getImageContentUri(activity, file);
        assertEquals(inserted, ImagePicker.getImageContentUri(activity, file));
        // The id is 3 because two rows were inserted above and the provider numbers rows from 1.
        assertEquals("content://media/external/images/media/3", inserted.toString());
        assertNull(ImagePicker.getImageContentUri(activity, missing));

        // getRealFilePath gives null for null, and the path itself for a URI with no scheme or a
        // file URI. For the row named shot.jpg it gives a path under the app's external Pictures
        // directory.
        assertNull(ImagePicker.getRealFilePath(activity, null));
        assertEquals("/sdcard/a.jpg", ImagePicker.getRealFilePath(activity, Uri.parse("/sdcard/a.jpg")));
        assertEquals(file.getPath(), ImagePicker.getRealFilePath(activity, Uri.fromFile(file)));
        assertEquals(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.jpg").getPath(),
                ImagePicker.getRealFilePath(activity, row));

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // outHeight stays 0 here, and a width equal to the screen's longer side needs no sampling.
        options.outWidth = screen;
        assertEquals(1, ImagePicker.calculateInSampleSize(options));
        // A height just over four times the screen's longer side is expected to sample by 4.
        options.outHeight = 4 * screen + 3;
        assertEquals(4, ImagePicker.calculateInSampleSize(options));
    }
}
