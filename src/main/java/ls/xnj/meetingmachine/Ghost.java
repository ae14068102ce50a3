/*
 * Models one animated screen element whose position, size, corner radii, rotation, scale and three
 * colour layers (background, front, edge) are held as screen fractions and turned into pixels by
 * getw and geth. Setters record targets, or also jump to them when asked for an absolute change.
 * update() moves each current value toward its target per call by a proportional rule, a damped
 * spring rule with mass, or a target-velocity rule, snapping when close and updating arrived for
 * position. draw() transforms the canvas around the anchor, runs update() itself only if nothing
 * updated since the last draw, paints the element by type, and restores the paint settings it
 * changed. updateTouchPoint undoes the same transform to map a touch into fractions of the
 * element's box, and static helpers build shape-masked bitmaps and lay text out over centred
 * lines.
 */
package ls.xnj.meetingmachine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/*

做UI特效和图片的类

 * */




public class Ghost {

    /*
    设置类型
    */
    public static final int TYPE_BMP=0;
    /**
     * type picks the branch taken in draw(), in getBitmapShaped and in updateTouchPoint; TYPE_BMP
     * is the field default.
     */
    public static final int TYPE_TEXT=1;
    public static final int TYPE_RECT=2;
    public static final int TYPE_CIRCLE=3;

    /*
    设置绘制模式
    */
    public static final int DRAW_STYLE_STROKE=1;
    public static final int DRAW_STYLE_FILL_STROKE=2;
    /**
     * FILL is the default draw_style. draw() paints the background only for FILL or FILL_STROKE
     * and the edge only for STROKE or FILL_STROKE.
     */
    static final int DRAW_STYLE_FILL=0;

    int type=TYPE_BMP;
    int draw_style=DRAW_STYLE_FILL;

    /**
     * MODE_ORDER_1 is 0 by default initialisation, MODE_ORDER_2 is 1 and MODE_ORDER_0 is 2. These
     * are static and not final, and update() compares against them on every call, so reassigning
     * one changes the behaviour of every instance. update() has branches only for ORDER_1 and
     * ORDER_2; with any other mode the control step is left out and the rate only decays under
     * resistance.
     */
    public static int MODE_ORDER_1;
    public static int MODE_ORDER_2=1;
    /*
    设置控制模式
     */
    public static int MODE_ORDER_0=2;

    /*
    资源变量
    */
    private Resources res;
    /**
     * Foreground bitmap painted by draw() for every type when it is non-null; destroy() recycles
     * it.
     */
    Bitmap bmp;
    /**
     * Holds the caller's text alignment during draw(), which switches the paint to CENTER and puts
     * this value back at the end.
     */
    Paint.Align align;


    //左右缩放，上下缩放
    static final int BMP_MODE_WRAP=0;
    static final int BMP_MODE_STRICT=1;
    static final int BMP_MODE_FIX_RATIO_W=2;
    static final int BMP_MODE_FIX_RATIO_H=3;
    /**
     * Only the Bitmap-taking setBmp and the static getBitmapShaped act on BMP_MODE_EXT; the
     * resource-based setBmp overloads leave bmp unchanged for it.
     */
    static final int BMP_MODE_EXT=4;

    /*
    文字相关设置
    */
    String string="null";
    boolean bold_text=false;
    float text_offset_x=0;
    float text_offset_y=0;
    float text_ratio_x=1;
    float text_ratio_y=1;
    /**
     * draw() cuts a longer string to length_limit-3 characters plus three dots, so the drawn text
     * is length_limit characters long.
     */
    int length_limit=1000;
    /**
     * In DRAW_SCALE_HALF geth scales by screen width too, so one unit of h equals one unit of w in
     * pixels and shapes keep their aspect on any screen. DRAW_SCALE_WHOLE scales vertical values
     * by screen height instead.
     */
    int DRAW_SCALE_HALF=0;
    int DRAW_SCALE_WHOLE =1;

    int draw_scale_mode=DRAW_SCALE_HALF;

    /*
    位置、速度、角度、放缩
    */
    float x,y,cx,cy,tx,ty,degree,scale=1,tgt_degree=0,tgt_scale_dot,tgt_omiga=0;
    /**
     * Per-update rates: vx,vy the velocity added to x,y; ax,ay the spring acceleration in
     * MODE_ORDER_2; tvx,tvy the target velocity used under CONTROL_DY.
     */
    float vx,vy,ax,ay,tvx,tvy;
    float omiga;
    /**
     * Added to degree both when drawing and when inverting the rotation for touches, so it turns
     * the element without being animated.
     */
    float offsetDegree=0;


    /**
     * w,h is the current size, in width fractions for w and geth units for h. scale_x,scale_y
     * multiply scale per axis in draw() and in the touch inverse.
     */
    float w=0.1f,h=0.1f,scale_x=1,scale_y=1;
    float scale_dot,tgt_scale;

    /**
     * Anchor offset from the element's top-left in the same units as w,h, normally w*cx and h*cy;
     * draw() paints every shape at minus this offset so the anchor sits at x,y.
     */
    float center_x,center_y;

    /**
     * Pixel size that getw and geth multiply by; replaced by setWindow, which every constructor
     * calls before any size is converted.
     */
    float screen_w=1080,screen_h=1920;
    /**
     * Pixel origin added after x,y are converted, used by draw(), xpix/ypix and updateTouchPoint.
     */
    float ox,oy;

    /**
     * CONTROL_Y makes update() chase target values; CONTROL_DY makes it chase target rates
     * (velocity, omiga, scale_dot).
     */
    int CONTROL_Y=0;
    int CONTROL_DY=1;
    float SIZE_VEL_LIM=2;

    /**
     * Global alpha from 0 to 255, multiplied into every layer's alpha and divided by 256 when
     * drawing.
     */
    int alpha;

    /**
     * Set by update() and cleared by draw(); draw() calls update() itself only while this is
     * false, so a caller that updates every frame does not get a second step.
     */
    boolean todraw=false;
    /**
     * When true the bitmap already carries the shape, so draw() skips the background fill and uses
     * a different corner radius for a rounded edge.
     */
    boolean bmpshaped=false;


    float touchScaleX=1,touchScaleY=1;
    boolean touchSqureArea=false;
    boolean rotateWith360=true;
    //安置自动适应中心还是手动适应中心
    boolean autoadjustcenter=false;

    /**
     * updateTouchPoint leaves -1,-1 here when the touch misses the element.
     */
    float px,py;//返回的位置百分比
    /*

    RoundRect的参数
    */

    float tgt_width;
    /**
     * update() moves w,h toward tgt_width,tgt_height, and round_x,round_y toward tgt_rx,tgt_ry.
     */
    float tgt_height;

    float tgt_rx;
    float tgt_ry;
    /**
     * When true, update() recomputes tgt_rx,tgt_ry from the current w,h times the round ratios
     * each call, so corners grow and shrink with an animating size.
     */
    boolean withRoundRatio;

    /*
    坐标转化
    */

    float getw(float x){
        // Converts a width fraction to pixels; 0.5 on a 1080-pixel-wide screen gives 540.
        return screen_w*x;
    }

    float geth(float y){
        // With screen 1080x1920, 0.5 gives 540 in DRAW_SCALE_HALF and 960 in DRAW_SCALE_WHOLE.
        if(draw_scale_mode==DRAW_SCALE_HALF){return getw(y);}
        return screen_h*y;
    }

    float getWidthPix(){
        return getw(w);
    }
    float getHeightPix(){
        return geth(h);
    }

