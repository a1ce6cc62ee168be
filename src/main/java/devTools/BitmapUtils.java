/*
 * Measures the fraction of a bitmap's raw pixel bytes that are zero by copying every row,
 * including any row padding, into a buffer; a null bitmap yields 0.
 */
package devTools;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtils {
    public static float zeroByteRatio(Bitmap bmp){
        if(bmp == null) return 0;

        ByteBuffer buffer = ByteBuffer.allocate(bmp.getHeight() * bmp.getRowBytes());
        bmp.copyPixelsToBuffer(buffer);
        byte[] array = buffer.array();
        int zero = 0;
        for(byte b : array){
            if(b==0) zero++;
        }
        return (float)zero/(float)array.length;
    }
}
