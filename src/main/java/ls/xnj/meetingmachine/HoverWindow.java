/*
 * Draws and drives a floating three-circle camera control: a record circle, a capture circle, and
 * a third circle that shows the live preview, a maximize icon or a minimize icon. Each frame,
 * onDraw calls update to ease positions and alphas toward their targets. It then re-picks the
 * targets through turn_null, turn_small or turn_global_large from static flags in CameraService
 * and MainActivity, paints, and calls invalidate to schedule the next frame. Touches either drag
 * the floating window through CameraService.lp or, if nearly still, go to clicked; when
 * MainActivity.isOn is true they instead step Lens.scale or Lens.focus.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

public class HoverWindow extends AppCompatButton {

    Resources res;

    /**
     * Raw screen coordinates of the latest touch; dragging uses these because the view itself
     * moves with the window, which shifts view-local coordinates.
     */
    int ax,ay;
    /**
     * View-local coordinates of the latest touch, used only to decide which circle a tap hits.
     */
    int px,py;
    /**
     * Window position from CameraService.lp captured at ACTION_DOWN; each ACTION_MOVE offsets from
     * this, not from the previous move.
     */
    int layout_x,layout_y;
    /**
     * Raw touch point at ACTION_DOWN, also used for the 10-pixel tap test on ACTION_UP.
     */
    int past_x,past_y;

    boolean isDragging = false;

   float current_width,current_height;
    float target_width,target_height;

    int min_width,min_height;

    float ph = 0;
    /**
     * Eased alpha pairs on a 0 to 255 scale: current_alpha drives the circles' paint and
     * back_alpha drives CameraService.tv.
     */
    float target_alpha;
    float current_alpha = 0;
    float back_alpha;
    float target_back_alpha;
    float fore_alpha;
    float target_fore_alpha;

    float[] radius = new float[3];
    /**
     * Current circle centres, starting at 0,0 and moving toward target_circle_pos_* each frame;
     * index 0 is record, 1 is capture, 2 is the preview/maximize/minimize circle.
     */
    float[] circle_pos_x = new float[3];
    float[] circle_pos_y = new float[3];

    float[] target_circle_pos_x = new float[3];
    float[] target_circle_pos_y = new float[3];

    boolean[] region = new boolean[80*80];

    /**
     * Set in update when circle 0 is within 10 px of its target x; clicked does nothing while this
     * is false.
     */
    boolean circle_ready = false;
    /**
     * Set by a tap on the bottom circle in the large layout; while true, onDraw keeps the small
     * targets so the circles slide back, and update minimizes the window once they arrive, then
     * clears it.
     */
    boolean to_minimize = false;

    /**
     * Side of the square bitmap the preview is clipped into, 0.87*min_height, slightly wider than
     * the 0.80*min_height filled discs.
     */
    int hole_size;

    /**
     * Draws into pix_map, so the clipped preview's target bitmap is not recreated each frame.
     */
    Canvas clipcanvas;


    Paint p = new Paint();

    /**
     * Phase advanced by 0.05 per update and fed through func to place the six recording dots.
     */
    float record_deg = 0;

    float record_dot_x[] = new float[6];
    float record_dot_y[] = new float[6];
    /**
     * Radius of the central record disc (0.2*min_height); the stop square uses 0.85 of it as its
     * half side.
     */
    float record_rediu;
    /**
     * Dots orbit 0.34*min_height from circle 0's centre with radius 0.04*min_height; with
     * min_height 100 that is a 34 px orbit and 4 px dots.
     */
    float record_dot_rad;
    float record_dot_size;

    /**
     * range keeps the tan argument in func below pi/2 so it stays finite; value_top = tan(range)
     * rescales the result so the phase ends map to about plus or minus pi.
     */
    float range = 1.4f;
    float value_top = (float)Math.tan(range);

    Bitmap max_bmp,min_bmp,capture_bmp,pix_map;
    int bmp_size;

    /**
     * Every size is a fraction of CameraService.min_height, read once here; with min_height 100
     * the icons are 70 px and the preview square is 87 px. turn_null sets the first targets, while
     * positions start at 0,0 and ease in from there.
     */
    public HoverWindow(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        p.setAntiAlias(true);
        res = getResources();
        min_width = CameraService.min_width;
        min_height = CameraService.min_height;
        this.setBackgroundColor(Color.TRANSPARENT);
        bmp_size = min_height*7/10;
        hole_size = (int)(min_height*0.87f);
        record_rediu = min_height*0.2f;
        record_dot_rad = min_height*0.34f;
        record_dot_size = min_height*0.04f;
        max_bmp = getBMP(R.drawable.ic_media_fullscreen,bmp_size,bmp_size);
        min_bmp = getBMP(R.drawable.ic_commit_search_api_holo_light,bmp_size,bmp_size);
        capture_bmp = getBMP(R.drawable.ic_menu_camera,bmp_size,bmp_size);
        pix_map = Bitmap.createBitmap(hole_size, hole_size, Bitmap.Config.ARGB_8888);
        clipcanvas = new Canvas(pix_map);
        turn_null();

    }

    /**
     * Decodes a drawable resource and scales it to exactly w by h, ignoring its aspect ratio.
     */
    public Bitmap getBMP(int id,int w,int h){


        Bitmap result;
        result = BitmapFactory.decodeResource(res,id);
        result = Bitmap.createScaledBitmap(result,w,h, true);
        return result;
    }

    /**
     * Targets the compact row: centres at x = 0.5, 1.5 and 2.5 times min_height, all at y =
     * 0.5*min_height, fully opaque. back_alpha is zeroed directly, not eased, so CameraService.tv
     * disappears at once.
     */
    public void turn_small(){
        target_back_alpha = 0;
        target_alpha = 255;
        back_alpha = 0;
        for (int i = 0;i<3;i++){
            target_circle_pos_x[i] = min_height*(i+0.5f);
            target_circle_pos_y[i] = min_height*0.5f;
        }
    }

    /**
     * Fades the circles out, but current_alpha is also set to 0 here, so they vanish immediately
     * while back_alpha fades in. With the camera working the hidden circles park at the column
     * spots, otherwise at the row spots.
     */
    public void turn_null(){
        target_alpha = 0;
        target_back_alpha = 255;
        current_alpha = 0;
        if(CameraService.camera_working) {
            for (int i = 0; i < 3; i++) {
                target_circle_pos_x[i] = CameraService.standard_width - CameraService.min_height * 0.5f;
                target_circle_pos_y[i] = CameraService.standard_height - min_height * (2.5f - i);
            }
        }else {
            for (int i = 0;i<3;i++){
                target_circle_pos_x[i] = min_height*(i+0.5f);
                target_circle_pos_y[i] = min_height*0.5f;
            }
        }
    }

    /**
     * Targets a column along the right edge of the standard area, each centre half a min_height
     * from that edge: circle 0 at 2.5*min_height above the bottom, circle 1 at 1.5, circle 2 at
     * 0.5.
     */
    public void turn_global_large(){
        target_back_alpha = 255;
        target_alpha = 255;
        for (int i = 0;i<3;i++){
            target_circle_pos_x[i] = CameraService.standard_width - CameraService.min_height*0.5f;
            target_circle_pos_y[i] = CameraService.standard_height - min_height*(2.5f-i);
        }
    }

    /**
     * Warps a phase: x mod 2pi is shifted to [-pi, pi), scaled to [-1.4, 1.4), passed through tan
     * and rescaled, so func(pi) = 0 and func(0) = -pi. Because tan is flat near zero and steep
     * near the ends, dots move slowly around output 0 and sweep fast through the wrap.
     */
    float func(float x){
        double result = Math.tan(((x%(Math.PI*2))-Math.PI)*range/Math.PI)*Math.PI/value_top;

        return (float)result;
    }

    /**
     * One animation step: each eased value moves 10% of its remaining gap, so a 100 px gap becomes
     * 90, then 81, and so on.
     */
    public void update(){
        current_alpha += (target_alpha-current_alpha)*0.1;
        back_alpha += (target_back_alpha-back_alpha)*0.1;
        for (int i = 0;i<3;i++){
            circle_pos_x[i] += (target_circle_pos_x[i]-circle_pos_x[i])*0.1f;
            circle_pos_y[i] += (target_circle_pos_y[i]-circle_pos_y[i])*0.1f;
        }
        circle_ready = (Math.abs(target_circle_pos_x[0]-circle_pos_x[0])<10);
        // Minimizing waits until circle 2 is within 0.6*min_height of the top, near its row y of
        // 0.5*min_height; clearing to_minimize first makes it fire once.
        if(circle_pos_y[2] < min_height*0.6f && to_minimize){
            to_minimize = false;
            CameraService.minimizeWindow();
        }

        // With no camera and isOn false, a maximized window is shrunk; this check repeats every
        // frame while the condition holds.
        if(!CameraService.camera_working && !MainActivity.isOn && CameraService.isMaxWindow ){
            CameraService.minimizeWindow();
        }
        record_deg += 0.05;
        // Dot i uses phase record_deg + i*1.0465, about a sixth of 2pi apart before func warps the
        // spacing; angle 0 puts a dot straight below the centre, where func makes it linger, and
        // rising angles move it clockwise on screen.
        if(CameraService.isRecording){
            for(int i = 0;i<6;i++){
                record_dot_x[i] = -(float)(record_dot_rad*Math.sin(func((float)(record_deg+i*1.0465))));
                record_dot_y[i] = (float)(record_dot_rad*Math.cos(func((float)(record_deg+i*1.0465))));
            }
        }else{
            // When not recording, dots are pulled 10% toward circle 0's centre per frame, so they
            // gather under the record disc instead of vanishing at once.
            for (int i = 0; i<6; i++){
                record_dot_x[i] *= 0.9f;
                record_dot_y[i] *= 0.9f;
            }
        }
    }

    /**
     * update runs before the turn_* call, so this frame's easing uses the targets chosen in the
     * previous frame.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        update();

        // MainActivity.isOn hides the circles; otherwise a pending minimize or a non-maximized
        // window uses the row, and a maximized window uses the right-edge column.
        if(MainActivity.isOn)
            turn_null();
        else
        if(!to_minimize) {
            if (CameraService.isMaxWindow)
                turn_global_large();
            else
                turn_small();
        }else
            turn_small();

        // tv's alpha follows back_alpha, but is forced to 0 while a dialog is shown with isOn.
        if(CameraService.isDialog && MainActivity.isOn){
            CameraService.tv.setAlpha(0);
        }else{
            CameraService.tv.setAlpha(back_alpha/255.f);
        }

        // In the small layout circle 2 gets no grey base here: it is filled by the camera preview
        // if a frame exists, and its camera-off disc is drawn further down.
        p.setStyle(Paint.Style.FILL);
        p.setARGB((int)current_alpha,210,210,205);
        for(int i = 0;i<3;i++){
            radius[i] = min_height*0.40f;
            if(i!=2){
                canvas.drawCircle(circle_pos_x[i],circle_pos_y[i],radius[i],p);
            }else{
                if(CameraService.isMaxWindow){
                    canvas.drawCircle(circle_pos_x[i],circle_pos_y[i],radius[i],p);
                }else {
                    if (CameraService.camera_working && CameraService.bitmap != null) {

                        // clip the camera preview to a circle before drawing it
                        Bitmap t = Bitmap.createScaledBitmap(CameraService.bitmap, hole_size, hole_size, true);
                        Paint paint = new Paint();
                        paint.setAlpha(255);
                        RectF rectf = new RectF(0, 0, hole_size, hole_size);
                        clipcanvas.drawARGB(0, 0, 0, 0);
                        // The opaque oval marks the pixels to keep; SRC_IN then keeps the preview
                        // only where the destination already has alpha, inside the oval.
                        clipcanvas.drawOval(rectf, paint);

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        clipcanvas.drawBitmap(t, 0, 0, paint);
                        // Drawn with p so the preview fades with current_alpha, centred on circle
                        // 2.
                        canvas.drawBitmap(pix_map, circle_pos_x[2] - hole_size / 2f, circle_pos_y[2] - hole_size / 2f,p);
                    }
                }
            }
        }
        // Rings of radius 0.44*min_height with a 0.04*min_height stroke have their inner edge at
        // 0.42, leaving a thin gap around the 0.40 discs.
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(min_height*0.04f);
        p.setARGB((int)current_alpha,255,255,255);
        for(int i = 0;i<3;i++){
            radius[i] = min_height*0.44f;
            canvas.drawCircle(circle_pos_x[i],circle_pos_y[i],radius[i],p);
        }

        p.setStyle(Paint.Style.FILL);
        p.setTextSize(40);
        p.setARGB((int)current_alpha,0,0,0);

        // When maximized, circle 2 carries the minimize icon; when small with no camera, it gets a
        // grey disc and the maximize icon at 50/255 of current_alpha.
        if(CameraService.isMaxWindow){
            canvas.drawBitmap(min_bmp,circle_pos_x[2]-bmp_size/2f,circle_pos_y[2]-bmp_size/2f,p);
            canvas.drawBitmap(min_bmp,circle_pos_x[2]-bmp_size/2f,circle_pos_y[2]-bmp_size/2f,p);
        }else{
            if(!CameraService.camera_working) {
                p.setARGB((int)current_alpha,210,210,205);
                radius[2] = min_height*0.40f;
                canvas.drawCircle(circle_pos_x[2], circle_pos_y[2], radius[2], p);
                p.setAlpha((int)(current_alpha*50.f/255f));
                canvas.drawBitmap(max_bmp,circle_pos_x[2]-bmp_size/2f,circle_pos_y[2]-bmp_size/2f,p);
            }
        }

        // The capture icon is dimmed the same way when the camera is off: at current_alpha 255
        // that is alpha 50.
        if(CameraService.camera_working){
            p.setAlpha((int)(current_alpha));
        }else{
            p.setAlpha((int)(current_alpha*50.f/255f));
        }
        canvas.drawBitmap(capture_bmp,circle_pos_x[1]-bmp_size/2f,circle_pos_y[1]-bmp_size/2f,p);

        p.setARGB((int)current_alpha,255,60,60);
        // Dots are drawn before the centre shape so the disc or square covers them once they
        // collapse to the centre.
        for (int i = 0;i<6;i++){
            canvas.drawCircle(circle_pos_x[0]+record_dot_x[i],circle_pos_y[0]+record_dot_y[i],record_dot_size,p);
        }


        // Circle 0's centre is a dark square while recording, a red disc when ready, and a grey
        // disc with no camera. With record_rediu 20 the square's half side is (int)(20*0.85) = 17.
        if(CameraService.camera_working) {
            if(CameraService.isRecording){
                p.setARGB((int) current_alpha,5,5,5);
                float f= 0.85f;
                canvas.drawRect(circle_pos_x[0] - (int) (record_rediu * f), circle_pos_y[0] - (int) (record_rediu * f), circle_pos_x[0] + (int) (record_rediu * f), circle_pos_y[0] + (int) (record_rediu * f), p);
                p.setARGB((int) current_alpha,55,55,55);
            }else {
                p.setARGB((int) current_alpha, 255, 60, 60);
                canvas.drawCircle(circle_pos_x[0], circle_pos_y[0], record_rediu, p);
            }
        }else {
            p.setARGB((int) current_alpha, 155, 150, 150);
            canvas.drawCircle(circle_pos_x[0], circle_pos_y[0], record_rediu, p);
        }
        // Requesting another draw from onDraw keeps the animation running every frame while the
        // view is shown.
        invalidate();
    }

    /**
     * Maps a tap in view coordinates to an action. In the row layout the width is cut into thirds
     * of min_width: left records, middle captures, right maximizes, so with min_width 300 an x of
     * 250 maximizes. In the column layout only x within min_height of the right edge counts; y
     * then picks the bottom slot (minimize), the slot above it (capture) or anything higher
     * (record). Capture, record and maximize need camera_working and otherwise show the no_camera
     * toast.
     */
    public void clicked(int x,int y){
        if(circle_ready) {
            if (!CameraService.isMaxWindow) {
                if (x > CameraService.min_width / 3) {
                    if (x > CameraService.min_width*2 / 3) {
                        if(CameraService.camera_working) {
                            CameraService.maximizeWindow();
                        }else{
                            Toast.makeText(CameraService.context, CameraService.context.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(CameraService.camera_working) {
                            CameraService.capturePicture();
                        }else{
                            Toast.makeText(CameraService.context, CameraService.context.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if(CameraService.camera_working) {
                        if (CameraService.isRecording) {
                            CameraService.stopRecording();
                        } else {
                            // Starting a recording is refused with a toast for one device model
                            // string; stopping is never refused.
                            if(!Build.MODEL.equals("MI PAD")) {
                                CameraService.startRecording();
                            }else
                                Toast.makeText(MainActivity.context,"Can't Record with this device!",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(CameraService.context, CameraService.context.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (x > CameraService.standard_width - min_height) {
                    if (y > CameraService.standard_height - min_height) {
                        if(CameraService.isMaxWindow){
                            to_minimize = true;
                        }
                    } else {
                        if (y > CameraService.standard_height - min_height*2) {
                            if(CameraService.camera_working) {
                                CameraService.capturePicture();
                            }else{
                                Toast.makeText(CameraService.context, CameraService.context.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if(CameraService.camera_working) {
                                if (CameraService.isRecording) {
                                    CameraService.stopRecording();
                                } else {
                                    if(!Build.MODEL.equals("MI PAD")) {
                                        CameraService.startRecording();
                                    }else
                                        Toast.makeText(MainActivity.context,"Can't Record with this device!",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(CameraService.context, CameraService.context.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every event stores both local and raw coordinates; what happens next depends on
     * MainActivity.isOn.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        px = (int)ev.getX();
        py = (int)ev.getY();
        ax = (int)ev.getRawX();
        ay = (int)ev.getRawY();
        if(!MainActivity.isOn) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                past_x = ax;
                past_y = ay;
                layout_x = CameraService.lp.x;
                layout_y = CameraService.lp.y;
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isDragging = false;
                // A release within 10 raw pixels of the press on both axes counts as a tap, even
                // if ACTION_MOVE already shifted the window slightly.
                if (Math.abs(ax - past_x) < 10 && Math.abs(ay - past_y) < 10) {
                    clicked(px, py);
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                isDragging = true;
                // The window moves by the total raw displacement since the press; updateViewLayout
                // runs only while CameraService.isviewadd says the view is attached.
                CameraService.lp.x = layout_x + ax - past_x;
                CameraService.lp.y = layout_y + ay - past_y;
                if (CameraService.isviewadd)
                    CameraService.manager.updateViewLayout(CameraService.v, CameraService.lp);
            }
        }
        // With isOn, each quadrant of the standard area steps a lens value by 1 per touch event
        // rather than per gesture: top-left scale -1, top-right scale +1, bottom-left focus -1,
        // bottom-right focus +1. A tap is at least a down and an up, so it steps twice.
        if(MainActivity.isOn){
            MainActivity.isAutoFocus = true;
            if(py < CameraService.standard_height/2) {
                if (px < CameraService.standard_width / 2)
                    Lens.scale -= 1;
                else
                    Lens.scale += 1;
            }else{
                if (px < CameraService.standard_width / 2)
                    Lens.focus -= 1;
                else
                    Lens.focus += 1;
            }
            Log.w("FOSC","focus:"+Lens.focus+"  scale:"+Lens.scale);
        }
        // Calling super lets the button's normal press handling still run.
        return super.onTouchEvent(ev);
    }

}
