// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper; served only from
// JCenter, which is gone). It shows no crop window: it copies the chosen image into the app's cache and
// finishes at once with that copy as the result (RESULT_OK), or with
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the image cannot be read.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            File result = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            OutputStream out = new FileOutputStream(result);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(result));
            setResult(RESULT_OK, data);
        } catch (IOException | SecurityException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
