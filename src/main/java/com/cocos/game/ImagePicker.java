/*
 * Lets the game pick a photo from the gallery or take one with the camera, optionally crop it, and
 * send it to the Cocos JavaScript side as chunked Base64 JPEG. All state is static, and init must
 * run first to set the activity. The host activity must forward its onActivityResult and
 * onRequestPermissionsResult calls here. openPhoto checks storage permission, then
 * StartPickupPicture launches the picker, and the result code decides whether startPhotoZoom crops
 * first or startGetBitmap reads the image directly. openCamera writes to tempFile and then crops.
 * Each entry call stores the crop size and quality floor that later callbacks read.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImagePicker {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * PHOTORESOULT marks any result that should be read and uploaded, whether it comes from the
     * cropper or straight from the picker.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1; //拍照
    public static final int PHOTOZOOM = 2; //相册
    public static final int PHOTORESOULT = 3; //裁剪结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static File tempFile;
    private static String tempImg;
    /**
     * Target crop width and height, overwritten by each openPhoto or openCamera call. If either is
     * zero, the crop intent gets no aspect or output size extras.
     */
    private static int mScreenWidth = 128;
    private static int mScreenHeight = 128;
    /**
     * Quality floor, on the JPEG 0 to 100 scale, for the size-reduction loop in startGetBitmap.
     */
    private static int mScreenQuality = 75;
    /**
     * Crop output location, set in startPhotoZoom and read back in startGetBitmap when the result
     * intent carries no URI. It is cleared after every read attempt.
     */
    private static Uri cropImgUri;
    private static File cropImgFile;//裁剪生成的图片文件
    private static int mCompressedSize = 0;
    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_STORAGE = 1002;
    private static AppActivity activity;
    private static ImagePicker instance;
    private static String AUTHORITY;
    /**
     * Set per openPhoto call. When true, the picker result is routed through the cropper before
     * upload.
     */
    private static boolean bZoom;

    /**
     * Lazily creates the shared instance that the static entry points use to reach the instance
     * methods.
     */
    public static ImagePicker getInstance() {
        if (instance == null) { instance = new ImagePicker(); }
        return instance;
    }

    ////////////////// 入口 /////////////////////////////////
    /**
     * 调用相册
     */
    public static void openPhoto(int w, int h, int s, boolean zoom){
        mScreenWidth = w;
        mScreenHeight = h;
        mScreenQuality = s;
        bZoom = zoom;

        System.out.println("打开相册 ---- zoom:"+zoom+",mScreenWidth:"+mScreenWidth+",mScreenHeight:"+mScreenHeight);

        //判断权限 第一步
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = activity.getApplicationContext();
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("pickImg","需要申请授权:"+permissions[i]);
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.size() != 0) {
                //申请授权
                String[] permissionList =  mPermissionList.toArray(new String[mPermissionList.size()]);
                ActivityCompat.requestPermissions(activity, permissionList, REQUEST_CODE_CAMERA);
                return;
            } else {
                Log.i("pickImg","已经授权过所有权限");
            }
        }

        ImagePicker.getInstance().StartPickupPicture();
    }

    public static void openCamera(int w,int h,int s) {
        System.out.println("使用相机 ---- ");
        mScreenWidth = w;
        mScreenHeight = h;
        mScreenQuality = s;

        // The photo file is named with the current time in milliseconds and kept in tempFile. The
        // camera writes there, and onActivityResult reads it back instead of using the result
        // intent.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis()+".jpg");
        // 启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
        activity.startActivityForResult(intent, PHOTOHRAPH);//PHOTOHRAPH = 1
    }
    ////////////////// 入口 /////////////////////////////////

    ////////////////// 相册要用 /////////////////////////////////
    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        // Compares the longer side of the image, taken from options.outWidth and outHeight, with
        // the longer side of the display. An image that already fits gets a sample size of 1.
        int max = Math.max(options.outHeight, options.outWidth);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int maxX = Math.max(metrics.heightPixels, metrics.widthPixels);
        if (max > maxX) {
            // Doubles the sample size while the image halved by that size still reaches the longer
            // screen side. A 4000 px image on a 1080 px screen gives 2 (4000/4 = 1000 stops the
            // loop).
            for (; (max / (2 * inSampleSize)) >= maxX; inSampleSize *= 2);
        }
        return inSampleSize;
    }

    private void compressAndWriteImage(String srcPath, String desPath) {
        // Decodes srcPath with the sample size from calculateInSampleSize and writes it as a
        // quality-80 JPEG to desPath. An IOException is only printed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options);//获取缩放比例
        System.out.println("inSampleSize:" + options.inSampleSize);

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        try {
            FileOutputStream fos = new FileOutputStream(desPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 裁剪函数0，读取相册，挑选图片 第二步
    private void StartPickupPicture() {
        Intent getAlbum;
        // Below API 29 the MediaStore image picker is used; from API 29 on, the document picker is
        // used, limited to openable image content.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        }
        else {
            // 隐式意图
            getAlbum = new Intent(Intent.ACTION_OPEN_DOCUMENT); //打开文档 待确认是否影响当前的资源管理
            getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
            getAlbum.setType(IMAGE_UNSPECIFIED);
        }
        // The request code decides the next step: PHOTOZOOM sends the chosen image to the cropper,
        // while PHOTORESOULT reads it directly in startGetBitmap.
        activity.startActivityForResult(getAlbum, bZoom?PHOTOZOOM:PHOTORESOULT);//PHOTOZOOM = 2 PHOTORESOULT = 3
    }

    private void startGetBitmap(Intent data) {
        Log.i("startGetBitmap","intent="+data.toString());

        //裁剪
        Context mContext = activity.getApplicationContext();
        // The image URI comes from the intent's data first, then from its action string parsed as
        // a URI, then from cropImgUri left by startPhotoZoom. If all three are null, a toast is
        // shown and nothing is sent.
        Uri image_uri = data.getData();
        Log.i("startGetBitmap","开始读取图片 image_uri=" + image_uri);
        if (image_uri == null) {
            if(data.getAction() != null) {
                image_uri = Uri.parse(data.getAction());

                Log.i("startGetBitmap","uri_temp=null,try to get getAction, new image_uri="+image_uri);
            }
        }

        // 也有可能真的是一个index
        if (image_uri == null) {
            image_uri = cropImgUri;
        }

        if (image_uri == null) {
            Toast.makeText(activity, "Read picture data failed", Toast.LENGTH_LONG).show();
            Log.i("startGetBitmap","Read picture data failed image_uri=" + image_uri);

            return;
        }
        try {
            // Decodes the image at full resolution. Any failure from here on, including a null
            // stream or bitmap, lands in the outer catch, which clears cropImgUri and shows a
            // toast.
            InputStream input = mContext.getContentResolver().openInputStream(image_uri);
            Bitmap theImage = BitmapFactory.decodeStream(input);
            input.close();
            //将图片转换成字节数组输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            theImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);//quality压缩比例100为不压缩
            byte []bytes = baos.toByteArray();
            Log.i("startGetBitmap","src compress size "+bytes.length);

            int newQuality = 100;//新的图片质量
            // Example with mScreenQuality 75 and a large first encoding: the loop tries quality
            // 90, 80 and 70, stopping early once the output is at most 409600 bytes. The last step
            // can go up to 9 below the floor. The upload proceeds even if the result is still
            // larger.
            while(bytes.length>409600 && newQuality>mScreenQuality) {//检查一下是不是太大了 和android.util.Base64有关系超过500K有问题，所以得设成400K以下
                baos.reset();
                newQuality -= 10;
                theImage.compress(Bitmap.CompressFormat.JPEG, newQuality, baos);
                bytes = baos.toByteArray();
                Log.i("startGetBitmap","compress size "+bytes.length+",quality="+newQuality);
            }

            int width = theImage.getWidth();
            int height = theImage.getHeight();
            // NO_WRAP keeps line breaks out of the string, so chunks can be cut at any index.
            String base64Data = Base64.encodeToString(bytes, Base64.NO_WRAP);

            int totalLen = base64Data.length();
            // Chunks are 102400 characters. A 409600-byte JPEG encodes to 546136 characters, which
            // is sent as 6 messages with the last one holding 34136.
            int chunkSize = 100 * 1024;
            int start = 0;

            while(start<totalLen){
                int end = Math.min(totalLen, start+chunkSize);
                String chunk = base64Data.substring(start, end);

                JSONObject dAll = new JSONObject();
                // size is the total Base64 length, not the JPEG byte count, so the receiver can
                // tell when it has every piece. width and height are the decoded bitmap's pixels.
                dAll.put("size", totalLen);
                dAll.put("width", width);
                dAll.put("height", height);
                dAll.put("data", chunk);
                // A string shorter than one chunk produces a single message carrying both start
                // and end. An empty string sends nothing.
                if (start == 0) {
                    dAll.put("start", 1); // 第一段
                }
                if (end == totalLen) {
                    dAll.put("end", 1);   // 最后一段
                }

                // 调用 Cocos 的 JS 函数
                ToolsUtil.callJsFunction("uploadPhoto", dAll.toString());

                // Pauses the calling thread 10 ms per chunk, so the 6-chunk example adds about 60
                // ms.
                Thread.sleep(10); // 建议参数 避免图片太大闪退
                start = end;
            }

            // On success the crop URI is cleared and the temporary crop file is deleted. The
            // failure path below only clears the URI.
            cropImgUri = null;//释放
            try{//删除裁剪的临时文件占用的空间
                if(cropImgFile != null){
                    if(!cropImgFile.delete()) {
                        Log.w("startGetBitmap","delete file failed");
                    }
                    cropImgFile = null;//释放引用
                }
            }catch (Exception ex){
                Log.w("startGetBitmap","delete file failed:" + ex.toString());
                cropImgFile = null;//释放引用
                ex.printStackTrace();
            }
        } catch (Exception ex){
            cropImgUri = null;//释放
            ex.printStackTrace();
            Toast.makeText(activity, "Read picture data failed", Toast.LENGTH_LONG).show();
        }
    }

    // 裁剪函数 二 第五步 完成裁剪
    private void startPhotoZoom(Uri uri) {
        Log.i("pickImg","in uri="+uri.toString()+"");

        // The crop activity needs read and write grants on the URI it receives. The result is
        // written to cropImgUri rather than returned as a bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//不能少 临时授权
        intent.putExtra("crop", "true");// 开启裁剪
        // aspectX aspectY 是裁剪框在显示剪裁界面的宽高比，用宽高的最大公约数约分
        if(mScreenWidth != 0 && mScreenHeight != 0) {
            // Reduces the target size to its simplest ratio. For 1280 by 720 the gcd is 80, giving
            // aspectX 16 and aspectY 9, while outputX and outputY stay 1280 and 720.
            int gcd = BigInteger.valueOf(mScreenWidth).gcd(BigInteger.valueOf(mScreenHeight)).intValue();
            intent.putExtra("aspectX", mScreenWidth/gcd);
            intent.putExtra("aspectY", mScreenHeight/gcd);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", mScreenWidth);
            intent.putExtra("outputY", mScreenHeight);
        }

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        Context mContext = activity.getApplicationContext();
        intent.putExtra("return-data", false);//不让data返回bitmap对象，结果写入MediaStore.EXTRA_OUTPUT指定的文件
        // A new crop_*.jpg file is created for every crop, and its URI is stored in cropImgUri.
        // This lets startGetBitmap find the result even when the returned intent has no data.
        cropImgFile = createImageFile(mContext);
        cropImgUri = getUriForFile(mContext, cropImgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImgUri); // 裁剪后图片的保存地址, 不能少

        // The cropper's result comes back as PHOTORESOULT and goes to startGetBitmap.
        activity.startActivityForResult(intent, PHOTORESOULT);
    }
    ////////////////// 相册要用 /////////////////////////////////

    //////////////////////公用  相机要用 /////////////////////////////////
    public static long getFileSize(String filePath) {
        // 将文件路径转换为 File 对象
        File file = new File(filePath);
        // 返回文件大小，若文件不存在则返回 0
        return file.length();
    }

    public static long getFileSizeByUri(Context context, Uri uri) {
        // Returns 0 when the scheme is neither content nor file, when the provider reports no
        // size, or when the query throws.
        long fileSize = 0;

        // 使用 ContentResolver 查询文件大小
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (!cursor.isNull(sizeIndex)) {
                        fileSize = cursor.getLong(sizeIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("getFileSizeByUri","" + e.toString());
            }
        } else if ("file".equals(uri.getScheme())) {
            // 如果 URI 是文件路径，直接从 File 获取大小
            File file = new File(uri.getPath());
            fileSize = file.length();
        }

        return fileSize;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up the MediaStore row whose DATA column equals the file's absolute path and builds
        // a content URI from its _ID. If no row matches but the file exists, a new row is inserted
        // and its URI returned; otherwise the result is null.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public static String getRealFilePath( final Context context, final Uri uri ) {
        // A null URI gives null. A URI with no scheme or the file scheme gives its path, and any
        // other scheme besides content gives null.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) {
            data = uri.getPath();
            Log.i("getRealFilePath1", data);
        } else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
            Log.i("getRealFilePath2", data);
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            // 1. 通过 ContentResolver 获取文件名
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                        // 2. 根据文件名，构造应用特定目录中的文件路径
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
                        data = file.getAbsolutePath(); // 返回应用专属外部存储目录中的文件路径
                        Log.i("getRealFilePath3", data);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return data;
    }

    private static Uri insertFileIntoMediaStore(String fileName, String mimeType, String folder) {
        // Returns null below API 29, where MediaStore.Downloads does not exist. Otherwise it
        // inserts a Downloads row with the given name and relative folder.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        Context mContext = activity.getApplicationContext();
        ContentResolver resolver = mContext.getContentResolver();
        Uri url = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        final ContentValues cv = new ContentValues();

        // .apk文件不能做为图库项的文件
        cv.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
        cv.put(MediaStore.Downloads.RELATIVE_PATH, folder);

        // Returns the URI of the new download entry.
        return resolver.insert(url, cv);
    }

    // 创建裁剪结果使用的临时图片文件
    private static File createImageFile(Context context) {
        Log.i("createImageFile","begin createImageFile");

        String filePrefix = "crop_";
        String fileSuffix = ".jpg";
        File image = null;
        File storageDir = null;

        // From API 29 on, the crop file goes in the app-specific external Pictures directory.
        // Below that, it goes in the public Pictures directory, which is created if missing; null
        // is returned if creation fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES); //Android10 + 用这个
        } else {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()); //Android9- 用这个
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                Log.w("createImageFile","Failed to create directory");
                return null;
            }
        }

        try {
            // Produces a unique name such as crop_<random>.jpg and creates the empty file. On
            // IOException, image stays null and the caller gets null.
            image = File.createTempFile(filePrefix,fileSuffix,storageDir);//prefix + random number + suffix
        } catch (IOException ex) {
            Log.w("createImageFile",""+ex.toString());
            ex.printStackTrace();
        }

        if(image != null) {
            Log.i("createImageFile", "finish createImageFile, " + image.getName() + ",storageDir:"+storageDir);
        } else {
            Log.w("createImageFile", "Image file creation failed");
        }

        return image;
    }

    private static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        Log.i("getUriForFile", "begin getUriForFile " + AUTHORITY);
        // From API 30 on, the file is registered in MediaStore by its path and the content URI of
        // the new row is returned. Below that, a plain file URI is used. AUTHORITY only appears in
        // the log here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");// image/... 表示图片
            ContentResolver resolver = context.getContentResolver();
            fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            try {
                fileUri = Uri.fromFile(file);
            } catch (Exception e) {
                Log.w("getUriForFile", "fromFile failed:" + e.toString());
                e.printStackTrace();
                fileUri = null;
            }
        }

        Log.i("getUriForFile", "finish getUriForFile " + fileUri);
        return fileUri;
    }
    //////////////////////公用  相机要用 /////////////////////////////////

    public void init(AppActivity mainActivity){
        // Must be called before any entry point, since every intent launch and context lookup goes
        // through activity. AUTHORITY is set only on the first call.
        activity = mainActivity;

        tempImg = activity.getPackageName() + "_temp_crop.jpg";//临时文件名
        if (AUTHORITY == null) {
            AUTHORITY = activity.getPackageName() + ".provider";
        }
    }

    // 相册相机 回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("回调 requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
        // Only OK results for the three picker codes are handled; a null data intent ends
        // processing, except for the camera result, which is read from tempFile.
        if (resultCode == Activity.RESULT_OK && (requestCode==PHOTORESOULT || requestCode==PHOTOHRAPH || requestCode==PHOTOZOOM)) {
            if (data == null && requestCode != PHOTOHRAPH) {
                System.out.println("data=null,return");
                return;
            }
            if (requestCode == PHOTOHRAPH) {////若为拍照的存储方式
                System.out.println("拍照 ---- ");
                // The camera result intent may be null, so the photo is read from the tempFile set
                // in openCamera and then sent to the cropper.
                Uri uri = Uri.fromFile(tempFile);
                startPhotoZoom(uri); // 开始对图片进行裁剪处理
            } else if (requestCode == PHOTOZOOM) {
                System.out.println("读取相册图片 ---- ");//挑出相册图片
                startPhotoZoom(data.getData()); // 权限 第三步
            } else if (requestCode == PHOTORESOULT) {
                startGetBitmap(data); // 权限 第六步
            }
        } else {
            System.out.println("回调失败返回 requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
        }
    }

    // 权限申请回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request made by openPhoto resumes picking. It proceeds when the first requested
        // permission was granted; otherwise a toast is shown.
        if (requestCode == REQUEST_CODE_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("pickImg","相册权限开启成功");
                StartPickupPicture();
            } else {
                Log.i("pickImg","相册权限开启失败,"+grantResults.toString());
                Toast.makeText(activity, "No permission to access the photo gallery", Toast.LENGTH_LONG).show();
            }
        } else {
            // Results for REQUEST_CODE_STORAGE, from applyStoragePermission, only reach this log.
            Log.i("pickImg","权限开启成功,但未处理,权限ID:"+requestCode);
        }
    }

    /**
     * 申请存储权限 第二步
     */
    public void applyStoragePermission(){
        Log.d("pickImg","xxxxxxxxxxxxxxxxxxxxx");
        Context mContext = activity.getApplicationContext();
        activity.getContentResolver();

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        Log.d("pickImg","xxxxxxxxxxxxxxxxxxxxx:"+mPermissionList.size());

        // Requests whichever storage permissions are missing under REQUEST_CODE_STORAGE. Unlike
        // openPhoto, it does not check the API level and never opens the picker afterwards.
        if (mPermissionList.size() != 0) {
            Log.d("pickImg","开始申请仅限");
            String[] permissionList =  mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(activity, permissionList, REQUEST_CODE_STORAGE);
        }
    }
}
