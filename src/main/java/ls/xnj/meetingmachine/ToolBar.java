/*
 * Draws a camera-view toolbar and handles its touches. The toolbar has a row of icons (settings, a
 * microphone pair, info and Bluetooth focus), a background panel that grows into a popup, a
 * settings popup of drag bars and an info popup of three round buttons. The constructor builds the
 * row on the calling thread and the popups on a worker thread. draw() paints the row every frame
 * but paints the popups only after that worker sets isGhostOK. pressed(), released() and moved()
 * flip settingsExtended and infoExtended, set new targets on the icons, and pass touches to the
 * drag bars only while settings is open. camera, warnHandler and jumpHandler are assigned from
 * outside and must be set before show() or a press reaches them.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

/**
 * ToolBar is itself a Ghost whose shape forms the bar's back, and pressed() tests icon hits only
 * inside that area.
 */
public class ToolBar extends Ghost{

    /**
     * mic_en and mic_dis share one slot at x 0.375; setMicEnable shows one and turns the other
     * away instead of swapping objects.
     */
    Ghost      settings,mic_en,mic_dis,info,help,appManagement,lockOrientation;
    DragBar    lightness,contrast,lensScale,lensFocus,resolution;
    YinYang    yinYang;
    BlueToothFocus    blueToothFocus;
    SimpleUSBCamera  camera;
    CameraActivity.JumpHandler jumpHandler;
    Ghost     backGround;
    /**
     * pressed() keeps at most one of these two flags true by closing one popup before opening the
     * other.
     */
    boolean settingsExtended=false;
    boolean infoExtended=false;
    CameraView.WarnHandler  warnHandler;
    /**
     * Row icons target y h*tool_y when shown and -h*tool_y when hidden; toolSize scales every icon
     * and popup button.
     */
    float tool_y=0.4f,toolSize=0.1f;
    /**
     * settings_back_height is recomputed by popoutSettings from the visible row count: three rows
     * give 0.07*3+0.05 = 0.26.
     */
    float BACK_WIDTH=0.96f,seekBar_Height=0.07f,seekBar_Width=0.9f ,settings_back_height=0.5f,info_back_height=0.2f;
    int NUM_OF_LINE=1;
    float WIDTH_OF_LINE=0.02f;
    /**
     * Narrows dst_halfw to 90% of the background's scaled half width.
     */
    float DST_WIDTH_SCALE=0.9f;
    /**
     * Both are set once in the constructor from x2y(h); toolBar_bottom_y anchors the popup panel
     * and every popup row.
     */
    float toolBar_center_y,toolBar_bottom_y;
    /**
     * Rewritten each frame in draw(); src_x changes only while a popup is open, so it keeps the x
     * of the icon opened last.
     */
    float src_x=0,src_y=0,dst_x=0,dst_y=0,dst_halfw=0,src_halfw=0;
    /**
     * The two colours differ only in the first component (255 against 0), so backGround fades
     * between them with the same RGB.
     */
    int BK_COLOR=Color.argb(255,25,25,25);
    int BK_HIDE_COLOR=Color.argb(0,25,25,25);
    /**
     * Volatile, so draw() on another thread sees the flag and every popup object the worker
     * assigned before setting it.
     */
    volatile boolean isGhostOK=false;
    /**
     * Press scale: zoom when a tap opens a popup, shrink when it closes one; released() puts both
     * back to 1.
     */
    float zoom=1.4f,shrink=0.7f;
    /**
     * Fields such as toolSize and seekBar_Height already hold their initial values here, because
     * field initializers run after super() and before this body.
     */
    ToolBar(float width_pixel, float hight_pixel, float w, float h, float round_x_ratio, float round_y_ratio, int drawstyle, float stroke_ratio) {
        super("", width_pixel, hight_pixel, w, h, round_x_ratio, round_y_ratio, false, drawstyle, stroke_ratio);

        // Row icons are 0.84*toolSize square; info is wider at 1.2 by 0.8 toolSize.
        settings=new Ghost(CameraView.res,R.drawable.seek_bar,width_pixel,hight_pixel,BMP_MODE_WRAP,toolSize*0.84f,toolSize*0.84f);
        mic_en=new Ghost(CameraView.res,R.drawable.mic_en,width_pixel,hight_pixel,BMP_MODE_WRAP,toolSize*0.84f,toolSize*0.84f);
        mic_dis=new Ghost(CameraView.res,R.drawable.mic_dis,width_pixel,hight_pixel,BMP_MODE_WRAP,toolSize*0.84f,toolSize*0.84f);
        info=new Ghost(CameraView.res,R.drawable.extra,width_pixel,hight_pixel,BMP_MODE_WRAP,toolSize*1.2f,toolSize*0.80f);
        blueToothFocus=new BlueToothFocus(width_pixel,hight_pixel,toolSize*1.15f,toolSize*1.15f,DRAW_STYLE_FILL_STROKE,0.06f);
        // the popup ghosts and drag bars are built off the calling thread; draw() waits for isGhostOK
        new Thread(){
            public void run(){

                // The three info buttons are circles of 1.1*toolSize, each wrapping a bitmap at
                // 0.6 to 0.8 of its size.
                help=new Ghost("",TYPE_CIRCLE,width_pixel,hight_pixel,toolSize*1.1f,toolSize*1.1f,false,DRAW_STYLE_FILL_STROKE,0.05f);
                help.setBmp(CameraView.res,R.drawable.help_logo,BMP_MODE_WRAP,0.8f,0.8f);
                appManagement=new Ghost("",TYPE_CIRCLE,width_pixel,hight_pixel,toolSize*1.1f,toolSize*1.1f,false,DRAW_STYLE_FILL_STROKE,0.05f);
                appManagement.setBmp(CameraView.res,R.drawable.tosettings,BMP_MODE_WRAP,0.70f,0.70f);
                lockOrientation=new Ghost("",TYPE_CIRCLE,width_pixel,hight_pixel,toolSize*1.1f,toolSize*1.1f,false,DRAW_STYLE_FILL_STROKE,0.05f);
                lockOrientation.setBmp(CameraView.res,R.drawable.lockori,BMP_MODE_WRAP,0.6f,0.60f);
                // Every colour starts at zero, so the buttons stay invisible until popoutInfo
                // raises their front colour.
                help.setBackColor(0,0,0,0,true);
                appManagement.setBackColor(0,0,0,0,true);
                lockOrientation.setBackColor(0,0,0,0,true);
                help.setFrontColor(0,0,0,0,true);
                appManagement.setFrontColor(0,0,0,0,true);
                lockOrientation.setFrontColor(0,0,0,0,true);
                help.setEdgeColor(0,0,0,0,true);
                appManagement.setEdgeColor(0,0,0,0,true);
                appManagement.setScaleParameters(4.0f,3.0f,1.0f);
                appManagement.setTouchScale(1.2f,1.2f,false);
                lockOrientation.setTouchScale(1.2f,1.2f,false);
                help.setMotionParameters(1.0f,1.0f,1.3f);
                appManagement.setMotionParameters(1.0f,1.0f,1.3f);
                lockOrientation.setMotionParameters(1.0f,1.0f,1.3f);
                help.setScaleParameters(4.0f,3.0f,1.0f);
                help.setTouchScale(1.2f,1.2f,false);
                lockOrientation.setEdgeColor(0,0,0,0,true);

                // lockOrientation spins between 0 and 360 when toggled; draw() detects the spin
                // from the gap between degree and tgt_degree.
                lockOrientation.setRotateWith360(false);
                lockOrientation.setRotateParameters(2.0f,2.0f,3.0f);
                lockOrientation.setBmpOffset(0,-0.1f);
                // Full bars are seekBar_Width wide. resolution (0.54) and yinYang (0.27) are
                // narrower so that both fit on row 2 at x 0.32 and 0.75.
                lightness=new DragBar(R.drawable.lightness,width_pixel,hight_pixel,seekBar_Width,y2x(seekBar_Height),true,DRAW_STYLE_FILL_STROKE,0.12f);
                contrast=new DragBar(R.drawable.contrastness,width_pixel,hight_pixel,seekBar_Width,y2x(seekBar_Height),true,DRAW_STYLE_FILL_STROKE,0.12f);
                resolution=new DragBar(R.drawable.resolution,width_pixel,hight_pixel,seekBar_Width*0.6f,y2x(seekBar_Height),0.25f,0.1f,true,DRAW_STYLE_FILL_STROKE,0.12f);
                yinYang=new YinYang(R.drawable.yinyang,width_pixel,hight_pixel,seekBar_Width*0.3f,y2x(seekBar_Height*0.8f),0.49f,0.19f,true,DRAW_STYLE_FILL_STROKE,0.12f);
                lensFocus=new DragBar(R.drawable.focus,width_pixel,hight_pixel,seekBar_Width,y2x(seekBar_Height),true,DRAW_STYLE_FILL_STROKE,0.12f);
                lensScale=new DragBar(R.drawable.scale,width_pixel,hight_pixel,seekBar_Width,y2x(seekBar_Height),true,DRAW_STYLE_FILL_STROKE,0.12f);

                // lensFocus gets a new logo sized against the bar's own pixel size and placed at
                // its logoXRatio.
                lensFocus.logo=new Ghost(CameraView.res,R.drawable.focus,lensFocus.wpix(),lensFocus.hpix(),BMP_MODE_WRAP,0.12f,0.8f);
                lensFocus.logo.setPos(lensFocus.logoXRatio,0);
                lensFocus.logo.setBackColor(0,0,0,0,true);
                lensFocus.logo.setScaleParameters(4.0f,4.0f,1.8f);
                lensFocus.logo.setMotionParameters(3.0f,3.0f,1.8f);

                // Every bar starts collapsed and transparent, so nothing shows once isGhostOK lets
                // draw() reach them.
                initDragBar(yinYang,true);
                initDragBar(lightness,true);
                initDragBar(contrast,true);
                initDragBar(resolution,true);
                initDragBar(lensScale,true);
                initDragBar(lensFocus,true);
                resolution.setLabelSize(0.8f,1.1f);
                resolution.setLabelOffset(-0.5f,-2.2f);
                yinYang.setLabelSize(1.5f,2.2f);
                yinYang.setLabelOffset(-0.5f,-2.2f);
                yinYang.setEdgeColor(255,255,255,255,true);
                // Set last, so draw() never reads a popup field that is still null.
                isGhostOK=true;
            }
        }.start();
        toolBar_center_y=x2y(h)/2;
        toolBar_bottom_y=x2y(h);
        // The panel starts at the settings height, small and in BK_HIDE_COLOR, so it is hidden
        // until a popup sets a size and BK_COLOR.
        backGround=new Ghost("",width_pixel,hight_pixel,BACK_WIDTH,settings_back_height,0.02f,0.03f,false,DRAW_STYLE_FILL,0.01f);
        backGround.setAbsPos(0.5f,y2x(toolBar_bottom_y));
        backGround.setScale(0.3f,true);
        blueToothFocus.draw_style=DRAW_STYLE_FILL;





        backGround.setBackColor(BK_HIDE_COLOR, true);
        backGround.setMotionParameters(5.5f, 5.0f, 2.0f);
        backGround.setScaleParameters(8.5f,8.0f,2.3f);
        backGround.COLOR_D_LIM=20;
        backGround.COLOR_K=1.5f;
        backGround.setCenter(0.5f, 0);
        backGround.setAutoAdjustCenter(true);
        backGround.setScale(0.7f,true);
        // The motion parameters grow by 0.08 from the settings icon to the Bluetooth icon, left to
        // right.
        settings.setMotionParameters(0.88f, 0.88f, 0.9f);
        mic_en.setMotionParameters(0.96f, 0.96f, 0.9f);
        mic_dis.setMotionParameters(0.96f, 0.96f, 0.9f);
        info.setMotionParameters(1.04f, 1.04f, 0.9f);
        blueToothFocus.setMotionParameters(1.12f, 1.12f, 0.9f);
        settings.setScaleParameters(7f,3.0f,1.7f);
        mic_en.setScaleParameters(7f,3.0f,1.7f);
        mic_dis.setScaleParameters(7f,3.0f,1.7f);
        blueToothFocus.blueLogo.setScaleParameters(7f,3.0f,1.7f);
        info.setScaleParameters(7f,3.0f,1.7f);
        settings.setTouchScale(1.5f,1.5f,true);
        mic_en.setTouchScale(1.5f,1.5f,true);
        mic_dis.setTouchScale(1.5f,1.5f,true);
        info.setTouchScale(1.5f,1.5f,true);
        settings.POS_MIN=0.0001f;
        mic_en.POS_MIN=0.0001f;
        mic_dis.POS_MIN=0.0001f;
        // mic_dis starts turned away at 179 degrees until setMicEnable assigns the pair's angles.
        mic_dis.setDegree(179,true);
        mic_dis.setRotateParameters(1.0f,1.0f,1.5f);
        mic_en.setRotateParameters(1.0f,1.0f,1.5f);
        info.POS_MIN=0.0001f;
        blueToothFocus.POS_MIN=0.0001f;
        setBackColor(0,100,100,100,true);

    }
    /**
     * Collapses a bar onto the settings icon column (x 0.125) at scale 0.2 and makes its thumb,
     * logo and rail fully transparent.
     */
    void initDragBar(DragBar dragBar,boolean animated){
        dragBar.setPos(0.125f,h*0.5f);
        dragBar.setScale(0.2f,animated);
        dragBar.thumb.setTotalAlpha(0,animated);
        dragBar.logo.setTotalAlpha(0,animated);
        dragBar.rail.setTotalAlpha(0,animated);

    }
    /**
     * Targets every row item at -h*tool_y. With animate, each also gets setAbsPos at -2*h*tool_y,
     * twice that offset.
     */
    void hide(boolean animate){
        setPos(0.5f,-h*tool_y);
        mic_en.setPos(0.375f,-h*tool_y);
        mic_dis.setPos(0.375f,-h*tool_y);
        settings.setPos(0.125f,-h*tool_y);
        info.setPos(0.625f,-h*tool_y);
        blueToothFocus.setPos(0.875f,-h*tool_y);
        if (animate) {
            setAbsPos(0.5f,-2f*h*tool_y);
            mic_en.setAbsPos(0.375f,-2f*h*tool_y);
            mic_dis.setAbsPos(0.375f,-2f*h*tool_y);
            settings.setAbsPos(0.125f,-2f*h*tool_y);
            info.setAbsPos(0.625f,-2f*h*tool_y);
            blueToothFocus.setAbsPos(0.875f,-2f*h*tool_y);
        }
    }
    /**
     * Reads camera.isAudioOn, so camera must be assigned before the first show().
     */
    void show(){
        setPos(0.5f,h*tool_y);
        setMicEnable(camera.isAudioOn);
        settings.setPos(0.125f,h*tool_y);
        info.setPos(0.625f,h*tool_y);
        blueToothFocus.setPos(0.875f,h*tool_y);
    }
    /**
     * The active icon gets degree 0 and front colour 255; the other is turned to 170 degrees with
     * front colour 0, so only one shows at a time.
     */
    void setMicEnable(boolean enable){
        if(enable) {
            mic_en.setDegree(0);
            mic_en.setPos(0.375f, h * tool_y);
            mic_dis.setPos(0.375f, h * tool_y);
            mic_en.setFrontColor(255,0,0,0,false);
            mic_dis.setFrontColor(0,0,0,0,false);
            mic_dis.setDegree(170);
        }
        else {
            mic_dis.setPos(0.375f, h * tool_y);
            mic_en.setPos(0.375f, h * tool_y);
            mic_dis.setDegree(0);
            mic_en.setDegree(170);
            mic_en.setFrontColor(0,0,0,0,false);
            mic_dis.setFrontColor(255,0,0,0,false);
        }
    }
    @Override
    void draw(Canvas c,Paint p){
        // super.draw runs first, so the bar's back lies under the icons.
        super.draw(c, p);
        // Row icons follow CameraView.orientation_degree; the mic pair and popup logos copy
        // settings.degree as an offset and turn with it.
        settings.setDegree(CameraView.orientation_degree);
        mic_dis.offsetDegree=settings.degree;
        mic_en.offsetDegree=settings.degree;
        info.setDegree(CameraView.orientation_degree);
        blueToothFocus.blueLogo.setDegree(CameraView.orientation_degree);
        backGround.update();//call update() after setXX() immediately;
        // If both flags were true, info.x would win; pressed() keeps this from happening.
        if (settingsExtended) {
            src_x = settings.x;
        }
        if (infoExtended) {
            src_x = info.x;
        }
        src_y = settings.y + settings.center_y*1.2f;
        src_halfw = 0;
        dst_x = backGround.x;
        dst_y = backGround.y;
        dst_halfw = backGround.center_x * backGround.scale_x * backGround.scale * DST_WIDTH_SCALE;
        // Blends from transparent dark to blue by the panel's first back-colour component over
        // 256: 255 gives about 0.996 (nearly full blue), 0 gives transparent. The circle behind
        // the opened icon therefore fades with the panel.
        int backG = Ghost.getMiddleColor(Color.argb(0, 5, 5, 5), Color.argb(255, 100, 155, 195), backGround.color[Ghost.COLOR_BACK][0] / 256.0f);
        p.setColor(backG);
        // Coordinates are ratios scaled by screen_w; the radius is 0.8 of the settings icon's
        // pixel width.
        c.drawCircle(src_x*screen_w,settings.y*screen_w,settings.wpix()*0.8f,p);
        settings.draw(c, p);
        mic_dis.draw(c,p);
        mic_en.draw(c,p);
        info.draw(c,p);
        blueToothFocus.draw(c, p);
        // Until the worker finishes, only the row is drawn.
        if(!isGhostOK)return;
        // A gap over 180 degrees means lockOrientation is early in its 0 to 360 spin, so it is
        // dimmed and halved. After that it returns to scale 1 and gets its front colour back if
        // info is open.
        if(Math.abs(lockOrientation.degree-lockOrientation.tgt_degree)>180) {
            lockOrientation.COLOR_D_LIM=25;
            lockOrientation.setFrontColor(0, 100, 155, 195, false);
            lockOrientation.setScale(0.5f);
        }
        else{
            lockOrientation.COLOR_D_LIM=25;
            if(infoExtended) {
                lockOrientation.setFrontColor(255, 100, 155, 195, false);
            }
            lockOrientation.setScale(1);
        }
        // Popup buttons turn with the info icon, and the bar logos below turn with the settings
        // icon.
        help.offsetDegree = info.degree;
        appManagement.offsetDegree = info.degree;
        lockOrientation.offsetDegree = info.degree;
        help.draw(c, p);
        appManagement.draw(c, p);
        lockOrientation.draw(c, p);
        lightness.logo.offsetDegree=settings.degree;
        contrast.logo.offsetDegree=settings.degree;
        resolution.logo.offsetDegree=settings.degree;
        yinYang.logo.offsetDegree=settings.degree;
        yinYang.logoSmall.offsetDegree=settings.degree;
        lensScale.logo.offsetDegree=settings.degree;
        lensFocus.logo.offsetDegree=settings.degree;
        // Bars are drawn first and labels in a second pass, so no bar covers another bar's label.
        yinYang.draw(c, p);
        lightness.draw(c, p);
        contrast.draw(c, p);
        resolution.draw(c, p);
        lensFocus.draw(c, p);
        lensScale.draw(c, p);
        lightness.label.draw(c,p);
        contrast.label.draw(c,p);
        resolution.label.draw(c,p);
        yinYang.label.draw(c,p);
        lensScale.label.draw(c,p);
        lensFocus.label.draw(c,p);
    }
    /**
     * order picks the row: y = toolBar_bottom_y + seekBar_Height*(order+0.5) + 0.025. For order 2
     * this is bottom + 0.07*2.5 + 0.025 = bottom + 0.2. The bar then appears at once at scale 1
     * and full alpha.
     */
    void showDragBar(DragBar d,float x_rate,int order){
        d.setPos(x_rate,y2x(toolBar_bottom_y+seekBar_Height*(order+0.5f)+0.025f));
        d.setScale(1);
        d.thumb.setTotalAlpha(255,false);
        d.logo.setTotalAlpha(255,false);
        d.rail.setTotalAlpha(255,false);
    }
    /**
     * Resets the logo angle before collapsing the bar, so it reopens upright.
     */
    void hideDragBar(DragBar d,boolean animated){
        d.logo.setDegree(0);
        initDragBar(d,animated);
    }
    /**
     * Shows the rows that fit the Bluetooth and camera state and sizes the panel to the row count.
     * The camera null check guards only the resolution list; camera.state is read in every branch.
     */
    void popoutSettings(){
        settingsExtended=true;
        if(camera!=null) {
            // The resolution bar becomes discrete, with one step per camera size and sizesStr as
            // its labels.
            resolution.setDiscrete(true, camera.sizes.size(), camera.sizesStr);
            Log.w("SIZES","size"+camera.sizes.size()+"   str"+camera.sizesStr[0]);
        }
        // The lens focus and scale rows are shown only while the Bluetooth target reports
        // CONNECTION_OK. CAM_STATE_OK adds the yinYang/resolution row.
        if(blueToothFocus.blueTooth.target.connection!=blueToothFocus.blueTooth.CONNECTION_OK){

            if(camera.state==SimpleUSBCamera.CAM_STATE_OK) {
                // Three rows: lightness, contrast, and row 2 shared by resolution and yinYang.
                settings_back_height = seekBar_Height * 3 + 0.05f;
                showDragBar(lightness, 0.5f, 0);
                showDragBar(yinYang,0.75f,2);
                showDragBar(contrast, 0.5f, 1);
                showDragBar(resolution, 0.32f, 2);
                hideDragBar(lensScale, false);
                hideDragBar(lensFocus, false);
            }
            else {
                // Without a working camera, only lightness and contrast show, so the panel holds
                // two rows.
                settings_back_height=seekBar_Height*2+0.05f;
                showDragBar(lightness,0.5f,0);
                showDragBar(contrast,0.5f,1);
                hideDragBar(resolution, false);
                hideDragBar(yinYang, false);
                hideDragBar(lensScale, false);
                hideDragBar(lensFocus, false);
            }
        }
        else {

            if(camera.state==SimpleUSBCamera.CAM_STATE_OK) {
                // Five rows: the three camera rows plus lensScale at 3 and lensFocus at 4.
                settings_back_height = seekBar_Height * 5 + 0.05f;
                showDragBar(lightness,0.5f,0);
                showDragBar(yinYang,0.75f,2);
                showDragBar(contrast, 0.5f, 1);
                showDragBar(resolution, 0.32f, 2);
                showDragBar(lensScale,0.5f,3);
                showDragBar(lensFocus, 0.5f, 4);
            }
            else {
                // Lens rows move up to rows 2 and 3 because row 2 has no resolution or yinYang.
                settings_back_height = seekBar_Height * 4 + 0.05f;
                showDragBar(lightness, 0.5f, 0);
                showDragBar(contrast, 0.5f, 1);
                showDragBar(lensScale, 0.5f, 2);
                showDragBar(lensFocus, 0.5f, 3);
                hideDragBar(yinYang, false);
                hideDragBar(resolution, false);
            }
        }
        // The panel grows to BACK_WIDTH by settings_back_height, its position anchored at the
        // toolbar bottom under x 0.5.
        backGround.setScale(1.0f);
        backGround.setPos(0.5f,y2x(toolBar_bottom_y));
        backGround.setRoundRectSize(BACK_WIDTH, y2x(settings_back_height),false,true);
        backGround.setBackColor(BK_COLOR,false);
    }
    /**
     * Jumps the three buttons onto the info icon, then targets stacked rows below the bar:
     * lockOrientation at the bottom line, help one row down and appManagement two rows down.
     */
    void popoutInfo(){
        infoExtended=true;
        help.setAbsPos(0.625f,info.y);
        appManagement.setAbsPos(0.625f,info.y);
        lockOrientation.setAbsPos(0.625f,info.y);
        help.setFrontColor(255,0,0,0,false);
        appManagement.setFrontColor(255,0,0,0,false);
        lockOrientation.setFrontColor(255,0,0,0,false);
        lockOrientation.setPos(0.625f,y2x(toolBar_bottom_y*1.0f));
        help.setPos(0.625f, y2x(toolBar_bottom_y*1.0f+seekBar_Height*1.0f));
        appManagement.setPos(0.625f, y2x(toolBar_bottom_y * 1.0f+ seekBar_Height * 2.0f));
        // A tgt_degree above 350 means orientation is locked, so the lock button shows its locked
        // back colour.
        if(lockOrientation.tgt_degree>350){
            lockOrientation.setBackColor(255,120,120,125,false);
        }
        backGround.setAbsPos(0.625f,info.y);
        backGround.setScale(1);
        backGround.setPos(0.625f,y2x(toolBar_bottom_y));
        // The info panel is 1.8*toolSize by 3*toolSize, 0.18 by 0.3, under the info icon at x
        // 0.625.
        backGround.setRoundRectSize(1.8f*toolSize,3*toolSize,false,true);
        backGround.setBackColor(200,40,40,40,false);
        backGround.setBackColor(BK_COLOR,false);
    }
    /**
     * Each branch runs only for the popup that is open; the panel always returns to BK_HIDE_COLOR.
     */
    void hideSettingsOrInfo(){
        if(settingsExtended){
            backGround.setScale(0.7f);
            settingsExtended=false;
            hideDragBar(yinYang, false);
            hideDragBar(lightness, false);
            hideDragBar(contrast, false);
            hideDragBar(resolution, false);
            hideDragBar(lensFocus, false);
            hideDragBar(lensScale, false);
        }
        // Buttons slide back onto the info icon with zero front and edge colour, and are hidden
        // again.
        if(infoExtended){
            help.setPos(0.625f,info.y);
            appManagement.setPos(0.625f,info.y);
            lockOrientation.setPos(0.625f,info.y);
            help.setFrontColor(0,0,0,0,false);
            appManagement.setFrontColor(0,0,0,0,false);
            lockOrientation.setFrontColor(0,0,0,0,false);
            lockOrientation.setBackColor(0,100,155,195,false);
            help.setEdgeColor(0,180,180,180,false);
            appManagement.setEdgeColor(0,180,180,180,false);
            lockOrientation.setEdgeColor(0,180,180,180,false);
            backGround.setScale(0.7f);
            backGround.setPos(0.625f,info.y);
            infoExtended=false;
        }
        backGround.setBackColor(BK_HIDE_COLOR,false);
    }

