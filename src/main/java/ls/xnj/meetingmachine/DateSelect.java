/*
 * Draws a horizontally scrolling strip of numbered day circles, led by an arrow circle, with
 * year-month labels over each run of days, and turns touches into a selected day index. initDays
 * builds the month runs and circles; draw calls update every frame, which advances the scroll
 * physics, places and scales the circles, and counts down the auto-hide timer. pressed, moved and
 * released feed finger positions into the shared velocity scrollDX and into selectedDay, where -1
 * means the arrow and -2 means a fling whose landing day is chosen once it slows.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DateSelect extends Ghost {
    /**
     * Span of consecutive day indices sharing one date/100 value; left, right and midd are that
     * span's on-screen width fractions, recomputed by update.
     */
    class MonthRange {
        float left,right,midd;
        int year,month;
        int start, end;
        MonthRange(int start, int end){
            this.start=start;
            this.end=end;
        }
    }

    boolean isShowing=false;
    /**
     * Half the spacing between circle centres, as a fraction of width, so circles sit 0.1 apart in
     * scrollX.
     */
    float circleSize=0.05f;
    float scrollX, scrollLeft=0, scrollRight, scrollDX;
    int selectedDay=0;
    ArrayList<GalleryView.Day> days=new ArrayList<>();
    Ghost[] dayCircles=new Ghost[0];
    List<MonthRange> monthRanges=new ArrayList<>();
    Ghost monthLine;

    int TIME_TO_HIDE=70,timeToHide=0;
    float ph=0;
    /**
     * getColor returns 150 plus 40 times a sine, so every channel stays within 110 to 190.
     */
    float con=130,sub=40;

    boolean isPressed=false,isDragging=false,isScreenPressed=false;
    float x,lx,ly,rawDX,maxDX,llx,lly,fx,fy,xx,yy;

    OnDateSelectedListener onDateSelectedListener;
    interface OnDateSelectedListener{
        void onNewDateSelected(int selected_day);
    }


    DateSelect(float screen_w, float screen_h) {
        //select的统筹条
        super("", TYPE_RECT, screen_w, screen_h, 1f,screen_h * 0.12f / screen_w,false,DRAW_STYLE_FILL,0.06f);
        setEdgeColor(0xff, 255,255,255,true);

        // Never given text; only its smoothed motion is used, as a lagging copy of scrollX that
        // the month labels follow.
        monthLine=new Ghost("",TYPE_TEXT,screen_w,screen_h,1,1,false,DRAW_STYLE_FILL,0);
        monthLine.setMotionParameters(4,2,2.3f);
    }

    void initDays(ArrayList<GalleryView.Day> xdays){
        days=xdays;

        //generate month ranges in days
        if(days.size()>0) {
            // date/100 drops the day digits; a further /100 and %100 split the rest into year and
            // month.
            int currentYearMonth=days.get(0).date/100;
            MonthRange mr=new MonthRange(0,0);
            mr.year=currentYearMonth/100;
            mr.month=currentYearMonth%100;
            monthRanges.add(mr);
            int dayIndex=0;
            for (GalleryView.Day day : days) {
                // A new year-month closes the previous range at the day before this one.
                if(day.date/100!=currentYearMonth){
                    mr.end=dayIndex-1;
                    mr=new MonthRange(dayIndex,0);
                    monthRanges.add(mr);
                    currentYearMonth=day.date/100;
                    mr.year=currentYearMonth/100;
                    mr.month=currentYearMonth%100;
                }
                dayIndex++;
            }
            mr.end=dayIndex-1;
        }

        for(MonthRange mr:monthRanges)
            Log.w("MONTHRANGE","start:"+mr.start+"  end:"+mr.end+" y:"+mr.year+" m:"+mr.month);

        // Slot 0 is the arrow circle, so day i lives in slot i+1.
        dayCircles = new Ghost[days.size()+1];
        for (int it = 0; it < dayCircles.length; it++) {
            if(it>0) {
                dayCircles[it] = new Ghost("" + days.get(it-1).date%100, TYPE_CIRCLE, wpix(), hpix(), 0.06f, 0.06f, true,DRAW_STYLE_FILL_STROKE,0.08f);
                // Spreads the day-of-month around one turn, and the three channel phases are a
                // third of a turn apart, so each day number gets its own hue; day 8 gives about
                // 190, 130, 129.
                float ra=days.get(it-1).date%100*6.28f/32f;
                dayCircles[it].setBackColor(0xff, getColor(ra),getColor(2.09f+ra),getColor(4.18f+ra),true);
                dayCircles[it].setFrontColor(255,255,255,255,true);

                dayCircles[it].setEdgeColor(0xff, 255,255,255,true);
            }
            else{
                // Arrow circle is 0.1 wide against 0.06 for days, which is why update scales it by
                // about 0.6.
                dayCircles[it] = new Ghost("", TYPE_CIRCLE, wpix(), hpix(), 0.1f, 0.1f, true,DRAW_STYLE_FILL_STROKE,0.08f);
                dayCircles[it].setBmp(GalleryView.res, R.drawable.stroke_triangle, BMP_MODE_WRAP, 0.6f,0.6f);
                dayCircles[it].setDegree(-90);
                dayCircles[it].setBmpOffset(0,-0.1f);
                dayCircles[it].setBackColor(255,155,155,155,true);
                dayCircles[it].setFrontColor(0xff, 255,255,255,true);
                dayCircles[it].setEdgeColor(255, 255,255,255,true);
            }
            dayCircles[it].setMotionParameters(4,2,2.3f);
            dayCircles[it].setScaleParameters(5,3,2);
        }

        show();
    }

    void hide(boolean isAni){
        setPos(0.5f, y2x(1) + h * 0.6f, isAni);
        isShowing=false;
    }

    void show(){
        timeToHide=0;
        setPos(0.5f, y2x(1) - h * 0.5f);
        isShowing=true;
    }

    int getColor(float ph){
        // The clamps cannot trigger with con=130 and sub=40.
        int c=(int) (con+0.5f*sub+sub*Math.sin(ph));
        if(c>255)c=255;
        if(c<0)c=0;
        return c;
    }

    @Override
    void update() {
        super.update();
        // Position of the last day's slot; scrollX may pass 0 or this value but is pulled back.
        scrollRight=circleSize*2*(dayCircles.length-1);

        // Fast flings lose 1% per frame and slow motion 10%, with the threshold rising with the
        // drag's peak speed.
        if(Math.abs(scrollDX)>0.5f+0.3f*maxDX)
            scrollDX *= 0.99f;
        else
            scrollDX *= 0.9f;

        if(scrollX<scrollLeft){
            scrollDX+=(scrollLeft-scrollX)*2;
            scrollDX*=0.8f;
        }
        if(scrollX>scrollRight){
            scrollDX+=(scrollRight-scrollX)*2;
            scrollDX*=0.8f;
        }


        // Once a fling (selectedDay -2) nearly stops, the day under the centre becomes selected.
        if(Math.abs(scrollDX)<0.09f){
            if(selectedDay==-2){
                scrollDX=0;
                getSelectedDay(0);
            }
        }
        scrollX+=0.016f*scrollDX;

        // ease towards the selected day when not dragging
        if(!isDragging && Math.abs(scrollDX)<1 && selectedDay>=-1){
            // Damps velocity towards a fifth of the gap to the selected slot, while scrollX also
            // closes a fifth of that gap each frame.
            scrollDX+=(((selectedDay+1)*(2*circleSize)-scrollX)*0.2f-scrollDX)*0.15f;

            scrollX+=((selectedDay+1)*(2*circleSize)-scrollX)*0.2f;
        }


        for (int it = 0; it < dayCircles.length; it++) {
            // Offset from the centre; circles within circleSize of it grow up to 1.4 and rise by
            // 0.7 circleSize.
            x = it * circleSize * 2 - scrollX;
            float xLen=Math.abs(x)/circleSize;

            if(xLen<1){
                if(it==0)
                    dayCircles[it].setScale((1.4f-xLen*0.2f)*0.59988f);
                else
                    dayCircles[it].setScale(1.4f-xLen*0.2f);
            }else{
                if(it==0)
                    dayCircles[it].setScale(0.59988f);
                else
                    dayCircles[it].setScale(1);
            }

            float y;
            if(xLen<1)
                y=-circleSize*0.7f;
            else
                y=0;

            // Circles beyond ±0.6 are parked at the edge; draw skips them but still updates them.
            if(x<-0.6f){
                dayCircles[it].setPos(-0.6f,y);
            }else if(x<0.6f){
                dayCircles[it].setPos(x,y);
            }else {
                dayCircles[it].setPos(0.6f,y);
            }
        }

        monthLine.setPos(scrollX,0);
        monthLine.update();
        for(MonthRange mr:monthRanges){
            // The +0.5 shifts to screen fractions, so with start 0 and monthLine.x 0 the range
            // begins at 0.6; clamping to -0.1..1.1 keeps the labels near the screen.
            mr.left=(mr.start+1)*circleSize*2+0.5f-monthLine.x;
            mr.right=(mr.end+1)*circleSize*2+0.5f-monthLine.x;
            if(mr.left<-0.1f)mr.left=-0.1f;
            if(mr.right>1.1f)mr.right=1.1f;

            mr.midd=(mr.left+mr.right)*0.5f;
        }

        //hide the bar after a while without interaction
        if(timeToHide<TIME_TO_HIDE)++timeToHide;
        else
            hide(false);

        if(isDragging)show();
    }

    @Override
    void draw(Canvas canvas, Paint paint) {
        update();
        setBackColor(255,220,223,226,false);
        super.draw(canvas,paint);

        for(int it=0;it<dayCircles.length;it++){
            dayCircles[it].setWindow(xpix(),ypix(),wpix(),hpix());
            if(dayCircles[it].x>-0.6f&&dayCircles[it].x<0.6f){
                dayCircles[it].draw(canvas, paint);
            }else{
                dayCircles[it].update();
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setARGB(255,105,195,255);
        paint.setTextSize(0.6f * circleSize * screen_w);
        for(int it=0;it<monthRanges.size();it++){
            if(monthRanges.get(it).midd>-0.3 && monthRanges.get(it).midd<1.3)
            {
                paint.setARGB(255,105,195,255);

                // Runs of two or more days get year-month between two lines, leaving 1.25
                // circleSize of gap each side of the text; single days show only the month.
                if(monthRanges.get(it).end-monthRanges.get(it).start>=1){
                    canvas.drawText(
                            monthRanges.get(it).year+"-"+monthRanges.get(it).month,
                            monthRanges.get(it).midd*screen_w,
                            geth(y+h*0.4f)+wpix()*(circleSize*0.2f),
                            paint
                    );
                    //draw stroke
                    paint.setStrokeWidth(0.06f * circleSize * screen_w);
                    paint.setARGB(255,255,255,255);
                    canvas.drawLine(
                            monthRanges.get(it).left*screen_w,geth(y+h*0.4f),
                            monthRanges.get(it).midd*screen_w-circleSize*1.25f*screen_w,geth(y+h*0.4f),
                            paint
                    );
                    canvas.drawLine(
                            monthRanges.get(it).midd*screen_w+circleSize*1.25f*screen_w,geth(y+h*0.4f),
                            monthRanges.get(it).right*screen_w,geth(y+h*0.4f),
                            paint
                    );
                }
                else {
                    canvas.drawText(
                            ""+monthRanges.get(it).month,
                            monthRanges.get(it).midd*screen_w,
                            geth(y+h*0.4f)+wpix()*(circleSize*0.2f),
                            paint
                    );
                }

            }
        }


    }

    boolean pressed(float ppx,float ppy){
        isPressed=isInArea(ppx,ppy);
        fx=ppx;
        fy=ppy;
        lx=fx;
        ly=fy;
        // Resets the peak drag speed that update's friction threshold uses.
        maxDX=0;
        isScreenPressed=true;
        return isPressed;
    }

    void getSelectedDay(float xdx){
        // With scrollX 0.23 this gives (0.28/0.1)-1 = 1.8, truncated to day 1, the slot nearest
        // the centre.
        selectedDay=(int)((scrollX+xdx+circleSize)/(2*circleSize)-1);
        // Within half a slot of the start the arrow is chosen, which also covers truncation
        // towards zero for small negatives.
        if(scrollX+xdx-circleSize<0)selectedDay=-1;
        if(selectedDay>=dayCircles.length-1)
            selectedDay=dayCircles.length-2;
        if(selectedDay>=0){
            // The listener must be assigned before this runs; last_sel starts at 0, so a first
            // pick of day 0 is not reported.
            if(last_sel!=selectedDay)
                onDateSelectedListener.onNewDateSelected(selectedDay);
            last_sel=selectedDay;
        }
    }
    int last_sel=0;

    boolean released(float xx,float yy){
        boolean inarea=isInArea(xx,yy);
        // A slow drag picks its day now; anything else sets -2 so update picks it when motion
        // settles.
        if(isDragging&&Math.abs(scrollDX)<0.5f){
            getSelectedDay(0);
        }else {
            selectedDay=-2;
        }
        // A tap without drag selects the circle at offset px-0.5 from the centre.
        if(!isDragging&&inarea&&isPressed){
            show();
            getSelectedDay(px-0.5f);
        }

        llx=0;
        lly=0;
        isScreenPressed=false;
        isDragging=false;
        isPressed=false;
        return inarea;
    }

    boolean moved(float xx,float yy){
        boolean inarea=isInArea(xx,yy);
        this.xx=(fx-xx)*(fx-xx);
        this.yy=(fy-yy)*(fy-yy);
        llx+=( (lx-xx)*(lx-xx)-llx)*0.1f;
        lly+=( (ly-yy)*(ly-yy)-lly)*0.1f;
        // Dragging starts once the finger is more than 20 pixels (400 squared) from the press
        // point.
        if(this.xx+this.yy>400&&isPressed){
            if(!isDragging){
                // The factor 66 times update's 0.016 step is about 1, so scrollX follows the
                // finger's per-event movement in width fractions.
                scrollDX=scrollDX*0.5f+0.5f*(lx-xx)/wpix()*66;
            }
            isDragging=true;
            if(Math.abs(scrollDX)>maxDX)maxDX=Math.abs(scrollDX);
        }
        if(isDragging){
            rawDX=(lx-xx)/wpix()*66;
            // Steps under half the current speed only nudge it to keep momentum; otherwise the
            // finger dominates. A zero scrollDX gives an infinite or NaN ratio, which falls to the
            // else branch.
            if(Math.abs(rawDX/scrollDX)<0.5f)
                scrollDX=scrollDX*0.9f+rawDX*0.1f;
            else
                scrollDX=scrollDX*0.1f+rawDX*0.9f;
            show();
        }
        lx=xx;
        ly=yy;
        return inarea;
    }
}
