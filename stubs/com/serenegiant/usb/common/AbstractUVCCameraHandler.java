/* Stand-in for the USB camera driver library (no registry serves it): the camera's result listeners. */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] data);
    }

    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }
}
