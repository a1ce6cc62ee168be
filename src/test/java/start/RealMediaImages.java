package start;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Test environment only. Robolectric's MediaStore.Images.Media shadow answers getBitmap with a blank 100x100
 * bitmap, where a device decodes the picture at the address. This shadow has none of its own behaviour:
 * the picture the camera took is read as on a device.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaImages {
}
