/*
 * Bottom bar for gallery selection, with five icon buttons (delete, select all, share, deselect
 * all, cancel) and a progress bar used during deletion. The buttons are built on a background
 * thread, and draw skips them until the volatile isButtonOK is true. Each draw fits the children
 * to the bar's window and eases progress and bar alpha. It then draws the buttons, or, while
 * deleting, only the bar. Callers hit-test buttons with pressedAction and move the bar with show
 * and hide.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class PreviewToolBar extends Ghost {
    boolean isShowing = false;
    volatile boolean isButtonOK = false;
    Ghost proBar;
    Ghost selectAll, deselectAll, delete, cancel, share;
    boolean isdeleting=false;
    float progress=0, progressSet=0, barAlpha=0;
    float ph=0;

    PreviewToolBar(float screen_w, float screen_h){
        super("",TYPE_RECT,screen_w,screen_h,1,0.12f*screen_h/screen_w,false, DRAW_STYLE_FILL, 0.06f);
        setBackColor(255,40,43,47,true);
        proBar = new Ghost("",screen_w,screen_h, 0.9f,h*0.15f,h*0.15f*0.5f/0.9f,0.5f,false,DRAW_STYLE_FILL,0);
        proBar.setPos(0,0);

        new Thread(){
            @Override
            public void run(){
                delete   = new Ghost(GalleryView.res, R.drawable.delete, wpix(), hpix(), BMP_MODE_WRAP,0.07f,0.125f);
                share    = new Ghost(GalleryView.res, R.drawable.share, wpix(), hpix(), BMP_MODE_WRAP,0.12f,0.125f);
                selectAll   = new Ghost(GalleryView.res, R.drawable.selectall, wpix(), hpix(), BMP_MODE_WRAP,0.09f,0.125f);
                deselectAll = new Ghost(GalleryView.res, R.drawable.deselctall, wpix(), hpix(), BMP_MODE_WRAP,0.09f,0.125f);
                cancel   = new Ghost(GalleryView.res, R.drawable.stroke_triangle, wpix(), hpix(), BMP_MODE_WRAP,0.08f,0.125f);
                cancel.setDegree(180,true);
                delete  .setTouchScale(1.5f,1.2f,false);
                selectAll.setTouchScale(1.5f,1.2f,false);
                deselectAll.setTouchScale(1.5f,1.2f,false);
                cancel  .setTouchScale(1.5f,1.2f,false);
                share   .setTouchScale(1.5f,1.2f,false);
                // The buttons sit 0.2 apart, from -0.4 to 0.4 across the bar.
                delete   .setPos(-0.4f,0,true);
                selectAll.setPos(-0.2f,0,true);
                share    .setPos( 0.0f,0,true);
                deselectAll.setPos(0.2f, 0,true);
                cancel   .setPos( 0.4f,0,true);
                delete.setScaleParameters(4,5,2);
                share.setScaleParameters(4,5,2);
                selectAll.setScaleParameters(4,5,2);
                deselectAll.setScaleParameters(4,5,2);
                cancel.setScaleParameters(4,5,2);
                // Written last: this volatile write makes all five button fields visible to the
                // drawing thread, which must not touch them before it reads true.
                isButtonOK = true;
            }
        }.start();
    }

    /**
     * Progress restarts at 0 and the bar fades in; setProgress then moves the target.
     */
    void startDeleting(){
        progress=0;
        isdeleting = true;
    }

    void setProgress(float p){ progressSet=p;}

    /**
     * Snapping to 1 and clearing isdeleting lets the bar fade out at full length while the buttons
     * return.
     */
    void stopDeleting(){
        progressSet=1;
        progress=1;
        isdeleting = false;
    }

    void updateProgress(){
        // Each call closes a quarter of the remaining gap: from 0 toward 1, progress goes 0.25,
        // 0.4375, 0.578.
        progress+=(progressSet-progress)*0.25f;
        if(isdeleting) barAlpha+=(255-barAlpha)*0.25f;
        else barAlpha+=(0-barAlpha)*0.25f;
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
        if(!isButtonOK)return;
        delete.setWindow    (xpix(), ypix(), wpix(), hpix());
        share.setWindow     (xpix(), ypix(), wpix(), hpix());
        selectAll.setWindow (xpix(), ypix(), wpix(), hpix());
        deselectAll.setWindow(xpix(), ypix(), wpix(), hpix());
        cancel.setWindow    (xpix(), ypix(), wpix(), hpix());
        proBar.setWindow    (xpix(), ypix(), wpix(), hpix());

        if(isdeleting){
            delete.setTotalAlpha(0,false);
            share.setTotalAlpha(0,false);
            selectAll.setTotalAlpha(0,false);
            deselectAll.setTotalAlpha(0,false);
            cancel.setTotalAlpha(0,false);
        }else{
            delete.setTotalAlpha(255,false);
            share.setTotalAlpha(255,false);
            selectAll.setTotalAlpha(255,false);
            deselectAll.setTotalAlpha(255,false);
            cancel.setTotalAlpha(255,false);
        }

        updateProgress();

        if(!isdeleting) delete.draw(canvas, paint);
        if(!isdeleting) share.draw(canvas, paint);
        if(!isdeleting) selectAll.draw(canvas, paint);
        if(!isdeleting) deselectAll.draw(canvas, paint);
        if(!isdeleting) cancel.draw(canvas, paint);

        proBar.setTotalAlpha(barAlpha,true);
        proBar.draw(canvas, paint);
        // The colour shifts from (45,145,225) at progress 0 to (70,170,250) at 1, using the bar's
        // current alpha.
        paint.setARGB((int)barAlpha,(int)(45+25*progress),(int)(145+25*progress),(int)(225+25*progress));
        // The fill runs from the bar's left end to x + w*(progress-0.5), so at progress 0.5 it
        // ends at the centre. Each end is inset by 0.3% of the screen width.
        canvas.drawRoundRect(new RectF(proBar.xpix()-proBar.wpix()*0.5f+screen_w*0.003f,
                            proBar.ypix()-proBar.hpix()*0.45f,
                            proBar.xpix()+proBar.wpix()*(progress-0.5f)-screen_w*0.003f,
                            proBar.ypix()+proBar.hpix()*0.45f),
                            proBar.hpix()*0.45f,
                            proBar.hpix()*0.45f,
                            paint);
    }

    /**
     * On a hit, the ghost scales to 1.4 and a separate thread sets it back to 1 after 100 ms. The
     * feedback shows even while deleting, but the press is reported only when not deleting.
     */
    boolean pressedAction(final Ghost ghost, float _x, float _y){
        if(ghost.isInArea(_x,_y)) {
            ghost.setScale(1.4f);
            new Thread(){
                @Override
                public void run() {
                    try {
                        sleep(100);
                        ghost.setScale(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            if(!isdeleting) return true;
        }
        return false;
    }

    boolean isPressed = false;
    /**
     * Records only the bar's own hit test; buttons are checked separately through pressedAction.
     */
    boolean pressed(float _x, float _y){
        isPressed = isInArea(_x, _y);
        return isPressed;
    }

    void released(){

    }

    /**
     * hide and show set y relative to y2x(1.0f), at +0.6h and -0.5h, which puts the two positions
     * 1.1 bar heights apart. show passes no animate flag.
     */
    void hide(boolean animate){
        setPos(0.5f,y2x(1.0f)+h*0.6f,animate);
        isShowing = false;
    }

    void show(){
        setPos(0.5f,y2x(1.0f)-h*0.5f);
        isShowing = true;
    }
}
