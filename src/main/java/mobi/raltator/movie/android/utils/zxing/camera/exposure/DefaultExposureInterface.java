package mobi.raltator.movie.android.utils.zxing.camera.exposure;

import android.hardware.Camera;

/**
 * Inter for set exposure before scan QR code.
 */
public final class DefaultExposureInterface implements ExposureInterface {
  @Override
  public void setExposure(Camera.Parameters parameters, boolean isFoucing) {
    // Leaves the exposure unchanged by default.
  }
}