    /**
     * Row icons react only inside the bar's area; Bluetooth, drag-bar and info-button handling run
     * for any press.
     */
    void pressed(float x, float y){
        backGround.isInArea(x,y);
        if (isInArea(x,y)) {
            if (settings.isInArea(x, y)) {
                if(!settingsExtended) {
                    settings.setScale(zoom);
                }
                else {
                    settings.setScale(shrink);
                }
                // When switching from info to settings, info is closed now and settings opens 200
                // ms later on a new thread. Opening either popup also hides the Bluetooth panel.
                if(!settingsExtended) {
                    if (!infoExtended) {
                        popoutSettings();
                    } else {
                        hideSettingsOrInfo();
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                popoutSettings();
                            }
                        }.start();
                    }
                    blueToothFocus.hide();
                }
                else {
                    hideSettingsOrInfo();
                }
            }
            if (mic_en.isInArea(x, y)) {
                // The press scale is chosen from the audio state before it is toggled. If audio is
                // off and unavailable, only WARN_AUDIO_PERMISSION is sent and the state is left
                // unchanged.
                if(camera.isAudioOn) {
                    mic_en.setScale(zoom);
                    mic_dis.setScale(zoom);
                }
                else{
                    mic_en.setScale(shrink);
                    mic_dis.setScale(shrink);
                }
                if (camera.isAudioOn) {
                    camera.isAudioOn = false;
                    setMicEnable(false);
                } else if(SimpleUSBCamera.isAudioAvailable){
                    camera.isAudioOn = true;
                    setMicEnable(true);
                }
                else {
                    warnHandler.sendEmptyMessage(CameraView.WARN_AUDIO_PERMISSION);
                }
            }
            if (info.isInArea(x, y)) {
                if(!infoExtended) {
                    info.setScale(zoom);
                }
                else {
                    info.setScale(shrink);
                }
                // Mirrors the settings branch: switching from settings closes it and opens info
                // after 200 ms.
                if(!infoExtended) {
                    if (!settingsExtended) {
                        popoutInfo();
                    } else {
                        hideSettingsOrInfo();
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                popoutInfo();
                            }
                        }.start();
                    }
                    blueToothFocus.hide();
                }
                else {
                    hideSettingsOrInfo();
                }
            }
        }
        // The Bluetooth control always gets the press. When its px is positive, any open popup is
        // closed, and blueLogo is enlarged only if its panel is not extended.
        blueToothFocus.pressed(x, y);
        if(blueToothFocus.px>0&&!blueToothFocus.isextended){
            blueToothFocus.blueLogo.setScale(1.2f);

            hideSettingsOrInfo();
        }
        if(blueToothFocus.px>0&&blueToothFocus.isextended){

            hideSettingsOrInfo();
        }
        // Drag bars take presses only while the settings popup is open.
        if(settingsExtended){
            yinYang.pressed(x,y);
            lightness.pressed(x,y);
            contrast.pressed(x,y);
            resolution.pressed(x,y);
            lensFocus.pressed(x,y);
            lensScale.pressed(x,y);
        }

        // Info buttons respond only while lockOrientation's color[1][0] is above 200, not on
        // infoExtended alone.
        if(infoExtended&&lockOrientation.color[1][0]>200){
            if(lockOrientation.isInArea(x,y)){
                // The lock toggles between 0 and 360 degrees, which spins the icon a full turn.
                // LOCK_ORI or UNLOCK_ORI is sent for the matching direction.
                if(lockOrientation.tgt_degree<350){
                    warnHandler.sendEmptyMessage(CameraView.LOCK_ORI);
                    lockOrientation.setDegree(360);
                    lockOrientation.setBackColor(255, 120, 120, 125, false);
                }
                else{
                    warnHandler.sendEmptyMessage(CameraView.UNLOCK_ORI);
                    lockOrientation.setDegree(0);
                    lockOrientation.setBackColor(0, 120, 120, 125, false);
                }
            }
            // Asks for a jump to detail settings with 500 as the argument and flashes the button
            // white at scale 1.5. After 350 ms a thread restores it and closes the popup.
            if(appManagement.isInArea(x,y)){
                jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_DETAIL_SETTINGS, 500);
                appManagement.setScale(1.5f);
                appManagement.setEdgeColor(255, 255, 255, 255, false);
                appManagement.setBackColor(255, 255, 255, 255, false);
                new Thread() {
                    public void run() {
                        try {
                            sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        appManagement.setScale(1.0f);

                        appManagement.setEdgeColor(0, 255, 255, 255, false);
                        appManagement.setBackColor(0, 255, 255, 255, false);
                        hideSettingsOrInfo();
                    }
                }.start();
            }
            // Same flash-and-close sequence as appManagement, with a jump to help.
            if(help.isInArea(x,y)){
                jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_HELP, 500);
                help.setEdgeColor(255, 255, 255, 255, false);
                help.setBackColor(255, 255, 255, 255, false);
                help.setScale(1.5f);
                new Thread() {
                    public void run() {
                        try {
                            sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        help.setScale(1.0f);

                        help.setEdgeColor(0, 255, 255, 255, false);
                        help.setBackColor(0, 255, 255, 255, false);
                        hideSettingsOrInfo();
                    }
                }.start();
            }
        }
    }
    /**
     * Resets every press scale to 1 whatever the release point is; drag bars get the release only
     * while settings is open.
     */
    void released(float x ,float y){
        settings.setScale(1.0f);
        info.setScale(1.0f);
        mic_dis.setScale(1.0f);
        mic_en.setScale(1.0f);
        blueToothFocus.blueLogo.setScale(1.0f);
        blueToothFocus.power.setScale(1.0f);
        if(settingsExtended){
            lightness.released(x,y);
            contrast.released(x,y);
            resolution.released(x,y);
            yinYang.released(x,y);
            lensScale.released(x,y);
            lensFocus.released(x,y);
        }
        if(infoExtended) {
            help.setScale(1.0f);
            appManagement.setScale(1.0f);
        }
    }
    /**
     * Drags reach the bars only while settings is open, matching pressed() and released().
     */
    void moved(float x,float y){
        if(settingsExtended) {
            lightness.draged(x, y);
            contrast.draged(x, y);
            resolution.draged(x, y);
            yinYang.draged(x, y);
            lensFocus.draged(x, y);
            lensScale.draged(x, y);
        }
    }


}
