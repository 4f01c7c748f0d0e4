package helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * Switches the torch of the first camera that has a flash unit.
 */
public class FlashLightProvider {

    private final CameraManager cameraDGManager;
    private boolean isFlashDGOn = false;

    public FlashLightProvider(Activity activity) {
        cameraDGManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Turns the torch on when it is off and off when it is on. Returns true when it is now on;
     * without a flash unit (or before Android 6) it stays off.
     */
    public boolean toggleFlashLight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            for (String cameraId : cameraDGManager.getCameraIdList()) {
                Boolean hasFlash = cameraDGManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    cameraDGManager.setTorchMode(cameraId, !isFlashDGOn);
                    isFlashDGOn = !isFlashDGOn;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return isFlashDGOn;
    }
}
