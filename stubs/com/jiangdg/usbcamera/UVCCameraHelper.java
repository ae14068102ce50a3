/* Stand-in for the USB camera driver library (no registry serves it): one helper for one USB camera.
 * It reports the cameras that UsbManager lists, opens the one asked for once permitted, previews its
 * frames at the default size, captures them as JPEG files and records them. It has no video encoder:
 * a recording holds its frames as a run of JPEG images, in the ".mp4" file named by the RecordParams
 * path, and any voice is left out. */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Keeps one shared helper from getInstance; initUSBMonitor must come before requestPermission,
 * which reads the monitor's device list. Once a device is permitted, openCamera sets up the first
 * camera only, reports the connection and starts a preview thread that polls frame() every 100 ms,
 * handing each bitmap to the view and its NV21 bytes to the frame listener until stopPreview or
 * closeCamera. startPusher runs one recorder thread at a time, which stops when stopPusher clears
 * the field and joins it; the finished path is then posted on the main looper. Capture writes one
 * JPEG on the calling thread.
 */
public class UVCCameraHelper {
    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private static final long FRAME_MS = 100;
    private static UVCCameraHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private USBMonitor monitor;
    private OnMyDevConnectListener listener;
    private CameraViewInterface view;
    private AbstractUVCCameraHandler.OnPreViewResultListener previewListener;
    private int previewWidth = 640, previewHeight = 480, frameFormat = 1;
    private int brightness = 50, contrast = 50;
    private UVCCamera camera;
    private UsbDevice device;
    private volatile boolean previewing;
    private volatile Thread recorder;

    public static synchronized UVCCameraHelper getInstance() {
        if (instance == null) instance = new UVCCameraHelper();
        return instance;
    }

    public void setDefaultPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setDefaultFrameFormat(int format) {
        frameFormat = format;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface view, OnMyDevConnectListener listener) {
        this.view = view;
        this.listener = listener;
        monitor = new USBMonitor(activity, new USBMonitor.OnDeviceListener() {
            @Override
            public void onAttach(UsbDevice device) {
                UVCCameraHelper.this.listener.onAttachDev(device);
            }

            @Override
            public void onDetach(UsbDevice device) {
                UVCCameraHelper.this.listener.onDettachDev(device);
            }

            @Override
            public void onPermitted(UsbDevice device) {
                openCamera(device);
            }
        });
    }

    /** The device is opened on permission; a new camera starts at the middle of its controls. */
    public void createUVCCamera() {
        brightness = 50;
        contrast = 50;
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        previewListener = listener;
    }

    public void registerUSB() {
        if (monitor != null) monitor.register();
    }

    public void unregisterUSB() {
        if (monitor != null) monitor.unregister();
    }

    public USBMonitor getUSBMonitor() {
        return monitor;
    }

    public void requestPermission(int index) {
        List<UsbDevice> devices = monitor.getDeviceList();
        if (index >= 0 && index < devices.size()) monitor.requestPermission(devices.get(index));
    }

    private void openCamera(UsbDevice device) {
        if (camera != null) return;
        this.device = device;
        camera = new UVCCamera();
        listener.onConnectDev(device, true);
        startPreview(view);
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public List<Size> getSupportedPreviewSizes() {
        UVCCamera c = camera;
        return c == null ? null : c.getSupportedSizeList();
    }

    public void closeCamera() {
        if (camera == null) return;
        stopPusher();
        stopPreview();
        camera = null;
        listener.onDisConnectDev(device);
    }

    public void release() {
        closeCamera();
        unregisterUSB();
    }

    public void setModelValue(int flag, int value) {
        value = Math.max(0, Math.min(100, value));
        if (flag == UVCCamera.PU_BRIGHTNESS) brightness = value;
        else if (flag == UVCCamera.PU_CONTRAST) contrast = value;
    }

    private Bitmap frame() {
        UVCCamera c = camera;
        return c == null ? null : c.getFrame(previewWidth, previewHeight, brightness, contrast);
    }

    /** Every frame goes to the view and, as NV21 bytes of the preview size, to the frame listener. */
    public void startPreview(CameraViewInterface view) {
        this.view = view;
        if (camera == null || previewing) return;
        previewing = true;
        new Thread(() -> {
            while (previewing) {
                Bitmap frame = frame();
                if (frame == null) break;
                CameraViewInterface target = this.view;
                if (target != null) target.onFrame(frame);
                AbstractUVCCameraHandler.OnPreViewResultListener l = previewListener;
                if (l != null) l.onPreviewResult(toNV21(frame));
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "uvc-preview").start();
    }

    public void stopPreview() {
        previewing = false;
    }

    private static byte[] toNV21(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0 && uv + 1 < out.length) {
                    out[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static byte[] jpeg(Bitmap frame) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    public void capturePicture(String path, AbstractUVCCameraHandler.OnCaptureListener listener) {
        Bitmap frame = frame();
        if (frame == null) return;
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(jpeg(frame));
        } catch (IOException e) {
            return;
        }
        if (listener != null) listener.onCaptureResult(path);
    }

    public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        if (camera == null || recorder != null) return;
        String path = params.getRecordPath() + ".mp4";
        Thread thread = new Thread() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(path)) {
                    while (recorder == this) {
                        Bitmap frame = frame();
                        if (frame == null) break;
                        byte[] data = jpeg(frame);
                        out.write(data);
                        listener.onEncodeResult(data, 0, data.length, System.currentTimeMillis(), 1);
                        sleep(FRAME_MS);
                    }
                } catch (IOException | InterruptedException ignored) {
                }
                handler.post(() -> listener.onRecordResult(path));
            }
        };
        recorder = thread;
        thread.start();
    }

    public boolean isPushing() {
        return recorder != null;
    }

    public void stopPusher() {
        Thread thread = recorder;
        recorder = null;
        if (thread == null) return;
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
    }
}
