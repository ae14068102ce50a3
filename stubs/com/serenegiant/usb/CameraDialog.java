/* Stand-in for the USB camera driver library (no registry serves it): the owner of a camera choice. */
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
