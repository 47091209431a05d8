package mobi.raltator.movie.android.utils.zxing.camera.exposure;

import android.hardware.Camera;

/**
 * Inter for set exposure before scan QR code.
 */
public interface ExposureInterface {

    void setExposure(Camera.Parameters parameters,boolean isFoucing);
}
