/*
 * Launch screen that counts app starts in the "USBCAMERA" preferences and either shows the splash
 * layout or goes straight to CameraActivity. canJump turns next() into a two-step gate: the first
 * call arms it and the second leaves.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SplashAcivity extends Activity {
    ViewGroup view;
    int times = 0;
    Context context;
    boolean skipSplash = false;//skip the splash layout and jump straight on
    float height = 1920, width = 1080;
    /**
     * Keeps the 1920×1080 defaults when no window manager is returned.
     */
    public void getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        times = getOpenTime();
        Log.w("TIMES", "   " + times + "     " + getUsedTime());
        // Skipping needs at least the second start and a stored "usedtimes" above 0. On that path
        // next() arms canJump, and onResume() then sees it set and leaves.
        if(times >= 2 && getUsedTime()>0){
            skipSplash = true;
        }else{
            skipSplash = false;
        }
        getScreenSize(context);

        if(!skipSplash){
            view = (ViewGroup) View.inflate(this, R.layout.splash_layout, null);
            setContentView(view);
        }else{
            next();
        }

    }
    /**
     * Starts CameraActivity and finishes only if already armed; otherwise it just arms. onPause()
     * disarms it.
     */
    private void next() {
        if(canJump){
            Intent intent = new Intent(SplashAcivity.this, CameraActivity.class);
            startActivity(intent);
            finish();
        }else{
            canJump = true;
        }
    }
    boolean canJump = false;
    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(canJump){
            next();
        }
        canJump = true;
    }
    @Override
    protected void onDestroy() {
        Log.w("SPLASH", "destroy");
        super.onDestroy();
    }

    /**
     * Increments and stores the count on every onCreate, including recreation. The very first
     * start returns 1.
     */
    int getOpenTime(){
        SharedPreferences sharedPreferences = getSharedPreferences("USBCAMERA", MODE_PRIVATE);
        int t = sharedPreferences.getInt("times", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("times", t+1).apply();
        return t + 1;
    }
    int getUsedTime(){
        SharedPreferences sharedPreferences = getSharedPreferences("USBCAMERA", MODE_PRIVATE);
        return sharedPreferences.getInt("usedtimes", 0);
    }
}
