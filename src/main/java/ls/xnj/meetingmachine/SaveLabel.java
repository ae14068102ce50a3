/*
 * A label whose front colour turns opaque white only while isShowing is set and its width is
 * within 10% of tgt_width. For example, with tgt_width 0.4 and w 0.37 the gap of 0.03 is under
 * 0.04, so the text appears.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SaveLabel extends Ghost {
    boolean isShowing = false;
    SaveLabel(String string, float screen_w, float screen_h, float rw, float rh, float round_x_ratio, float round_y_ratio, boolean bold, int drawstyle, float stroke_ratio) {
        super(string, screen_w, screen_h, rw, rh, round_x_ratio, round_y_ratio, bold, drawstyle, stroke_ratio);
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        if(isShowing && Math.abs(tgt_width-w)<tgt_width*0.1f) setFrontColor(255,255,255,255,true);
        else setFrontColor(0,255,255,255,true);
        super.draw(canvas, paint);
    }


}
