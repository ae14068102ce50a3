/*
 * Shows one phone image in the help animation and places it according to HelpView.mode on each
 * draw. In modes 7, 9 and 10 its angle is sin(OTGToy.ph)*wave, so it sways with the cable; only
 * OTGToy advances that phase.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PhoneToy extends ToyNodes{
    PhoneToy(){
        super(1);
        name = "PHONE";
        x = -0.5f;
        y = 0;
        hide();

        nodes=new Node[num_of_nodes];
        nodes[0]=new Node(R.drawable.phone,0,0,0,0, 1,0.4f,0.7f);
        degrees_init();
    }

    void hide() {
        degrees_reset();
        set_pos(-0.5f, 0, 49);
    }

    @Override
    void update_shape() {
        if (HelpView.mode == 0)hide();
        if (HelpView.mode == 3) set_pos(0.25f, -0.34f, 49);
        if (HelpView.mode == 6) hide();
        if (HelpView.mode == 7) {
            tgt_wave = 0;
            set_pos(0.3f, -0.2f, (float) Math.sin(OTGToy.ph) * wave);
        }
        // Unlike mode 7, modes 9 and 10 do not reset tgt_wave.
        if (HelpView.mode == 9)  set_pos(0.3f, -0.2f, (float) Math.sin(OTGToy.ph) * wave);
        if (HelpView.mode == 10)  set_pos(0.715f, -0.2f, (float) Math.sin(OTGToy.ph) * wave);
        super.update_shape();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        update_shape();
        super.draw(canvas, paint);
    }
}
