/*
 * A bound service that shows the camera layout in a system overlay window and switches it between
 * full-screen, half and mini sizes. Clients get a MyBinder and call initView to inflate and add
 * the overlay. They then change size through setHoverState, either directly or with HoverHandler
 * messages. CameraView touch callbacks let the user drag the half-size window. The hoverWindow
 * ghost holds the animated position in screen-width units, and update copies it into the layout
 * params. A background thread checks overlay permission once a second and stops the service if it
 * has been revoked.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.serenegiant.usb.widget.UVCCameraTextureView;

public class HoverService extends Service implements CameraView.HoverWindowTouchListener {
    public HoverService() {
    }

    Ghost hoverWindow;
    float width,height;
    float screen_width ,screen_height;
    WindowManager manager;
    MyBinder binder = new MyBinder();
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    HoverCamera hoverView;
    HoverThread hoverThread = new HoverThread();
    /**
     * Half-size window size as fractions of screen width; moved uses these values to keep the
     * window on screen.
     */
    float wRatio = 0.6F;
    float hRatio = 0.4F;
    /**
     * Last half-size position in screen-width units, restored on the next switch to HOVER_HALF.
     */
    float hover_ex = 0.2F,hover_ey = 0.3F;
    /******************TOUCH******************/
    boolean isDragging = false;
    @Override
    public void pressed(float x, float y, float rx, float ry) {
        if(binder.state!=HOVER_FULL){
            hover_fx = getHoverX();
            hover_fy = getHoverY();
            fx = rx;
            fy = ry;
        }
    }

    float hover_fx,hover_fy;
    @Override
    public boolean released(float x, float y, float rx, float ry) {
        isDragging = false;
        if(binder.state!=HOVER_FULL) {
            // Returns true when the finger ended more than 20 pixels from the press point, and
            // always when full-screen. A 12 by 16 move measures exactly 20 and returns false.
            return Math.sqrt((fx - rx) * (fx - rx) + (fy - ry) * (fy - ry)) > 20;
        }
        else return true;
    }

    void setHoverXY(float x,float y){
        // Both coordinates are divided by screen width, matching update, which multiplies both by
        // screen width.
        hoverWindow.x = x / screen_width;
        hoverWindow.y = y / screen_width;
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        manager.updateViewLayout(binder.totalView, layoutParams);
    }
    void setHoverWH(float w,float h){
        // Width and height are clamped to the range 0 to screen size before being applied.
        if(w<0)w=0;
        if(h<0)h=0;
        if(w>screen_width)w = screen_width;
        if(h>screen_height)h = screen_height;
        layoutParams.width = (int) w;
        layoutParams.height = (int) h;
        manager.updateViewLayout(binder.totalView, layoutParams);
    }
    void setHoverXYWH(float x,float y,float w,float h){
        if(w<0)w=0;
        if(h<0)h=0;
        if(w>screen_width)w = screen_width;
        if(h>screen_height)h = screen_height;
        hoverWindow.x = x / screen_width;
        hoverWindow.y = y / screen_width;
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        layoutParams.width = (int) w;
        layoutParams.height = (int) h;
        manager.updateViewLayout(binder.totalView, layoutParams);
    }
    float getHoverX(){
        return layoutParams.x;
    }
    float getHoverY(){
        return layoutParams.y;
    }
    float fx,fy;
    @Override
    public void moved(float x, float y, float now_rx, float now_ry) {
        if(binder.state!=HOVER_FULL) {
            // The new position in screen-width units is the start window position plus the finger
            // offset. Starting at 100 px and moving 200 px on a 1080-wide screen gives 300/1080,
            // about 0.28. It is then clamped so the window stays on screen: on a 1080 by 1920
            // screen, y stops at 1.78 − 0.4 ≈ 1.38.
            float hover_x = (now_rx - fx + hover_fx) / screen_width;
            float hover_y = (now_ry - fy + hover_fy) / screen_width;
            if (hover_x < 0.0F) hover_x = 0.0F;
            if (hover_y < 0.0F) hover_y = 0.0F;
            if (hover_x > 1.0F - wRatio) hover_x = 1.0F - wRatio;
            if (hover_y > screen_height / screen_width - hRatio) {
                hover_y = screen_height / screen_width - hRatio;
            }
            // The window moves only after the finger travels more than 15 pixels from its start,
            // and dragging stays on until release.
            if (Math.sqrt((now_rx - fx) * (now_rx - fx) + (now_ry - fy) * (now_ry - fy)) > 15) {
                isDragging = true;
            }
            if (isDragging) {
                hoverWindow.setPos(hover_x, hover_y);
            }
        }
    }

    float ph = 0.0F;

    @Override
    public void update() {

        // Advances the ghost's animation, then writes its position back in pixels. The window
        // layout is pushed only while the ghost has not yet arrived.
        hoverWindow.update();
        layoutParams.x = (int) (hoverWindow.x * screen_width);
        layoutParams.y = (int) (hoverWindow.y * screen_width);
        if(!hoverWindow.arrived){
            manager.updateViewLayout(binder.totalView, layoutParams);
        }
        ph+=0.1F;
    }

    PointF getScreenSize(){
        PointF screenSize = new PointF();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager!=null){
            windowManager.getDefaultDisplay().getMetrics(metrics);
            screenSize.y = metrics.heightPixels;
            screenSize.x = metrics.widthPixels;
        }
        else{
            screenSize.x = 1080;
            screenSize.y = 1920;
        }
        return screenSize;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    /**
     * True from onCreate until onDestroy.
     */
    static boolean isOn;
    class MyBinder extends Binder {
        /**
         * Must run before the other binder and touch methods, because it sets the screen size,
         * hoverWindow, totalView and manager they use. The overlay starts at full screen size.
         */
        void initView(){
            PointF screenSize = getScreenSize();
            screen_width = screenSize.x;
            screen_height = screenSize.y;
            hoverWindow = new Ghost("",Ghost.TYPE_RECT, screen_width, screen_height, 1.0F, 1.0F, false, Ghost.DRAW_STYLE_FILL, 0.0F);
            hoverWindow.setMotionParameters(4,3,2.5F);
            width = screen_width;
            height = screen_height;
            totalView = View.inflate(HoverService.this,R.layout.cameraview,null);
            uvcView = totalView.findViewById(R.id.camerasurface);
            manager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            addHoverWindow(manager,width,height,totalView);
        }
        boolean isToHalf = false,isToMini = false;
        View totalView;
        CameraView cameraView;
        HoverHandler hoverHandler = new HoverHandler();
        void jumpToFront(){
            Intent intent = new Intent(HoverService.this,CameraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        void removeHoverWindow(){
            manager.removeView(totalView);
        }

        /**
         * Starts as HOVER_FULL, so touch drags are ignored until another state is set.
         */
        int state = HOVER_FULL;

        CameraView.HoverWindowTouchListener getHoverListener(){
            return HoverService.this;
        }

        int getHoverState(){
            return state;
        }

        /**
         * Sizes the camera preview and the overlay for the requested state, then records that
         * state. cameraView must be set before HOVER_FULL or HOVER_HALF is requested.
         */
        void setHoverState(int what){
            switch (what) {
                case HOVER_FULL:
                    // With an even last_o_4 the preview is screen-width wide and uses the camera's
                    // height-to-width ratio; 1280 by 720 gives 0.5625, and 0.666 is used when the
                    // width is 0. With an odd value, getH(1.0) by getW(1.0) is used instead.
                    if (cameraView.last_o_4%2==0){
                        float m_ratio;
                        if(cameraView.camera.currentSize.width!=0)
                            m_ratio = cameraView.camera.currentSize.height * 1.0F / cameraView.camera.currentSize.width;
                        else m_ratio = 0.666F;
                        cameraView.camera.setLayoutParameters((width-1080)*0.5F,cameraView.getH(0.5F),cameraView.getW(1.0F),cameraView.getW(m_ratio),CameraView.orientation_degree,true);
                    }
                    else cameraView.camera.setLayoutParameters((width-1080)*0.5F,cameraView.getH(0.5F),cameraView.getH(1.0F),cameraView.getW(1.0F),CameraView.orientation_degree,true);
                    // Saves the half-size position so the next HOVER_HALF returns to it.
                    if(state == HOVER_HALF){
                        hover_ex = hoverWindow.x;
                        hover_ey = hoverWindow.y;
                    }
                    hoverWindow.setPos(0.0F,0.0F,true);
                    cameraView.camera.updatePreviewLayout();
                    setHoverWH(screen_width, screen_height);
                    break;
                case HOVER_HALF:
                    state = what;
                    // The half-size window is 0.6 by 0.4 screen widths at the saved position. The
                    // ghost is moved there too, so update keeps the window in place.
                    cameraView.camera.setLayoutParameters((width*0.6F-1080)*0.5F,screen_width*0.2F,screen_width*0.6F,screen_width*0.4F,0,true);
                    cameraView.camera.updatePreviewLayout();
                    setHoverXYWH(hover_ex*screen_width, hover_ey*screen_width, screen_width*0.6F,screen_width*0.4F);
                    hoverWindow.setPos(hover_ex,hover_ey,true);

                    break;
                case HOVER_MINI:
                    // Mini shrinks the overlay to 1 by 1 pixel and sends the ghost toward the
                    // top-left corner.
                    hoverWindow.setPos(0.0F,0.0F);
                    setHoverWH(1.0F,1.0F);
                    break;
            }
            state = what;
        }

        UVCCameraTextureView getCameraView(){
            return uvcView;
        }
        UVCCameraTextureView uvcView;

        void killDog(){

        }

        void killSelf(){
            removeHoverWindow();
            stopSelf();
        }

    }

    class HoverThread extends Thread{
        volatile boolean isrun = true;
        public void run(){
            while (isrun){
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When overlay permission is gone, this finishes the activity held in
                // CameraActivity.context and stops this service.
                if (!CameraActivity.checkFloatWindowPermission(HoverService.this)){
                    ((Activity) CameraActivity.context).finish();
                    stopSelf();
                }
                num++;
            }
        }
    }
    int check_cnt = 0;
    int num = 0;

    @Override
    public void onDestroy() {
        isOn = false;
        // Lets the permission thread exit after its current one-second sleep.
        hoverThread.isrun = false;
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        isOn = true;
        hoverThread.start();
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    class HoverHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // The message's what field is the target state: HOVER_FULL, HOVER_HALF or HOVER_MINI.
            binder.setHoverState(msg.what);
        }
    }

    final static int HOVER_FULL = 0;
    final static int HOVER_HALF = 1;
    final static int HOVER_MINI = 2;

    public void addHoverWindow(WindowManager manager, float width, float height, View viewToAdd){
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        // Android O and later use the application overlay type; older releases use the system
        // alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
                // The overlay never takes input focus and lets touches outside it reach the
                // windows below.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                // Top-left gravity makes layoutParams.x and y pixel offsets from the screen's
                // top-left corner.
                layoutParams.gravity = Gravity.START | Gravity.TOP;
        manager.addView(viewToAdd, layoutParams);

    }
}
