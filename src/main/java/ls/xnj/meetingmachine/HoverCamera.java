/*
 * A button-based view that draws a circular "HOVER WINDOW" logo ghost and redraws itself without
 * pause. Its size is 400 by 400 until giveSize changes it; the ghosts are built in the constructor
 * from those defaults. For each touch it records local, size-relative and raw screen coordinates,
 * and it consumes every event.
 */
package ls.xnj.meetingmachine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HoverCamera extends AppCompatButton {
    public HoverCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        previewPicture = new Ghost("",width,height,1.0F,1.0F,0.03F,0.03F,false,Ghost.DRAW_STYLE_FILL_STROKE,0.06F);
        logo = new Ghost("HOVER WINDOW",Ghost.TYPE_CIRCLE,width,height,0.2F,0.2F,true,Ghost.DRAW_STYLE_FILL_STROKE,0.1F);
        logo.setPos(0.5F,0.5F);
        previewPicture.setPos(0.5F,y2x(0.5F));
    }
    /**
     * Converts a height fraction into width units; with the default square size, 0.5 stays 0.5.
     */
    float y2x(float y){
        return y*height/width;
    }
    /*************GHOST******************/
    Paint paint = new Paint();
    Ghost logo,previewPicture;
    /***********LOCAL VAR***************/
    float px,py;
    float ax,ay;
    float rx,ry;
    float width = 400.0F,height = 400.0F;
    boolean toDraw = false;
    void giveSize(float w,float h){
        width = w;
        height = h;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        logo.draw(canvas,paint);
        // Requests another frame at the end of each draw, so drawing never stops while the view is
        // shown.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        px = event.getX();
        py = event.getY();
        // Touch position as a fraction of the size from giveSize; for example, x 200 in a 400-wide
        // view gives 0.5.
        rx = px/width;
        ry = py/height;
        ax = event.getRawX();
        ay = event.getRawY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
