/*
 * Hosts a HelpView and steps its tutorial from a background loop that ticks every 100 ms. The loop
 * advances HelpView's static mode and count_down and acts on the view's button flags. onCreate
 * builds the view and starts the loop. onDestroy stops both the loop and the view, then waits for
 * the loop to end before finishing teardown.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class HelpActivity extends Activity{
    HelpView helpView;
    /**
     * Cleared by onDestroy or by the third button; it is volatile so the loop thread sees the
     * change.
     */
    volatile boolean isrun = true;
    Thread thread = new Thread(){
        public void run(){
            while(isrun){
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Steps happen only on the tick where count_down is 1, so once per reload cycle.
                // Modes below 35 advance one step per cycle, mode 35 waits, and mode 36 reads the
                // buttons.
                if (HelpView.count_down == 1&&helpView!=null){
                    if(HelpView.mode<35)HelpView.mode++;
                    else if(HelpView.mode == 36){
                        if(helpView.button_pressed[0]){
                            Intent intent;
                            // From KitKat on, this opens the app's own details page in system
                            // settings; older releases get the general applications list.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                            else intent = new Intent("android.settings.APPLICATION_SETTINGS");
                            startActivity(intent);
                            // About 600 ms after the settings page opens, this returns the help
                            // screen to mode 35, clears the first button and restores the colour,
                            // position and scale of the prompt ghosts.
                            new Thread(){
                                public void run(){
                                    try {
                                        sleep(600);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    HelpView.mode = 35;
                                    helpView.button_pressed[0] = false;
                                    helpView.yes_to_set.setFrontColor(0,0,0,0,true);
                                    helpView.go_where.setPos(0.5F,helpView.x2y(0.4F));
                                    helpView.go_where.setScale(1.0F);
                                }
                            }.start();
                        }
                        if(helpView.button_pressed[1]) {
                            // The second button restarts the tutorial at mode 0. With count_down
                            // set to 5, the decrement below leaves 4, so the next step comes four
                            // ticks later.
                            HelpView.mode = 0;
                            HelpView.count_down = 5;
                        }

                        if(helpView.button_pressed[2]){
                            // CameraActivity is started only if none is alive, and this loop stops
                            // with it; the help screen closes in either case.
                            if(!CameraActivity.isAlive){
                                Intent intent = new Intent(context,CameraActivity.class);
                                startActivity(intent);
                                isrun = false;
                            }
                            finish();
                        }
                    }
                    // These run after the increment, so modes 1, 8 and 32 never last a tick: 7
                    // becomes 8 and then 9 in one pass, and 31 goes straight to 35.
                    if (HelpView.mode == 1)HelpView.mode = 2;
                    if(HelpView.mode == 8) HelpView.mode = 9;
                    if(HelpView.mode == 32) HelpView.mode = 35;
                }
                // count_down runs down to 0 and then reloads to COUNT_RELOAD, so it passes 1 once
                // per cycle.
                if(HelpView.count_down >0)HelpView.count_down--;
                else{
                    HelpView.count_down = HelpView.COUNT_RELOAD;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in the static field, which the loop uses to build the CameraActivity intent.
        context = this;

        helpView = new HelpView(this);
        thread.start();
        setContentView(helpView);
    }

    @Override
    protected void onDestroy() {
        isrun = false;
        helpView.isrun = false;
        helpView.onDestroy();
        try {
            // Waits for the loop to see isrun cleared, which can take up to one 100 ms sleep.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    public static Context context;
}
