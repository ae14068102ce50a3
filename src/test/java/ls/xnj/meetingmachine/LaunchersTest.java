/*
 * Starts each launcher activity with the launcher intent and checks which screen it opens next, as
 * Robolectric records it. SplashAcivity counts opens in the "USBCAMERA" preferences under "times"
 * and reads "usedtimes" too, choosing between showing SplashView and going straight to
 * CameraActivity. LaunchActivity shows WelcomView, whose two buttons lead to HelpActivity or
 * MainActivity. Tests preset the preferences to reach each branch.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 and J14: each launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {
    /**
     * The intent the home screen sends, so the activities see an ordinary launch.
     */
    private static final Intent MAIN = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static SharedPreferences prefs() {
        // The file name and keys have to match those the app reads for the presets below to have
        // any effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("USBCAMERA", Context.MODE_PRIVATE);
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, which the tests use to show a screen stayed put.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstOpenShowsTheSplashWhoseCameraButtonOpensTheCamera() {
        SplashAcivity splash = Robolectric.buildActivity(SplashAcivity.class, MAIN).setup().get();
        // The first open counts itself, raising times from 0 to 1.
        assertEquals(1, prefs().getInt("times", 0));
        SplashView view = (SplashView) splash.view.getChildAt(0);
        // Sixty frames pass without any activity starting, so the splash waits for the user.
        Screens.drawFrames(splash, 60);
        assertNull(started(splash));

        Screens.tap(view, view.camera_back);
        Screens.waitFor(splash, 700);
        assertEquals(CameraActivity.class.getName(), started(splash));
        // Leaving for the camera also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashHelpButtonOrItsIdleSpinOpensHelp() {
        SplashAcivity splash = Robolectric.buildActivity(SplashAcivity.class, MAIN).setup().get();
        SplashView view = (SplashView) splash.view.getChildAt(0);
        Screens.drawFrames(splash, 60);
        Screens.tap(view, view.help_back);
        Screens.waitFor(splash, 700);
        assertEquals(HelpActivity.class.getName(), started(splash));

        // A second splash left untouched finishes on its own within 20 s and opens help.
        SplashAcivity idle = Robolectric.buildActivity(SplashAcivity.class, MAIN).setup().get();
        assertTrue(Screens.waitUntil(idle, idle::isFinishing, 20000));
        assertEquals(HelpActivity.class.getName(), started(idle));
    }

    @Test
    public void openedTwiceAndUsedGoesStraightToTheCamera() {
        // One earlier open and one recorded use let the launch skip the splash.
        prefs().edit().putInt("times", 1).putInt("usedtimes", 1).commit();
        SplashAcivity splash = Robolectric.buildActivity(SplashAcivity.class, MAIN).setup().get();
        // No splash view is built on that path.
        assertNull(splash.view);
        assertEquals(CameraActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondOpenBeforeAnyUseStillShowsTheSplash() {
        // An earlier open but no recorded use still shows SplashView and starts nothing.
        prefs().edit().putInt("times", 1).commit();
        SplashAcivity splash = Robolectric.buildActivity(SplashAcivity.class, MAIN).setup().get();
        assertTrue(splash.view.getChildAt(0) instanceof SplashView);
        assertNull(started(splash));
    }

    @Test
    public void welcomeButtonsOpenHelpOrTheMainScreen() {
        assertEquals(HelpActivity.class.getName(), welcomeTap(true));
        assertEquals(MainActivity.class.getName(), welcomeTap(false));
    }

    private static String welcomeTap(boolean left) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, MAIN).setup().get();
        // WelcomView is the first child of the content root.
        WelcomView view = (WelcomView) ((android.view.ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
        Screens.drawFrames(launch, 60);
        // get_w and get_h turn the view's layout constants into pixel coordinates; the tap lands
        // on the chosen button's centre, half its height below its top.
        float x = view.get_w(left ? view.LEFT_BUTTON_CENTER : view.RIGHT_BUTTON_CENTER);
        Screens.tap(view, x, view.get_h(view.BUTTON_POS_Y_P + view.BUTTON_HEIGHT / 2));
        // Frames let the tap be handled before the checks.
        Screens.drawFrames(launch, 60);
        assertTrue(launch.isFinishing());
        return started(launch);
    }
}
