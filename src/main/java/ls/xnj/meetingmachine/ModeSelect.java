/*
 * Draws a round picture/video switch that opens into a column listing both icons when tapped, and
 * writes the chosen row into CameraView.shot_mode. pressed only changes the open state and the
 * selection. update, which draw relies on having run, turns that state into this widget's size and
 * angle and into the colours and positions of the highlight circle and both icon ghosts, which
 * draw then paints over the widget's own shape.
 */
package ls.xnj.meetingmachine;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ModeSelect extends Ghost {
    /**
     * These two values are both the slots in bmps and the row indices that a tap maps to, so row 0
     * is the picture icon and row 1 the video icon.
     */
    static int MODE_VIDEO = 1;
    static int MODE_PICTURE = 0;
    boolean extend = false;
    int selected = 0;
    int numofElement = 2;
    int BACK_COLOR = Color.argb(50,0,0,0);
    int SELECT_COLOR = Color.argb(255,0,0,255);
    int HIDE_COLOR = Color.argb(255, 160,160,160);
    int i = 0;
    int last_selected = -1;
    float radius;
    Ghost circle;
    Ghost bmps[];

    ModeSelect(Resources res, float screen_w, float screen_h, float _radius, float stroke_ratio){
        super("",screen_w,screen_h,_radius*2,_radius*2,0.5f,0.5f,false,DRAW_STYLE_FILL_STROKE, stroke_ratio);
        radius = _radius;
        circle = new Ghost("",TYPE_CIRCLE, getw(w),geth(h),0.9f,0.9f,false,DRAW_STYLE_FILL,0);
        circle.setMotionParameters(1,1,1.5f);
        bmps = new Ghost[numofElement];
        bmps[MODE_PICTURE] = new Ghost(res, R.drawable.picture,getw(w),geth(h),BMP_MODE_WRAP,0.55f,0.55f );
        bmps[MODE_VIDEO] = new Ghost(res, R.drawable.video,getw(w),geth(h),BMP_MODE_WRAP,0.55f,0.55f );
    }

    @Override
    void update() {
        super.update();
        circle.setWindow(getw(x),geth(y),getw(w),geth(h));
        for(int i=0;i<numofElement;i++){
            if(bmps[i]!=null) {
                bmps[i].setWindow(getw(x), geth(y), getw(w), geth(h));
                // Icons take CameraView.orientation_degree on every update, separately from the 0
                // or 180 degrees this widget sets on itself below.
                bmps[i].setDegree(CameraView.orientation_degree);
            }
        }
        if (extend){
            // When open, the height grows to numofElement diameters, each icon is placed at
            // (0,-i), and the highlight circle moves to the row of selected.
            setRectSize(radius * 2, radius * 2 * numofElement,false);
            circle.setBackColor(255,100,155,195,false);
            setDegree(180);

            for(int i=0;i<numofElement;i++){
                if(bmps[i]!=null) {
                    bmps[i].setPos(0,-i);
                    bmps[i].setFrontColor(255, 0, 0, 0, false);
                }
            }
            circle.setPos(0,-selected);
        }else {
            setRectSize(radius * 2, radius * 2,false);
            circle.setBackColor(55,100,105,105,false);
            setDegree(0);

            for(int i=0;i<numofElement;i++){
                if(bmps[i]!=null) {
                    bmps[i].setPos(0, 0);
                    // When closed, every icon sits at the centre, so only the selected one keeps
                    // 255 in the first colour slot and the others get 0.
                    if(i==selected) {
                        bmps[i].setFrontColor(255, 0, 0, 0, false);
                    }else{
                        bmps[i].setFrontColor(0, 0, 0, 0, false);
                    }
                }
            }
            circle.setPos(0,0);
        }
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);

        circle.draw(canvas,paint);
        for(int i=0;i<numofElement;i++){
            if(bmps[i]!=null) bmps[i].draw(canvas,paint);
        }
    }

    boolean pressed(float _x, float _y) {
        boolean p = isInArea(_x,_y);
        if (p){
            if (extend){
                // For example, with numofElement 2, a py of 0.7 gives (int)1.4 = 1 (MODE_VIDEO),
                // and a py of 0.3 gives 0 (MODE_PICTURE).
                selected = (int)(py*numofElement);
                CameraView.shot_mode=selected;
                // The list closes only when the tapped row equals the one saved by the previous
                // tap. The first pick keeps it open and repeating that pick closes it.
                // last_selected survives closing.
                if(last_selected>=0 && last_selected==CameraView.shot_mode){
                    extend = false;
                }
                last_selected = selected;
            }else{
                extend = true;
                setDegree(170,true);
            }
        }
        return p;
    }

}
