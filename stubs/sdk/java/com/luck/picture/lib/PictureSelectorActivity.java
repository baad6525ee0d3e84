/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served): a small working replacement that
 * gets one picture through Android's own camera or picker intents. Called members only.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Asks the system camera (its returned picture) or the system picker (any image) for one picture,
 * writes the crop and the compressed copy under the cache directory and returns them as one
 * LocalMedia. Shows nothing itself (declare it with a translucent theme).
 */
public class PictureSelectorActivity extends Activity {

    static final String EXTRA_CAMERA = "picture_camera";
    static final String EXTRA_CROP = "picture_crop";
    static final String EXTRA_COMPRESS = "picture_compress";
    static final String EXTRA_RATIO_X = "picture_ratio_x";
    static final String EXTRA_RATIO_Y = "picture_ratio_y";

    private static final int REQUEST_PICTURE = 1;
    /** Longest side read from a picked image and of the compressed copy. */
    private static final int MAX_READ_SIDE = 2048;
    private static final int MAX_COMPRESSED_SIDE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera or picker is open: its answer still comes here.
            return;
        }
        Intent ask;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        try {
            startActivityForResult(ask, REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = null;
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            picture = read(data);
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File dir = new File(getCacheDir(), "picture_selector");
            dir.mkdirs();
            String name = String.valueOf(System.currentTimeMillis());
            String cutPath = null;
            String compressPath = null;
            if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
                picture = crop(picture, getIntent().getIntExtra(EXTRA_RATIO_X, 0),
                        getIntent().getIntExtra(EXTRA_RATIO_Y, 0));
                cutPath = write(picture, new File(dir, name + "_cut.jpg"), 100);
            }
            if (getIntent().getBooleanExtra(EXTRA_COMPRESS, false)) {
                compressPath = write(scaleDown(picture), new File(dir, name + "_compress.jpg"), 80);
            }
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(new LocalMedia(cutPath, compressPath));
            setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The camera's returned picture ("data"), or the picked image read at most MAX_READ_SIDE. */
    private Bitmap read(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
            return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_READ_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The largest x:y part around the centre; the whole picture when no ratio is given. */
    private static Bitmap crop(Bitmap src, int x, int y) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (x <= 0 || y <= 0) {
            return src;
        }
        int cropW = w;
        int cropH = h;
        if ((long) w * y > (long) h * x) {
            cropW = (int) ((long) h * x / y);
        } else {
            cropH = (int) ((long) w * y / x);
        }
        return Bitmap.createBitmap(src, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
    }

    private static Bitmap scaleDown(Bitmap src) {
        int side = Math.max(src.getWidth(), src.getHeight());
        if (side <= MAX_COMPRESSED_SIDE) {
            return src;
        }
        float scale = (float) MAX_COMPRESSED_SIDE / side;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    private static String write(Bitmap bitmap, File file, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getAbsolutePath();
    }
}