    /*
    按屏幕尺寸把图片缩放到rw、rh（屏幕比例）大小
    */
    public Bitmap getBMPwithScreenScale(int resource,float rw,float rh){
        // Without Resources nothing can be decoded, so a blank 100x100 ARGB bitmap is returned and
        // the callers size w,h from it.
        if(res!=null) {
            // The width is rw screen widths and the height rh through geth; the image aspect is
            // not kept.
            return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resource), (int) getw(rw),
                    (int) geth(rh), true);
        }else{
            return Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        }
    }

    float wpix(){
        return getw(w);
    }
    float hpix(){
        return geth(h);
    }
    /**
     * xpix and ypix give the pixel position of the anchor including the window origin, the same
     * point draw() translates to.
     */
    float xpix(){
        return getw(x)+ox;
    }
    float ypix(){
        return geth(y)+oy;
    }

    void setTextLengthLimit(int l){
        length_limit=l;
    }



    /*
    等比缩放图片，使其完整放入rw、rh区域内
    */
    public Bitmap getBMPwithWrapArea(int resource,float rw,float rh){
        if(res!=null) {
            // Zero or negative areas are raised to a tiny positive value so the ratios below never
            // divide by zero.
            if(rw<=0){rw=0.0001f;}
            if(rh<=0){rh=0.0001f;}
            Bitmap bitmap0=BitmapFactory.decodeResource(res, resource);
            float iw=(float)(bitmap0.getWidth()),ih=(float)(bitmap0.getHeight());
            // The side that overflows its box by the larger ratio decides the fit. A 400x200 image
            // into rw=rh=0.5 gives 800 against 400, so width binds: ih becomes 200/800=0.25 and iw
            // 0.5.
            if(iw/rw>ih/rh){
                //利用宽
                ih=ih/(iw/rw);
                iw=rw;
            }else{
                //利用高
                iw=iw/(ih/rh);
                ih=rh;
            }
            // Both sides go through getw, so the image aspect survives in either draw_scale_mode;
            // on a 1080-wide screen the example gives 540x270 pixels.
            return Bitmap.createScaledBitmap(bitmap0, (int) (getw(iw)),
                    (int) getw(ih), true);
        }else{
            return Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        }
    }

    /*
    fitScreenX为2时按宽度scale等比缩放，否则按高度scale等比缩放
    */
    public Bitmap getBMPwithAutoScale(int resource,float scale,int fitScreenX){
        if(res!=null){
            Bitmap bitmap0=BitmapFactory.decodeResource(res,resource);

            float new_w,new_h;
            // BMP_MODE_FIX_RATIO_W fixes the width to scale and derives the height
            // from the image aspect; any other value fixes the height. For example, a 400x200
            // image with scale 0.5 gives new_w=0.5 and new_h=0.25.
            if(fitScreenX==BMP_MODE_FIX_RATIO_W){
                new_h=scale*(float)(bitmap0.getHeight())/(float)bitmap0.getWidth();
                new_w=scale;
            }else{
                new_w=scale*(float)(bitmap0.getWidth())/(float)bitmap0.getHeight();
                new_h=scale;
            }

            // Height goes through geth, so the image aspect is kept in DRAW_SCALE_HALF, while in
            // DRAW_SCALE_WHOLE the vertical side is multiplied by screen height instead.
            return Bitmap.createScaledBitmap(bitmap0, (int) (getw(new_w)),
                    (int) geth(new_h), true);
        }else{
            return Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
        }
    }

    /*
    获取色彩
    */
    int getColor(int line){
        // Rows of color are stored a,r,g,b, so they map straight onto Color.argb; line is
        // COLOR_BACK, COLOR_FRONT or COLOR_EDGE.
        return Color.argb((int)color[line][0],(int)color[line][1],
                (int)color[line][2],(int)color[line][3]);
    }

    /*
    获取形状内的图片
    */
    Bitmap getBitmapShaped(Bitmap src, float u, float epsilon,
                           float rw,float rh, float circlex){

        // The output has the element's pixel size; the shape painted first serves as the mask for
        // the picture drawn afterwards.
        Bitmap outputBmp=Bitmap.createBitmap((int)getw(w),(int)geth(h), Bitmap.Config.ARGB_8888);
        Canvas media=new Canvas(outputBmp);
        Paint fixedPaint=new Paint();
        float bw=src.getWidth(),bh=src.getHeight();
        // bw_left,bh_left is the source pixel at the middle of the rw by rh sampled region,
        // shifted by the offset_x,offset_y fields; a 200-wide source with rw=1 and offset_x=0
        // gives 100.
        float bw_left=(offset_x+rw*0.5f)*bw;
        float bh_left=(offset_y+rh*0.5f)*bh;
        // Maps the sampled source width onto the output width; a 540-pixel output with bw=200 and
        // rw=1 gives 2.7.
        float scale_x=outputBmp.getWidth()/(bw*rw);
        float scale_y=outputBmp.getHeight()/(bh*rh);
        fixedPaint.setAlpha(255);
        fixedPaint.setAntiAlias(true);
        switch(type){
            case(TYPE_TEXT):
                drawTextInRect(string, getw(w*0.5f),geth(h*0.5f),
                        text_ratio_x,text_ratio_y,
                        bold_text,media,fixedPaint);



                break;
            case(TYPE_RECT):
                fixedPaint.setStyle(Paint.Style.FILL);
                // Square corners use drawRect; negative radii are clamped to zero before
                // drawRoundRect, and radii are screen fractions converted with getw and geth.
                if(round_x==0&&round_y==0){
                    media.drawRect(0,0,getw(w),geth(h),fixedPaint);
                }else{
                    float roundx0=round_x,roundy0=round_y;
                    if(round_x<0){roundx0=0;}
                    if(round_y<0){roundy0=0;}
                    media.drawRoundRect(new RectF(0, 0, getw(w), geth(h)), getw(roundx0), geth(roundy0),
                            fixedPaint);
                }
                break;
            case(TYPE_CIRCLE):
                fixedPaint.setStyle(Paint.Style.FILL);
                // The radius is slightly over half the width, so the disc reaches the box edges.
                media.drawCircle(getw(w*0.5f),geth(h*0.5f),getw(w)*0.501f,fixedPaint);

                break;

        }

        // Transforms apply as translate, then scale, then rotate by circlex degrees, so drawing
        // the source at minus the pivot places its pivot pixel on the canvas pivot, scaled and
        // turned about it.
        media.translate(bw_left,bh_left);
        media.scale(scale_x,scale_y);
        media.rotate(circlex);

        // SRC_IN keeps source pixels only where the mask has alpha and takes the mask's alpha, so
        // the picture is cut to the painted shape.
        fixedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        media.drawBitmap(src,-bw_left,-bh_left,fixedPaint);

        return outputBmp;
    }

    /**
     * Works without an instance: paints the shape of type at width by height pixels, fits src_copy
     * into it by resizeMode and masks it with SRC_IN. u and epsilon are fractions of the source
     * size that land on the output centre, circlex turns the picture in degrees, and roundx,roundy
     * are pixel radii. Returns null when src_copy is null.
     */
    static Bitmap getBitmapShaped(Bitmap src_copy,String string,float u, float epsilon,
                           float rw,float rh, float width,float height,float roundy,float roundx,float circlex,
                                  int resizeMode,int type){

        Bitmap outputBmp=Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        Canvas media=new Canvas(outputBmp);
        Paint fixedPaint=new Paint();
        if(src_copy==null){return null;}
        float ow=src_copy.getWidth(),oh=src_copy.getHeight();

        // Pivot at the output centre, where the source point chosen by u and epsilon is drawn.
        float offset_x=width*0.5f; float offset_y=height*0.5f;
        float scale_x=1,scale_y=1;
        // Independent axis scales make the rw by rh source region fill the output exactly,
        // changing its aspect when the two differ.
        if(resizeMode==BMP_MODE_STRICT){
            //拉伸填满，不保持比例
            scale_x=outputBmp.getWidth()/(ow*rw);
            scale_y=outputBmp.getHeight()/(oh*rh);


        }
        // Takes the larger scale so the region covers the whole output and the other axis is
        // cropped. Output 400x200 with a 100x100 source and rw=rh=1 gives 4 and 2, both become 4,
        // showing 50 source rows.
        if(resizeMode==BMP_MODE_WRAP){
            scale_x=outputBmp.getWidth()/(ow*rw);
            scale_y=outputBmp.getHeight()/(oh*rh);
            if(scale_y>scale_x){scale_x=scale_y;}else{scale_y=scale_x;}
        }

        // Takes the smaller scale so the whole region fits, leaving transparent margins; the same
        // example uses 2 on both axes.
        if(resizeMode==BMP_MODE_EXT){
            scale_x=outputBmp.getWidth()/(ow*rw);
            scale_y=outputBmp.getHeight()/(oh*rh);
            if(scale_y<scale_x){scale_x=scale_y;}else{scale_y=scale_x;}
        }

        // Width fills the output and the height follows the source aspect; FIX_RATIO_H does the
        // same from the height.
        if(resizeMode==BMP_MODE_FIX_RATIO_W){
            scale_x=outputBmp.getWidth()/(ow*rw);
            scale_y=scale_x;
        }
        if(resizeMode==BMP_MODE_FIX_RATIO_H){
            scale_y=outputBmp.getHeight()/(oh*rh);
            scale_x=scale_y;
        }

        fixedPaint.setAlpha(255);
        fixedPaint.setAntiAlias(true);
        switch(type){
            case(TYPE_TEXT):
                // The text mask is laid out over the full output box and always bold.
                drawAutoTextInRect(string, width*0.5f,height*0.5f,
                        width,height,
                        true,media,fixedPaint);
                break;
            case(TYPE_RECT):
                fixedPaint.setStyle(Paint.Style.FILL);

                if(roundx==0&&roundy==0){
                    media.drawRect(0,0,width,height,fixedPaint);
                }else{
                    if(roundx<0){roundx=0;}
                    if(roundy<0){roundy=0;}
                    media.drawRoundRect(new RectF(0, 0, width, height), roundx, roundy,
                            fixedPaint);
                }
                break;
            case(TYPE_CIRCLE):
                fixedPaint.setStyle(Paint.Style.FILL);
                // Same slightly-over-half radius as the instance version.
                media.drawCircle(width*0.5f,height*0.5f,width*0.501f,fixedPaint);

                break;

        }

        media.translate(offset_x,offset_y);
        media.scale(scale_x,scale_y);
        media.rotate(circlex);



        fixedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source offsets are fractions of its own size; u=0.5 and epsilon=0.5 centre the source on
        // the output.
        media.drawBitmap(src_copy,-u*src_copy.getWidth(),-epsilon*src_copy.getHeight(),fixedPaint);
        return outputBmp;
    }


    /**
     * Loads a resource sized from the current w,h times scale_x,scale_y, choosing the loader by
     * resizeMode. Leaves w,h unchanged, so the bitmap may not match the element's box.
     * BMP_MODE_EXT and unknown modes leave bmp as it was.
     */
    void setBmp(Resources res,int resource,int resizeMode,float scale_x,float scale_y){
        this.res=res;

        if(resizeMode==BMP_MODE_WRAP){this.bmp=getBMPwithWrapArea(resource,w*scale_x,h*scale_y);}
        if(resizeMode==BMP_MODE_STRICT){this.bmp=getBMPwithScreenScale(resource,w*scale_x,h*scale_y);}
        if(resizeMode==BMP_MODE_FIX_RATIO_W){this.bmp=getBMPwithAutoScale(resource,w*scale_x,resizeMode);}
        if(resizeMode==BMP_MODE_FIX_RATIO_H){this.bmp=getBMPwithAutoScale(resource,h*scale_y,resizeMode);}

    }

    /**
     * Same loading as above; shaped then masks the result with the element's own shape, passing
     * scale_x,scale_y as the sampled source region, so values below 1 zoom in. Setting bmpshaped
     * makes draw() skip the background.
     */
    void setBmp(Resources res,int resource,int resizeMode,float scale_x,float scale_y,boolean shaped){
        this.res=res;
        this.bmpshaped=shaped;
       if(resizeMode==BMP_MODE_WRAP){this.bmp=getBMPwithWrapArea(resource,w*scale_x,h*scale_y);}
        if(resizeMode==BMP_MODE_STRICT){this.bmp=getBMPwithScreenScale(resource,w*scale_x,h*scale_y);}
        if(resizeMode==BMP_MODE_FIX_RATIO_W){this.bmp=getBMPwithAutoScale(resource,w*scale_x,resizeMode);}
        if(resizeMode==BMP_MODE_FIX_RATIO_H){this.bmp=getBMPwithAutoScale(resource,h*scale_y,resizeMode);}
       if(shaped){
           this.bmp=getBitmapShaped(bmp,0f,0f,scale_x,scale_y,0f);
       }
    }

    /**
     * Rescales an existing bitmap to wpix()*scalex by hpix()*scaley pixels; a null bmp0 leaves bmp
     * unchanged.
     */
    void setBmp(Bitmap bmp0,float scalex,float scaley,int resizeMode){
        if(bmp0!=null){
            float ow=bmp0.getWidth(),oh=bmp0.getHeight();
            float sw=wpix()*scalex,sh=hpix()*scaley;
            if(resizeMode==BMP_MODE_STRICT){
                bmp=Bitmap.createScaledBitmap(bmp0, (int)sw,(int)sh, true);
                return;
            }
            // Width is fixed to sw and height follows the source aspect; a 200x100 source with
            // sw=540 gives ratio 2.7 and 540x270.
            if((resizeMode==BMP_MODE_FIX_RATIO_W)){
                float ratio=(sw)/(ow);
                bmp=Bitmap.createScaledBitmap(bmp0, (int)sw,(int)(oh*ratio), true);
                return;
            }
            if((resizeMode==BMP_MODE_FIX_RATIO_H)){
                float ratio=(sh)/(oh);
                bmp=Bitmap.createScaledBitmap(bmp0, (int)(ow*ratio),(int)sh, true);
                return;
            }


            // Uses the smaller ratio so the bitmap fits inside sw by sh; 200x100 into 540x540
            // gives ratios 2.7 and 5.4, so the width binds at 540x270.
            if(resizeMode==BMP_MODE_WRAP) {
                float ratio=(sw)/(ow);
                float ratio2=(sh)/(oh);

                if(ratio<ratio2){
                    bmp=Bitmap.createScaledBitmap(bmp0, (int)sw,(int)(oh*ratio), true);
                }else{
                    bmp=Bitmap.createScaledBitmap(bmp0, (int)(ow*ratio2),(int)sh, true);
                }
            }
            // Crops the source to the target aspect around its centre, then scales it to exactly
            // sw by sh. 200x100 into 540x540 has ratio0=1, so a 100x100 square from x=50 is kept
            // and scaled to 540x540 without filtering.
            if(resizeMode==BMP_MODE_EXT){
                float ratio0=sw/sh;//从左右填充走。左右填充要干掉的是左右。
                //大了就说明要从左右填充（干掉左右）
                if(ow/oh>ratio0){
                    float wOut=oh*ratio0;
                    bmp0=Bitmap.createBitmap(bmp0,(int)((ow-wOut)/2f),0,(int)wOut,(int)oh);
                }else{
                    float hOut=ow/ratio0;
                    bmp0=Bitmap.createBitmap(bmp0,0,(int)((oh-hOut)/2f),(int)(ow),(int)hOut);
                }
                bmp=Bitmap.createScaledBitmap(bmp0, (int)(sw),(int)(sh), false);
            }


        }
    }

    /**
     * draw() reads these as fractions of w,h for TYPE_BMP and as fractions of the bitmap's own
     * size for the other types.
     */
    void setBmpOffset(float u,float epsilon){
        bmp_offset_x=u;bmp_offset_y=epsilon;
    }

    /**
     * Shifts the anchor by x,y fractions of the current size past cx,cy. update() overwrites it
     * when autoadjustcenter is on, and later size changes do not move it otherwise.
     */
    void setOffset(float x,float y){
        center_x=w*(cx+x);
        center_y=h*(cy+y);

    }

    void setRotateWith360(boolean yes){
        rotateWith360=yes;
    }

    /**
     * Strict-scaled bitmap element. Switches to DRAW_SCALE_WHOLE before loading so rh is a
     * fraction of screen height, then derives w,h back from the bitmap so the size and target size
     * match its pixels.
     */
    Ghost(Resources res,int resource,float screen_w,float screen_h,float rw,float rh){
        resetAttributes();
        this.res=res;
        setWindow(0,0,screen_w,screen_h);
        type=TYPE_BMP;draw_scale_mode=DRAW_SCALE_WHOLE;
        bmp=getBMPwithScreenScale(resource,rw,rh);

        // Converts pixels back to fractions; a 540-pixel bitmap on a 1080-wide screen gives w=0.5.
        w=bmp.getWidth()/getw(1);
        h=bmp.getHeight()/geth(1);
        tgt_width=w;
        tgt_height=h;
        center_x=w*cx;
        center_y=h*cy;
        string="";
    }

    /**
     * Keeps DRAW_SCALE_HALF; m equal to BMP_MODE_FIX_RATIO_W fixes the width to rw, any other
     * value fixes the height to rw. Front colour becomes opaque white.
     */
    Ghost(Resources res,int resource,float screen_w,float screen_h,float rw,int m){
        resetAttributes();
        this.res=res;
        setWindow(0,0,screen_w,screen_h);
        type=TYPE_BMP;
        bmp=getBMPwithAutoScale(resource,rw,m);

        w=bmp.getWidth()/getw(1);
        h=bmp.getHeight()/geth(1);
        tgt_width=w;
        tgt_height=h;
        center_x=w*cx;
        center_y=h*cy;
        setFrontColor(255,255,255,255,true);
        string="";
    }

    /**
     * m selects the loader, passing rw for width-based modes and rh for height-based ones. The
     * four-int setFrontColor stores its arguments in the order given and they are read as a,r,g,b,
     * so 255,0,0,0 gives opaque black.
     */
    Ghost(Resources res,int resource,float screen_w,float screen_h,int m,float rw,float rh){
        resetAttributes();this.res=res;
        setWindow(0,0,screen_w,screen_h);
        type=TYPE_BMP;

        setFrontColor(255,0,0,0,true);
        if(m==BMP_MODE_WRAP){
            bmp=getBMPwithWrapArea(resource,rw,rh);
        }
        if(m==BMP_MODE_STRICT){
            bmp=getBMPwithScreenScale(resource,rw,rh);
        }
        if(m==BMP_MODE_FIX_RATIO_W){
            bmp=getBMPwithAutoScale(resource,rw,m);
        }
        if(m==BMP_MODE_FIX_RATIO_H){
            bmp=getBMPwithAutoScale(resource,rh,m);
        }




        w=bmp.getWidth()/getw(1);
        h=bmp.getHeight()/geth(1);
        tgt_width=w;
        tgt_height=h;
        center_x=w*cx;
        center_y=h*cy;
        string="";
    }

    // 创建文字色块
    Ghost(String string,float screen_w,float screen_h,float rw,float rh,
          float r1,float r2,boolean bold,int drawstyle,float stroke_ratio){
        resetAttributes();
        setWindow(0,0,screen_w,screen_h);
        this.screen_w=screen_w;
        this.screen_h=screen_h;
        this.string=string;
        if(this.string==null){
            this.string="";
        }
        type=TYPE_RECT;
        round_x_ratio=r1;
        round_y_ratio=r2;
        round_x=round_x_ratio*rw;
        round_y=round_y_ratio*rh;
        origin_round_x=tgt_rx=round_x;
        origin_round_y=tgt_ry=round_y;
        w=rw;
        h=rh;

        tgt_width=rw;
        tgt_height=rh;

        bold_text=bold;
        this.draw_style=drawstyle;
        center_x=w*cx;
        center_y=h*cy;

        this.stroke_ratio=stroke_ratio;
    }

    float origin_round_x,origin_round_y;
    // 创建round Rect形状。
    Ghost(String string,int type,float screen_w,float screen_h,float rw,float rh,boolean bold,int drawstyle,float stroke_ratio){
        resetAttributes();
        setWindow(0,0,screen_w,screen_h);



        this.string=string;
        if(this.string==null){
            this.string="";
        }
        this.type=type;
        round_x=round_y=0f;
        round_x_ratio=round_y_ratio=0f;
        origin_round_x=origin_round_y=0f;
        tgt_rx=round_x;
        tgt_ry=round_y;

        w=rw;
        h=rh;

        tgt_width=rw;
        tgt_height=rh;
        scale_x=1;
        if(type==TYPE_CIRCLE){
            scale_y=rh/rw;
        }else{
            scale_y=1;
        }

        bold_text=bold;
        this.draw_style=drawstyle;
        this.stroke_ratio=stroke_ratio;
        center_x=w*cx;
        center_y=h*cy;




    }

    /**
     * Applies only to TYPE_RECT. Without absValueUpate the size animates in update(); either way
     * withRoundRatio is cleared so the corner targets stay fixed.
     */
    void setRectSize(float w0,float h0,boolean absValueUpate){
        if(type==TYPE_RECT){
            if(absValueUpate){
                w=w0;
                h=h0;
            }
            tgt_width=w0;
            tgt_height=h0;
            withRoundRatio=false;
        }
    }

    /**
     * Radii are fractions of the current size; w=0.4 with roundx=0.25 gives tgt_rx=0.1. keepRatio
     * lets update() keep them proportional while the size animates, and absvalueupdate jumps the
     * current radii too.
     */
    void setRound(float roundx,float roundy,boolean keepRatio,boolean absvalueupdate){
        withRoundRatio=keepRatio;
        round_x_ratio=roundx;
        round_y_ratio=roundy;

        tgt_rx=w*roundx;
        tgt_ry=h*roundy;

        if(absvalueupdate){
            round_x=w*roundx;
            round_y=h*roundy;
        }

    }

    void setAutoAdjustCenter(boolean adjust){
        this.autoadjustcenter=adjust;
    }

    /**
     * Radii here are screen fractions used as they are; they animate from the current radii and
     * stay fixed as the size changes.
     */
    void setRoundwithScreenScale(float roundx,float roundy){
        withRoundRatio=false;
        tgt_rx=roundx;
        tgt_ry=roundy;
    }

    /**
     * Like setRectSize, but roundCanDown decides whether the corners follow the size.
     */
    void setRoundRectSize(float w0,float h0,boolean roundCanDown,boolean sizeChangeCanAbsolute){
        if(type==TYPE_RECT){
            if(sizeChangeCanAbsolute){
                w=w0;
                h=h0;
            }
            tgt_width=w0;
            tgt_height=h0;
            withRoundRatio=roundCanDown;

        }
    }


    /**
     * Every constructor calls this first; it sets targets, colours and rates but not the dynamics
     * constants.
     */
    void resetAttributes(){

        tgt_scale=1;
        tgt_degree=0;
        tx=ty=x=y=vx=vy=0;
        cx=cy=0.5f;

        alpha=255;
        // 基础色
        color[COLOR_BACK]=new float[]{255,255,255,255};
        // 前景色
        color[COLOR_FRONT]=new float[]{255,180,180,180};
        // 描边色
        color[COLOR_EDGE]=new float[]{195,255,255,255};
        bmp_offset_x=0;bmp_offset_y=0;
        width_vel=0;
        height_vel=0;
        round_x_vel=round_y_vel=0;


       // clone() copies only the outer array, so each color_set row is the same array as the
       // matching color row until a setter assigns a new row.
       color_set = color.clone();
       for(int i=0;i<3;i++){
            for(int j=0;j<4;j++){
                color_d[i][j]=0;
            }
        }
    }

    /**
     * Fraction of the box that drawTextInRect gives to text on each axis.
     */
    float text_ratio=0.7f;
    /**
     * Read only by the instance getBitmapShaped to shift the sampled source region.
     */
    float offset_x;float offset_y;

    float bmp_offset_x,bmp_offset_y;
    /*
    设置坐标
    */
    void setWindow(float ox,float oy,float screen_w,float screen_h){
        this.screen_h=screen_h;
        this.screen_w=screen_w;
        this.ox=ox;
        this.oy=oy;
    }
    /*
    设置颜色
    */
    void setBackColor(int new_color,boolean absolute){
        // 将目标颜色位置放入。
        color_set[COLOR_BACK]=new float[]{Color.alpha(new_color),Color.red(new_color),Color.green(new_color),Color.blue(new_color)};
        // Without absolute only the target changes and update() fades toward it; absolute also
        // jumps the current colour and clears its rate.
        if(absolute){
            //a,r,g,b
            color[COLOR_BACK]=color_set[COLOR_BACK].clone();
            color_d[COLOR_BACK]=new float[]{0,0,0,0};
        }
    }
    /**
     * The packed colour is unpacked into a,r,g,b order to match the rows.
     */
    void setFrontColor(int new_color,boolean absolute){
        color_set[COLOR_FRONT]=new float[]{Color.alpha(new_color),Color.red(new_color),Color.green(new_color),Color.blue(new_color)};
        if(absolute){
            color[COLOR_FRONT]=color_set[COLOR_FRONT].clone();
            color_d[COLOR_FRONT]=new float[]{0,0,0,0};
        }
    }
    void setEdgeColor(int new_color,boolean absolute){
        color_set[COLOR_EDGE]=new float[]{Color.alpha(new_color),Color.red(new_color),Color.green(new_color),Color.blue(new_color)};
        if(absolute){
            color[COLOR_EDGE]=color_set[COLOR_EDGE].clone();
            color_d[COLOR_EDGE]=new float[]{0,0,0,0};
        }
    }
    /**
     * The ints are stored in the order given and read as a,r,g,b, so the first argument acts as
     * alpha; the same holds for the other four-int colour setters.
     */
    void setBackColor(int r,int g,int b,int a,boolean absolute){
        color_set[COLOR_BACK]=new float[]{r,g,b,a};
        if(absolute){
            //a,r,g,b
            color[COLOR_BACK]=color_set[COLOR_BACK].clone();
            color_d[COLOR_BACK]=new float[]{0,0,0,0};
        }
    }
    void setFrontColor(int r,int g,int b,int a,boolean absolute){
        color_set[COLOR_FRONT]=new float[]{r,g,b,a};
        if(absolute){
            color[COLOR_FRONT]=color_set[COLOR_FRONT].clone();
            color_d[COLOR_FRONT]=new float[]{0,0,0,0};
        }
    }

    /**
     * Scales every layer's alpha at draw time without animating.
     */
    void setAlpha(int a){
        alpha=a;
    }

    void setEdgeColor(int r,int g,int b,int a,boolean absolute){
        color_set[COLOR_EDGE]=new float[]{r,g,b,a};
        if(absolute){
            color[COLOR_EDGE]=color_set[COLOR_EDGE].clone();
            color_d[COLOR_EDGE]=new float[]{0,0,0,0};
        }
    }


    /**
     * Snap thresholds: within POS_MIN and below SPD_MIN a value jumps to its target; SCL_MIN and
     * SCL_D_MIN serve scale, DEG_MIN and OMG_MIN rotation in degrees.
     */
    float POS_MIN=0.0004f;
    float SPD_MIN=0.005f;
    float SCL_MIN=0.002f;
    float SCL_D_MIN=0.0008f;
    float DEG_MIN=0.1f;
    float OMG_MIN=0.1f;

    /**
     * arrived uses the snap thresholds multiplied by this, so larger values report arrival
     * earlier.
     */
    void setArrive_K(float arrive_k){
        this.arrive_k=arrive_k;
    }


    float arrive_k=2;
    /**
     * Multipliers applied only to the size animation: size_k_ratio to its gain, size_r_ratio to
     * its resistance.
     */
    float size_k_ratio=1;
    float size_r_ratio=1;

    /**
     * Switches position, rotation and scale to target control and sets only the targets; current
     * values animate from where they are.
     */
    void setAttributes(float tx,float ty,float targetDegree,float targetScale){
        this.scale_control=this.motion_control=this.rotate_control=CONTROL_Y;
        this.tx=tx;this.ty=ty;


        tgt_degree=targetDegree;

        tgt_scale=targetScale;
    }

    /**
     * Jumps and clears every motion rate, so no leftover velocity carries the element off the new
     * spot.
     */
    void setAbsPos(float x,float y){
        this.motion_control=CONTROL_Y;
        this.x=x;this.y=y;tx=x;ty=y;vx=0; vy=0;ax=0;ay=0;tvx=0;tvy=0;

    }

    void setPos(float tx,float ty,boolean absPos){
        if(!absPos){
            this.motion_control=CONTROL_Y;
            this.tx=tx;this.ty=ty;
        }else{
            this.motion_control=CONTROL_Y;
            this.x=tx;this.y=ty;this.tx=tx;this.ty=ty;vx=0; vy=0;ax=0;ay=0;tvx=0;tvy=0;
        }
    }
    /**
     * Jumps scale and clears both current and target rate.
     */
    void setAbsScale(float scale){
        scale_control=this.CONTROL_Y;
        this.scale=tgt_scale=scale;
        scale_dot=tgt_scale_dot=0;

    }
    void setAbsDegree(float degree){
        rotate_control=this.CONTROL_Y;
        this.degree=tgt_degree=degree;
        tgt_omiga=omiga=0;

    }
    void setPos(float tx,float ty){
        this.motion_control=CONTROL_Y;
        this.tx=tx;this.ty=ty;
    }
    /**
     * absolute moves x at once but keeps vx, so existing motion continues from the new spot.
     */
    void setX(float tx,boolean absolute){
        this.motion_control=CONTROL_Y;
        this.tx=tx;
        if(absolute){
        this.x=tx;}
    }
    void setY(float ty,boolean absolute){
        this.motion_control=CONTROL_Y;
        this.ty=ty;
        if(absolute){this.y=ty;}
    }

    /*
    设定放缩值
    */
    void setScale(float tgt_scale){
        this.scale_control=this.CONTROL_Y;
        this.tgt_scale=tgt_scale;
    }
    void setScale(float tgt_scale,boolean absolute){
        this.scale_control=this.CONTROL_Y;
        this.tgt_scale=tgt_scale;
        if(absolute){this.scale=tgt_scale;}
    }
    void setDegree(float tgt_d){
        this.rotate_control=this.CONTROL_Y;
        tgt_degree=tgt_d;
    }
    /**
     * absolute jumps the angle and stops the spin.
     */
    void setDegree(float tgt_d,boolean absolute){
        this.rotate_control=this.CONTROL_Y;
        tgt_degree=tgt_d;

        if(absolute){
            degree=tgt_degree;
            omiga=0;
        }
    }


    /**
     * Switches to velocity control, so tx,ty are ignored until a position setter switches back. In
     * ORDER_1 vx,vy are set to the target each update; in ORDER_2 they approach it by vel_k.
     * arrived is not updated in this control.
     */
    void setVelocity(float new_vx,float new_vy,boolean absolute){
        motion_control=CONTROL_DY;
        tvx=new_vx;tvy=new_vy;
        if(absolute){
            vx=tvx;vy=tvy;
        }
    }
    void setScale_dot(float scale_dot){
        this.scale_control=this.CONTROL_DY;
        this.tgt_scale_dot=scale_dot;
    }
    void setOmiga(float o){
        this.rotate_control=this.CONTROL_DY;
        tgt_omiga=o;
    }

    // 3种模式
    int motion_mode=MODE_ORDER_2,scale_mode=MODE_ORDER_2,rotate_mode=MODE_ORDER_2;
    void setMotion_mode(int new_mode){
        motion_mode=new_mode;
    }
    void setScale_mode(int new_mode){
        scale_mode=new_mode;
    }
    void setRotate_mode(int new_mode){
        rotate_mode=new_mode;
    }

    /*
    设置中心（0~1）含义相对坐标
    */
    void setCenter(float cx0,float cy0){
        // Only the fractions change; center_x,center_y follow on the next update() when
        // autoadjustcenter is on, or through setOffset.
        cx=cx0;cy=cy0;
    }

    // 3种控制模式
    int motion_control=CONTROL_Y,scale_control=CONTROL_Y,rotate_control=CONTROL_Y;

    // 边框
    float round_x=0,round_y=0;
    float round_x_ratio,round_y_ratio;
    /**
     * draw() sets the stroke to stroke_ratio times the shorter pixel side; 0.01 on a 540x270 box
     * gives 2.7 pixels.
     */
    float stroke_ratio=0.01f;// 描边百分比


    /**
     * k multiplies the default, so 1 restores it; 0 removes damping.
     */
    void setMotionResistance(float k){

        motion_resistance=k*  MOTION_RESISTANCE;
    }

    /**
     * Each argument multiplies the default; k1=2 gives vel_k 0.4. size_vel_lim is not changed
     * here.
     */
    void setMotionParameters(float k1,float k2,float k3){
        vel_k=k1*VEL_K;
        vel_limit=VEL_LIMIT*k2;
        motion_resistance=k3*MOTION_RESISTANCE;

    }



    void setRotateParameters(float k1,float k2,float k3){
        omiga_k=k1*OMIGA_K;
        omg_limit=k2*OMG_LIMIT;
        rotation_resistance=k3*ROTATION_RESISTANCE;

    }


    void setScaleParameters(float k1,float k2,float k3){

        scale_k=SCALE_K*k1;
        scl_limit=SCL_LIMIT*k2;
        scale_resistance=SCALE_RESISTANCE*k3;
    }

    /**
     * With rotateWith360 the result is the shortest signed turn: from 350 to 10 gives -340, raised
     * to 20. Otherwise the raw difference is returned.
     */
    float getRoundDelta(float a0,float b0){
        float delta=(b0)-a0;
        if(rotateWith360) {
            while (delta > 180) {
                delta -= 360;
            }
            while (delta < -180) {
                delta += 360;
            }
        }
        return delta;
    }
    /*
    更新各种数值
    */
    void update(){
        //位移更新
        if(motion_control==CONTROL_Y){

            // Proportional rule: velocity equals remaining distance times vel_k. From x=0 to tx=1
            // it is 0.2, reduced by resistance to 0.166, so x approaches exponentially.
            if(motion_mode==MODE_ORDER_1){
                vx=(tx-x)*vel_k;
                vy=(ty-y)*vel_k;
                float delta=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
                // Snapping stops endless creeping once both distance and speed are tiny.
                if(delta<POS_MIN){
                    if(Math.sqrt(vx*vx+vy*vy)<SPD_MIN){
                        x=tx;
                        y=ty;
                        vx=0;vy=0;
                    }
                }
                // Distance is measured again after the snap, and arrived uses the looser arrive_k
                // tolerances on both distance and speed.
                delta=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
                if(delta<POS_MIN*arrive_k){
                    if(Math.sqrt(vx*vx+vy*vy)<SPD_MIN*arrive_k){
                        arrived=true;
                    }else{
                        arrived=false;
                    }
                }else{
                    arrived=false;
                }
            }else{
                // Spring rule: acceleration is distance over mass, added to the velocity times
                // vel_k, so motion can overshoot before resistance settles it. Distance 1 with
                // mass 5 adds 0.04 per call.
                if(motion_mode==MODE_ORDER_2){
                    //根据vel_k来合成加速度。
                    ax=(tx-x)/mass;
                    ay=(ty-y)/mass;
                    vx+=ax*vel_k;
                    vy+=ay*vel_k;
                    float delta=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
                    if(delta<POS_MIN){
                        if(Math.sqrt(vx*vx+vy*vy)<SPD_MIN){
                            x=tx;
                            y=ty;
                            vx=0;vy=0;
                        }
                    }
                    delta=(float)Math.sqrt((tx-x)*(tx-x)+(ty-y)*(ty-y));
                    if(delta<POS_MIN*arrive_k){
                        if(Math.sqrt(vx*vx+vy*vy)<SPD_MIN*arrive_k){
                            arrived=true;
                        }else{
                            arrived=false;
                        }
                    }else{
                        arrived=false;
                    }
                }
            }

        }else{
            // Velocity control: ORDER_1 copies the target velocity; ORDER_2 closes the gap by
            // vel_k each call.
            if(motion_control==CONTROL_DY){
                if(motion_mode==MODE_ORDER_1){
                    vx=tvx;vy=tvy;
                }else{
                    //只要继续添加加速度就行了。
                    vx+=(tvx-vx)*vel_k;
                    vy+=(tvy-vy)*vel_k;
                }
            }
        }



        // Each component is clamped separately, so diagonal speed can reach vel_limit times the
        // square root of two.
        if(vx>vel_limit){
            vx=vel_limit;
        }
        if(vx<-vel_limit){
            vx=-vel_limit;
        }
        if(vy>vel_limit){
            vy=vel_limit;
        }
        if(vy<-vel_limit){
            vy=-vel_limit;
        }
        // Resistance applies after the clamp in every mode and control, so no rule keeps its full
        // step.
        vx*=(1-motion_resistance);
        vy*=(1-motion_resistance);
        x+=vx;
        y+=vy;
        //尺寸速度更新
        if(motion_mode==MODE_ORDER_1){
            width_vel=(tgt_width-w)*vel_k*size_k_ratio;
            height_vel=(tgt_height-h)*vel_k*size_k_ratio;
            float delta=(float)Math.sqrt((tgt_width-w)*(tgt_width-w)+(tgt_height-h)*(tgt_height-h));
            if(delta<POS_MIN){
                if(Math.sqrt(width_vel*width_vel+height_vel*height_vel)<SPD_MIN){
                    w=tgt_width;
                    h=tgt_height;
                    width_vel=0;height_vel=0;
                }
            }

        }else{
            if(motion_mode==MODE_ORDER_2){
                //根据vel_k来合成加速度。
                width_vel+=vel_k*size_k_ratio*(tgt_width-w)/mass;
                height_vel+=vel_k*size_k_ratio*(tgt_height-h)/mass;
                float delta=(float)Math.sqrt((tgt_width-w)*(tgt_width-w)+(tgt_height-h)*(tgt_height-h));
                if(delta<POS_MIN){
                    if(Math.sqrt(width_vel*width_vel+height_vel*height_vel)<SPD_MIN){
                        w=tgt_width;
                        h=tgt_height;
                        width_vel=0;height_vel=0;
                    }
                }
            }
        }

        // Size rates are clamped by size_vel_lim, which starts equal to VEL_LIMIT.
        if(width_vel>size_vel_lim){width_vel=size_vel_lim;}
        if(width_vel<-size_vel_lim){width_vel=-size_vel_lim;}
        if(height_vel>size_vel_lim){height_vel=size_vel_lim;}
        if(height_vel<-size_vel_lim){height_vel=-size_vel_lim;}

        width_vel*=(1-motion_resistance*size_r_ratio);
        height_vel*=(1-motion_resistance*size_r_ratio);

        w+=width_vel;
        h+=height_vel;
        // Runs after w,h moved this call, so proportional corners aim at the new size.
        if(withRoundRatio){
            tgt_rx=w*round_x_ratio;
            tgt_ry=h*round_y_ratio;
        }

        // Corner radii animate with the motion rule and vel_k, without size_k_ratio, and below
        // with plain motion_resistance.
        if(motion_mode==MODE_ORDER_1){
            round_x_vel=vel_k*(tgt_rx-round_x);
            round_y_vel=vel_k*(tgt_ry-round_y);
            float delta=(float)Math.sqrt((tgt_rx-round_x)*(tgt_rx-round_x)+(tgt_ry-round_y)*(tgt_ry-round_y));
            if(delta<POS_MIN){
                if(Math.sqrt(round_x_vel*round_x_vel+round_y_vel*round_y_vel)<SPD_MIN){
                    round_x=tgt_rx;
                    round_y=tgt_ry;
                    round_x_vel=0;round_y_vel=0;
                }
            }

        }else{
            if(motion_mode==MODE_ORDER_2){
                //根据vel_k来合成加速度。
                round_x_vel+=vel_k*(tgt_rx-round_x)/mass;
                round_y_vel+=vel_k*(tgt_ry-round_y)/mass;
                float delta=(float)Math.sqrt((tgt_rx-round_x)*(tgt_rx-round_x)+(tgt_ry-round_y)*(tgt_ry-round_y));
                if(delta<POS_MIN){
                    if(Math.sqrt(round_x_vel*round_x_vel+round_y_vel*round_y_vel)<SPD_MIN){
                        round_x=tgt_rx;
                        round_y=tgt_ry;
                        round_x_vel=0;round_y_vel=0;
                    }
                }
            }
        }

        if(round_x_vel>size_vel_lim){round_x_vel=size_vel_lim;}
        if(round_x_vel<-size_vel_lim){round_x_vel=-size_vel_lim;}
        if(round_y_vel>size_vel_lim){round_y_vel=size_vel_lim;}
        if(round_y_vel<-size_vel_lim){round_y_vel=-size_vel_lim;}

        round_x_vel*=(1-motion_resistance);
        round_y_vel*=(1-motion_resistance);

        round_x+=round_x_vel;
        round_y+=round_y_vel;

        //角度更新
        if(rotate_control==CONTROL_Y){
            if(rotate_mode==MODE_ORDER_1){
                omiga=getRoundDelta(degree,tgt_degree)*omiga_k;
            }else if(rotate_mode==MODE_ORDER_2){
                omiga+=(getRoundDelta(degree,tgt_degree)/mass)*omiga_k;
            }
            // Snaps to the exact target angle once both gap and spin are small.
            if(Math.abs(getRoundDelta(degree,tgt_degree))<DEG_MIN){
                if(Math.abs(omiga)<OMG_MIN){
                    degree=tgt_degree;
                    omiga=0;
                }
            }
        }else{
            if(rotate_control==CONTROL_DY){
                if(rotate_mode==MODE_ORDER_1){
                    omiga=tgt_omiga;
                }else if(rotate_mode==MODE_ORDER_2){

                    omiga+=(tgt_omiga-omiga)*omiga_k;
                }
            }
        }

        if(omiga>omg_limit){omiga=omg_limit;}
        if(omiga<-omg_limit){omiga=-omg_limit;}
        omiga*=(1-rotation_resistance);
        degree+=omiga;



        //放缩更
        if(scale_control==CONTROL_Y){

            if(scale_mode==MODE_ORDER_1){
                scale_dot=scale_k*(tgt_scale-scale);
            }else if(scale_mode==MODE_ORDER_2){
                scale_dot+=scale_k*(tgt_scale-scale)/mass;
            }
            if(Math.abs(tgt_scale-scale)<SCL_MIN){
                if(Math.abs(scale_dot)<SCL_D_MIN){
                    scale=tgt_scale;
                    scale_dot=0;
                }
            }
        }else{
            if(scale_control==CONTROL_DY){
                if(scale_mode==MODE_ORDER_1){
                    scale_dot=tgt_scale_dot;
                }else if(scale_mode==MODE_ORDER_2){

                    scale_dot=scale_dot+(tgt_scale_dot-scale_dot)*scale_k;
                }
            }
        }

        if(scale_dot>scl_limit){scale_dot=scl_limit;}
        if(scale_dot<-scl_limit){scale_dot=-scl_limit;}
        scale_dot*=(1-scale_resistance);
        scale+=scale_dot;



        //颜色更
        if(color_trans==MODE_ORDER_1){
            for(int i=0;i<3;i++){
                for(int j=0;j<4;j++){
                    color_d[i][j]=color_set[i][j]-color[i][j];
                }
            }
        }else if(color_trans==MODE_ORDER_2){
            // ORDER_2 adds COLOR_D_K times the gap to the rate, giving a springy fade.
            for(int i=0;i<3;i++){
                for(int j=0;j<4;j++){
                    color_d[i][j]+=COLOR_D_K*(color_set[i][j]-color[i][j]);
                }
            }
        }

        for(int i=0;i<3;i++){
            for(int j=0;j<4;j++){
                // A channel snaps to its target once the rate is under 3 and the gap under 1; the
                // step below still adds COLOR_K times the remaining rate.
                if(Math.abs(color_d[i][j])<3){
                    if(Math.abs(color_set[i][j]-color[i][j])<1){
                        color[i][j]=color_set[i][j];
                    }
                }
                if(color_d[i][j]>COLOR_D_LIM){color_d[i][j]=COLOR_D_LIM;}
                if(color_d[i][j]<-COLOR_D_LIM){color_d[i][j]=-COLOR_D_LIM;}
                color_d[i][j]*=(1-COLOR_R);
                color[i][j]+=COLOR_K*color_d[i][j];
            }
        }
        // Keeps the anchor at the same fraction of an animating size, so the element grows around
        // its anchor.
        if(autoadjustcenter){
        center_x=cx*w;
        center_y=cy*h;
        }
        todraw=true;
    }
