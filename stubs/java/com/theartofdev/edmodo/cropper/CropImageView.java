// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper; served only from
// JCenter, which is gone). The app uses only its guideline setting, for CropImage's builder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window's guidelines show. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
