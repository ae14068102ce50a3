/*
 * Runs a step-by-step setup guide as a self-driving animation. Each onDraw call first runs
 * update_values, which steps the mode state machine and the spring motions. It then paints the
 * device labels, permission rows, three round buttons with a title panel, and a text card, and
 * calls invalidate so the next frame follows. Taps advance mode through next_step; in modes 31 to
 * 35 the touch handlers lean and select the buttons, and mode 36 enlarges the chosen one. The
 * buttons, toys and bitmaps are built on a background thread, and the draw and update paths wait
 * on the volatile res_ready flag before using them.
 */
package ls.xnj.meetingmachine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class HelpView extends View {
    /**
     * Permission pictures, each scaled to 15% of the screen height by the loader thread; null
     * until it assigns them.
     */
    Bitmap hover_window;
    Bitmap record_audio;
    Bitmap access_file;
    /**
     * The three round buttons and the title panel; created on the loader thread, so update and
     * draw paths check res_ready before touching them.
     */
    Ghost yes_to_set;
    Ghost look_again, enter, go_where;
    /**
     * Last touch point in pixels (px, py) and the same point divided by the screen size (rpx,
     * rpy), which is the scale the hit tests compare with the Ghost positions.
     */
    float px, py, rpx, rpy;
    /**
     * Mode seen on the previous frame; update_values runs a mode's entry actions only when mode
     * differs from it, so each entry runs once per change.
     */
    int last_mode=0;
    /**
     * True from ACTION_DOWN until ACTION_UP.
     */
    boolean pressed=false;
    /**
     * cnt is refilled to CNT (60) on each finger lift and drops by one per frame while enter sits
     * at its target in mode 31 or higher, stopping at zero.
     */
    int CNT=60,cnt=20;
    int BUTTON_1=Color.argb(255, 250, 120, 120);
    int BUTTON_2=Color.argb(255, 100, 156, 200);
    int BUTTON_3=Color.argb(255, 1, 150, 131);
    int FONT_COLOR=Color.argb(255, 100, 155, 195);
    int LABEL_COLOR=Color.argb(205, 250, 250, 250);
    int FONT_WARN_COLOR=Color.argb(255, 255, 150, 150);
    int FONT_BUTTON_COLOR=Color.argb(255, 100, 155, 195);
    int FONT_SELECT_COLOR=Color.argb(255, 105, 105, 105);
    int FONT_OK_COLOR=Color.argb(255, 100, 100, 100);
    int BACK_COLOR=Color.argb(255, 220, 220, 220);
    int BACK_SELECT_COLOR=Color.argb(255, 255, 255, 255);
    int TO_SET_COLOR=Color.argb(255, 105, 105, 105);
    int ENTER_COLOR=Color.argb(255, 224, 146, 80);
    int HELP_COLOR=Color.argb(255, 84, 130, 128);
    /**
     * Guide step, shared by all instances and reset to 0 by the constructor. next_step advances
     * only while count_down is below COUNT_RELOAD-3 (6), and each advance refills it to
     * COUNT_RELOAD (9); this view never lowers count_down itself.
     */
    public static int mode=0,count_down=10,COUNT_RELOAD=9;
    float loading=0f;
    /**
     * Text card size and place as screen fractions: centered at half height, 9% tall and 96% wide.
     * OFFSET_K sets how far the buttons lean toward a finger.
     */
    float CARD_CENTER=0.5f,CARD_HEIGHT=0.09f,CARD_WIDTH=0.96f,OFFSET_K=0.045f;
    /**
     * Lean offsets: indices 0 to 2 belong to yes_to_set, look_again and enter, and index 3 belongs
     * to go_where.
     */
    float [] button_offset_x, button_offset_y;
    boolean[] button_pressed=new boolean[3];
    static public Resources res;
    CameraToy cameraToy;
    PhoneToy phoneToy;
    OTGToy otgToy;
    String dev_phone,dev_camera,dev_otg,perm_file,perm_over,perm_rec;
    /**
     * Current and target x of the three device labels in screen widths. At 1.3, a 0.35-wide label
     * starts at 1.125, fully past the right edge.
     */
    float phone_label_x=1.3f,otg_label_x=1.3f,camera_label_x=1.3f,phone_label_x_set=1.3f,otg_label_x_set=1.3f,camera_label_x_set=1.3f;
    float LABEL_HEIGHT=0.06f;
    /**
     * LABEL_CENTER = 1 - 0.175 = 0.825, so a shown label ends flush with the right edge.
     */
    float LABEL_WIDTH=0.35f,LABEL_CENTER=1f-LABEL_WIDTH/2f;
    float PHONE_LABEL_Y=0.215f,CAMERA_LABEL_Y=0.645f,OTG_LABEL_Y=0.43f;
    /**
     * Permission row layout. Bitmap centers rest at x 0.35 when shown and -0.5 when hidden, and
     * the rows sit 0.22 of the height apart (1.1 × 0.2). The 0.5-wide labels rest centered at
     * 0.75, or wait at 1.5, off the right edge.
     */
    float PERMISSION_BMP_HEIGHT=0.2f,PERMISSION_BMP_X=0.35f,PERMISSION_BMP_HIDE_X=-0.5f,PERMISSION_WIDTH=0.5f
            ,PERMISSION_LABEL_OUT=0f,PERMISSION_LABEL_HEIGHT=PERMISSION_BMP_HEIGHT*0.3f,PERMISSION_DIST=PERMISSION_BMP_HEIGHT*1.1f
            ,PERMISSION_LABEL_X=1f-PERMISSION_WIDTH/2f,PERMISSION_LABEL_HIDE_X=1f+PERMISSION_WIDTH;
    /**
     * Positions and speeds of the three permission bitmaps; they start hidden and at rest.
     */
    float pms_file=PERMISSION_BMP_HIDE_X,pms_audio=PERMISSION_BMP_HIDE_X,pms_hover=PERMISSION_BMP_HIDE_X,pms_file_spd=0f,pms_audio_spd=0f,pms_hover_spd=0f;
    boolean to_show_file=false,to_show_audio=false,to_show_hover=false;
    boolean isrun=true;
    /**
     * Set last in the loader thread. Because it is volatile, a draw that reads true also sees the
     * Ghosts, toys and bitmaps assigned before it.
     */
    volatile boolean res_ready=false;
    Thread thread;
    /**
     * Defaults used until the constructor reads the real display metrics; static, so get_w, get_h
     * and other classes share them.
     */
    static public float screen_w=1080,screen_h=1920;
    /**
     * Card center x in screen widths, with its speed and pull; 1.5 starts it off the right edge.
     */
    public static float card_pos=1.5f,card_spd,card_acc;
    public static boolean to_show_card=false,warn_card=false;
    public static String card_string="HELP";
    Paint paint;
    /**
     * Reads the label strings and the real screen size, starts the loader thread, and opens on
     * mode 0. Calling hide_card before show_card clears to_show_card, so the device card restarts
     * from the left with its text even if an earlier view left a card shown.
     */
    public HelpView(Context context){
        super(context);
        res=context.getResources();
        dev_phone=res.getString(R.string.your_phone);
        dev_camera=res.getString(R.string.usb_camera);
        dev_otg=res.getString(R.string.otg_cable);
        perm_file=res.getString(R.string.file);
        perm_over=res.getString(R.string.overlay);
        perm_rec=res.getString(R.string.record);
        button_offset_x=new float[4];
        button_offset_y=new float[4];
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screen_h = dm.heightPixels;
            screen_w = dm.widthPixels;
        }
        res_ready=false;
        // load the buttons and bitmaps off the UI thread
        thread=new Thread(){
            @Override
            public void run() {
                go_where=new Ghost(getResources().getString(R.string.what_next),Ghost.TYPE_RECT,screen_w,screen_h,0.95f,0.18f,true,Ghost.DRAW_STYLE_FILL,0f);
                yes_to_set=new Ghost("",Ghost.TYPE_CIRCLE,screen_w,screen_h,0.17f,0.17f,true,Ghost.DRAW_STYLE_FILL_STROKE,0.07f);
                look_again=new Ghost("",Ghost.TYPE_CIRCLE,screen_w,screen_h,0.17f,0.17f,true,Ghost.DRAW_STYLE_FILL_STROKE,0.07f);
                enter=new Ghost("",Ghost.TYPE_CIRCLE,screen_w,screen_h,0.17f,0.17f,true,Ghost.DRAW_STYLE_FILL_STROKE,0.07f);
                go_where.setMotionParameters(1f,1f,2f);
                yes_to_set.setMotionParameters(1f,1f,2f);
                look_again.setMotionParameters(1f,1f,2f);
                enter.setMotionParameters(1f,1f,2f);
                // Start positions off screen: yes_to_set to the left, look_again below (x2y(1.5)
                // is one and a half screen heights down), and enter to the right. Entering mode 31
                // pulls them into a row.
                yes_to_set.setAbsPos(-0.5f,x2y(0.7f));
                look_again.setAbsPos(0.5f,x2y(1.5f));
                enter.setAbsPos(1.5f,x2y(0.7f));
                yes_to_set.setFrontColor(FONT_COLOR,true);
                yes_to_set.setBackColor(TO_SET_COLOR,true);
                yes_to_set.setEdgeColor(255,255,255,255,true);
                yes_to_set.setBmp(res,R.drawable.tosettings,Ghost.BMP_MODE_WRAP,0.6f,0.6f);
                go_where.setFrontColor(FONT_COLOR,true);
                go_where.setBackColor(LABEL_COLOR,true);
                look_again.setFrontColor(FONT_COLOR,true);
                look_again.setBackColor(HELP_COLOR,true);
                look_again.setBmp(res,R.drawable.help_logo,Ghost.BMP_MODE_WRAP,0.6f,0.6f);
                look_again.setEdgeColor(255,255,255,255,true);
                enter.setFrontColor(FONT_COLOR,true);
                enter.setBackColor(ENTER_COLOR,true);
                enter.setBmp(res,R.drawable.picture,Ghost.BMP_MODE_WRAP,0.6f,0.6f);
                enter.setEdgeColor(255,255,255,255,true);
                enter.setBmpOffset(-0.01f,-0.08f);
                enter.setRotateWith360(false);
                go_where.setTextLayout(0,0,0.8f,0.6f);
                // The title starts off the left edge at 40% of the height; 0.6 scale until the
                // menu opens.
                go_where.setAbsPos(-0.5f,x2y(0.4f));
                go_where.setScale(0.6f);

                // Built after the Ghosts, and res_ready is set only after all of them, so nothing
                // drawn depends on a half-built set.
                hover_window=getBMPwithHeightScale(R.drawable.hoverwindow,0.15f);
                record_audio=getBMPwithHeightScale(R.drawable.record_audio,0.15f);
                access_file=getBMPwithHeightScale(R.drawable.access_file,0.15f);
                cameraToy=new CameraToy();
                phoneToy=new PhoneToy();
                otgToy=new OTGToy();
                res_ready=true;
            }
        };
        thread.start();
        mode=0;
        hide_card();
        paint = new Paint();
        paint.setAntiAlias(true);
        show_card(res.getString(R.string.device_necessary));
    }
    /**
     * Converts a width fraction to pixels; for example, 0.5 on a 1080-wide screen gives 540.
     */
    public static float get_w(float r){
        return r*screen_w;
    }
    public static float get_h(float r){
        return r*screen_h;
    }
    /**
     * Turns a fraction of the screen height into screen-width units, the scale the Ghost y values
     * use. On 1080×1920, x2y(0.7) = 0.7 × 1920 / 1080 ≈ 1.244, which is 1344 px, or 70% of the
     * height.
     */
    float x2y(float x){
        return x*screen_h/screen_w;
    }
    /**
     * Scales to the requested share of screen height and keeps the aspect ratio. A 400×200 source
     * on a 1920-high screen becomes 288 px high and 576 px wide.
     */
    public Bitmap getBMPwithHeightScale(int res_id,float height_scale){
        if(res!=null) {
            Bitmap b=BitmapFactory.decodeResource(res, res_id);
            return Bitmap.createScaledBitmap(b, (int)(get_h(height_scale)*b.getWidth()/(float)b.getHeight()), (int)get_h(height_scale), true);
        }
        // Without resources it returns a blank 100×100 bitmap, so callers always get something
        // drawable.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }
    /**
     * The show and hide helpers only set targets; update_values moves each label toward its target
     * a step per frame.
     */
    void show_phone_label(){
        phone_label_x_set=LABEL_CENTER;
    }
    void hide_phone_label(){
        phone_label_x_set=1.3f;
    }
    void show_otg_label(){
        otg_label_x_set=LABEL_CENTER;
    }
    void hide_otg_label(){
        otg_label_x_set=1.3f;
    }
    void show_camera_label(){
        camera_label_x_set=LABEL_CENTER;
    }
    void hide_camera_label(){
        camera_label_x_set=1.3f;
    }
    /**
     * Each call restarts the file bitmap from the hidden spot at zero speed, so the slide-in
     * replays even if it was already showing.
     */
    void show_file(){
        to_show_file=true;
        pms_file=PERMISSION_BMP_HIDE_X;
        pms_file_spd=0f;
    }
    void show_audio(){
        to_show_audio=true;
        pms_audio=PERMISSION_BMP_HIDE_X;
        pms_audio_spd=0f;
    }
    void show_hover(){
        to_show_hover=true;
        pms_hover=PERMISSION_BMP_HIDE_X;
        pms_hover_spd=0f;
    }
    /**
     * Hiding only clears the flag; the spring in update_values carries the bitmap back to -0.5.
     */
    void hide_file(){
        to_show_file=false;
    }
    void hide_audio(){
        to_show_audio=false;
    }
    void hide_hover(){
        to_show_hover=false;
    }
    /**
     * Called once per frame from onDraw. It applies per-frame mode effects, runs entry actions
     * when mode changed, then steps the label, card and permission springs.
     */
    void update_values(){
        // Modes 0 and 6 send all labels away. Modes 3, 4 and 5 bring in phone, then OTG, then
        // camera, one per step, and earlier labels stay shown.
        if(mode==0){
            hide_camera_label();
            hide_otg_label();
            hide_phone_label();
        }
        if(mode==3){
            show_phone_label();
        }
        if(mode==4){
            show_otg_label();
        }
        if(mode==5){
            show_camera_label();
        }
        if(mode==6){
            hide_camera_label();
            hide_otg_label();
            hide_phone_label();
        }
        // In the menu modes the buttons are re-aimed every frame at their row spot plus the lean
        // offset, so a drag shifts them smoothly. For example, yes_to_set at 0.1667 with an offset
        // of 0.015 targets 0.1817. A pressed button grows to 1.2 and takes the selected colors.
        if(mode>30&&mode<36){
            yes_to_set.setPos(0.1667f+button_offset_x[0],x2y(0.7f+button_offset_y[0]));
            look_again.setPos(0.5f+button_offset_x[1],x2y(0.7f+button_offset_y[1]));
            enter.setPos(0.83334f+button_offset_x[2],x2y(0.7f+button_offset_y[2]));
            go_where.setPos(0.5f+button_offset_x[3],x2y(0.4f+button_offset_y[3]));
            if(button_pressed[0]){
                yes_to_set.setScale(1.2f);
                yes_to_set.setBackColor(BACK_SELECT_COLOR,false);
                yes_to_set.setFrontColor(FONT_SELECT_COLOR,false);
            }else {
                yes_to_set.setScale(1f);
                yes_to_set.setBackColor(TO_SET_COLOR,false);
                yes_to_set.setFrontColor(BUTTON_1,false);
            }
            if(button_pressed[1]){
                look_again.setScale(1.2f);
                look_again.setBackColor(BACK_SELECT_COLOR,false);
                look_again.setFrontColor(FONT_SELECT_COLOR,false);
            }else {
                look_again.setScale(1f);
                look_again.setBackColor(HELP_COLOR,false);
                look_again.setFrontColor(BUTTON_2,false);
            }
            if(button_pressed[2]){
                enter.setScale(1.2f);
                enter.setBackColor(BACK_SELECT_COLOR,false);
                enter.setFrontColor(FONT_SELECT_COLOR,false);
            }else {
                enter.setScale(1f);
                enter.setBackColor(ENTER_COLOR,false);
                enter.setFrontColor(BUTTON_3,false);
            }
        }
        // the enter button darkens as it turns; a full turn enters. The buttons exist once
        // res_ready is set.
        if(res_ready)
        if(enter.x==enter.tx){
            if(mode>=31){
                // The blend factor is degree/360, so at 180 degrees the background is halfway
                // between ENTER_COLOR and black.
                enter.setBackColor(Ghost.getMiddleColor(ENTER_COLOR, Color.argb(255,0,0,0),enter.degree/360f),true);
                // Past a full turn, enter counts as chosen, with the same mode 36 and count_down 5
                // that lifting a finger over a button gives in onTouchEvent.
                if(enter.degree>360){
                    button_pressed[2]=true;
                    mode=36;
                    count_down=5;
                }
                if(cnt>0)cnt--;
            }
        }else {
            // While a finger is down and enter is still travelling, both turning buttons are held
            // at 0 degrees.
            if (mode<36){
                if(pressed){
                    enter.setDegree(0);
                    yes_to_set.setDegree(0);
                }
            }

        }
        // Entry actions, run once on the frame where mode changes.
        if(last_mode!=mode){
            if(mode==0){
                show_card(getResources().getString(R.string.device_necessary));
            }
            if(mode==3){
                hide_card();
                yes_to_set.setEdgeColor(255,255,255,255,true);
                look_again.setEdgeColor(255,255,255,255,true);
                enter.setEdgeColor(255,255,255,255,true);
                // Mode 3 sends the buttons back to their off-screen start, turned half a turn,
                // with no selection, so a later mode 31 brings them in fresh.
                yes_to_set.setAbsPos(-0.5f,x2y(0.7f));
                look_again.setAbsPos(0.5f,x2y(1.5f));
                enter.setAbsPos(1.5f,x2y(0.7f));
                look_again.scale = 1f;
                look_again.tgt_scale = 1f;
                look_again.setTextLayout(0f,0f,1f,1f);
                go_where.setAbsPos(0.5f,x2y(-0.4f));
                go_where.setScale(0.6f);
                yes_to_set.setDegree(-180);
                look_again.setDegree(180);
                enter.setDegree(180);
                button_pressed[0]=false;
                button_pressed[1]=false;
                button_pressed[2]=false;
            }
            if(mode==6){
                show_card(getResources().getString(R.string.connect_as_follow));
            }
            if(mode==7){
                hide_card();
            }
            if(mode==14){
                show_card(getResources().getString(R.string.connected));
            }
            if(mode==16){
                hide_card();
            }
            if(mode==17){
                warn_card(getResources().getString(R.string.assure_permission));
            }
            if(mode==18){
                hide_card();
            }
            // Mode 18 both hides the card and starts the file row, then modes 19 and 20 add audio
            // and hover one per step.
            if(mode==18){
                show_file();
            }
            if(mode==19){
                show_audio();
            }
            if(mode==20){
                show_hover();
            }
            if(mode==22){
                hide_file();
                hide_audio();
                hide_hover();
                show_card(getResources().getString(R.string.set_them));
            }
            // Mode 23 is passed straight on to 31. The mode 31 check follows in the same pass, so
            // the menu sets up on this frame and last_mode records 31.
            if(mode==23){
                mode=31;
            }
            // Menu entry: the title grows to full size at 40% height and the buttons line up at
            // 70% height, at one-sixth, one-half and five-sixths of the width.
            if(mode==31){
                hide_card();
                go_where.setPos(0.5f,x2y(0.4f));
                go_where.setScale(1f);
                yes_to_set.setPos(0.1667f,x2y(0.7f));
                look_again.setPos(0.5f,x2y(0.7f));
                enter.setPos(0.83334f,x2y(0.7f));
                yes_to_set.setDegree(0);
                look_again.setDegree(180);
                enter.setDegree(0);
            }
            // Mode 36: the title leaves upward and shrinks to nothing. Each chosen button grows to
            // 14 or 15 times its size at the screen center, and the others slide back off screen.
            if(mode==36){
                go_where.setPos(0.5f,x2y(-0.4f));
                go_where.setScale(0f);
                if(button_pressed[0]){
                    yes_to_set.setScale(15f);
                    yes_to_set.setFrontColor(BACK_SELECT_COLOR,false);
                    yes_to_set.string="";
                    yes_to_set.setPos(0.5f,x2y(0.5f));
                }else {
                    yes_to_set.setPos(-0.5f,x2y(0.7f));
                }
                if(button_pressed[1]){
                    look_again.setScale(14f);
                    // Same RGB as BACK_SELECT_COLOR with alpha 0, so look_again becomes fully
                    // transparent as it grows.
                    int color_help=Color.argb(0,Color.red(BACK_SELECT_COLOR),Color.green(BACK_SELECT_COLOR),Color.blue(BACK_SELECT_COLOR));
                    look_again.setBackColor(color_help,false);
                    look_again.setFrontColor(color_help,false);
                    look_again.setEdgeColor(color_help,false);
                    look_again.setTextLayout(0f,0f,0f,0f);
                    look_again.setPos(0.5f,x2y(0.5f));
                    look_again.setDegree(0);
                }else {
                    look_again.setPos(0.5f,x2y(1.5f));
                }
                if(button_pressed[2]){

                    enter.setScale(14f);
                    enter.setEdgeColor(0,0,0,0,false);
                    enter.setFrontColor(50,0,0,0,true);
                    enter.setFrontColor(0,0,0,0,false);
                    enter.setBackColor(255,0,0,0,false);
                    enter.setDegree(90);
                    enter.string="";
                    enter.setPos(0.5f,x2y(0.5f));
                }else {
                    enter.setPos(1.5f,x2y(0.7f));
                }

            }
        }
        last_mode=mode;
        // Each label moves a tenth of a step of 6% of its gap per frame, capped at 0.01 width.
        // From 1.3 to 0.825 the gap is 0.475, giving -0.0285, which is clamped to -0.01. The label
        // moves at full speed until the gap falls below about 0.167, then eases in.
        float phone_label_spd=(phone_label_x_set-phone_label_x)*0.06f;
        float otg_label_spd=(otg_label_x_set-otg_label_x)*0.06f;
        float camera_label_spd=(camera_label_x_set-camera_label_x)*0.06f;
        if(phone_label_spd>0.01f)phone_label_spd=0.01f;
        if(phone_label_spd<-0.01f)phone_label_spd=-0.01f;
        if(otg_label_spd>0.01f)otg_label_spd=0.01f;
        if(otg_label_spd<-0.01f)otg_label_spd=-0.01f;
        if(camera_label_spd>0.01f)camera_label_spd=0.01f;
        if(camera_label_spd<-0.01f)camera_label_spd=-0.01f;
        phone_label_x+=phone_label_spd;
        otg_label_x+=otg_label_spd;
        camera_label_x+=camera_label_spd;

        // The card follows a damped spring toward 0.5 (centered) when shown, or 2.5 (past the
        // right edge) when hidden, with half the pull when hiding. From -0.9, the first shown
        // frame gives acc 1.4, speed 0.28 and position -0.872, and then the speed is cut to 0.224.
        if(to_show_card){
            card_acc=0.5f-card_pos;
            card_spd+=card_acc*0.2f;
            card_pos+=card_spd*0.1f;
        }else{
            card_acc=2.5f-card_pos;
            card_spd+=card_acc*0.1f;
            card_pos+=card_spd*0.1f;
        }
        card_spd=card_spd*0.8f;
        // Permission bitmaps use the same spring shape toward 0.35 or -0.5, each with its own
        // speed.
        if(to_show_file){
            pms_file_spd+=(PERMISSION_BMP_X-pms_file)*0.2f;
        }else{
            pms_file_spd+=(PERMISSION_BMP_HIDE_X-pms_file)*0.1f;
        }
        if(to_show_audio){
            pms_audio_spd+=(PERMISSION_BMP_X-pms_audio)*0.2f;
        }else{
            pms_audio_spd+=(PERMISSION_BMP_HIDE_X-pms_audio)*0.1f;
        }
        if(to_show_hover){
            pms_hover_spd+=(PERMISSION_BMP_X-pms_hover)*0.2f;
        }else{
            pms_hover_spd+=(PERMISSION_BMP_HIDE_X-pms_hover)*0.1f;
        }
        // The double product is narrowed back to float by the compound assignment.
        pms_file+=pms_file_spd*0.1;
        pms_audio+=pms_audio_spd*0.1;
        pms_hover+=pms_hover_spd*0.1;
        pms_audio_spd=pms_audio_spd*0.8f;
        pms_file_spd=pms_file_spd*0.8f;
        pms_hover_spd=pms_hover_spd*0.8f;
    }
    @Override
    protected void onDraw(Canvas canvas) {

        update_values();
        canvas.drawARGB(255, 207, 203, 200);
        paint.setAlpha(255);
        // Label rows are recomputed from the aspect ratio each frame. On 1080×1920 they fall at
        // about 0.247, 0.5 and 0.753 of the height.
        PHONE_LABEL_Y=0.5f-screen_w/screen_h*0.45f;
        OTG_LABEL_Y=0.5f;
        CAMERA_LABEL_Y=screen_w/screen_h*0.45f+0.5f;
        if(res_ready){
            // Below mode 15 the toys run their normal node update. Modes 15 and 16 explode them
            // gently (0.2), and from mode 17 strongly (50).
            if (mode<15){
                cameraToy.update_nodes();
                otgToy.update_nodes();
                phoneToy.update_nodes();
            }else{
                if(mode<17){
                    cameraToy.explode_force=0.2f;
                    otgToy.explode_force=0.2f;
                    phoneToy.explode_force=0.2f;
                }else{
                    cameraToy.explode_force=50f;
                    otgToy.explode_force=50f;
                    phoneToy.explode_force=50f;
                }
                // The force follows the card position but drops to 0.5 once the card passes x 1,
                // for example while it slides away toward 2.5.
                float force=card_pos;
                if(force>1f)force=0.5f;
                cameraToy.explode(force,x2y(0.5f));
                otgToy.explode(force,x2y(0.5f));
                phoneToy.explode(force,x2y(0.5f));
            }
            // From mode 20 the toys are hidden but still updated each frame.
            if(mode<20){
                cameraToy.draw(canvas,paint);
                otgToy.draw(canvas,paint);
                phoneToy.draw(canvas,paint);
            }else{
                cameraToy.hide();
                otgToy.hide();
                phoneToy.hide();
                cameraToy.update_nodes();
                otgToy.update_nodes();
                phoneToy.update_nodes();
            }
        }
        paint.setColor(LABEL_COLOR);
        canvas.drawRect(get_w(phone_label_x-LABEL_WIDTH/2f),get_h(PHONE_LABEL_Y),get_w(phone_label_x+LABEL_WIDTH/2f),get_h(PHONE_LABEL_Y+LABEL_HEIGHT),paint);
        canvas.drawRect(get_w(otg_label_x-LABEL_WIDTH/2f),get_h(OTG_LABEL_Y),get_w(otg_label_x+LABEL_WIDTH/2f),get_h(OTG_LABEL_Y+LABEL_HEIGHT),paint);
        canvas.drawRect(get_w(camera_label_x-LABEL_WIDTH/2f),get_h(CAMERA_LABEL_Y),get_w(camera_label_x+LABEL_WIDTH/2f),get_h(CAMERA_LABEL_Y+LABEL_HEIGHT),paint);
        paint.setColor(FONT_COLOR);
        paint.setFakeBoldText(true);
        paint.setTextSize(get_h(LABEL_HEIGHT*0.5f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(dev_phone,get_w(phone_label_x),get_h(PHONE_LABEL_Y+LABEL_HEIGHT*0.72f),paint);
        canvas.drawText(dev_otg,get_w(otg_label_x),get_h(OTG_LABEL_Y+LABEL_HEIGHT*0.72f),paint);
        canvas.drawText(dev_camera,get_w(camera_label_x),get_h(CAMERA_LABEL_Y+LABEL_HEIGHT*0.72f),paint);
        if(res_ready) {
            yes_to_set.draw(canvas,paint);
            look_again.draw(canvas,paint);
            enter.draw(canvas,paint);
            go_where.draw(canvas,paint);
        }
        if(mode>15){
            if(res_ready){
                canvas.drawBitmap(access_file,get_w(pms_file)-access_file.getWidth()/2f,get_h(0.5f-PERMISSION_BMP_HEIGHT*0.5f-PERMISSION_DIST),paint);
                canvas.drawBitmap(record_audio,get_w(pms_audio)-record_audio.getWidth()/2f,get_h(0.5f-PERMISSION_BMP_HEIGHT*0.5f),paint);
                canvas.drawBitmap(hover_window,get_w(pms_hover)-hover_window.getWidth()/2f,get_h(0.5f-PERMISSION_BMP_HEIGHT*0.5f+PERMISSION_DIST),paint);
            }
            paint.setColor(LABEL_COLOR);
            // labels slide in from the right in step with their bitmaps
            float x_file=PERMISSION_LABEL_HIDE_X+(pms_file-PERMISSION_BMP_HIDE_X)/(PERMISSION_BMP_X-PERMISSION_BMP_HIDE_X)*(PERMISSION_LABEL_X-PERMISSION_LABEL_HIDE_X);
            float x_audio=PERMISSION_LABEL_HIDE_X+(pms_audio-PERMISSION_BMP_HIDE_X)/(PERMISSION_BMP_X-PERMISSION_BMP_HIDE_X)*(PERMISSION_LABEL_X-PERMISSION_LABEL_HIDE_X);
            float x_hover=PERMISSION_LABEL_HIDE_X+(pms_hover-PERMISSION_BMP_HIDE_X)/(PERMISSION_BMP_X-PERMISSION_BMP_HIDE_X)*(PERMISSION_LABEL_X-PERMISSION_LABEL_HIDE_X);
            // The rows sit at half height and 0.22 above and below it, matching the bitmap rows
            // drawn just before.
            canvas.drawRect(get_w(x_file-PERMISSION_WIDTH/2f),get_h(0.5f-PERMISSION_DIST-PERMISSION_LABEL_HEIGHT*0.5f),get_w(x_file+PERMISSION_WIDTH/2f),get_h(0.5f-PERMISSION_DIST+PERMISSION_LABEL_HEIGHT*0.5f),paint);
            canvas.drawRect(get_w(x_audio-PERMISSION_WIDTH/2f),get_h(0.5f-PERMISSION_LABEL_HEIGHT*0.5f),get_w(x_audio+PERMISSION_WIDTH/2f),get_h(0.5f+PERMISSION_LABEL_HEIGHT*0.5f),paint);
            canvas.drawRect(get_w(x_hover-PERMISSION_WIDTH/2f),get_h(0.5f+PERMISSION_DIST-PERMISSION_LABEL_HEIGHT*0.5f),get_w(x_hover+PERMISSION_WIDTH/2f),get_h(0.5f+PERMISSION_DIST+PERMISSION_LABEL_HEIGHT*0.5f),paint);
            paint.setColor(FONT_COLOR);
            paint.setTextSize(get_h(PERMISSION_LABEL_HEIGHT*0.54f));
            canvas.drawText(perm_file,get_w(x_file),get_h(0.5f-PERMISSION_DIST+PERMISSION_LABEL_HEIGHT*0.2f),paint);
            canvas.drawText(perm_rec,get_w(x_audio),get_h(0.5f+PERMISSION_LABEL_HEIGHT*0.2f),paint);
            canvas.drawText(perm_over,get_w(x_hover),get_h(0.5f+PERMISSION_DIST+PERMISSION_LABEL_HEIGHT*0.2f),paint);
        }

        paint.setColor(LABEL_COLOR);
        // The card is drawn last so it covers everything else, and it is sized from the card
        // fractions around card_pos.
        canvas.drawRect(get_w(card_pos-CARD_WIDTH/2f),get_h(CARD_CENTER-CARD_HEIGHT/2f),get_w(card_pos+CARD_WIDTH/2f),get_h(CARD_CENTER+CARD_HEIGHT/2f),paint);
        if(warn_card)paint.setColor(FONT_WARN_COLOR);
        else paint.setColor(FONT_COLOR);
        paint.setTextSize(get_h(CARD_HEIGHT*0.34f));
        canvas.drawText(card_string,get_w(card_pos),get_h(CARD_CENTER+CARD_HEIGHT*0.15f),paint);
        // Requests another frame at once, which keeps update_values running continuously.
        invalidate();
    }
    /**
     * Only a hidden card restarts at x -0.9 with the new text. If a card is already showing, str
     * is ignored and only the warning flag is cleared.
     */
    public static void show_card(String str){
        if(!to_show_card){
            card_pos=-0.9f;
            card_spd=0f;card_acc=0f;
            card_string=str;
        }
        to_show_card=true;
        warn_card=false;
    }
    /**
     * Same as show_card but sets the warning text color; on a card already shown it only recolors
     * the current text.
     */
    public static void warn_card(String str){
        if(!to_show_card){
            card_pos=-0.9f;
            card_spd=0f;card_acc=0f;
            card_string=str;
        }
        to_show_card=true;
        warn_card=true;
    }
    /**
     * Only flips the target; the spring in update_values slides the card off to the right.
     */
    public static void hide_card(){
        to_show_card=false;
    }
    /**
     * Accepts a tap only when count_down is below 6 and mode is below 35. Modes 27 to 30 jump to
     * 31, others go up by one, and count_down is refilled to 9.
     */
    void next_step(){
        if(count_down<COUNT_RELOAD-3)if(mode<35){
            if(mode>=27&&mode<=30)mode=31;
            else mode++;
            count_down=COUNT_RELOAD;
        }
    }
    float getDistance(float x,float y,float sx,float sy){
        return (float) Math.sqrt((x-sx)*(x-sx)+(y-sy)*(y-sy));
    }
    /**
     * Releases the toys, Ghosts and bitmaps that onDraw uses. It assumes the loader thread has
     * finished, and it suits only a view that will not draw again.
     */
    void onDestroy(){
        cameraToy.onDestroy();
        otgToy.onDestroy();
        phoneToy.onDestroy();
        go_where.destroy();
        access_file.recycle();record_audio.recycle();hover_window.recycle();
        look_again.destroy();enter.destroy();yes_to_set.destroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            pressed=true;
            px = event.getX();
            py = event.getY();
            rpx=px/screen_w;
            rpy=py/screen_w;
            // Every press tries to advance the guide, whatever mode it is in.
            next_step();
            if(mode>30&&mode<36){
                // buttons lean towards the finger, the title away from it
                button_offset_x[0]=(rpx-yes_to_set.x)*OFFSET_K;
                button_offset_y[0]=(rpy-yes_to_set.y)*OFFSET_K;
                button_offset_x[1]=(rpx-look_again.x)*OFFSET_K;
                button_offset_y[1]=(rpy-look_again.y)*OFFSET_K;
                button_offset_x[2]=(rpx-enter.x)*OFFSET_K;
                button_offset_y[2]=(rpy-enter.y)*OFFSET_K;
                button_offset_x[3]=-(rpx-go_where.x)*OFFSET_K*0.6f;
                button_offset_y[3]=-(rpy-go_where.y)*OFFSET_K*0.6f;
                // The hit radius on press is 0.2 in normalized units (216 px on a 1080-wide
                // screen), twice the 0.1 used while moving.
                if(getDistance(rpx,rpy,yes_to_set.x,yes_to_set.y)<0.2f){
                    button_pressed[0]=true;
                }else {
                    button_pressed[0]=false;
                }
                if(getDistance(rpx,rpy,look_again.x,look_again.y)<0.2f){
                    button_pressed[1]=true;
                }else {
                    button_pressed[1]=false;
                }
                if(getDistance(rpx,rpy,enter.x,enter.y)<0.2f){
                    button_pressed[2]=true;
                }else {
                    button_pressed[2]=false;
                }
            }
        }else if(event. getAction()==MotionEvent.ACTION_UP) {
            // On lift, any button still marked pressed enters mode 36 and the leans are cleared. A
            // lift outside every button leaves the menu as it was.
            boolean any=false;
            // Refilling cnt here lets the per-frame countdown in update_values start over after
            // each touch.
            cnt=CNT;
            pressed=false;
            px = event.getX();
            py = event.getY();
            rpx=px/screen_w;
            rpy=py/screen_h;
            if(mode>30&&mode<36){
                int i;
                for(i=0;i<3;i++){
                    button_offset_x[i]=0f;
                    button_offset_y[i]=0f;
                    if(button_pressed[i])any=true;
                }
                if(any){
                    mode=36;
                    count_down=5;
                }
                button_offset_x[3]=0f;
                button_offset_y[3]=0f;
            }
        }else if(event. getAction()==MotionEvent.ACTION_MOVE){
            px = event.getX();
            py = event.getY();
            rpx=px/screen_w;
            rpy=py/screen_w;
            if(mode>30&&mode<36){
                button_offset_x[0]=(rpx-yes_to_set.x)*OFFSET_K;
                button_offset_y[0]=(rpy-yes_to_set.y)*OFFSET_K;
                button_offset_x[1]=(rpx-look_again.x)*OFFSET_K;
                button_offset_y[1]=(rpy-look_again.y)*OFFSET_K;
                button_offset_x[2]=(rpx-enter.x)*OFFSET_K;
                button_offset_y[2]=(rpy-enter.y)*OFFSET_K;
                button_offset_x[3]=-(rpx-go_where.x)*OFFSET_K*0.6f;
                button_offset_y[3]=-(rpy-go_where.y)*OFFSET_K*0.6f;
                if(getDistance(rpx,rpy,yes_to_set.x,yes_to_set.y)<0.1f){
                    button_pressed[0]=true;
                }else {
                    button_pressed[0]=false;
                }
                if(getDistance(rpx,rpy,look_again.x,look_again.y)<0.1f){
                    button_pressed[1]=true;
                }else {
                    button_pressed[1]=false;
                }
                if(getDistance(rpx,rpy,enter.x,enter.y)<0.1f){
                    button_pressed[2]=true;
                }else {
                    button_pressed[2]=false;
                }
            }
        }
        return true;
    }
}
