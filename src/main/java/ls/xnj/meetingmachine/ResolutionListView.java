/*
 * Draws CameraService.sizes as a column of equal-height rows, with a dark highlight bar that
 * slides to the chosen row, and lets a touch pick a row. The selected index lives both in the
 * static selected_reso_index and in CameraService.reso_index; the constructor seeds it from
 * CameraService.current_size. onDraw also resizes the view to fit the list and invalidates itself,
 * so the view redraws continuously.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.serenegiant.usb.Size;

@SuppressLint("AppCompatCustomView")
public class ResolutionListView extends Button {

    /**
     * Row height of 5 units of DeviceList.percent_y; row i spans i*div_height to (i+1)*div_height.
     */
    float div_height = DeviceList.percent_y(5);

    float margin_x = DeviceList.percent_x(1.5f);
    float font_size = DeviceList.percent_y(3);

    public static Size selected_size;
    public static int selected_reso_index = 0;

    float flowbar_y = 0,target_flowbar_y = 0;

    int current_height,current_width;

    Paint p;

    public ResolutionListView(Context context, AttributeSet attrs){
        super(context,attrs);

        // Finds the entry matching current_size by width and height; with no match or an empty
        // list the index stays 0.
        selected_reso_index = 0;
        if(CameraService.sizes.size() >0 ){
            int index = 0;
            for(Size size:CameraService.sizes){
                if(size.width== CameraService.current_size.width && size.height == CameraService.current_size.height){
                    selected_reso_index = index;
                    break;
                }
                index++;
            }
        }
        CameraService.reso_index = selected_reso_index;

        Log.w("Reso",selected_reso_index+"  size"+selected_size);

        target_flowbar_y = selected_reso_index*div_height;
        flowbar_y = selected_reso_index*div_height;

        p = new Paint();
        p.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // The height is reset to rows times row height on every frame, so the view follows any
        // change in sizes.
        lp.height = (int)(CameraService.sizes.size()*div_height);
        current_height = lp.height;
        current_width = this.getMeasuredWidth();
        this.setLayoutParams(lp);
        // The bar moves 20% of its remaining gap per frame.
        flowbar_y += (target_flowbar_y-flowbar_y)*0.2;
        p.setARGB(200,0,0,0);
        canvas.drawRect(margin_x,flowbar_y,current_width-margin_x,flowbar_y+div_height,p);
        p.setTextSize(DeviceList.percent_y(3));
        p.setTextAlign(Paint.Align.CENTER);
        int index = 0;
        for(Size size: CameraService.sizes){
            // The selected row's text turns white only once the bar is less than a row away, so it
            // contrasts with the dark bar beneath it.
            if(index == selected_reso_index && Math.abs(target_flowbar_y-flowbar_y) < div_height)
                p.setARGB(200,250,250,250);
            else
                p.setARGB(200,0,0,0);
            String str = size.width+"*"+size.height;
            // Putting the baseline at the row middle plus half the font size roughly centres the
            // text vertically in its row.
            canvas.drawText(str,current_width/2,div_height/2+font_size/2+div_height*index,p);
            index ++;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            float x = ev.getX();
            float y = ev.getY();
            if (CameraService.sizes.size() > 0) {
                // The row comes from touch y by integer division, clamped to the last row; with
                // div_height 50, y = 120 picks row 2.
                selected_reso_index = (int)(y/div_height);
                if(selected_reso_index >= CameraService.sizes.size())
                    selected_reso_index = CameraService.sizes.size()-1;
                CameraService.reso_index = selected_reso_index;
                target_flowbar_y = selected_reso_index * div_height;
            }
        }
        return super.onTouchEvent(ev);
    }

}
