/*
 * A button that doubles as a per-frame UI pump: each onDraw applies pending text updates flagged
 * in MainActivity, draws a pulsing red dot while CameraService.isRecording is true, and
 * invalidates itself to draw again.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class RecordButton extends Button {

    float anim = 0;
    Paint p = new Paint();

    public static boolean isRecording;
    int x,y;
    int width,height;

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        p.setARGB(0xd3,0xff,0x3c,0x3c);
        p.setAntiAlias(true);
        isRecording = false;
    }

    /**
     * Each flag is cleared after it is applied, so every requested change takes effect once;
     * because this runs from onDraw, the setText calls happen on the UI thread.
     */
    public void updateMainView(){
            if(MainActivity.toUpdateView) {
                MainActivity.camera_state.setText(MainActivity.camera_str);
                MainActivity.bluetooth_state.setText(MainActivity.device_str);
                MainActivity.toUpdateView = false;
            }
            if(MainActivity.toresetRecord){
                MainActivity.record_button.setText(MainActivity.context.getString(R.string.record));
                MainActivity.toresetRecord = false;
            }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        updateMainView();
        // The dot's radius swings between 0 and a quarter of the canvas height as abs(sin(anim)),
        // one pulse about every 52 frames (pi/0.06).
        float max_r = canvas.getHeight()/4;
        if(CameraService.isRecording){
            anim += 0.06;
            canvas.drawCircle(canvas.getHeight()/3,canvas.getHeight()/2,(float)(max_r*Math.abs(Math.sin(anim))),p);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Releasing the button restarts the pulse from zero radius.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            anim = 0;
        }
        return super.onTouchEvent(ev);
    }
}
