package mobi.raltator.movie.android.utils.zxing.camera.open;

import android.hardware.Camera;

/**
 * Inter for open camera.
 */
public interface OpenCameraInterface {

    Camera open();
}
