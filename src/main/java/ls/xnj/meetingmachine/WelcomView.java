/*
 * Shows a welcome screen that asks whether to view help, with two buttons that slide up from below
 * the screen, and then opens either HelpActivity or MainActivity. All animation runs through
 * onDraw, which calls update once per frame and then calls invalidate, so drawing never stops
 * until update clears to_update. onTouchEvent only sets flags such as pressed state, to_change and
 * to_mainactivity; update reads them on later frames to fade the screen and start the chosen
 * activity.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class WelcomView extends View{
    Bitmap button_back;
    float px, py;
    /**
     * These defaults stay in use only when the WindowManager lookup in the constructor returns
     * null.
     */
    float screen_w = 1080, screen_h = 1920; //屏幕尺寸
    float button_pos_y;
    /**
     * Layout values are fractions of the screen, turned into pixels by get_w and get_h.
     */
    float BUTTON_POS_Y_P = 0.8f;
    float LEFT_BUTTON_CENTER = 0.29f;
    float RIGHT_BUTTON_CENTER = 0.71f;
    float BUTTON_WIDTH = 0.28f;
    float BUTTON_HEIGHT = 0.068f;
    float text_alpha = 0; //文字的透明度
    float global_alpha = 0; //整体界面的透明度
    boolean to_change = false; //正在转换动画?
    boolean to_update = true; //是否继续更新界面?
    boolean to_mainactivity = false; //是否将跳转到mainactivity?
    boolean left_button_down = false;
    boolean right_button_down = false;
    /**
     * Pressed-state shade of each button; onDraw halves it to get the rectangle's alpha, so a
     * resting button (255) draws at about 127 and a pressed one (185) at about 92.
     */
    float left_gray = 0;
    float right_gray = 0;

    int BACK_COLOR = Color.argb(205, 220, 220, 220);
    int FONT_COLOR = Color.argb(255, 90, 95, 90);

    /* Functions */
    Paint p; // 系統畫筆
    /**
     * Example: on a 1080-pixel-wide screen, get_w(0.5f) returns 540.
     */
    float get_w(float p){
        //根据输入比例 获取x方向上的像素值
        return (screen_w*p);
    }
    float get_h(float p){
        //根据输入比例 获取y方向上的像素值
        return (screen_h*p);
    }
    PointF get_pos(float x, float y){
        return new PointF(screen_w*x, screen_h*y);
    }
    /* Things about Android. */
    Context activity;
    Resources res;

    /* Bitmaps */
    Bitmap back_ground;

    /* Loads a drawable resource scaled to the given size. */
    public Bitmap getBMP(int input_id, int w, int h) {
        // The decoded bitmap is immediately replaced by a copy scaled with filtering to w by h.
        Bitmap temp_= BitmapFactory.decodeResource(res, input_id);
        temp_ = Bitmap.createScaledBitmap(temp_, w, h, true);
        return temp_;
    }

    public WelcomView(Context context){
        super(context);
        activity = context;
        res = activity.getResources();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screen_h = dm.heightPixels;
            screen_w = dm.widthPixels;
        }
        // The buttons start at 1.3 screen heights, below the visible area, so update can slide
        // them up to their resting place.
        button_pos_y = 1.3f*screen_h;
        //加载所有图片
        back_ground = getBMP(R.drawable.back_ground_cn, (int)screen_w, (int)screen_h);
        //初始化全局变量
        text_alpha = 0;
        global_alpha = 0;
        to_change = false;
        to_update = true;
        p = new Paint(); //初始化画笔
        p.setAntiAlias(true); //是否抗锯齿//
        p.setFakeBoldText(true);
    }
    void update(){
        // Each frame moves the buttons 10% of the remaining distance and stops once within 15 px.
        // Example at 1920 px height: the target is 1536 and the start is 2496, so the first step
        // gives 2400.
        if (!to_change && Math.abs(get_h(BUTTON_POS_Y_P) - button_pos_y) > 15) {
            button_pos_y = (float) (button_pos_y + 0.1*(get_h(BUTTON_POS_Y_P)-button_pos_y));
        }
        // Eases toward 255 and never reaches it exactly.
        text_alpha = (float)(text_alpha + 0.1*(255-text_alpha));
        // After a tap, the fade grows 15% of the remaining gap per frame toward the main screen
        // and 20% toward help.
        if (to_change) {
            if (to_mainactivity) {
                global_alpha = (float) (global_alpha + 0.15 * (255 - global_alpha));
            }
            else {
                global_alpha = (float) (global_alpha + 0.2 * (255 - global_alpha));
            }
            // Above 254 the chosen activity is started and the host is finished, which needs the
            // context to be an Activity. Clearing to_update stops further calls to update, so the
            // intent is not launched again on later frames.
            if (global_alpha > 254) { //消失就跳转
                Intent intent;
                if (to_mainactivity) { //真正的跳转activity代码//
                    intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                }
                else {
                    intent = new Intent(activity, HelpActivity.class);
                    activity.startActivity(intent);
                }
                ((Activity) activity).finish();
                to_update = false;
            }
        }
        // A pressed button darkens quickly toward 185, and a released one drifts back to 255.
        if (left_button_down) {
            left_gray = (float) (left_gray + 0.6 * (185 - left_gray));
        }
        else {
            left_gray = (float) (left_gray + 0.1 * (255 - left_gray));
        }
        if (right_button_down) {
            right_gray = (float) (right_gray + 0.6 * (185 - right_gray));
        }
        else {
            right_gray = (float) (right_gray + 0.1 * (255 - right_gray));
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (to_update) {
            update();
        }
        p.setAlpha(255);
        //画出背景
        canvas.drawBitmap(back_ground, 0, 0, p);
        //画出被遮罩的两个按钮
        p.setARGB((int)left_gray/2, 255, 255, 255);
        // As global_alpha rises, the two buttons move apart by global_alpha/512 of the width. At
        // 255 that is almost half the screen, which pushes them off the edges.
        canvas.drawRect(get_w(LEFT_BUTTON_CENTER-BUTTON_WIDTH/2)-get_w(global_alpha/512),
                button_pos_y, -get_w(global_alpha/512) + get_w(LEFT_BUTTON_CENTER+BUTTON_WIDTH/2),
                button_pos_y + get_h(BUTTON_HEIGHT), p);
        p.setARGB((int)right_gray/2, 255, 255, 255);
        canvas.drawRect(get_w(RIGHT_BUTTON_CENTER-BUTTON_WIDTH/2)+get_w(global_alpha/512),
                button_pos_y, get_w(global_alpha/512) + get_w(RIGHT_BUTTON_CENTER+BUTTON_WIDTH/2),
                button_pos_y + get_h(BUTTON_HEIGHT), p);
        //中间的提示文字
        p.setColor(FONT_COLOR); // 设置颜色//
        p.setTextSize(get_h(0.03f));
        p.setTextAlign(Paint.Align.CENTER);
        p.setAlpha((int)text_alpha);
        canvas.drawText("是否查看帮助", get_w(0.5f), get_h(0.63f), p);
        canvas.drawText("了解如何使用本应用？", get_w(0.5f), get_h(0.67f), p);
        //底部提示文字
        p.setColor(FONT_COLOR); // 设置颜色//
        p.setTextSize(get_h(BUTTON_HEIGHT*0.4f));
        // The labels move out with their buttons by the same offset.
        canvas.drawText("查看", get_w(LEFT_BUTTON_CENTER)-get_w(global_alpha/512), button_pos_y+get_h(BUTTON_HEIGHT*0.66f), p);
        canvas.drawText("忽略", get_w(RIGHT_BUTTON_CENTER)+get_w(global_alpha/512), button_pos_y+get_h(BUTTON_HEIGHT*0.66f), p);
        // The dark "loading" overlay appears only on the way to MainActivity.
        if (to_change && to_mainactivity) { //Mainactivity的加载部分
            canvas.drawARGB((int)global_alpha, 55, 55, 60);
            p.setARGB((int)global_alpha, 255, 255, 255);
            p.setTextSize(get_h(0.03f));
            canvas.drawText("加载中...", get_w(0.5f), get_h(0.5f), p);
        }
        // Requests the next frame, which keeps the animation loop running.
        invalidate(); // 更新画布//
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {//获取触屏坐标///
        // The hit test uses the resting button row, not the current button_pos_y. Taps count only
        // while the buttons are within 30 px of rest, so a tap during the slide-in is ignored. The
        // left button selects help and the right button selects the main screen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            px = event.getX();
            py = event.getY();
            //点击位置判断//
            if (py>get_h(BUTTON_POS_Y_P) && py<get_h(BUTTON_POS_Y_P+BUTTON_HEIGHT) && (Math.abs(get_h(BUTTON_POS_Y_P) - button_pos_y) <= 30)) {
                if (px>get_w(LEFT_BUTTON_CENTER-BUTTON_WIDTH/2) && px<get_w(LEFT_BUTTON_CENTER+BUTTON_WIDTH/2)) {
                    to_mainactivity = false;
                    to_change = true;
                }
                if (px>get_w(RIGHT_BUTTON_CENTER-BUTTON_WIDTH/2) && px<get_w(RIGHT_BUTTON_CENTER+BUTTON_WIDTH/2)) {
                    to_mainactivity = true;
                    to_change = true;
                }
            }
            // Any release clears both pressed states, even one that lands outside the buttons.
            left_button_down = false;
            right_button_down = false;
        }
        // A press only marks the button as held. The choice itself is made on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            px = event.getX();
            py = event.getY();
            //这里是函数在按下的时候产生的变化///
            if (py > get_h(BUTTON_POS_Y_P) && py < get_h(BUTTON_POS_Y_P + BUTTON_HEIGHT) && (Math.abs(get_h(BUTTON_POS_Y_P) - button_pos_y) <= 30)) {
                if (px > get_w(LEFT_BUTTON_CENTER - BUTTON_WIDTH / 2) && px < get_w(LEFT_BUTTON_CENTER + BUTTON_WIDTH / 2)) {
                    left_button_down = true;
                }
                if (px > get_w(RIGHT_BUTTON_CENTER - BUTTON_WIDTH / 2) && px < get_w(RIGHT_BUTTON_CENTER + BUTTON_WIDTH / 2)) {
                    right_button_down = true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
