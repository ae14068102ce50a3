/*
 * Checks single rules of the camera screen's parts in isolation: Ghost hit-testing, how
 * SimpleUSBCamera chooses its frame format and size list, refusing a capture with no camera, how
 * CameraView picks the newest saved file, and how its warnings react to repeats and taps. Most
 * tests start CameraActivity through CameraRig, then set fields or call methods directly and read
 * private state by reflection; the @After method closes the screen.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.serenegiant.usb.Size;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The rules the camera screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    @After
    public void closeTheScreen() {
        CameraRig.stop();
    }

    private static int frameFormat(SimpleUSBCamera camera) {
        // frameFormat is private to the helper, so it is read by reflection.
        return ReflectionHelpers.getField(camera.uvcCameraHelper, "frameFormat");
    }

    @Test
    public void aGhostScaledToTheWholeScreenIsTouchedWhereItIsDrawn() {
        Ghost ghost = new Ghost(CameraRig.app().getResources(), R.drawable.camera, 320, 470, 0.2f, 0.2f);
        // The ghost is centred and the point it is drawn at must fall inside its own touch area.
        ghost.setPos(0.5f, 0.5f, true);
        assertTrue(ghost.isInArea(ghost.xpix(), ghost.ypix()));
    }

    @Test
    public void frameFormatOneNeedsALargestSizeAbove640x480AndNoYuv() {
        SimpleUSBCamera camera = CameraRig.start().cameraView.camera;
        // With nothing above 640x480 the format is 0; with 800x600 present and selected it is 1;
        // asking for YUV transport brings it back to 0.
        camera.sizes = new ArrayList<>(Arrays.asList(new Size(0, 0, 0, 320, 240), new Size(0, 0, 0, 640, 480)));
        camera.setCurrentSize(0);
        camera.resetCamera();
        assertEquals(0, frameFormat(camera));

        camera.sizes = new ArrayList<>(Arrays.asList(new Size(0, 0, 0, 320, 240), new Size(0, 0, 0, 800, 600)));
        camera.setCurrentSize(1);
        camera.resetCamera();
        assertEquals(1, frameFormat(camera));

        camera.setTransportFormat(true);
        camera.resetCamera();
        assertEquals(0, frameFormat(camera));
    }

    @Test
    public void aCameraWithNothingAbove640x480IsSwitchedToYuvOnce() {
        CameraActivity activity = CameraRig.start();
        SimpleUSBCamera camera = activity.cameraView.camera;
        camera.sizes = new ArrayList<>(Arrays.asList(new Size(0, 0, 0, 640, 480)));
        // A stub camera reports 640x480 then 320x240; handling CAMERA_TOGETSIZES must turn YUV on
        // and rebuild sizesStr from the smallest size up.
        ReflectionHelpers.setField(camera.uvcCameraHelper, "camera", new com.serenegiant.usb.UVCCamera() {
            @Override
            public java.util.List<Size> getSupportedSizeList() {
                return new ArrayList<>(Arrays.asList(new Size(0, 0, 0, 640, 480), new Size(0, 0, 0, 320, 240)));
            }
        });
        activity.cameraView.myHandler.handleMessage(android.os.Message.obtain(null, SimpleUSBCamera.CAMERA_TOGETSIZES));
        assertTrue(camera.set_yuv_mpg);
        assertEquals("320*240", camera.sizesStr[0]);
        assertEquals("640*480", camera.sizesStr[1]);
    }

    @Test
    public void captureIsRefusedWithoutAConnectedCamera() {
        SimpleUSBCamera camera = CameraRig.start().cameraView.camera;
        // With no camera connected, capture shows the camera_not_ready toast and writes nothing
        // under home_path.
        camera.capturePicture();
        assertEquals(CameraRig.app().getString(R.string.camera_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(camera.home_path).list().length);
    }

    private static File file(File dir, String name, int bytes) throws IOException {
        // Writes a file holding the given number of zero bytes.
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    @Test
    public void newestFileSkipsAndDeletesSmallNewerFiles() throws IOException {
        CameraView view = CameraRig.start().cameraView;
        File dir = new File(view.camera.home_path);
        file(dir, "a.jpg", 2000);
        file(dir, "b.jpg", 2000);
        file(dir, "c.jpg", 100);
        File[] listed = dir.listFiles();
        // the first listed file is the starting candidate: make it the oldest
        long t = 1_000_000_000_000L;
        File small = null, large = null;
        for (File f : listed) {
            // Modification times rise by 1 s in listing order, since listFiles fixes no order;
            // small and large keep the last non-first file of each kind.
            f.setLastModified(t);
            t += 1000;
            if (f != listed[0]) {
                // Under 1024 bytes counts as small here, so the 100-byte c.jpg is small and the
                // 2000-byte files are large.
                if (f.length() < 1024) small = f;
                else large = f;
            }
        }
        if (large == null) large = listed[0];
        // The newest large file must come back, and a small file must be gone unless it was the
        // starting candidate.
        File newest = view.getNewestFilefromPath(dir);
        if (small != null) {
            assertFalse(small.exists());
        }
        assertEquals(large, newest);
    }

    @Test
    public void warningsIgnoreRepeatsAndOnlyTheLoadingOneSurvivesATapOutside() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        view.warn(CameraView.WARN_AUDIO_PERMISSION);
        // After the shown warning is shrunk by hand, warning again must leave tgt_scale at 0.5: a
        // repeat of the current warning is ignored, not restarted.
        view.audioPermission.setScale(0.5f);
        view.warn(CameraView.WARN_AUDIO_PERMISSION);
        assertEquals(0.5f, view.audioPermission.tgt_scale, 0f);

        // A tap near the left edge at mid-height lies outside the warning and clears it, but does
        // not clear the loading warning.
        Screens.tap(view, 2, view.getH(0.5f));
        assertEquals(CameraView.WARN_NO_WARN, view.currentWarn);

        view.warn(CameraView.WARN_LOADING_CAM);
        Screens.tap(view, 2, view.getH(0.5f));
        assertEquals(CameraView.WARN_LOADING_CAM, view.currentWarn);
    }
}
