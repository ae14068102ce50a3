/*
 * Tests MainActivity, the older main screen, which drives a USB camera through CameraService, a
 * Bluetooth lens link through BlueTooth and a floating preview window through a bound
 * CameraService. Much of the state lives in static fields of those classes, such as the camera
 * helper, the size list and index, the socket and chosen device, and Lens.scale and focus. Tests
 * therefore seed it before starting, read it directly, and the teardown releases and nulls the
 * camera helper. Cameras are attached and detached with CameraRig, Bluetooth is faked with
 * Robolectric's adapter, device and socket shadows, and dialogs are reached through
 * ShadowAlertDialog. The floating tests bind the service to the activity by hand and turn the
 * overlay permission back off at the end.
 */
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
    /**
     * Kept so teardown can destroy the activity when the test did not.
     */
    private ActivityController<MainActivity> controller;

    /** Leaves the camera released, as a process that ends does, since the activity does not release it. */
    @After
    public void close() {
        // aQuitFloatingPreviewEndsItsPollAndTheNextOneKeepsRunning destroys its own activity, so
        // destroying it again is skipped.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // Released and then nulled, so the next test does not find this camera helper in the
        // static field.
        if (CameraService.uvcCameraHelper != null) CameraService.uvcCameraHelper.release();
        CameraService.uvcCameraHelper = null;
    }

    /**
     * A device's storage with DCIM, and no save folder yet. Robolectric gives the public DCIM folder
     * a root of its own, where a device keeps it under the storage root, so both are made.
     */
    private static void deviceStorage() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
    }

    /** MainActivity on a device whose storage has DCIM. */
    private MainActivity start() {
        deviceStorage();
        // Seeds the static size list with one entry before start-up; attaching a camera replaces
        // it, as the resolution test's 320 and 1280 widths show.
        CameraService.sizes = java.util.Arrays.asList(new com.serenegiant.usb.Size(0, 0, 0, 640, 480));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets start-up finish before the test touches the screen.
        Screens.waitFor(activity, 500);
        return activity;
    }

    private static File[] saved(String suffix) {
        // listFiles gives null while homepath does not exist yet, which becomes an empty array.
        File[] files = new File(CameraService.homepath).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void mainScreenFollowsTheCameraRecordsCapturesAndSetsItsControls() {
        MainActivity activity = start();
        // Before a camera is attached the state label reads no_camera.
        assertEquals(activity.getString(R.string.no_camera), MainActivity.camera_state.getText().toString());
        // Attaching through the decor view switches the label to camera_working.
        UsbDevice camera = CameraRig.attach(activity.getWindow().getDecorView());
        assertEquals(activity.getString(R.string.camera_working), MainActivity.camera_state.getText().toString());

        MainActivity.record_button.performClick();
        // The record button reads stop while recording and record again afterwards, with one .mp4
        // saved.
        assertEquals(activity.getString(R.string.stop), MainActivity.record_button.getText().toString());
        // Records for 500 ms so there is something to save.
        Screens.waitFor(activity, 500);
        MainActivity.record_button.performClick();
        Screens.waitFor(activity, 300);
        assertEquals(activity.getString(R.string.record), MainActivity.record_button.getText().toString());
        assertEquals(1, saved(".mp4").length);

        activity.capture_button.performClick();
        // Capturing writes one .jpg and shows a toast beginning with picsave.
        assertEquals(1, saved(".jpg").length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.picsave)));

        activity.bright_bar.setProgress(20);
        activity.contrast_bar.setProgress(70);
        // The bars' values reach the camera helper, read here by reflection as 20 and 70.
        assertEquals(20, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "brightness"));
        assertEquals(70, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "contrast"));
        activity.resize_bar.setProgress(30);
        activity.focus_bar.setProgress(activity.focus_bar.getMax());
        // A resize progress of 30 gives a Lens.scale of 300, and focus at its maximum gives
        // Lens.focus_max.
        assertEquals(300f, Lens.scale, 0f);
        assertEquals(Lens.focus_max, Lens.focus, 0f);
        activity.audio_switch.setChecked(false);
        // Turning the switch off clears the static MainActivity.isAudio.
        assertFalse(MainActivity.isAudio);

        // Detaching sets the label back to no_camera.
        CameraRig.detach(activity.getWindow().getDecorView(), camera);
        assertEquals(activity.getString(R.string.no_camera), MainActivity.camera_state.getText().toString());
        // Turned back on because isAudio is static and would otherwise stay off in later tests.
        activity.audio_switch.setChecked(true);
    }

    @Test
    public void resolutionDialogResetsTheCameraAtThePickedSizeAndFormat() {
        MainActivity activity = start();
        CameraRig.attach(activity.getWindow().getDecorView());
        activity.resolution_button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list is found by type among the dialog's views.
        View list = findResolutionList(dialog.getWindow().getDecorView());
        assertNotNull(list);
        // The attached camera's sizes are sorted smallest first, 320 wide at index 0 and 1280 at
        // index 3.
        assertEquals(320, CameraService.sizes.get(0).width);
        assertEquals(1280, CameraService.sizes.get(3).width);
        long t = SystemClock.uptimeMillis();
        // Row height used to place the list touches below.
        float row = DeviceList.percent_y(5);
        // A touch 40 rows down, past the last row, picks the last index, 3.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * 40, 0));
        assertEquals(3, CameraService.reso_index);
        // A touch 2.5 rows down falls in the third row, index 2.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row * 2.5f, 0));
        assertEquals(2, CameraService.reso_index);
        ((RadioButton) dialog.findViewById(R.id.yuv_btn)).performClick();
        // Confirming with YUV chosen resets the camera at index 2's size, labelled 800*600[YUV],
        // with frameFormat 0, and opens it again.
        dialog.findViewById(R.id.confirm_reso).performClick();
        // Gives the camera 1.5 s to close and reopen.
        Screens.waitFor(activity, 1500);
        assertEquals("800*600[YUV]", activity.resolution_button.getText().toString());
        assertEquals(0, (int) ReflectionHelpers.getField(CameraService.uvcCameraHelper, "frameFormat"));
        assertTrue(CameraService.uvcCameraHelper.isCameraOpened());
        activity.capture_button.performClick();
        // A capture after the reset is 800 pixels wide.
        assertEquals(800, android.graphics.BitmapFactory.decodeFile(saved(".jpg")[0].getPath()).getWidth());
    }

    private static View findResolutionList(View view) {
        // Depth-first search returning the first ResolutionListView met, or null when the tree has
        // none.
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
        // Empty list, so the sizes checked below are the ones get_SupportedSize reads from the
        // attached camera.
        CameraService.sizes = new java.util.ArrayList<>();
        activity.get_SupportedSize();
        int last = 0;
        for (com.serenegiant.usb.Size size : CameraService.sizes) {
            // Each size's area is at least the previous one's.
            assertTrue(size.width * size.height >= last);
            last = size.width * size.height;
        }
        // The attached camera offers four sizes.
        assertEquals(4, CameraService.sizes.size());
    }

    @Test
    public void backDialogCancelsMovesToBackOrQuits() {
        MainActivity activity = start();
        // Each back press shows the exit dialog again.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, and the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(activity, 100);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button moves the task to the background without finishing it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(activity, 100);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.waitFor(activity, 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void devicesDialogScansPicksConnectsSendsAndReadsLensPacksAndDisconnects() throws java.io.IOException {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // Enables the shadow adapter, bonds the lens and declares the Bluetooth feature before
        // MainActivity starts.
        adapter.enable();
        android.bluetooth.BluetoothDevice lens = adapter.getRemoteDevice("98:D3:31:00:00:07");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(lens));
        shadowOf(CameraRig.app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        MainActivity activity = start();
        activity.settings_button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Scanning is reported through broadcasts sent by hand: discovery started, then three
        // devices found.
        dialog.findViewById(R.id.scan_btn).performClick();
        CameraRig.app().sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (String address : new String[]{"00:11:22:33:44:55", "98:D3:31:00:00:07", "98:D3:31:00:00:08"}) {
            CameraRig.app().sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                    .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
        }
        Screens.waitFor(activity, 200);
        android.bluetooth.BluetoothDevice second = adapter.getRemoteDevice("98:D3:31:00:00:08");
        // Only two of the three found devices are listed, the bonded lens first and the other one
        // after it.
        assertEquals(java.util.Arrays.asList(lens, second), BlueTooth.deviceList);

        View list = dialog.findViewById(R.id.deviceList);
        // Two frames lay out the list, so its width is known for the touches below.
        Screens.drawFrames(dialog.getWindow().getDecorView(), 2);
        long t = SystemClock.uptimeMillis();
        // the second device is the first row's right cell, and its highlight goes there
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() * 0.75f, DeviceList.percent_y(8) + 5, 0));
        // The touch on the right half of the first row chose the second device, with the highlight
        // target at 0.
        assertEquals(second, BlueTooth.devicetoconnect);
        assertEquals(0f, DeviceList.target_flowbar_y, 0f);
        // A touch at the left edge of the first row chooses the lens.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, DeviceList.percent_y(8) + 5, 0));
        assertEquals(lens, BlueTooth.devicetoconnect);
        dialog.findViewById(R.id.connect_btn).performClick();
        // Connecting finishes asynchronously, so the test waits up to 3 s.
        assertTrue(Screens.waitUntil(activity, () -> BlueTooth.socket.isConnected(), 3000));
        // The link-up broadcast Android sends for the lens.
        CameraRig.app().sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, lens));
        // Moving the resize bar sends a lens pack, after which the state label reads focusing_ok.
        activity.resize_bar.setProgress(12);
        Screens.waitFor(activity, 300);
        assertEquals(activity.getString(R.string.focusing_ok), MainActivity.bluetooth_state.getText().toString());
        // another device's link, such as headphones', dropping leaves the lens's wanted
        CameraRig.app().sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
        Screens.waitFor(activity, 100);
        // is_want_connect stays true after the other device's link drops.
        assertTrue(BlueTooth.is_want_connect);

        // Bytes the app wrote to the fake socket, whose last frame carries the current scale and
        // focus.
        java.io.InputStream sink = shadowOf(BlueTooth.socket).getOutputStreamSink();
        BluetoothLensTest.assertFrame(BluetoothLensTest.lastFrame(sink), (int) Lens.scale, (int) Lens.focus);

        // the reader skips a stray byte and a header with a bad checksum, then takes the pack
        byte[] wire = {0x55, 0x0f, 0x00, 1, 2, 3, 4, 0x0f, 10, 1, 2, 3, 4};
        // Fed into the socket's input as if the lens had sent it.
        shadowOf(BlueTooth.socket).getInputStreamFeeder().write(wire);
        // The reader's static receive pack, read by reflection and polled below until its payload
        // matches.
        BlueTooth.RxPack received = ReflectionHelpers.getStaticField(BlueTooth.class, "rxPack");
        assertTrue(Screens.waitUntil(activity, () -> java.util.Arrays.equals(new byte[]{1, 2, 3, 4}, received.b), 2000));

        // Disconnecting closes the socket within 3 s.
        dialog.findViewById(R.id.discon_btn).performClick();
        assertTrue(Screens.waitUntil(activity, () -> !BlueTooth.socket.isConnected(), 3000));
        // with Bluetooth turned off while the list shows, its frames still draw at once
        adapter.disable();
        // With the adapter off, three frames of the list have to draw in under a second.
        long drawStart = System.currentTimeMillis();
        Screens.drawFrames(dialog.getWindow().getDecorView(), 3);
        assertTrue(System.currentTimeMillis() - drawStart < 1000);
        activity.bt.destroy();
    }

    @Test
    public void connectWantsALinkOnlyWithASocketAndRetriesAFailedOneOnAFreshSocket() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice lens = adapter.getRemoteDevice("98:D3:31:00:00:07");
        // Starts with the adapter off and no socket, using a BlueTooth of its own rather than the
        // activity's.
        adapter.disable();
        BlueTooth.socket = null;
        BlueTooth bt = new BlueTooth(CameraRig.app());
        BlueTooth.devicetoconnect = lens;
        DeviceList.selected_device = lens;
        // with Bluetooth off no socket can be made
        bt.connect();
        // With no socket, no link is wanted.
        assertFalse(BlueTooth.is_want_connect);
        // With the adapter on, connect makes a socket and wants the link.
        adapter.enable();
        bt.connect();
        // the first attempt fails, as it does out of range, and Android closes that socket
        BlueTooth.socket.close();
        // Up to 2 s for a retry; a connected BlueTooth.socket after the first one was closed means
        // the retry used a new socket.
        long end = System.currentTimeMillis() + 2000;
        while (!BlueTooth.socket.isConnected() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(BlueTooth.socket.isConnected());
        // Cleared so that no further retries follow destroy.
        BlueTooth.is_want_connect = false;
        bt.destroy();
    }

    @Test
    public void lensPackIsHeaderChecksumThenScaleAndFocusLowByteFirst() {
        // 0x0102 and 0x0304 have distinct low and high bytes, so the byte order shows in the
        // buffer.
        Lens.scale = 0x0102;
        Lens.focus = 0x0304;
        BlueTooth.TxPack pack = new BlueTooth.TxPack(8);
        // Fills tx_buffer from the static Lens values.
        pack.cast_to_pack();
        // An 8-byte TxPack gives a 10-byte buffer: the two leading bytes, scale as 2 then 1, focus
        // as 4 then 3, then four zeros.
        org.junit.Assert.assertArrayEquals(new byte[]{0x0f, 10, 2, 1, 4, 3, 0, 0, 0, 0}, pack.tx_buffer);
    }

    /** MainActivity with the overlay permission, and CameraService bound to it as Android binds it. */
    private org.robolectric.android.controller.ServiceController<CameraService> startFloating() {
        deviceStorage();
        // Grants the overlay permission that the floating preview is shown under.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.android.controller.ServiceController<CameraService> service = Robolectric.buildService(CameraService.class);
        // Bound by action and package.
        android.content.Intent bind = new android.content.Intent("ls.xnj.meetingmachine.CameraService").setPackage("ls.xnj.meetingmachine");
        // Robolectric then hands this service's binder to bindService for that exact intent.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new android.content.ComponentName(CameraRig.app(), CameraService.class), service.get().onBind(bind));
        // Android creates the bound service after the activity's onCreate, and connects it after that
        controller = Robolectric.buildActivity(MainActivity.class).create();
        service.create();
        controller.start().resume().visible();
        return service;
    }

    /** Whether the service's own polling thread still runs. */
    private static boolean polling(CameraService service) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Thread classes nested in CameraService hold their enclosing instance in this$0,
            // which tells one service's polling thread from another's.
            if (thread.isAlive() && thread.getClass().getName().startsWith(CameraService.class.getName() + "$")
                    && ReflectionHelpers.getField(thread, "this$0") == service) return true;
        }
        // No such live thread means the service's polling has ended.
        return false;
    }

    @Test
    public void aQuitFloatingPreviewEndsItsPollAndTheNextOneKeepsRunning() {
        org.robolectric.android.controller.ServiceController<CameraService> first = startFloating();
        MainActivity activity = controller.get();
        Screens.waitFor(activity, 300);
        // Quits through the back dialog's neutral button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.waitFor(activity, 300);
        assertTrue(activity.isFinishing());
        // Destroys the activity and then the first service, as on a quit.
        controller.pause().stop().destroy();
        first.destroy();
        // Gives the first service's polling 500 ms to end.
        Screens.waitFor(CameraService.v, 500);
        assertFalse(polling(first.get()));

        // A fresh activity and service, as on a later launch.
        org.robolectric.android.controller.ServiceController<CameraService> second = startFloating();
        Screens.waitFor(controller.get(), 600);
        // The second service has not stopped itself, and its own polling runs.
        assertFalse(shadowOf(second.get()).isStoppedBySelf());
        assertTrue(polling(second.get()));
        second.destroy();
        // Revokes the permission so later tests start without it.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
    }

    @Test
    public void floatingPreviewRecordsCapturesResizesAndHidesBehindDialogs() {
        startFloating();
        MainActivity activity = controller.get();
        // With the permission, the activity enables the service and its floating view is attached
        // to a window.
        assertTrue(MainActivity.toEnableService);
        assertTrue(CameraService.v.isAttachedToWindow());
        // The camera is attached to the floating view, not to the activity's.
        CameraRig.attach(CameraService.v);
        assertTrue(CameraService.camera_working);

        // With the activity paused, frames are drawn on the floating view until its circle buttons
        // are ready.
        controller.pause();
        HoverWindow hover = (HoverWindow) ((android.view.ViewGroup) CameraService.v).getChildAt(1);
        assertTrue(Screens.waitUntil(activity, () -> { Screens.drawFrames(CameraService.v, 1); return hover.circle_ready; }, 3000));
        // x sits half a min_height in from the right edge; the buttons stack min_height apart
        // above the bottom, record at 2.5, capture at 1.5 and the one that shrinks the window at
        // 0.5 min_heights up.
        float x = CameraService.standard_width - CameraService.min_height * 0.5f;
        Screens.tap(hover, x, CameraService.standard_height - CameraService.min_height * 2.5f);
        // One tap starts recording, and a second tap 400 ms later stops it.
        assertTrue(CameraService.isRecording);
        Screens.waitFor(CameraService.v, 400);
        Screens.tap(hover, x, CameraService.standard_height - CameraService.min_height * 2.5f);
        assertFalse(CameraService.isRecording);
        Screens.tap(hover, x, CameraService.standard_height - CameraService.min_height * 1.5f);
        // One photo and one video saved from the floating controls.
        assertEquals(1, saved(".jpg").length);
        assertEquals(1, saved(".mp4").length);
        Screens.tap(hover, x, CameraService.standard_height - CameraService.min_height * 0.5f);
        // Frames are drawn until the window is no longer at its largest size.
        assertTrue(Screens.waitUntil(activity, () -> { Screens.drawFrames(CameraService.v, 1); return !CameraService.isMaxWindow; }, 3000));

        controller.resume();
        // Opening a dialog narrows the floating window to min_width.
        activity.resolution_button.performClick();
        assertEquals(CameraService.min_width, CameraService.lp.width);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Screens.waitFor(activity, 100);
        // Dismissing the dialog restores standard_width.
        assertEquals(CameraService.standard_width, CameraService.lp.width);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
    }
}
