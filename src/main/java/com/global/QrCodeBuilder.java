/*
 * Renders text as a QR code bitmap with ZXing. The setters supply content, error correction and
 * margin, and then build encodes them and turns each module into a black or white pixel. When a
 * logo bitmap is present, build draws it, shrunk, in the middle of the code.
 */
package com.global;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeBuilder {

    /**
     * Output size in pixels, fixed at 400 by 400 by the constructor because no setter changes it.
     */
    private int width;
    private int height;
    /**
     * Null until setErrorCorrectionLevel is called, and build passes whatever it holds as the
     * hint.
     */
    private ErrorCorrectionLevel errorLevel;
    private String content;
    /**
     * Quiet-zone size passed to ZXing; 0 unless set.
     */
    private int margin;
    private Bitmap logo;

    public QrCodeBuilder() {
        this.width = 400;
        this.height = 400;
    }


    public QrCodeBuilder setErrorCorrectionLevel(ErrorCorrectionLevel errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }


    public QrCodeBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public QrCodeBuilder setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Returns null when ZXing cannot encode the content, e.g. text too long for the chosen error
     * level.
     */
    public Bitmap build() {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 so that non-ASCII content encodes correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, this.errorLevel);
        hints.put(EncodeHintType.MARGIN, this.margin);
        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(this.content,
                    BarcodeFormat.QR_CODE, this.width, this.height, hints);
            // One int per pixel in row-major order: pixel (x=3, y=2) at width 400 sits at index
            // 2*400+3 = 803.
            int[] pixels = new int[this.width * this.height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < this.height; y++) {
                for (int x = 0; x < this.width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Dark module: 0, which the RGB_565 bitmap shows as black because it has
                        // no alpha.
                        pixels[y * this.width + x] = 0;
                    } else {
                        // Light module: 0xffffffff, white.
                        pixels[y * this.width + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用RGB_565
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0,this.width,this.width,this.height, Bitmap.Config.RGB_565);
            if (this.logo != null) {
                bitmap = overlayLogo(bitmap,this.logo);
            }

            return bitmap;
        } catch (WriterException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves src and logo unchanged.
     */
    private Bitmap overlayLogo(Bitmap src,Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        float sx = 1.0f;
        // Halves the logo until it fits within a fifth of the code: at 400 px the limit is 80
        // (integer division), so a 300 px logo tries sx 1, 2, 4 and stops at 75.
        while (logoWidth / sx > srcWidth / 5 || logoHeight / sx > srcHeight / 5) {
            sx *= 2;
        }
        // Turned into a scale factor, 0.25 in that example.
        sx = 1 / sx;
        canvas.scale(sx, sx, srcWidth / 2, srcHeight / 2);
        // Position is computed at full size, and the canvas scale about the centre then shrinks
        // the logo while keeping it centred.
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
        // Drops the scale so that nothing drawn later inherits it.
        canvas.restore();
        return newBitmap;
    }

}
