/*
 * Turns the flash off on the camera held by CameraManager, but only when a camera is open and it
 * lists FLASH_MODE_OFF among its supported modes.
 */
package com.qualeto.zxing.camera;

import android.hardware.Camera;

/**
 * 闪光灯
 */
public final class FlashlightManager {

    /**
     * 打开着的相机支持时把闪光灯关掉
     */
    public static void disableFlashlight() {
        // CameraManager.init must have run first, because get() returns null before that.
        Camera camera = CameraManager.get().camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // getSupportedFlashModes returns null on cameras without a flash, so null is checked
            // before contains.
            if (parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    }
}
