package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J15, J16 and J19: the older generation's main screen, driving the camera itself. */
@RunWith(RobolectricTestRunner.class)
public class OlderGenerationTest {
    private ActivityController<MainActivity> controller;

    /** Leaves the camera released, as a process that ends does, since the activity does not release it. */
    @After
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        if (CameraService.uvcCameraHelper != null) CameraService.uvcCameraHelper.release();
        CameraService.uvcCameraHelper = null;
    }

    /** MainActivity on a device whose storage has DCIM/USBCamera, with a camera plugged in. */
    private MainActivity start() {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "USBCamera").mkdirs();
        CameraService.sizes = java.util.Arrays.asList(new com.serenegiant.usb.Size(0, 0, 0, 640, 480));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screens.waitFor(activity, 500);
        return activity;
    }

    private static File[] saved(String suffix) {
        File[] files = new File(CameraService.homepath).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void mainScreenFollowsTheCameraRecordsCapturesAndSetsItsControls() {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.no_camera), MainActivity.camera_state.getText().toString());
        UsbDevice camera = CameraRig.attach(activity.getWindow().getDecorView());
        assertEquals(activity.getString(R.string.camera_working), MainActivity.camera_state.getText().toString());

        MainActivity.record_button.performClick();
        assertEquals(activity.getString(R.string.stop), MainActivity.record_button.getText().toString());
        Screens.waitFor(activity, 500);
        MainActivity.record_button.performClick();
        Screens.waitFor(activity, 300);
        assertEquals(activity.getString(R.string.record), MainActivity.record_button.getText().toString());
        assertEquals(1, saved(".mp4").length);

        activity.capture_button.performClick();
        assertEquals(1, saved(".jpg").length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.picsave)));

        activity.bright_bar.setProgress(20);
        activity.contrast_bar.setProgress(70);
        assertEquals(20, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "brightness"));
        assertEquals(70, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "contrast"));
        activity.resize_bar.setProgress(30);
        activity.focus_bar.setProgress(40);
        assertEquals(300f, Lens.scale, 0f);
        assertEquals(40f, Lens.ral_focus, 0f);
        activity.audio_switch.setChecked(false);
        assertFalse(MainActivity.isAudio);

        CameraRig.detach(activity.getWindow().getDecorView(), camera);
        assertEquals(activity.getString(R.string.no_camera), MainActivity.camera_state.getText().toString());
        activity.audio_switch.setChecked(true);
    }

    @Test
    public void resolutionDialogResetsTheCameraAtThePickedSizeAndFormat() {
        MainActivity activity = start();
        CameraRig.attach(activity.getWindow().getDecorView());
        activity.resolution_button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View list = findResolutionList(dialog.getWindow().getDecorView());
        assertNotNull(list);
        assertEquals(320, CameraService.sizes.get(0).width);
        assertEquals(1280, CameraService.sizes.get(3).width);
        long t = SystemClock.uptimeMillis();
        float row = DeviceList.percent_y(5);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * 2.5f, 0));
        assertEquals(2, CameraService.reso_index);
        ((RadioButton) dialog.findViewById(R.id.yuv_btn)).performClick();
        dialog.findViewById(R.id.confirm_reso).performClick();
        Screens.waitFor(activity, 1500);
        assertEquals("800*600[YUV]", activity.resolution_button.getText().toString());
        assertEquals(0, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "frameFormat"));
        assertTrue(CameraService.uvcCameraHelper.isCameraOpened());
        activity.capture_button.performClick();
        assertEquals(800, android.graphics.BitmapFactory.decodeFile(saved(".jpg")[0].getPath()).getWidth());
    }

    private static View findResolutionList(View view) {
        if (view instanceof ResolutionListView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findResolutionList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sizesSortByAreaWhateverOrderTheCameraGives() {
        MainActivity activity = start();
        CameraRig.attach(activity.getWindow().getDecorView());
        CameraService.sizes = new java.util.ArrayList<>();
        activity.get_SupportedSize();
        int last = 0;
        for (com.serenegiant.usb.Size size : CameraService.sizes) {
            assertTrue(size.width * size.height >= last);
            last = size.width * size.height;
        }
        assertEquals(4, CameraService.sizes.size());
    }

    @Test
    public void backDialogCancelsMovesToBackOrQuits() {
        MainActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(activity, 100);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(activity, 100);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.waitFor(activity, 200);
        assertTrue(activity.isFinishing());
    }
}
