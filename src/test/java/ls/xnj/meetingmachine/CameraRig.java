package ls.xnj.meetingmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: CameraActivity as Android starts it, and a USB camera as Android reports one. */
final class CameraRig {
    private CameraRig() {
    }

    private static ActivityController<CameraActivity> controller;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setOverlayAllowed(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(24, Process.myUid(), app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** CameraActivity with file and audio access but without the overlay permission, once its screen elements are built. */
    static CameraActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        setOverlayAllowed(false);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        Screens.waitFor(controller.get(), 1500);
        return controller.get();
    }

    /** CameraActivity with the overlay permission: its preview lives in HoverService's window. */
    static ActivityController<CameraActivity> startHovering() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        return controller;
    }

    /** Closes the screen a test started, as Android does when it is left for good. */
    static void stop() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    static UsbManager usb() {
        return (UsbManager) app().getSystemService(Context.USB_SERVICE);
    }

    /** Plugs a camera in: UsbManager lists it, with permission given, and the attach broadcast goes out. */
    static UsbDevice attach(CameraActivity activity) {
        return attach(activity.cameraView.getRootView());
    }

    static UsbDevice attach(android.view.View screen) {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb()).addOrUpdateUsbDevice(device, true);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Screens.waitFor(screen, 1500);
        return device;
    }

    static void detach(CameraActivity activity, UsbDevice device) {
        detach(activity.cameraView.getRootView(), device);
    }

    static void detach(android.view.View screen, UsbDevice device) {
        shadowOf(usb()).removeUsbDevice(device);
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        Screens.waitFor(screen, 1000);
    }
}