// 内部数据，保存各颜色分量，a,r,g,b
    float[][] color=new float[3][4];

    /**
     * Rows are COLOR_BACK, COLOR_FRONT and COLOR_EDGE, columns a,r,g,b; update() moves color
     * toward color_set through color_d.
     */
    float[][] color_d=new float[3][4]; //颜色偏移导数
    float[][] color_set=new float[3][4];//颜色偏移位置


    // 颜色变换参数
    int color_trans=MODE_ORDER_1;
    /**
     * Row indexes into color, color_set and color_d.
     */
    static int COLOR_BACK=0,COLOR_FRONT=1,COLOR_EDGE=2;

    /**
     * Colour dynamics: COLOR_D_K is the ORDER_2 gain, COLOR_D_LIM clamps the rate, COLOR_R damps
     * it and COLOR_K scales the step added to the channel.
     */
    float COLOR_D_K=0.2f, COLOR_K=0.8f,COLOR_D_LIM=20,COLOR_R=0.1f;
    /**
     * Divides the pull in every spring rule; larger values give slower, longer swings.
     */
    float MASS=5;
    float MOTION_RESISTANCE=0.17f, ROTATION_RESISTANCE=0.13f, SCALE_RESISTANCE=0.13f;
    float OMIGA_K=0.2f;
    float SCALE_K=0.07f;
    float OMG_LIMIT=10;
    float SCL_LIMIT=1f;
    float  VEL_LIMIT=4;
    float VEL_K=0.2f;//一阶动力学参数
    float size_vel_lim;
    /**
     * Field initialisers run top to bottom, so these copies read the constants declared above;
     * moving the constants below would leave the copies at zero. The chain gives size_vel_lim the
     * same value as vel_limit.
     */
    float vel_limit=size_vel_lim=VEL_LIMIT,omg_limit=OMG_LIMIT,scl_limit=SCL_LIMIT; //极限
    float mass=MASS;
    float vel_k=VEL_K,omiga_k=OMIGA_K,scale_k=SCALE_K;//动力学参数

    float motion_resistance=MOTION_RESISTANCE;
    float rotation_resistance=ROTATION_RESISTANCE;
    float scale_resistance=SCALE_RESISTANCE;



    /**
     * Multiplies the circle edge radius before the half-stroke is added.
     */
    float edgeScale=1;

    /**
     * Combines the layer alpha with the global alpha over 256 and clamps each channel to 0..255;
     * layer alpha 255 with alpha 128 gives 127.5, truncated to 127.
     */
    int getAlphaed(int index){
        float value=color[index][0]*alpha/256.0f;
        int vi=(int)value;int vr=(int)(color[index][1]);int vg=(int)(color[index][2]);int vb=(int)(color[index][3]);
        if(vi>255){vi=255;}if(vi<0){vi=0;}
        if(vr>255){vr=255;}if(vr<0){vr=0;}
        if(vg>255){vg=255;}if(vg<0){vg=0;}
        if(vb>255){vb=255;}if(vb<0){vb=0;}
        return Color.argb(vi,vr,vg,vb);
    }

    /**
     * tox,toy shift the text centre by fractions of w,h; tx_r,ty_r scale the box the text must
     * fit.
     */
    void setTextLayout(float tox,float toy,float tx_r,float ty_r){
        text_offset_x=tox;
        text_offset_y=toy;
        text_ratio_x=tx_r;
        text_ratio_y=ty_r;
    }

    /**
     * Scales the hit box; area makes it square using the larger side.
     */
    void setTouchScale(float sx,float sy,boolean area){
        touchScaleY=sy;
        touchScaleX=sx;
        touchSqureArea=area;
    }

    /**
     * unitWidth is the text's one-line width over its height; splitting into i lines divides that
     * aspect by i squared. The loop returns the last i before the fit to aim gets worse. aim=2,
     * unitWidth=32 gives gaps 0.9375, 0.75, 0.4375, 0 and 0.5625, so 4 lines. The result is at
     * least 1.
     */
    private static int getcomfortline(float aim,float unitWidth){
        float k=Math.abs(1-aim/unitWidth);
        for(int i=2;i<20000;i++){
            float s=Math.abs(1-aim/(unitWidth/(i*i)));
            if(s>k){return i-1;}
            k=s;
        }
        return 1;
    }

    /*

    绘制
     */

    void drawTextInRect(String string,float origin_x,float origin_y, float ratio_x,float ratio_y, boolean bold_, Canvas canvas,Paint paint){
        // Null or empty text draws nothing.
        if(string==null){return;}
        if(string.equals("")){return;}

        // The available box is the element's pixel size times the ratios times text_ratio.
        float width=this.getw(w)*ratio_x*text_ratio;
        float height=(getHeightPix()*ratio_y*text_ratio);
        float ratio=width/height;
        float[] unitWidth=new float[string.length()];
        float[] chartLen=new float[string.length()];
        Rect textRect=new Rect();

        // Glyph widths are measured at 0.6 of the box height; chartLen holds the cumulative width
        // up to each character.
        paint.setTextSize(height*0.6f);paint.getTextWidths(string,unitWidth);

        chartLen[0]=unitWidth[0];
        for(int i=1;i<string.length();i++){
            chartLen[i]=chartLen[i-1]+unitWidth[i];
        }
        paint.getTextBounds(string,0,string.length(),textRect);
        // Total width over measured text height gives the one-line aspect that getcomfortline
        // compares with the box aspect.
        float unitw=chartLen[string.length()-1]/(float)textRect.height();
        int lines_int=getcomfortline(ratio,unitw);


        if(lines_int<=0){return;}
        String[] lines=new String[lines_int];
        int[] toLine=new int[lines_int];
        float[] offsets=new float[lines_int];
        int lineno=0;
        // A line ends at the first character whose cumulative width passes the next equal share of
        // the total; for 4 lines the shares are 1/4, 2/4 and 3/4. That character starts the next
        // line, and the last line always ends at the string's end.
        for(int i=0;i<string.length()-1;i++){
            if(chartLen[i]>chartLen[string.length()-1]*(lineno+1)/((float)(lines_int))){
                if(lineno>=lines_int){
                    break;
                }
                toLine[lineno] = i;
                lineno++;
            }
        }
        // pos1 is half the line pitch and the font is 85% of the pitch.
        float pos1=(float)height/(float)lines_int*0.5f;
        toLine[lines_int-1]=string.length();
        float font_height=(float)height/(float)lines_int*0.85f;
        for(int i=0;i<lines_int;i++){
            if(i==0){
                lines[i]=string.substring(0,toLine[i]);

            }else{
                // A line that got no characters draws as empty.
                if(toLine[i]>toLine[i-1]) {
                    lines[i]=string.substring(toLine[i-1],toLine[i]);
                }else{lines[i]="";}
            }

        }
        // Offsets sit symmetrically about the centre. Height 200 with 4 lines gives pitch 50 and
        // offsets -75, -25, 25, 75; height 150 with 3 lines gives -50, 0, 50.
        int pow1=lines_int/2;
        if(lines_int%2==0){
            //偶数
            for(int i=0;i<pow1;i++){
            offsets[pow1-i-1]=-(1+i*2)*pos1;
            offsets[pow1+i]=(1+2*i)*pos1;
            }
        }else{
            for(int i=0;i<pow1+1;i++){
                offsets[pow1-i]=-2*i*pos1;
                offsets[pow1+i]=2*i*pos1;
            }
        }

        paint.setTextSize(font_height);
        for(int i=0;i<lines_int;i++){
            // The baseline is lowered by 0.422 of the font height to centre glyphs on their
            // offset; x is the line centre, since draw() sets CENTER alignment.
            canvas.drawText(lines[i],origin_x+getw(w)*text_offset_x,
                    origin_y+offsets[i]+0.422f*font_height+geth(h)*text_offset_y,
                    paint);

        }




    }

    /**
     * Pixel-box version of drawTextInRect with the same splitting and centring, using width and
     * height directly without text_ratio or text offsets.
     */
    static void drawAutoTextInRect(String string,float origin_x,float origin_y, float width,float height, boolean bold_, Canvas canvas,Paint paint){
        if(string==null){return;}
        if(string.equals("")){return;}


        float ratio=width/height;
        float[] unitWidth=new float[string.length()];
        float[] chartLen=new float[string.length()];
        Rect textRect=new Rect();

        paint.setTextSize(height*0.6f);paint.getTextWidths(string,unitWidth);

        chartLen[0]=unitWidth[0];
        for(int i=1;i<string.length();i++){
            chartLen[i]=chartLen[i-1]+unitWidth[i];
        }
        paint.getTextBounds(string,0,string.length(),textRect);
        float unitw=chartLen[string.length()-1]/(float)textRect.height();
        int lines_int=getcomfortline(ratio,unitw);


        if(lines_int<=0){return;}
        String[] lines=new String[lines_int];
        int[] toLine=new int[lines_int];
        float[] offsets=new float[lines_int];
        int lineno=0;
        for(int i=0;i<string.length()-1;i++){
            if(chartLen[i]>chartLen[string.length()-1]*(lineno+1)/((float)(lines_int))){
                if(lineno>=lines_int){
                    break;
                }
                toLine[lineno] = i;
                lineno++;
            }
        }
        float pos1=(float)height/(float)lines_int*0.5f;
        toLine[lines_int-1]=string.length();
        float font_height=(float)height/(float)lines_int*0.85f;
        for(int i=0;i<lines_int;i++){
            if(i==0){
                lines[i]=string.substring(0,toLine[i]);

            }else{
                if(toLine[i]>toLine[i-1]) {
                    lines[i]=string.substring(toLine[i-1],toLine[i]);
                }else{lines[i]="";}
            }

        }
        int pow1=lines_int/2;
        if(lines_int%2==0){
            //偶数
            for(int i=0;i<pow1;i++){
                offsets[pow1-i-1]=-(1+i*2)*pos1;
                offsets[pow1+i]=(1+2*i)*pos1;
            }
        }else{
            for(int i=0;i<pow1+1;i++){
                offsets[pow1-i]=-2*i*pos1;
                offsets[pow1+i]=2*i*pos1;
            }
        }

        paint.setTextSize(font_height);
        for(int i=0;i<lines_int;i++){
            canvas.drawText(lines[i],(origin_x),
                    ((origin_y)+offsets[i]+0.422f*font_height),
                    paint);

        }




    }




    /**
     * Sets the alpha target of all three layers while keeping their colour targets; absolute also
     * jumps current alpha and clears its rate.
     */
    void setTotalAlpha(float alpha, boolean absolute){

            color_set[0]=new float[]{alpha,color_set[0][1],color_set[0][2],color_set[0][3]};
            color_set[1]=new float[]{alpha,color_set[1][1],color_set[1][2],color_set[1][3]};
            color_set[2]=new float[]{alpha,color_set[2][1],color_set[2][2],color_set[2][3]};

        if(absolute){
            color[0][0]=alpha;
            color[1][0]=alpha;
            color[2][0]=alpha;
            color_d[0][0]=0;
            color_d[1][0]=0;color_d[2][0]=0;

         }
    }

    /**
     * Paints the current state without moving it unless no update() ran since the last draw.
     * Layers whose alpha is zero are skipped. The paint's alignment, fake bold, style and stroke
     * width are saved and put back, and the canvas is saved and restored.
     */
    void draw(Canvas canvas,Paint paint){
        if(!todraw){
            update();
        }
        //位置、大小、文本、颜色

        String draw_string=string;
        if(draw_string.length()>length_limit){
            draw_string=draw_string.substring(0,length_limit-3).concat("...");
        }
        align=paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        boolean pbold=paint.isFakeBoldText();
        Paint.Style style_paint=paint.getStyle();
        float sw=paint.getStrokeWidth();


        // Order matters: translate to the anchor pixel, then rotate, then scale, so rotation and
        // scaling pivot on the anchor.
        canvas.save();
        canvas.translate(getw(x)+ox,geth(y)+oy);
        canvas.rotate(degree+offsetDegree);
        canvas.scale(scale*scale_x,scale*scale_y);




        paint.setFakeBoldText(bold_text);
        switch(type){
            case TYPE_CIRCLE:
                //圆：背景、前景、描边
                //背景
                if(draw_style==DRAW_STYLE_FILL_STROKE||draw_style==DRAW_STYLE_FILL){
                    // The background disc is skipped when its alpha is zero or when the bitmap
                    // already carries the shape.
                    if(color[COLOR_BACK][0]!=0) {
                        if(!bmpshaped){
                        paint.setColor(getAlphaed(COLOR_BACK));
                        paint.setStyle(Paint.Style.FILL);
                        // The centre sits at the middle of the box measured from the anchor, w/2
                        // minus center_x.
                        canvas.drawCircle(getw((-(center_x) + w * 0.5f)), geth((-(center_y) + h * 0.5f)),
                                getw(w) * 0.5f, paint);
                        }
                    }
                }
                if(color[COLOR_FRONT][0]!=0){
                    // 前景是bmp
                    if(bmp!=null){
                        // Integer arithmetic: global alpha times layer alpha over 256, so 255 and
                        // 255 give 254.
                        paint.setAlpha(alpha*(int)(color[COLOR_FRONT][0])/256);
                        if(bmp!=null) {
                            // The bitmap's anchor is cx,cy of its own size, shifted by bmp_offset
                            // fractions of that size.
                            canvas.drawBitmap(bmp, -bmp.getWidth()*((cx-bmp_offset_x)), -bmp.getHeight()*((cy-bmp_offset_y)), paint);
                        }
                    }
                }

                //前景文字
                if(color[COLOR_FRONT][0]!=0) {
                    // 前景是文字
                    if(!draw_string.equals("")) {
                        paint.setStrokeWidth(0f);
                        paint.setColor(getAlphaed(COLOR_FRONT));
                        // Circles give text 0.7 of the usual ratios, a smaller box inside the
                        // round.
                        drawTextInRect(draw_string, getw((-(center_x)) + w * 0.5f), geth((-(center_y)) + h * 0.5f),
                                text_ratio_x * 0.7f, text_ratio_y*0.7f,
                                bold_text, canvas, paint);
                    }
                }


                if(color[COLOR_EDGE][0]!=0){
                    if(draw_style==DRAW_STYLE_STROKE||draw_style==DRAW_STYLE_FILL_STROKE) {
                        //绘制边框
                        paint.setColor(getAlphaed(COLOR_EDGE));
                        paint.setStyle(Paint.Style.STROKE);
                        // Stroke width follows the shorter pixel side.
                        if (getw(w) > geth(h)) {

                            paint.setStrokeWidth(stroke_ratio * (geth(h)));
                        } else {

                            paint.setStrokeWidth(stroke_ratio * (getw(w)));
                        }
                        // Widening the radius by about half the stroke puts the ring outside the
                        // filled disc.
                        float edg_w = paint.getStrokeWidth() * 0.496f;

                        canvas.drawCircle(getw((-(center_x) + w * 0.5f)), geth((-(center_y) + h * 0.5f)), getw(w) * 0.5f * edgeScale + edg_w, paint);
                    }
                }

                break;
            case TYPE_RECT:
                //矩形：背景、前景：文字/图片、描边
                //背景
                if(!bmpshaped){
                if(this.color[COLOR_BACK][0]!=0){
                    if(draw_style==DRAW_STYLE_FILL_STROKE||draw_style==DRAW_STYLE_FILL){
                        paint.setColor(getAlphaed(COLOR_BACK));
                        paint.setStyle(Paint.Style.FILL);
                        // Corner radii are screen fractions converted with getw and geth;
                        // negatives clamp to zero.
                        if(round_x==0&&round_y==0){
                            canvas.drawRect(getw((-center_x)),geth((-center_y)),getw((w-center_x)),
                                    geth((h-center_y)),paint);
                        }else{
                            float roundx0=round_x,roundy0=round_y;
                            if(round_x<0){roundx0=0;}
                            if(round_y<0){roundy0=0;}

                            canvas.drawRoundRect(new RectF(getw((-center_x)),geth((-center_y)),getw((w-center_x)),
                                geth((h-center_y))),getw(roundx0),geth(roundy0),paint);

                        }
                    }

                }}
                //前景
                if(color[COLOR_FRONT][0]!=0) {
                    if(bmp!=null) {
                        paint.setAlpha(alpha*(int)(color[COLOR_FRONT][0])/256);
                        if(bmp!=null) {
                            canvas.drawBitmap(bmp, -bmp.getWidth() * (cx-bmp_offset_x), -bmp.getHeight() * (cy-bmp_offset_y), paint);
                        }
                    }
                    if(!draw_string.equals("")){
                        paint.setStrokeWidth(0f);
                        paint.setColor(getAlphaed(COLOR_FRONT));
                        // Text centres on the box middle, shifted by text_offset fractions inside
                        // drawTextInRect.
                        drawTextInRect(draw_string,getw((-(center_x))+w*0.5f),geth((-(center_y))+h*0.5f),
                                text_ratio_x,text_ratio_y,
                                bold_text,canvas,paint);

                    }

                }

                //描边
                if(color[COLOR_EDGE][0]!=0){
                    if(draw_style==DRAW_STYLE_STROKE||draw_style==DRAW_STYLE_FILL_STROKE) {
                        paint.setColor(getAlphaed(COLOR_EDGE));
                        paint.setStyle(Paint.Style.STROKE);
                        // Same stroke rule as the circle edge.
                        if (getw(w) > geth(h)) {
                            paint.setStrokeWidth(stroke_ratio * (geth(h)));
                        } else {
                            paint.setStrokeWidth(stroke_ratio * (getw(w)));
                        }
                        if (round_x == 0 && round_y == 0) {
                            // The rectangle grows by about half a stroke on each side so the
                            // stroke sits outside the fill.
                            float edg_w = paint.getStrokeWidth() * 0.496f;
                            canvas.drawRect(-getw(center_x) - edg_w, -geth(center_y) - edg_w,
                                    getw(w - center_x) + edg_w, geth(h - center_y) + edg_w,
                                    paint);
                        } else {
                            float edg_w = paint.getStrokeWidth()*0.5f;
                            float roundx0=round_x,roundy0=round_y;
                            if(round_x<0){roundx0=0;}
                            if(round_y<0){roundy0=0;}
                            // The corner radius is roundx0 times screen pixels plus roundx0 times
                            // a multiple of the half stroke, 13 when shaped and 50 otherwise.
                            if (bmpshaped) {
                                canvas.drawRoundRect(new RectF(-getw(center_x) - edg_w, -geth(center_y) - edg_w,
                                        getw(w - center_x) + edg_w, geth(h - center_y) + edg_w), roundx0 * (getw(1)+13*edg_w), roundy0 * (geth(1)+13*edg_w), paint);
                            } else {
                                canvas.drawRoundRect(new RectF(-getw(center_x) - edg_w, -geth(center_y) - edg_w,
                                        getw(w - center_x) + edg_w, geth(h - center_y) + edg_w), roundx0 * (getw(1)+50*edg_w), roundy0 * (geth(1)+50*edg_w), paint);
                            }
                        }
                    }
                }

                break;
            case TYPE_TEXT:
                //文字
                //前景
                if(color[COLOR_FRONT][0]!=0) {
                    if(bmp!=null) {
                        paint.setAlpha(alpha*(int)(color[COLOR_FRONT][0])/256);
                        if(bmp!=null) {
                            canvas.drawBitmap(bmp, -bmp.getWidth() * (cx-bmp_offset_x), -bmp.getHeight() * (cy-bmp_offset_y), paint);
                        }
                    }


                    paint.setColor(getAlphaed(COLOR_FRONT));
                    drawTextInRect(draw_string,getw((-(center_x))+w*0.5f),geth((-(center_y))+h*0.5f),
                            text_ratio_x,text_ratio_y,
                           bold_text,canvas,paint);

                }
                break;
            case TYPE_BMP:
                if(color[COLOR_FRONT][0]!=0) {
                    //纯图片
                    if(bmp!=null) {
                        paint.setAlpha(alpha*(int)(color[COLOR_FRONT][0])/256);
                        // For TYPE_BMP the bitmap's top-left sits at minus center_x, and
                        // bmp_offset is a fraction of w,h rather than of the bitmap.
                        canvas.drawBitmap(bmp, -getw(center_x-bmp_offset_x*w), -geth(center_y-bmp_offset_y*h), paint);
                    }
                }
                if(color[COLOR_FRONT][0]!=0){
                    if(!draw_string.equals("")){
                        paint.setColor(getAlphaed(COLOR_FRONT));
                        drawTextInRect(draw_string,getw((-(center_x))+w*0.5f),geth((-(center_y))+h*0.5f),
                                text_ratio_x,text_ratio_y,bold_text,canvas,paint);
                    }
                }


                break;
        }

        // Puts back the caller's paint settings so other drawing is unaffected.
        paint.setStyle(style_paint);
        paint.setFakeBoldText(pbold);
        paint.setStrokeWidth(sw);

        canvas.translate(-getw(x)-ox,-geth(y)-oy);
        canvas.restore();




        paint.setTextAlign(align);
        // Clearing the flag lets the next draw() update by itself if the caller skipped update().
        todraw=false;
    }






    /**
     * Interpolates each channel linearly: r=0 gives color1 and r=1 gives color2, so alpha 0 to 255
     * at r=0.5 gives 127. Values of r outside 0..1 extrapolate and are clamped to 0..255.
     */
    static public int getMiddleColor(int color1,int color2,float r){
        int[] color1rgba;int[] color2rgba; int[] midrgba;
        color1rgba=new int[4];
        color2rgba=new int[4];
        midrgba=new int[4];
        color1rgba[0]=Color.alpha(color1);
        color1rgba[1]=Color.red(color1);
        color1rgba[2]=Color.green(color1);
        color1rgba[3]=Color.blue(color1);

        color2rgba[0]=Color.alpha(color2);
        color2rgba[1]=Color.red(color2);
        color2rgba[2]=Color.green(color2);
        color2rgba[3]=Color.blue(color2);
        for(int i=0;i<4;i++){
            midrgba[i]=color1rgba[i]+(int)((color2rgba[i]-color1rgba[i])*r);
            if(midrgba[i]>255){midrgba[i]=255;}
            if(midrgba[i]<0){midrgba[i]=0;}
        }

        return Color.argb(midrgba[0],midrgba[1],midrgba[2],midrgba[3]);
    }


    /**
     * Starts true; update() rewrites it only under position control.
     */
    boolean arrived=true;

    /*
    触碰
    */
    void updateTouchPoint(float x,float y){
        // Moves the touch so the anchor is the origin; this.x*screen_w equals getw(this.x).
        PointF p1=new PointF(x-this.x*screen_w-ox,y-geth(this.y)-oy);
        //逆变换，可以获取x,y在image当中的坐标。
        p1=new PointF((float)(p1.x*Math.cos(Math.toRadians(degree+offsetDegree))+p1.y*Math.sin(Math.toRadians(degree+offsetDegree))),
                (float)(-p1.x*Math.sin(Math.toRadians(degree+offsetDegree))+p1.y*Math.cos(Math.toRadians(degree+offsetDegree))));
        // The lines above rotate by the negative angle, undoing draw()'s rotate; dividing by the
        // scales undoes its scale, with zero replaced by a tiny value to avoid division by zero.
        float scale_temp_x=scale*scale_x,scale_temp_y=scale*scale_y;
        if(scale_temp_x==0){scale_temp_x=0.00001f;}
        if(scale_temp_y==0){scale_temp_y=0.00001f;}
        p1.x=p1.x/(scale_temp_x);
        p1.y=p1.y/(scale_temp_y);
        switch(type){
            // The hit box is the bitmap's pixel size times the touch scales, anchored at center_x
            // less the bitmap offset as in draw().
            case TYPE_BMP:
                float camw=1,camh=1;
                float w,h,cx,cy;
                if(bmp!=null){
                    w=bmp.getWidth();
                    h=bmp.getHeight();
                    w*=touchScaleX;
                    h*=touchScaleY;
                    if(touchSqureArea){
                        if(w>h){h=w;}else{w=h;}
                    }
                    camw=w;camh=h;
                }
                cx=getw(center_x-bmp_offset_x*this.w);
                cy=geth(center_y-bmp_offset_y*this.h);
                cx*=touchScaleX;cy*=touchScaleY;
                if(touchSqureArea){
                    if(cx>cy){cy=cx;}else{cx=cy;}
                }
                // Inside, the result is the touch as a fraction of the box from its top-left; a
                // touch on an anchor at the box middle gives 0.5,0.5.
                if(p1.x>-cx&&p1.x<camw-cx){
                    if(p1.y>-cy&&p1.y<camh-cy){
                        p1=new PointF((cx+p1.x)/camw,
                                (cy+p1.y)/camh);
                    }else{
                        p1=new PointF(-1,-1);
                    }
                }else{
                    p1=new PointF(-1,-1);
                }
                break;
            // Text and rectangles test the element's pixel box around its anchor.
            case TYPE_TEXT:
                //整个矩形面积来识别是否计入，底面积是this.w、this.h

                w=getw(this.w);h=geth(this.h);
                cx=(getw(center_x));
                cy=(geth(center_y));
                cx*=touchScaleX;cy*=touchScaleY;
                w*=touchScaleX;h*=touchScaleY;
                if(touchSqureArea){
                    if(cx>cy){cy=cx;}else{cx=cy;}
                    if(w>h){h=w;}else{w=h;}
                }

                // 矩形边界 0,0,w,h -cx,-cy
                if(p1.x>-cx&&p1.x<w-cx){
                    if(p1.y>-cy&&p1.y<h-cy){
                        p1=new PointF((cx+p1.x)/w,
                                (cy+p1.y)/h);
                    }else{
                        p1=new PointF(-1,-1);
                    }
                }else{
                    p1=new PointF(-1,-1);
                }
                break;
            case TYPE_RECT:
                w=getw(this.w);h=geth(this.h);
                cx=(getw(center_x));
                cy=(geth(center_y));
                cx*=touchScaleX;cy*=touchScaleY;
                w*=touchScaleX;h*=touchScaleY;
                if(touchSqureArea){
                    if(cx>cy){cy=cx;}else{cx=cy;}
                    if(w>h){h=w;}else{w=h;}
                }
                // 矩形边界 0,0,w,h -cx,-cy
                if(p1.x>-cx&&p1.x<w-cx){
                    if(p1.y>-cy&&p1.y<h-cy){
                        p1=new PointF((cx+p1.x)/w,
                                (cy+p1.y)/h);
                    }else{
                        p1=new PointF(-1,-1);
                    }
                }else{
                    p1=new PointF(-1,-1);
                }
                break;
            case TYPE_CIRCLE:
                w=getw(this.w);h=geth(this.h);
                // cx,cy here are the anchor's offset from the circle centre; the hit test is
                // distance from the centre below half the scaled width, and adding 0.5 maps the
                // centre to 0.5.
                cx=(getw(center_x-this.w*0.5f));
                cy=(geth(center_y-this.h*0.5f));
                cx*=touchScaleX;cy*=touchScaleY;
                w*=touchScaleX;h*=touchScaleY;
                if(touchSqureArea){
                    if(cx>cy){cy=cx;}else{cx=cy;}
                    if(w>h){h=w;}else{w=h;}
                }
                if((float)Math.sqrt((p1.x+cx)*(p1.x+cx)+
                        (p1.y+cy)*(p1.y+cy))<w/2){
                    p1=new PointF((cx+p1.x)/w+0.5f,
                            (cy+p1.y)/h+0.5f);
                }else{
                    p1=new PointF(-1,-1);
                }
                break;
        }
        px=p1.x;
        py=p1.y;
    }

    /*
    判定是否处在区域内
    */
    boolean isInArea(float x, float y){
        updateTouchPoint(x,y);
        return px>0;
    }
    //自适应两种尺寸ratio转化
    float y2x(float his_y){
        // Converts a height fraction into a width fraction; 0.5 on 1080x1920 gives about 0.889.
        return his_y*screen_h/screen_w;
    }

    float x2y(float his_x){
        return his_x*screen_w/screen_h;
    }

    float round_x_vel=0,round_y_vel=0;
    float width_vel,height_vel;

    /**
     * Frees the bitmap's pixels; the field still refers to it afterwards.
     */
    void destroy(){
        if(bmp!=null){
            bmp.recycle();
        }
    }

    /**
     * Maps middleValue_0 linearly from the range value0_0..value1_0 onto value_0..value_1; 25 in
     * 0..100 onto 10..20 gives 12.5. value0_0 and value1_0 must differ.
     */
    static float getMiddleValue(float value_0,float value_1,float value0_0,float value1_0,float middleValue_0){
        return (value_1-value_0)*(middleValue_0-value0_0)/(value1_0-value0_0)+value_0;
    }
}
