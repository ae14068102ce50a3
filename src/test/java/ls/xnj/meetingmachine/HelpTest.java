/*
 * Tests HelpActivity's guided steps, which HelpView tracks in its static mode and count_down
 * fields that the tests read and write directly. Because those fields are static, start resets
 * them to mode 0 and a count of 10 before each activity is built. The steps move on by themselves
 * over time and also on taps, up to a last step whose buttons open app settings, replay the steps
 * or enter the camera.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J13: HelpActivity plays HelpView's steps, and its last step's three buttons. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Kept so each test can destroy the activity it started.
     */
    private ActivityController<HelpActivity> controller;

    private HelpActivity start() {
        // Static values survive from earlier tests, so they are reset before the view reads them.
        HelpView.mode = 0;
        HelpView.count_down = 10;
        controller = Robolectric.buildActivity(HelpActivity.class).setup();
        return controller.get();
    }

    /** Taps through the steps, as fast as the view takes taps, up to the last one. */
    private static void tapToTheLastStep(HelpActivity activity) {
        HelpView view = activity.helpView;
        // Taps the view's top-left corner to advance mode, 450 ms apart, until it reaches 31.
        while (HelpView.mode < 31) {
            Screens.tap(view, 5, 5);
            Screens.waitFor(activity, 450);
        }
        // Lets the last step finish appearing before its buttons are pressed.
        Screens.waitFor(activity, 1500);
    }

    private static void press(HelpActivity activity, Ghost button) {
        Screens.tap(activity.helpView, button);
        // Gives the press 1200 ms to be handled.
        Screens.waitFor(activity, 1200);
    }

    @Test
    public void stepsPlayByThemselvesWithTheToysPlaced() {
        HelpActivity activity = start();
        // With no taps, after three seconds the steps have reached mode 3 or later by themselves.
        Screens.waitFor(activity, 3000);
        assertTrue(HelpView.mode >= 3);
        assertNotNull(activity.helpView.cameraToy);
        assertNotNull(activity.helpView.phoneToy);
        assertNotNull(activity.helpView.otgToy);
        controller.destroy();
    }

    @Test
    public void lastStepOffersAppSettingsReplayAndTheCamera() {
        HelpActivity activity = start();
        tapToTheLastStep(activity);
        HelpView view = activity.helpView;

        // yes_to_set opens this app's details page in system settings and then moves the view to
        // mode 35.
        press(activity, view.yes_to_set);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        Screens.waitFor(activity, 800);
        assertEquals(35, HelpView.mode);

        // look_again restarts the steps near the beginning.
        press(activity, view.look_again);
        assertTrue(HelpView.mode < 5);

        tapToTheLastStep(activity);
        // Cleared before enter; with it false, enter is expected to start CameraActivity and
        // finish the help screen.
        CameraActivity.isAlive = false;
        press(activity, view.enter);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void modesOneAndEightNeverLastATickAndTapsJumpFrom27To31OnlyOnceTheCountAllows() {
        HelpActivity activity = start();
        HelpView view = activity.helpView;
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        // Samples mode every 40 ms while the steps play by themselves up to 27.
        while (HelpView.mode < 27) {
            seen.add(HelpView.mode);
            Screens.waitFor(activity, 40);
        }
        // Modes 1 and 8 pass within one sample while their neighbours 2 and 9 are seen.
        assertTrue(!seen.contains(1) && !seen.contains(8) && seen.contains(2) && seen.contains(9));
        // Clearing isrun and waiting keeps the view from moving mode while the loop below sets it
        // by hand.
        activity.isrun = false;
        Screens.waitFor(activity, 300);
        for (int mode = 27; mode <= 30; mode++) {
            HelpView.mode = mode;
            // At COUNT_RELOAD, next_step leaves the mode where it was.
            HelpView.count_down = HelpView.COUNT_RELOAD;
            view.next_step();
            assertEquals(mode, HelpView.mode);
            // Four counts lower, the same call jumps to 31, from each of 27 to 30.
            HelpView.count_down = HelpView.COUNT_RELOAD - 4;
            view.next_step();
            assertEquals(31, HelpView.mode);
        }
        controller.destroy();
    }
}
