/*
 * Animates a jointed chain of bitmap segments, such as a camera, wires, a phone and USB plugs,
 * measured in units of screen width. Each frame, update_nodes first calls update_shape, which
 * eases the root position, every joint angle and a wave value toward their targets. It then places
 * node 0 at the root and each later node at an offset from its predecessor, rotated by the
 * predecessor's absolute angle, adding the angles down the chain. draw sorts a copy of the nodes
 * by layer and paints each bitmap rotated about its pivot. explode scatters the nodes with random
 * spin and a push away from a point, and set_pos or set_pos_rot move the targets.
 */
package ls.xnj.meetingmachine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class ToyNodes {
    /**
     * Not created here: it must be assigned, with nodes[0] non-null and at least num_of_nodes
     * entries, before degrees_init, update_nodes, draw or onDestroy.
     */
    Node[] nodes;
    /**
     * Scratch copy that draw reorders by layer, so the chain order in nodes stays untouched.
     */
    Node[] tmp_nodes;
    float x=0, y=0;
    int num_of_nodes=0;
    float tgt_x=0, tgt_y=0;
    float wave=0, tgt_wave=0;
    /**
     * Clamps and easing gains for update_shape; the limits are in width units or degrees.
     */
    float WAVE_LIM=2.0f, DEGREE_LIM=20.0f, POS_LIM=0.12f, POS_K=0.1f, DEGREE_K=0.07f, WAVE_K=0.07f;
    float explode_force=1.0f;
    /**
     * Per-joint arrays of length num_of_nodes: current angle, target angle, last gap and rest
     * angle.
     */
    float[] degrees, tgt_degrees, omiga, standard_degrees;
    float[] link_degrees;
    float link_x, link_y;
    String name="default";
    int times=0;
    /**
     * Matched by drawable id in the Node constructor; the first entry with the same id supplies
     * the pivot and end point.
     */
    BioSide[] params=new BioSide[]{
                new BioSide(R.drawable.camera,
                        0.5f, 0.5f, 0.5f, 0.05f),
                new BioSide(R.drawable.short_wire,
                        0.04f, 0.5f, 0.96f, 0.5f),
                new BioSide(R.drawable.long_wire,
                        0.015f, 0.5f, 0.985f, 0.5f),
                new BioSide(R.drawable.phone,
                        0.5f, 0.5f, 0.5f, 0.97f),
                new BioSide(R.drawable.usb_a,
                        0.05f, 0.5f, 0.0f, 0.0f),
                new BioSide(R.drawable.usb_b,
                        0.03f, 0.5f, 0.0f, 0.0f),
                new BioSide(R.drawable.micro_usb,
                        0.3f, 0.5f, 0.03f, 0.5f),
                new BioSide(R.drawable.veryshort_wire,
                        0.07f, 0.5f, 0.93f, 0.5f),
                new BioSide(R.drawable.vvshort_wire,
                        0.133f, 0.5f, 0.866f, 0.5f)
    };//相对于原Bitmap比例
    class BioSide{
        int id;
        float center_x, center_y, end_x, end_y;
        BioSide(int id, float center_x, float center_y, float end_x, float end_y){
            this.id=id;
            this.center_x=center_x;
            this.center_y=center_y;
            this.end_x=end_x;
            this.end_y=end_y;
        }
    }
    /**
     * One segment: the pivot and end point are in the same width units as w and h, measured from
     * the bitmap's top-left corner.
     */
    class Node{
        //需要结合width,height
        float c_x, c_y;//转动中心
        float e_x, e_y;//e=end;               相对于bitmap左上角
        float w,h;
        //不随屏幕变化
        float degree;//相对父结点的角度
        float length;
        float layer;//前后顺序
        float x, y;//(x, y)为转动中心位置，并非左上角
        float vx=0, vy=0;//纯粹用于vx vy存在只是为了表现地更加自然
        float abs_degree;//绝对角度=父结点绝对角度+本结点角度
        float omg=0;//纯粹用于转动的惯量表现
        Bitmap bitmap;
        /**
         * The pivot and end default to (0.5, 0.5) and (0.98, 0.5) of the bitmap size unless a
         * BioSide with this id overrides them.
         */
        Node(int id, float x, float y, float degree, float length, float layer, float w, float h){
            this.x=x;
            this.y=y;
            this.degree=degree;
            this.length=length;
            this.layer=layer;
            bitmap=getBMPwithScreenScale(id, w, h);
            this.w=w; this.h=h;
            c_x=w*0.5f; c_y=h*0.5f;
            e_x=w*0.98f; e_y=h*0.5f;
            for(BioSide side:params){
                if(side.id==id){
                    c_x=w*side.center_x; c_y=h*side.center_y;
                    e_x=w*side.end_x; e_y=h*side.end_y;
                    break;
                }
            }
            // The length argument is replaced by the pivot-to-end distance; for short_wire with
            // w=0.2 and h=0.02 that is |0.008-0.192| = 0.184.
            this.length=(float)Math.sqrt((c_x-e_x)*(c_x-e_x)+(c_y-e_y)*(c_y-e_y));
        }
        /**
         * Takes the pivot and end already in w/h units, not as fractions, and also derives length
         * from them.
         */
        Node(int id, float x, float y, float degree, float length, float layer, float w, float h,
             float c_x, float c_y, float e_x, float e_y){
            this.x=x;
            this.y=y;
            this.c_x=c_x;
            this.c_y=c_y;
            this.e_x=e_x;
            this.e_y=e_y;
            this.w=w;
            this.h=h;
            this.degree=degree;
            this.length=length;
            length=(float)Math.sqrt((c_x-e_x)*(c_x-e_x)+(c_y-e_y)*(c_y-e_y));
            this.length=length;
            this.layer=layer;
            bitmap=getBMPwithScreenScale(id, w, h);
        }
        /**
         * Unlike the second constructor, these take fractions of the bitmap size; length is not
         * recomputed.
         */
        void setCenter(float c_x, float c_y){
            this.c_x=w*c_x;
            this.c_y=h*c_y;//相对于bitmap左上角比例
        }
        void setEnd(float e_x, float e_y){
            this.e_x=w*e_x;
            this.e_y=h*e_y;
        }
    };
    /**
     * Only sizes the angle arrays; degrees_init must run once nodes is filled, or every angle
     * starts and rests at 0.
     */
    ToyNodes(int num_of_nodes){
        this.num_of_nodes=num_of_nodes;
        degrees=new float[this.num_of_nodes];
        tgt_degrees=new float[this.num_of_nodes];
        omiga=new float[this.num_of_nodes];
        standard_degrees=new float[this.num_of_nodes];
        link_degrees=new float[this.num_of_nodes];
    }
    /**
     * Null entries keep their angles at 0.
     */
    void degrees_init(){
        for(int i=0;i<num_of_nodes;++i){
            if(nodes[i]!=null){
                degrees[i]=nodes[i].degree;
                tgt_degrees[i]=nodes[i].degree;
                standard_degrees[i]=nodes[i].degree;
            }
        }
    }
    /**
     * Makes every joint ease back to the angles captured by degrees_init.
     */
    void degrees_reset(){
        for(int i=0;i<num_of_nodes;++i){
            tgt_degrees[i]=standard_degrees[i];
        }
    }
    /**
     * Both sides go through HelpView.get_w, so w and h are both in width units; with no
     * HelpView.res, a blank 100x100 bitmap comes back.
     */
    public Bitmap getBMPwithScreenScale(int res_id, float w, float h) {
        if(HelpView.res!=null)
            return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(HelpView.res, res_id), (int) HelpView.get_w(w), (int) HelpView.get_w(h), true);
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }
    void explode(float real_x, float real_y){
        Random rd=new Random();
        for(int i=0;i<nodes.length;++i) if(nodes[i]!=null){
            // Each call adds a spin kick in [-0.14, 0.14) to omg, which is then kept within ±4.
            if(rd.nextBoolean()) nodes[i].omg+=(rd.nextFloat()-0.5f)*0.2f+0.04f;
            else nodes[i].omg+=(rd.nextFloat()-0.5f)*0.2f-0.04f;
            if(nodes[i].omg>4.0f) nodes[i].omg=4.0f;
            if(nodes[i].omg<-4.0f) nodes[i].omg=-4.0f;//限幅
            float distance=(float)Math.sqrt((nodes[i].x-real_x)*(nodes[i].x-real_x)+(nodes[i].y-real_y)*(nodes[i].y-real_y));
            // A node exactly on the point gets distance 0.01, so the push stays finite.
            if(distance==0) distance=0.01f;
            // The push falls with the cube of distance: at distance 0.5 and explode_force 1 it is
            // 0.05/0.125 = 0.4, directed away from the point, with noise of up to ±0.1 added to
            // each velocity.
            float force=0.05f/(distance*distance*distance)*explode_force;
            float vx=force*(nodes[i].x-real_x)/distance;
            float vy=force*(nodes[i].y-real_y)/distance;
            nodes[i].vx+=rd.nextFloat()*0.2f-0.1f+vx;
            nodes[i].vy+=rd.nextFloat()*0.2f-0.1f+vy;
            // Velocity moves the node by a small 2E-5 step each call. update_nodes sets vx, vy and
            // omg back to zero, so the scatter lasts only while explode is called in place of
            // update_nodes.
            nodes[i].x+=nodes[i].vx*2E-5f;
            nodes[i].y+=nodes[i].vy*2E-5f;
            nodes[i].abs_degree+=nodes[i].omg;
        }
    }
    /**
     * Eases toward the targets in capped steps: a position gap of 0.5 is clamped to 0.12, so the
     * root moves 0.012 per call.
     */
    void update_shape(){
        float omiga_x=tgt_x-x;
        float omiga_y=tgt_y-y;
        if(omiga_x>POS_LIM) omiga_x=POS_LIM;
        if(omiga_x<-POS_LIM) omiga_x=-POS_LIM;
        if(omiga_y>POS_LIM) omiga_y=POS_LIM;
        if(omiga_y<-POS_LIM) omiga_y=-POS_LIM;//限幅
        x=x+omiga_x*POS_K;
        y=y+omiga_y*POS_K;
        for(int i=0;i<this.num_of_nodes;++i){
            omiga[i]=tgt_degrees[i]-degrees[i];
            // Angle gaps under 1 degree creep by 0.1 and snap once they are within 0.05. Gaps over
            // 20 move 1.4 (20*0.07); a gap of 10, between the two, moves 0.7.
            if(omiga[i]<1.0f&&omiga[i]>-1.0f){//角度足趋零 慢速转
                if(Math.abs(omiga[i])>0.05) {
                    if (omiga[i] > 0) degrees[i] += 0.1f;
                    else degrees[i] -= 0.1f;
                }
                else degrees[i]=tgt_degrees[i];//角度足趋零 固定
            }
            else if(omiga[i]>DEGREE_LIM) degrees[i]+=DEGREE_LIM*DEGREE_K;
            else if(omiga[i]<-DEGREE_LIM) degrees[i]-=DEGREE_LIM*DEGREE_K;
            else degrees[i]+=omiga[i]*DEGREE_K;//不转太快
            // Writes the eased angle into the node, where update_nodes reads it.
            if(nodes[i]!=null) nodes[i].degree=degrees[i];
        }
        float wave_limit=WAVE_LIM;
        float omiga_degree=tgt_wave-wave;
        if(omiga_degree>wave_limit) omiga_degree=wave_limit;
        if(omiga_degree<-wave_limit) omiga_degree=-wave_limit;
        // wave follows the same pattern and moves at most 2*0.07 = 0.14 per call.
        wave=wave+omiga_degree*WAVE_K;
    }
    public void update_nodes(){
        update_shape();
        // The root takes the eased position and uses its own angle as its absolute angle; speeds
        // are set to zero, which cancels any explode motion.
        nodes[0].x=x; nodes[0].y=y; nodes[0].abs_degree=nodes[0].degree;
        nodes[0].vx=0.0f; nodes[0].vy=0.0f; nodes[0].omg=0;
        for(int i=1;i<nodes.length;++i){if(nodes[i]!=null){
            nodes[i].vx=0.0f; nodes[i].vy=0.0f; nodes[i].omg=0;
            // The offset is the predecessor's pivot-to-end vector rotated by its absolute angle;
            // at 0 degrees it is (e_x-c_x, c_y-e_y).
            nodes[i].x=(float)(nodes[i-1].x+((nodes[i-1].e_x-nodes[i-1].c_x)*Math.cos(Math.toRadians(nodes[i-1].abs_degree))+
                    (nodes[i-1].e_y-nodes[i-1].c_y)*Math.sin(Math.toRadians(nodes[i-1].abs_degree))));
            nodes[i].y=(float)(nodes[i-1].y+((nodes[i-1].e_x-nodes[i-1].c_x)*Math.sin(Math.toRadians(nodes[i-1].abs_degree))-
                    (nodes[i-1].e_y-nodes[i-1].c_y)*Math.cos(Math.toRadians(nodes[i-1].abs_degree))));
            // Angles add up along the chain, so turning one joint swings every node after it.
            nodes[i].abs_degree=nodes[i-1].abs_degree+nodes[i].degree;
        }
        }
        ++times;
    }
    void set_pos(float x, float y, float degree){
        if(num_of_nodes>0) tgt_degrees[0]=degree;
        this.tgt_x=x;
        // The target y is shifted by half the screen height in width units,
        // HelpView.screen_h*0.5/screen_w.
        tgt_y=y+HelpView.screen_h*0.5f/HelpView.screen_w;
    }
    void set_pos_rot(float x, float y, float degree){
        // Relative turn: adds to the root's target angle, and takes y without the shift that
        // set_pos adds.
        if(num_of_nodes>0) tgt_degrees[0]+=degree;
        this.tgt_x=x;
        this.tgt_y=y;
    }
    public void draw(Canvas g, Paint p) {
        // Shallow copy, so sorting by layer changes the draw order without touching the chain
        // order used for positioning.
        tmp_nodes=nodes.clone();
        for(int i=0;i<tmp_nodes.length-1;++i){
            // Bubble sort by ascending layer, so lower layers are painted first and end up behind;
            // each inner pass stops at the first null entry.
            for(int j=0;j<tmp_nodes.length-1&&tmp_nodes[j+1]!=null;++j){
                if(tmp_nodes[j].layer>tmp_nodes[j+1].layer){
                    Node tmp=tmp_nodes[j];
                    tmp_nodes[j]=tmp_nodes[j+1];
                    tmp_nodes[j+1]=tmp;
                }
            }
        }
        for(Node node:tmp_nodes) { if(node!=null) {
            g.save();
            // The canvas turns about the node's pivot in pixels, then the bitmap is drawn with its
            // pivot at (x, y); a positive abs_degree turns clockwise on an Android canvas.
            g.translate(HelpView.get_w(node.x), HelpView.get_w(node.y));
            g.rotate(node.abs_degree);//围绕(x, y)旋转
            g.translate(-HelpView.get_w(node.x), -HelpView.get_w(node.y));//平移未旋转坐标系
            g.drawBitmap(node.bitmap, HelpView.get_w(node.x-node.c_x), HelpView.get_w(node.y-node.c_y), p);//中心
            g.restore();//恢复
        }}
    }
    void onDestroy(){
        for(int i=0;i<nodes.length;++i){
            // Recycles each bitmap and clears every slot; it loops over nodes.length, so nodes
            // must already be set.
            if(nodes[i]!=null) nodes[i].bitmap.recycle();
            nodes[i]=null;
        }
    }
}
