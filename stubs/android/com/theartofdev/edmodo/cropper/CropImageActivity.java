/*
 * Stand-in for CropImageActivity of the Android image cropper library (com.theartofdev.edmodo.cropper).
 * Why a stand-in: no package registry reachable here serves that library. This activity has no crop
 * window: it asks for an image (ACTION_GET_CONTENT, image/*), crops the picked bitmap around its centre
 * to the requested aspect ratio (scaling it up when the crop is smaller than the minimum result size),
 * writes the crop as a JPEG file in the cache folder and returns its file Uri in a CropImage.ActivityResult.
 * Picker cancelled: RESULT_CANCELED. Image that can't be read or decoded: result code 204 with the error.
 * Its UI is built in code (a title only); it uses no resources.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    /** Pictures are decoded at a reduced size when their longer side is more than twice this. */
    private static final int DECODE_MAX_SIDE = 2048;

    private CropImage.Options options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new CropImage.Options();
        }
        CharSequence title = options.activityTitle;
        if (title != null && title.length() > 0) {
            setTitle(title);
        }
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        setContentView(titleView);

        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        Uri picked = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap cropped = centreCrop(decode(picked));
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Could not write the cropped image");
                }
            }
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file), null));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        } catch (OutOfMemoryError e) {
            finishWithError(new IOException("Image too large to crop", e));
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, error));
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    /** Reads the picked image through the ContentResolver, halving its size while it stays large. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= DECODE_MAX_SIDE
                && bounds.outWidth / (sampleSize * 2) >= options.minCropResultWidth
                && bounds.outHeight / (sampleSize * 2) >= options.minCropResultHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = openStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new IOException("Could not decode the image " + uri);
        }
        return bitmap;
    }

    private InputStream openStream(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Could not open the image " + uri);
        }
        return in;
    }

    /**
     * The largest centred part of the bitmap with the requested aspect ratio (the whole bitmap when the
     * ratio is not fixed), scaled up to the minimum result size when it is smaller.
     */
    private Bitmap centreCrop(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (options.fixAspectRatio && options.aspectRatioX > 0 && options.aspectRatioY > 0) {
            long ratioX = options.aspectRatioX;
            long ratioY = options.aspectRatioY;
            if (width * ratioY > height * ratioX) {
                cropWidth = (int) Math.max(1, height * ratioX / ratioY);
            } else {
                cropHeight = (int) Math.max(1, width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (cropWidth < options.minCropResultWidth || cropHeight < options.minCropResultHeight) {
            double scale = Math.max(options.minCropResultWidth / (double) cropWidth,
                    options.minCropResultHeight / (double) cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped, (int) Math.ceil(cropWidth * scale),
                    (int) Math.ceil(cropHeight * scale), true);
        }
        return cropped;
    }
}
