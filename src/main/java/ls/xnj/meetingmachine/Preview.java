/*
 * Draws one gallery thumbnail card: a rounded rect with a translucent bottom strip showing the
 * capture time and, for videos, the length and a badge bitmap. A selection box grows while
 * multi-select is on, and a check fills it while the card is selected. Both sizes follow a damped
 * spring in updateCheckBox, which draw calls first.
 */
package ls.xnj.meetingmachine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Preview extends Ghost {
    Bitmap video;
    GalleryView.Picture picture;
    float bot_height_ratio = 0.2f;
    float text_offset_y = 0.76f;

    /**
     * The *Set fields are spring targets and the plain fields are current sizes, both scaled by
     * wpix() when drawn. The *D fields are their velocities.
     */
    float multiBoxSizeSet=0, checkSizeSet=0;
    float multiBoxSize=0, multiBoxSizeD=0, checkSize=0, checkSizeD=0;
    final static float CHECK_SIZE_RATIO=0.66f;
    final static float MULTI_BOX_SIZE=0.12f;
    final static float MULTI_BOX_X=-0.38f, MULTI_BOX_Y=-0.333f;
    final static float Size_Kvel = 2, Size_Min = 0.001f, Size_Resis = 0.18f, Size_Mass = 1;
    final static float SizeD_Min = 0.001f, SizeD_Lim = 2;

    boolean isSlected;
    String time="00:00:00";
    boolean isVideo = false;
    String videoLength="00:00";
    Preview(float screen_w, float screen_h, String _time, String _videoLength, boolean _isVideo, Bitmap _video){
        super("",TYPE_RECT,screen_w,screen_h,0.45f,0.45f*2/3,false,DRAW_STYLE_FILL_STROKE,0.05f);
        setMotion_mode(MODE_ORDER_2);
        setMotionParameters(2,0.7f,1.4f);
        setEdgeColor(255,250,253,255,true);
        isVideo = _isVideo;
        video = _video;
        videoLength = _videoLength;
        time = _time;
    }

    void updateCheckBox(boolean isMulti){
        if(isMulti){
            multiBoxSizeSet = MULTI_BOX_SIZE;
        }else{
            multiBoxSizeSet = 0;
        }

        if(isSlected){
            // The target tracks the animated box size rather than MULTI_BOX_SIZE, so the check
            // grows with the box and stays at 0.66 of it.
            checkSizeSet = multiBoxSize*CHECK_SIZE_RATIO;
        }else{
            checkSizeSet = 0;
        }

        //MultiBox
        if(Math.abs(multiBoxSize-multiBoxSizeSet)<Size_Min && Math.abs(multiBoxSizeD)<SizeD_Min){
            // Snap once both the error and the velocity are under 0.001, so the size lands exactly
            // on its target instead of only creeping toward it.
            multiBoxSize = multiBoxSizeSet;
            multiBoxSizeD = 0;
        }
        if(multiBoxSizeD>SizeD_Lim)multiBoxSizeD=SizeD_Lim;
        if(multiBoxSizeD<-SizeD_Lim)multiBoxSizeD=-SizeD_Lim;

        // One step from rest toward 0.12: the velocity becomes 0.12, the size becomes 0.12*2*0.016
        // = 0.00384, and damping by 0.82 leaves a velocity of 0.0984.
        multiBoxSizeD += (multiBoxSizeSet-multiBoxSize)/Size_Mass;
        multiBoxSize += multiBoxSizeD*Size_Kvel*0.016f;
        multiBoxSizeD *= 1-Size_Resis;

        //CheckBox
        if(Math.abs(checkSize-checkSizeSet)<Size_Min && Math.abs(checkSizeD)<SizeD_Min){
            checkSize = checkSizeSet;
            checkSizeD = 0;
        }
        if(checkSizeD>SizeD_Lim)checkSizeD=SizeD_Lim;
        if(checkSizeD<-SizeD_Lim)checkSizeD=-SizeD_Lim;

        checkSizeD += (checkSizeSet-checkSize)/Size_Mass;
        // This is the same spring with a larger 0.026 step and 0.784 damping, so the check settles
        // at its own pace.
        checkSize += checkSizeD*Size_Kvel*0.026f;
        checkSizeD *= 0.784f;
    }

    void draw(Canvas canvas, Paint paint, boolean isMulti) {
        updateCheckBox(isMulti);
        if (bmp==null) setFrontColor(0,0,0,0,true);
        else setFrontColor((int)color[0][0],0,0,0,false);
        super.draw(canvas, paint);
        // Set here because the video branch leaves the passed Paint right-aligned.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(true);
        paint.setARGB(255,255,255,255);
        // The box centre sits MULTI_BOX_X times wpix() across and MULTI_BOX_Y times hpix() down
        // from the card centre. Both sides scale by wpix(), so the box stays square, with corner
        // radii of 10% of its side.
        canvas.drawRoundRect(new RectF(getw(x)+ (MULTI_BOX_X -multiBoxSize*0.5f)*wpix(),
                                      getw(y)+hpix()*MULTI_BOX_Y-multiBoxSize*0.5f*wpix(),
                                      getw(x)+ (MULTI_BOX_X +multiBoxSize*0.5f)*wpix(),
                                      getw(y)+hpix()*MULTI_BOX_Y+multiBoxSize*0.5f*wpix()),
                            multiBoxSize*wpix()*0.1f,multiBoxSize*wpix()*0.1f,paint);
        paint.setARGB(255,105,155,243);
        canvas.drawRoundRect(new RectF(getw(x)+ (MULTI_BOX_X -checkSize*0.5f)*wpix(),
                        getw(y)+hpix()*MULTI_BOX_Y-checkSize*0.5f*wpix(),
                        getw(x)+ (MULTI_BOX_X +checkSize*0.5f)*wpix(),
                        getw(y)+hpix()*MULTI_BOX_Y+checkSize*0.5f*wpix()),
                checkSize*wpix()*0.1f,checkSize*wpix()*0.1f,paint);
        paint.setARGB(75,255,255,255);
        canvas.drawRect(getw(x- w *0.5f),getw(y+ h *(0.5f- bot_height_ratio)),getw(x+ w *0.5f),getw(y+ h *0.5f),paint);
        paint.setTextSize( bot_height_ratio * h *screen_w*0.6f);
        paint.setARGB(255,255,255,255);
        // The baseline is at y + h*(0.5 - 0.2*0.24) = y + 0.452h, inside the strip that starts at
        // y + 0.3h.
        canvas.drawText(time,getw(x- w *0.45f),getw(y+ h *(0.5f- bot_height_ratio *(1-text_offset_y))),paint);

        if(isVideo){
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setARGB(255,100,205,255);
            canvas.drawText(videoLength,getw(x+ w *0.45f),getw(y+ h *(0.5f- bot_height_ratio *(1-text_offset_y))),paint);
            if(video!=null) {
                canvas.drawBitmap(video, getw(x + w * 0.3f), getw(y + h * 0.12f), paint);
            }
        }
    }
}
