/*
 * Tests the camera screen's exit choice, rating prompt, permission warnings and hover window.
 * Screen tests start CameraActivity through CameraRig, press back by dispatching a key event, tap
 * CameraView's buttons and read started intents from the activity's shadow. Hover tests first
 * allow the overlay and register HoverService's binder for its bind intent, so CameraActivity
 * connects to the service as on a device, then drive pause and resume through the controller. The
 * @After method sets WholeFrameAudioRecord.micAvailable back to true, since some tests turn it
 * off, and closes the screen.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import ls.xnj.meetingmachine.AdUtil.RateMe;

/** J10 exit choice, J11 hover window and J12 permission prompts on the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class ExitHoverPermissionTest {
    @After
    public void closeTheScreen() {
        WholeFrameAudioRecord.micAvailable = true;
        CameraRig.stop();
    }

    private static void back(CameraActivity activity) {
        // Only a key-down event is sent; the 800 ms wait lets the screen react.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.waitFor(activity, 800);
    }

    @Test
    public void backShowsTheExitChoiceWhosePowerOffFinishes() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        back(activity);
        assertEquals(CameraView.WARN_EXIT_CHOICE, view.currentWarn);
        // Power off on the exit choice finishes the activity.
        Screens.tap(view, view.powerOff);
        Screens.waitFor(activity, 600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceFinishesAndATapOutsideClearsTheChoice() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        back(activity);
        // A tap near the left edge high on the screen lies outside the choice and clears it; after
        // that, two backs in a row finish.
        Screens.tap(view, 2, view.getH(0.2f));
        assertEquals(CameraView.WARN_NO_WARN, view.currentWarn);
        back(activity);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStorePage() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        back(activity);
        Screens.tap(view, view.rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens this package's store page through a market URI.
        assertEquals(Uri.parse("market://details?id=ls.xnj.meetingmachine"), store.getData());
    }

    @Test
    public void rateMeAsksOnlyOnTheFirstFiveOpensUntilRated() {
        // Five RateMe objects in a row ask to rate and the sixth does not.
        for (int open = 1; open <= 5; open++) assertTrue(new RateMe(CameraRig.app()).isToRate());
        assertFalse(new RateMe(CameraRig.app()).isToRate());
        // With the count set back to 0, setRated must stop the prompt even within the first five
        // opens.
        CameraRig.app().getSharedPreferences("rateme", 0).edit().putInt("count", 0).commit();
        new RateMe(CameraRig.app()).setRated();
        assertFalse(new RateMe(CameraRig.app()).isToRate());
    }

    @Test
    public void backEndWithoutOverlayShowsItsWarningWhoseButtonOpensOverlaySettings() {
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        back(activity);
        // Without the overlay permission the back-end button raises the hover warning, whose
        // settings button asks for the overlay settings page with request code 1.
        Screens.tap(view, view.backEnd);
        Screens.waitFor(activity, 800);
        assertEquals(CameraView.WARN_HOVER_PERMISSION, view.currentWarn);
        Screens.tap(view, view.settings);
        Screens.waitFor(activity, 600);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // The result for request code 1 finishes the activity, here with the overlay still denied.
        activity.onActivityResult(1, 0, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioWarningAsksForThePermissionAndTheResultTurnsTheMicOn() {
        // With the mic unavailable the camera starts with audio off, and the mic_dis button raises
        // the audio warning.
        WholeFrameAudioRecord.micAvailable = false;
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        assertFalse(view.camera.isAudioOn);
        Screens.tap(view, view.toolBar.mic_dis);
        Screens.waitFor(activity, 800);
        assertEquals(CameraView.WARN_AUDIO_PERMISSION, view.currentWarn);
        // With RECORD_AUDIO denied, the warning's settings button must ask for it through a
        // REQUEST_PERMISSIONS intent.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.tap(view, view.settings);
        Screens.waitFor(activity, 600);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        WholeFrameAudioRecord.micAvailable = true;
        // A result of 0, which is PERMISSION_GRANTED, with the mic now available must set
        // isAudioAvailable and turn audio on.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertTrue(SimpleUSBCamera.isAudioAvailable);
        assertTrue(view.camera.isAudioOn);
    }

    @Test
    public void fileAccessComingBackFromAppDetailsIsReadAgain() {
        CameraActivity activity = CameraRig.start();
        // An activity result with request code 0 rereads file access, and audio too: once the mic
        // is unavailable, audio goes off.
        SimpleUSBCamera.isFileAvailable = false;
        activity.onActivityResult(0, 0, null);
        assertTrue(SimpleUSBCamera.isFileAvailable);
        WholeFrameAudioRecord.micAvailable = false;
        activity.onActivityResult(0, 0, null);
        assertFalse(SimpleUSBCamera.isAudioAvailable);
        assertFalse(activity.cameraView.camera.isAudioOn);
    }

    /** CameraActivity with the overlay permission, bound to HoverService as Android would bind it. */
    private static HoverService startHovering() {
        CameraRig.setOverlayAllowed(true);
        // The service is created first and its binder registered for the bind intent by action and
        // package, so the activity's bind receives that binder.
        ServiceController<HoverService> service = Robolectric.buildService(HoverService.class).create();
        Intent bind = new Intent("ls.xnj.meetingmachine.HoverService").setPackage("ls.xnj.meetingmachine");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(CameraRig.app(), HoverService.class), service.get().onBind(bind));
        return service.get();
    }

    @Test
    public void hoverWindowGoesHalfWhenLeftTakesShotsAndRecordsIsDraggedAndComesBackFull() {
        HoverService service = startHovering();
        ActivityController<CameraActivity> controller = CameraRig.startHovering();
        CameraActivity activity = controller.get();
        HoverService.MyBinder binder = activity.binder;
        assertNotNull(binder);
        CameraView view = activity.cameraView;
        // With the overlay allowed, the screen is shown in the service's window totalView, which
        // must be attached.
        assertTrue(binder.totalView.isAttachedToWindow());
        Screens.waitFor(binder.totalView, 1000);
        CameraRig.attach(activity);
        Screens.waitFor(binder.totalView, 1000);

        // Leaving with a camera connected puts the window in its half state, whose own shot and
        // record buttons keep working.
        controller.pause();
        assertEquals(HoverService.HOVER_HALF, binder.state);
        Screens.waitFor(binder.totalView, 1000);
        Screens.tap(view, view.hoverShotButton);
        Screens.waitFor(binder.totalView, 600);
        File[] photos = new File(view.camera.home_path).listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, photos.length);
        Screens.tap(view, view.hoverRecordButton);
        Screens.waitFor(binder.totalView, 600);
        assertTrue(view.camera.uvcCameraHelper.isPushing());
        Screens.tap(view, view.hoverRecordButton);
        Screens.waitFor(binder.totalView, 300);
        assertFalse(view.camera.uvcCameraHelper.isPushing());

        float x = service.layoutParams.x;
        // A drag from (50, 50) to (150, 80) must move the window right.
        Screens.drag(view, 50, 50, 150, 80);
        Screens.waitFor(binder.totalView, 600);
        assertTrue(service.layoutParams.x > x);

        // Coming back restores the full state.
        controller.resume();
        assertEquals(HoverService.HOVER_FULL, binder.state);

        // Withdrawing the overlay permission while the window is up must finish the activity
        // within 1.5 s.
        CameraRig.setOverlayAllowed(false);
        Screens.waitFor(binder.totalView, 1500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingChoosesHalfOnlyWithAConnectedCameraOrAHalfRequest() {
        startHovering();
        ActivityController<CameraActivity> controller = CameraRig.startHovering();
        HoverService.MyBinder binder = controller.get().binder;
        // With no camera, leaving goes to mini; isToHalf asks for half, and isToMini wins when
        // both are set.
        controller.pause();
        assertEquals(HoverService.HOVER_MINI, binder.state);
        controller.resume();
        binder.isToHalf = true;
        controller.pause();
        assertEquals(HoverService.HOVER_HALF, binder.state);
        controller.resume();
        binder.isToHalf = true;
        binder.isToMini = true;
        controller.pause();
        assertEquals(HoverService.HOVER_MINI, binder.state);
        controller.resume();
        // the gallery jump leaves the window in its mini state
        binder.isToHalf = true;
        controller.get().jumpHandler.handleMessage(android.os.Message.obtain(null, 5));
        assertEquals(HoverService.HOVER_MINI, binder.state);
        controller.pause();
        assertEquals(HoverService.HOVER_MINI, binder.state);
        controller.resume();
    }

    @Test
    public void backOrClosingBeforeTheHoverServiceConnectsFinishesTheScreen() {
        CameraRig.setOverlayAllowed(true);
        // Making the service action unbindable means the binder never arrives; back must still
        // finish the screen, and the full close must complete.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("ls.xnj.meetingmachine.HoverService");
        ActivityController<CameraActivity> controller = CameraRig.startHovering();
        CameraActivity activity = controller.get();
        back(activity);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void dragsStayOnScreenAndShortMovesAreTaps() {
        HoverService service = startHovering();
        ActivityController<CameraActivity> controller = CameraRig.startHovering();
        controller.pause();
        // Positions are clamped: a move far up-left pins tx and ty at 0, a move far down-right
        // pins them at 1 - wRatio and at the screen's height-to-width ratio minus hRatio, keeping
        // the window wholly on screen.
        service.pressed(0, 0, 100, 100);
        service.moved(0, 0, -5000, -5000);
        assertEquals(0f, service.hoverWindow.tx, 0f);
        assertEquals(0f, service.hoverWindow.ty, 0f);
        service.moved(0, 0, 99999, 99999);
        assertEquals(1 - service.wRatio, service.hoverWindow.tx, 1e-5f);
        assertEquals(service.screen_height / service.screen_width - service.hRatio, service.hoverWindow.ty, 1e-5f);
        // released answers true after the long drag and false after a 10-pixel move, which the
        // test name treats as a tap.
        assertTrue(service.released(0, 0, 99999, 99999));
        service.pressed(0, 0, 100, 100);
        assertFalse(service.released(0, 0, 110, 110));
    }
}
