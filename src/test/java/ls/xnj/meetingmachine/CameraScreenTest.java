/*
 * Drives the camera screen as a user would. CameraRig starts CameraActivity and plugs or unplugs a
 * fake USB camera, Screens taps and drags CameraView's parts and waits, and the results are read
 * from CameraView's fields and from the JPEG and MP4 files under DCIM/USBCamera on external
 * storage. Helpers capture a fresh photo, open the settings panel when it is closed and drag a
 * bar's thumb. The @After method closes the screen after every test.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 to J7: the camera screen, driven by touches on CameraView. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    @After
    public void closeTheScreen() {
        CameraRig.stop();
    }

    @Test
    public void attachConnectsAndDetachGoesBackToTheNoCameraWarning() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        UsbDevice device = CameraRig.attach(activity);

        // Attaching must connect the camera, clear the no-camera warning, count one use in the
        // USBCAMERA preferences and fill the resolution bar with the camera's four sizes.
        assertEquals(SimpleUSBCamera.CAM_STATE_OK, view.camera.state);
        assertEquals(CameraView.WARN_NO_WARN, view.currentWarn);
        assertEquals(1, CameraRig.app().getSharedPreferences("USBCAMERA", Context.MODE_PRIVATE).getInt("usedtimes", 0));
        assertArrayEquals(new String[]{"320*240", "640*480", "800*600", "1280*720"}, view.toolBar.resolution.strings);

        // After detach the helper is closed, the no-camera warning returns and the bar falls back
        // to a list of three sizes.
        CameraRig.detach(activity, device);
        assertFalse(view.camera.uvcCameraHelper.isCameraOpened());
        assertEquals(CameraView.WARN_NO_CAM_PLUGIN, view.currentWarn);
        assertArrayEquals(new String[]{"640*480", "1280*720", "1920*1080"}, view.toolBar.resolution.strings);
    }

    private static File[] saved(String suffix) {
        // listFiles gives null while the folder does not exist yet, which becomes an empty array.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/USBCamera").listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void shotButtonSavesAPhotoAndFliesItToTheGallery() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        CameraRig.attach(activity);

        // One tap saves one JPEG 640 pixels wide and sets dcimPicture for the picture flown to the
        // gallery.
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 1500);
        File[] photos = saved(".jpg");
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(640, photo.getWidth());
        assertTrue(view.dcimPicture != null);
    }

    @Test
    public void shotButtonWithoutACameraShakesAndWarns() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        // Without a camera the tap raises the no-camera warning and moves the shot button off its
        // 0.5 position within 100 ms, saving nothing.
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 100);
        assertEquals(CameraView.WARN_NO_CAM_PLUGIN, view.currentWarn);
        assertTrue(view.shotButton.x != 0.5f);
        assertEquals(0, saved(".jpg").length);
    }

    @Test
    public void shotButtonWithoutFileAccessRaisesTheFileWarning() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        CameraRig.attach(activity);
        // Removing everything under external storage, the DCIM folder included, must make the shot
        // raise the file warning.
        deleteAll(Environment.getExternalStorageDirectory());
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 300);
        assertEquals(CameraView.WARN_FILE_PERMISSION, view.currentWarn);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        // Children go first, since a folder that still holds files cannot be deleted.
        if (children != null) for (File child : children) deleteAll(child);
        file.delete();
    }

    @Test
    public void videoModeRecordsFromTapToTapWithTheMicAsSet() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        CameraRig.attach(activity);

        // The mic starts on, and the mic_en toggle turns audio off before recording.
        assertTrue(view.camera.isAudioOn);
        Screens.tap(view, view.toolBar.mic_en);
        Screens.waitFor(activity, 300);
        assertFalse(view.camera.isAudioOn);

        // The mode list is opened, then its video entry picked; each wait lets the list react
        // before the next tap.
        Screens.tap(view, view.modeSelect);
        Screens.waitFor(activity, 500);
        Screens.tap(view, view.modeSelect.bmps[ModeSelect.MODE_VIDEO]);
        Screens.waitFor(activity, 500);
        assertEquals(ModeSelect.MODE_VIDEO, CameraView.shot_mode);

        // The first tap must start pushing and the second stop it, leaving one non-empty MP4.
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 800);
        assertTrue(view.camera.uvcCameraHelper.isPushing());
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 300);
        assertFalse(view.camera.uvcCameraHelper.isPushing());
        File[] videos = saved(".mp4");
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
    }

    private static Bitmap capture(CameraActivity activity, CameraView view) {
        // Old JPEGs are removed first, so the only one found afterwards is the new capture.
        for (File old : saved(".jpg")) old.delete();
        Screens.tap(view, view.shotButton);
        Screens.waitFor(activity, 600);
        return BitmapFactory.decodeFile(saved(".jpg")[0].getPath());
    }

    private static void openSettings(CameraActivity activity, CameraView view) {
        // The tap is skipped when the panel is already out, and the panel must be out afterwards.
        if (!view.toolBar.settingsExtended) Screens.tap(view, view.toolBar.settings);
        Screens.waitFor(activity, 800);
        assertTrue(view.toolBar.settingsExtended);
    }

    /** Drags a bar's thumb by dx pixels. */
    private static void dragThumb(CameraActivity activity, CameraView view, DragBar bar, float dx) {
        Screens.drag(view, bar.thumb, dx);
        Screens.waitFor(activity, 300);
    }

    @Test
    public void settingsPanelBarsSetBrightnessContrastSizeAndFormat() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        CameraRig.attach(activity);
        // The red channel of pixel (5, 5) serves as the brightness reading of each captured photo.
        int grey = android.graphics.Color.red(capture(activity, view).getPixel(5, 5));

        openSettings(activity, view);
        // Dragging brightness fully left must lower that reading by more than 60; contrast fully
        // right must then raise it again.
        dragThumb(activity, view, view.toolBar.lightness, -view.width);
        int darker = android.graphics.Color.red(capture(activity, view).getPixel(5, 5));
        assertTrue(grey + " then " + darker, darker < grey - 60);

        openSettings(activity, view);
        dragThumb(activity, view, view.toolBar.contrast, view.width);
        int contrasted = android.graphics.Color.red(capture(activity, view).getPixel(5, 5));
        assertTrue(darker + " then " + contrasted, contrasted > darker);

        openSettings(activity, view);
        // Dragging the resolution bar fully left picks the smallest size; after the camera
        // restarts, photos come out 320 pixels wide.
        dragThumb(activity, view, view.toolBar.resolution, -view.width);
        Screens.waitFor(activity, 1500);
        assertEquals(SimpleUSBCamera.CAM_STATE_OK, view.camera.state);
        assertEquals(320, capture(activity, view).getWidth());

        openSettings(activity, view);
        boolean yuv = view.camera.set_yuv_mpg;
        // The format bar is dragged toward the other setting; after the restart set_yuv_mpg is
        // flipped, and frameFormat is 1 only when YUV was turned off.
        dragThumb(activity, view, view.toolBar.yinYang, yuv ? view.width : -view.width);
        Screens.waitFor(activity, 1500);
        assertEquals(!yuv, view.camera.set_yuv_mpg);
        assertEquals(yuv ? 1 : 0, (int) org.robolectric.util.ReflectionHelpers.getField(view.camera.uvcCameraHelper, "frameFormat"));
    }

    @Test
    public void infoPanelOpensHelpAppSettingsAndLocksOrientation() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);

        // The info panel is opened again before each choice: help must start HelpActivity, app
        // management the app's details page, and the lock must set orientationLocked.
        Screens.tap(view, view.toolBar.info);
        Screens.waitFor(activity, 800);
        Screens.tap(view, view.toolBar.help);
        Screens.waitFor(activity, 900);
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Screens.tap(view, view.toolBar.info);
        Screens.waitFor(activity, 800);
        Screens.tap(view, view.toolBar.appManagement);
        Screens.waitFor(activity, 900);
        android.content.Intent details = shadow.getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        Screens.tap(view, view.toolBar.info);
        Screens.waitFor(activity, 800);
        Screens.tap(view, view.toolBar.lockOrientation);
        Screens.waitFor(activity, 300);
        assertTrue(view.orientationLocked);
    }
}
