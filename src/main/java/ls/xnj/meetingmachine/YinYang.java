/*
 * Draws a drag bar with a circular, filled and stroked logo and two discrete labelled stops, and
 * spins the logo for a while after each touch. pressed and draged set a countdown of 90 frames
 * when the touch is inside the area and scale is above 0.85. Each draw call uses up one frame,
 * adds 4 degrees and picks the bitmap by i.
 */
package ls.xnj.meetingmachine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class YinYang extends DragBar{
    int runtime=0;
    float deg=0;
    /**
     * Smaller bitmap that is shown in place of the main logo whenever i is not 0.
     */
    Ghost logoSmall = new Ghost(CameraView.res, R.drawable.yinyangsmall, wpix(), hpix(), BMP_MODE_WRAP,logoWidthRatio, logoHeightRatio);
    Bitmap logo100;
    Bitmap logo25;
 
    YinYang(int logoIndex, float screen_w, float screen_h, float w, float h, float railLeftRatio, float spaceWidthRatio, boolean labelStyleIndicator, int labelStyleIndex, float strokeRatio) {
        super(logoIndex, screen_w, screen_h, w, h, railLeftRatio, spaceWidthRatio, 0.25f, 0.4f, labelStyleIndicator, labelStyleIndex, strokeRatio);

        logo.setEdgeColor(255, 255, 255, 255, true);
        logo.type=TYPE_CIRCLE;
        rail.setBackColor(255, 250, 250, 255, true);
        logo.draw_style=DRAW_STYLE_FILL_STROKE; 
        logo.stroke_ratio=0.1f;
        logo.edgeScale=0.9f;
        // Both bitmaps are kept here so that draw can swap logo.bmp without losing the original.
        logo100=logo.bmp;
        logo25=logoSmall.bmp;
        this.setDiscrete(true, 2, new String[]{"YUV", "MPG"});
    }
    @Override
    void draw(Canvas c, Paint p) {
        if (i==0){
            logo.bmp=logo100;
        }else {
            logo.bmp=logo25;
            
        }
        if (scale>0.85){
            // 90 frames at 4 degrees each make one full turn, and a new touch restarts the count.
            if (runtime>0){
                runtime--;
                deg+=4;
                // At i 0, after ten frames deg is 40, and the drawn angle is (int)(40/12)*12 = 36.
                if (i==0){
                    // snap rotation to 12-degree steps
                    logo.setDegree(((int)(deg/12))*12, true);
                }else {logo.setDegree(deg, true);
                }}
            else{logo. setDegree(0, false);
                
            }
        }else{
            // At scale 0.85 or below the angle resets so the next spin starts from zero, while
            // runtime is left unchanged.
            deg=0;
            logo. setDegree(0);
            
        }
        // Runs after the bitmap and rotation are set, so this frame draws them.
        super.draw(c,p);
    }

    @Override
    void pressed(float x, float y) {
        super.pressed(x,y);
        if (isInArea(x,y) && scale>0.85){
            runtime=90;
        }
    }

    @Override
    void draged(float x, float y) {
        super.draged(x,y);
    
        if (isInArea(x,y) && scale>0.85){
            runtime=90;
        }
    }
}
