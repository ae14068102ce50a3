/*
 * A circular record button whose look follows the isRecording flag of the linked ShotButton. While
 * recording it shows a square stop mark and six dots circling its centre; otherwise both are
 * hidden. Each child ghost is redrawn inside the button's current pixel window every frame.
 * shotButton must be set before the first draw.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class HoverRecordButton extends Ghost {
    HoverRecordButton(float window_width, float window_height, float ratio_x, float ratio_y) {
        super("",TYPE_CIRCLE,window_width,window_height,ratio_x,ratio_y,false,DRAW_STYLE_FILL_STROKE,0.07F);
        stopButton.setBackColor(0,0,0,0,true);
        stopButton.setPos(0.0F,0.0F,true);
        // Each dot starts at the centre; draw sets its visibility and position every frame.
        for (int i = 0;i<NUM_OF_DOTS;i++) {
            dots[i] = new Ghost("",TYPE_CIRCLE,wpix(),hpix(),dotSize,dotSize,false,DRAW_STYLE_FILL,0.0F);
            dots[i].setBackColor(0,255,55,55,true);
            dots[i].setPos(0.0F,0.0F,true);
            dots[i].setMotionParameters(1.0F,1.0F,0.5F);
        }
    }
    ShotButton shotButton;
    int NUM_OF_DOTS = 6;
    float dotSize = 0.12F;
    Ghost[] dots = new Ghost[NUM_OF_DOTS];
    float limit = 0.86F;
    /**
     * Maps an orbit angle to an eased angle, so the dots bunch and spread as they circle. limit
     * controls the easing and phase offsets the result, and only one 2π wrap is applied. For x = π
     * the sine term is 0, giving π / sin(0.43π) + 1.57, about 3.22 + 1.57 = 4.79.
     */
    float getReshaped(float x){
        if(x>Math.PI*2){
            x-=Math.PI*2;
        }
        return ((float)((Math.sin((float)(x-Math.PI)*0.5F*limit) *Math.PI +Math.PI ) / Math.sin (limit*(Math.PI/2))))+ phase;
    }
    Ghost stopButton = new Ghost("",TYPE_RECT,wpix(),hpix(),0.45F,0.45F,false,DRAW_STYLE_FILL,0.0F);
    @Override
    void update() {
        super.update();
    }
    float phase = 1.57F;

    @Override
    void draw(Canvas canvas, Paint paint) {
        if(shotButton!=null)
        if(shotButton.isRecording){
            setFrontColor(0,0,0,0,false);
            setBackColor(255,160,160,160,false);
        }
        else {
            setFrontColor(255,0,0,0,false);
            setBackColor(255,140,140,140,false);
        }

        super.draw(canvas, paint);
        stopButton.setWindow(xpix(),ypix(),wpix(),hpix());
        // The stop mark is shown only while recording, by switching its total alpha between 255
        // and 0.
        if(shotButton.isRecording)stopButton.setTotalAlpha(255,false);
        else stopButton.setTotalAlpha(0,false);
        stopButton.draw(canvas,paint);
        if(ph>Math.PI*2){
            ph = (float) (ph-Math.PI*2.0);
        }
        for(int i = 0;i<NUM_OF_DOTS;i++){
            dots[i].setWindow(xpix(),ypix(),wpix(),hpix());
            if(shotButton.isRecording){
                dots[i].setTotalAlpha(255,false);
                // Dot i sits at radius 0.4 at angle getReshaped(ph + i·6.28/6), so the six dots
                // start about 1.05 rad apart before easing.
                dots[i].setPos((float)(0.4F* Math.cos(getReshaped(ph+(i*6.28F)/NUM_OF_DOTS))),(float)(0.4F* Math.sin(getReshaped(ph+(i*6.28F)/NUM_OF_DOTS))));
            }
            else {
                dots[i].setTotalAlpha(0,false);
                dots[i].setPos(0.0F,0.0F);
            }
            dots[i].draw(canvas,paint);
        }
        // ph grows by 0.05 per frame and wraps past 2π at the next draw, so one lap takes about
        // 126 frames.
        ph+=0.05F;
    }

    float ph = 0.0F;
}
