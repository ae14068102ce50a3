/*
 * A launcher activity whose whole screen is a WelcomView, made focusable and clickable so it
 * receives key and touch input.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.os.Bundle;

public class LaunchActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomView view = new WelcomView(this);
        view.setActivated(true);
        view.setFocusable(true);
        view.setClickable(true);
        setContentView(view);
    }
}
