package ls.xnj.meetingmachine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The README's start command: launches each launcher activity with the MAIN intent, lets it draw
 * for a while, and writes a PNG of its screen under target/. Not part of the test suite (its name
 * does not end in Test); run it with -Dtest=StartScreens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {
    @Test
    public void launchers() throws IOException {
        start(SplashAcivity.class, "target/splash.png");
        start(LaunchActivity.class, "target/welcome.png");
    }

    private static void start(Class<? extends Activity> launcher, String png) throws IOException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        Bitmap screen = Screens.drawFrames(activity, 150);
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + png);
    }
}
