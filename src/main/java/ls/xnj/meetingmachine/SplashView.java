/*
 * Animated start screen that draws a logo, a title and two round buttons, a help icon and a camera
 * icon, and leaves for the help or camera screen. onDraw runs update, advances the two icons,
 * moves each circle backdrop onto its icon and calls invalidate, so it redraws every frame.
 * Touching a circle, or letting the help icon finish a spin once the frame counter passes 90,
 * starts a thread that opens the next activity after 300 ms. Meanwhile the chosen circle grows
 * over the screen and the other pictures shrink and fade. The jumped flag, shared by update and
 * onTouchEvent, lets only one exit start.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Random;

public class SplashView extends View{
    Paint paint;
    Context context;
    /**
     * Screen size in pixels; these defaults stay only if getScreenSize finds no WindowManager.
     */
    float width=1080, height=1920;
    Ghost logo, text, help, help_back, camera, camera_back;
    /**
     * Last touch-down position in view pixels, tested against the circle backdrops.
     */
    float px, py;
    boolean jumped=false;//避免重复跳转
    int SCALE=20;//圆圈渐变所需倍数
    int time=0, cute=0;//刷新计数,卖萌计数
    int CUTE_SLEEP=100; //卖萌静置时间
    int CUTE_PERIOD=10; //卖萌周期
    float CUTE_RATE=0.05f; //卖萌概率
    boolean isPermitting=false;
    /**
     * Measures the screen before building any Ghost, because every Ghost takes width and height.
     * Positions are fractions of screen width, and y2x turns fractions of height into that unit.
     */
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        getScreenSize(context);
        logo=new Ghost(getResources(), R.drawable.camera_logo, width, height, Ghost.BMP_MODE_WRAP, 0.5f, 0.5f);
        logo.setAbsPos(0.5f, y2x(-0.7f));
        logo.setMotionParameters(0.5f, 0.7f, 1.0f);
        logo.setPos(0.5f, y2x(0.3f));
        logo.setFrontColor(255, 0, 0, 0, true);
        logo.setAlpha(255);
        text=new Ghost(getResources(), R.drawable.title_en, width, height, Ghost.BMP_MODE_WRAP, 0.5f, 0.1f);
        text.setFrontColor(0, 0, 0, 0, true);
        text.setFrontColor(255, 0, 0, 0, false);
        text.setAbsPos(0.5f, y2x(1.0f)-text.h*0.5f);
        text.setMotionParameters(0.5f, 1.0f, 1.0f);
        help=new Ghost(getResources(), R.drawable.help_logo, width, height, Ghost.BMP_MODE_WRAP, 0.15f, 0.15f);
        help.setAbsPos(0.5f, y2x(-0.5f));
        help.setPos(0.5f, y2x(0.64f));
        help.setMotionParameters(0.6f, 0.02f, 1.0f);
        help.setBmpOffset(0.045f, 0.04f);
        // Circle backdrop 1.8 times the help icon's width; it gets no position here because onDraw
        // copies the icon's x, y into it every frame.
        help_back=new Ghost("", Ghost.TYPE_CIRCLE, width, height, help.w*1.8f, help.w*1.8f, false, Ghost.DRAW_STYLE_FILL_STROKE, 0.07f);
        help_back.setEdgeColor(255, 234, 255, 249, true);
        help_back.setBackColor(255, 84, 130, 128, true);
        help_back.setScale(4.5f, true);
        help_back.setScale(1.0f);
        help_back.setScaleParameters(1.0f, 1.0f, 1.3f);
        camera=new Ghost(getResources(), R.drawable.picture, width, height, Ghost.BMP_MODE_WRAP, 0.15f, 0.15f);
        camera.setAbsPos(0.5f, y2x(-0.5f));
        camera.setPos(0.5f, y2x(0.82f));
        camera.setMotionParameters(0.6f, 0.02f, 1.0f);
        camera.setBmpOffset(-0.01f, -0.07f);
        camera.setScale(0.65f);
        // Also sized from help.w, so both circles have the same size.
        camera_back=new Ghost("", Ghost.TYPE_CIRCLE, width, height, help.w*1.8f, help.w*1.8f, false, Ghost.DRAW_STYLE_FILL_STROKE, 0.07f);
        camera_back.setEdgeColor(255, 234, 255, 249, true);
        camera_back.setBackColor(255, 224, 146, 80, true);
        camera_back.setScale(4.5f, true);
        camera_back.setScale(1.0f);
        camera_back.setScaleParameters(1.0f, 1.0f, 1.3f);
        paint=new Paint();
        paint.setAntiAlias(true);
    }
    /**
     * Leaves width and height unchanged when the window service is unavailable.
     */
    public void getScreenSize(Context context) {

        WindowManager manager= (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if(manager!=null){
            manager.getDefaultDisplay().getMetrics(outMetrics);
            height= outMetrics.heightPixels ;
            width=outMetrics.widthPixels;
        }
    }
    float getW(float rw){
        return rw* width;
    }
    float getH(float rh){
        return rh* height;
    }
    /**
     * Converts a fraction of screen height into fractions of screen width, the unit positions use
     * here; on 1080x1920, y2x(0.5f) = 0.5*1920/1080 ≈ 0.889.
     */
    float y2x(float y){
        return y*height/width;
    }
    /**
     * The result depends only on the default locale's language code: "zh" gives true, "en" gives
     * false.
     */
    public boolean isChinese(Context context){
        String language=Locale.getDefault().getLanguage();
        return language.endsWith("zh");
    }
    /**
     * Per-frame logic, run from onDraw before anything moves or is drawn.
     */
    void update(){
        if(!jumped) {
            // After 90 frames the help icon is set spinning; every touch resets time, which puts
            // this off again.
            if (time > 90) help.setOmiga(2.5f);
            // Automatic exit once the spinning icon has nearly finished a turn; the omiga check
            // keeps an icon that is not turning from triggering it.
            if (help.degree > 358 && Math.abs(help.omiga)>0.01f) {
                // The activity opens 300 ms later on a separate thread, so the growing-circle
                // transition can play first; context must be an Activity for the cast that
                // finishes it.
                new Thread() {
                    public void run() {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context, HelpActivity.class));
                        ((Activity) context).finish();
                    }
                }.start();
                help_back.setBackColor(255, 207, 203, 200, false);
                help_back.setPos(0.5f, y2x(0.5f));
                help_back.setScale(SCALE);
                help.setPos(0.5f, y2x(0.5f));
                help.setScale(SCALE);
                help.setFrontColor(0, 0, 0, 0, false);
                help.setEdgeColor(0, 160, 160, 160, false);
                logo.setScale(0.0f);
                camera.setScale(0.0f);
                camera.setAlpha(0);
                camera_back.setScale(0.0f);
                text.setScale(0.0f);
                logo.setAlpha(0);
                camera_back.setAlpha(0);
                text.setAlpha(0);
                // Set after the transition is staged, so neither this branch nor a touch can start
                // a second activity.
                jumped = true;
            }
        }
        // Idle jiggle of the camera circle, only while no exit has started.
        if(!jumped&&time>90){//卖萌代码
            if(cute==0){
                Random rd=new Random();
                // With CUTE_RATE 0.05, about one idle frame in 20 starts a run of 140 frames (100
                // + 4*10).
                if(rd.nextFloat()<CUTE_RATE){
                    cute=CUTE_SLEEP+4*CUTE_PERIOD;
                }
            }
            else if(cute>CUTE_SLEEP){
                // Worked count: cute 139..110 gives (cute-100)/10 of 3, 2 and 1, so the scale is
                // 1.4 for 139..130, 1.0 for 129..120 and 1.4 for 119..110. From 109 down it stays
                // 1.0, and the last 100 frames are a rest before the next roll.
                if(((cute-CUTE_SLEEP)/CUTE_PERIOD)%2==1) camera_back.setScale(1.4f);
                else camera_back.setScale(1.0f);
            }
            if(cute>0) --cute;
        }
        // The frame counter stands still while isPermitting is true.
        if(!isPermitting) ++time;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Logic runs before drawing, so a jump staged this frame shows at once.
        update();

        help.update();
        // Each backdrop is drawn before its icon, so the icon sits on top of its circle.
        help_back.setAbsPos(help.x, help.y);
        help_back.draw(canvas, paint);
        help.draw(canvas, paint);

        camera.update();
        camera_back.setAbsPos(camera.x, camera.y);
        camera_back.draw(canvas, paint);
        camera.draw(canvas, paint);
        logo.draw(canvas, paint);
        text.draw(canvas, paint);
        // Asks for the next frame at once, which makes onDraw a continuous animation loop.
        invalidate();
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first press counts; moves and releases are consumed and ignored, because the
        // method returns true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            px = event.getX();
            py = event.getY();
            // The camera circle is tested first; because it sets jumped, the help test below
            // cannot also fire on the same touch.
            if(!jumped&&camera_back.isInArea(px, py)){//照相机区域判定
                new Thread() {
                    public void run() {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context, CameraActivity.class));
                        ((Activity) context).finish();
                    }
                }.start();
                camera_back.setBackColor(255, 0, 0, 0, false);
                camera_back.setPos(0.5f, y2x(0.5f));
                camera_back.setScale(SCALE);
                camera.setPos(0.5f, y2x(0.5f));
                // Unlike the help exit, the camera icon itself shrinks away, and only its circle,
                // coloured opaque black, fills the screen.
                camera.setScale(0.0f);
                camera.setFrontColor(0, 0, 0, 0, true);
                camera_back.setEdgeColor(0, 0, 0, 0, false);
                camera.setDegree(0.0f);
                logo.setScale(0.0f);
                help.setScale(0.0f);
                help_back.setScale(0.0f);
                text.setScale(0.0f);
                logo.setAlpha(0);
                help_back.setAlpha(0);
                text.setAlpha(0);
                jumped = true;
            }
            // The help exit repeats the staging used by the automatic spin exit in update.
            if(!jumped&&help_back.isInArea(px, py)){//help区域判定
                new Thread() {
                    public void run() {
                        try {
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        context.startActivity(new Intent(context, HelpActivity.class));
                        ((Activity) context).finish();
                    }
                }.start();
                help_back.setBackColor(255, 207, 203, 200, false);
                help_back.setPos(0.5f, y2x(0.5f));
                help_back.setScale(SCALE);
                help.setPos(0.5f, y2x(0.5f));
                help.setScale(SCALE);
                help.setDegree(0.0f);
                help.setFrontColor(0, 0, 0, 0, false);
                help_back.setEdgeColor(0, 160, 160, 160, false);
                logo.setScale(0.0f);
                camera.setScale(0.0f);
                camera.setFrontColor(0, 0, 0, 0, false);
                camera_back.setScale(0.0f);
                text.setScale(0.0f);
                logo.setAlpha(0);
                camera_back.setAlpha(0);
                text.setAlpha(0);
                jumped = true;
            }
            // Any press restarts the idle countdown, scaled by how far the help icon had turned.
            // At 0 degrees time becomes 42, so the spin starts again 49 frames later; at 200
            // degrees it becomes -8, 99 frames later.
            time=42-(int)(help.degree/4.0f);
            // The icon's angle is set back to zero, so the 358-degree check in update needs a
            // fresh turn; this also runs on the press that starts an exit.
            help.setRotateWith360(false);
            help.setDegree(0.0f);
        }
        return true;
    }
    //释放资源
    void onDestroy(){
        // Package-private and not called anywhere in this view, so the code that owns the view
        // must call it.
        camera_back.destroy();
        camera.destroy();
        help_back.destroy();
        help.destroy();
        logo.destroy();
        text.destroy();
    }
}
