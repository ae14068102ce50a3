package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SaveLabel extends Ghost {
    boolean isShowing = false;
    SaveLabel(String _str, float _x, float _y, float _w, float _h, float _lw, float _lh, boolean _isInBoundary , int _bounderMode, float _sptRatio) {
        super(_str, _x, _y, _w, _h, _lw, _lh, _isInBoundary ,_bounderMode, _sptRatio);
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        if(isShowing && Math.abs(tgt_width-w)<tgt_width*0.1f) setFrontColor(255,255,255,255,true);
        else setFrontColor(0,255,255,255,true);
        super.draw(canvas, paint);
    }


}
