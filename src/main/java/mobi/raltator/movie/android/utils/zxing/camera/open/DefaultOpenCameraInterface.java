/*
 * Opens the device camera through the no-argument Camera.open(), the first back-facing camera.
 */
package mobi.raltator.movie.android.utils.zxing.camera.open;

import android.hardware.Camera;

/**
 * Open system's camera, default.
 */
final class DefaultOpenCameraInterface implements OpenCameraInterface {

    @Override
    public Camera open() {
        return Camera.open();
    }
}
