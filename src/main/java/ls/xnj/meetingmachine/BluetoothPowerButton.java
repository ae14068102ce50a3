/*
 * Draws a button with up to four expanding rings behind it while the Bluetooth object is scanning,
 * and rotates the button with an eased spin that reverses direction. Each frame, draw aligns the
 * rings to the button and restarts any ring that is at full or zero size while a launch slot is
 * free. Slots come back one every 20 frames, so rings set off at staggered times. When scanning
 * stops, the rings are cleared and hidden and the rotation is set to 0.
 */
package ls.xnj.meetingmachine;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class BluetoothPowerButton extends Ghost  {
    /**
     * Must be assigned before the first draw, which reads its scanState.
     */
    SimpleBlueTooth blueTooth;

    private int NUM_OF_CIRCLE=4;
    private Ghost[] circles=new Ghost[NUM_OF_CIRCLE];
    /**
     * Number of ring launches allowed right now. It starts at 1, so one ring can start on the
     * first scanning frame.
     */
    private int available_circle=1;
    /**
     * Frames left until the next launch slot is added.
     */
    private int cnt=20;
    private int OUT_COLOR=Color.argb(205,100,155,195);

    private float OMIGA=20;
    private float my_tgt_omiga=OMIGA;
    private boolean ring0Full=false;
    float  my_omiga=1;



    BluetoothPowerButton(Resources res, int resource, float screen_w, float screen_h, int resizeMode, float rw, float rh) {
        super(res, resource, screen_w, screen_h, resizeMode, rw,rh);
        for(int i=0;i<NUM_OF_CIRCLE;i++){
            circles[i]=new Ghost("",TYPE_CIRCLE,wpix(),hpix(),1.5f,1.5f,false,DRAW_STYLE_FILL_STROKE,0.01f);
            circles[i].setScale(0,true);
            circles[i].setBackColor(Color.argb(100,100,155,195),true);
            circles[i].setAbsPos(0,0);
            circles[i].setScaleParameters(0.1f,0.2f,0.3f);
            circles[i].setEdgeColor(200,255,255,255,true);

        }
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        for(int i=0;i<NUM_OF_CIRCLE;i++){
            // Keeps each ring on the button's current box, even if the button has moved.
            circles[i].setWindow(xpix(),ypix(),wpix(),hpix());
        }
        if(blueTooth.scanState!=blueTooth.SCAN_DO_NOT){
            setOmiga(my_omiga);
            for(int i=0;i<NUM_OF_CIRCLE;i++){
                // A full ring is sent back to 0 and a ring at 0 is sent to 1. Each launch uses up
                // one slot.
                if(circles[i].scale>0.99f&&available_circle>0){
                    circles[i].setScale(0);
                    circles[i].setBackColor(OUT_COLOR,false);
                    circles[i].setEdgeColor(200,255,255,255,true);
                    available_circle--;
                }
                if(circles[i].scale<0.01f&&available_circle>0){
                    circles[i].setScale(1);
                    circles[i].setBackColor(OUT_COLOR,false);
                    circles[i].setEdgeColor(200,255,255,255,true);
                    available_circle--;
                }
            }

            // The target spin flips sign once each time ring 0 reaches full size, however long it
            // stays there. my_omiga then closes 2% of the gap each frame. For example, going from 1
            // toward 20 gives 1 + 19*0.02 = 1.38.
            if(circles[0].scale>0.99f&&!ring0Full){
                if(my_tgt_omiga>0){
                    my_tgt_omiga=-OMIGA;
                }
                else {
                    my_tgt_omiga=OMIGA;
                }
            }
            ring0Full=circles[0].scale>0.99f;
            my_omiga += (my_tgt_omiga -my_omiga)*0.02f;
            cnt--;
            // The off branch leaves cnt at 0. The first scanning frame then takes it to -1, adds a
            // slot and resets it to 20.
            if(cnt<=0){
                available_circle++;
                cnt=20;
            }
        }
        else {
            setDegree(0);
            for (int k = 0; k < NUM_OF_CIRCLE; k++) {
                circles[k].setScale(0);
                circles[k].setBackColor(0, 0,0,0, false);
                circles[k].setEdgeColor(0,255,255,255,true);
            }
            cnt = 0;
            // No slots are left, so no ring starts until scanning resumes and the counter refills.
            available_circle = 0;


        }

        // The rings are drawn before super.draw, so the button image sits on top of them.
        for(int i=0;i<NUM_OF_CIRCLE;i++){
            circles[i].draw(canvas,paint);
        }

        super.draw(canvas, paint);
    }
}
