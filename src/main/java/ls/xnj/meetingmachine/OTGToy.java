/*
 * Animates a five-part cable (micro USB plug, three wire pieces, USB-B plug) for the help screens,
 * picking a pose from HelpView.mode each time it is drawn and then letting ToyNodes apply it.
 * Modes 7 and 9 advance the static phase ph, which PhoneToy also reads, so the two toys sway in
 * step.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class OTGToy extends ToyNodes{
    /**
     * Grows by 0.03 per draw, but only in modes 7 and 9. PhoneToy reads it and never changes it.
     */
    public static float ph=0;
    OTGToy(){
        super(5);
        name = "OTG";
        x = -0.5f;
        y = 0;
        hide();

        nodes=new Node[num_of_nodes];
        nodes[0]=new Node(R.drawable.micro_usb,0,0,-90,0.1f, 1,0.072f,0.05f);
        nodes[1]=new Node(R.drawable.veryshort_wire,0,0,180,0.1f, 0.5f,0.1f,0.02f);
        nodes[2]=new Node(R.drawable.short_wire,0,0,0,0.1f, 0.5f,0.2f,0.02f);
        nodes[3]=new Node(R.drawable.veryshort_wire,0,0,0,0.1f, 0.5f,0.1f,0.02f);
        nodes[4]=new Node(R.drawable.usb_b,0,0,0,0.0f, 0.7f,0.075f,0.075f);
        degrees_init();
    }

    void hide() {
        degrees_reset();
        set_pos(-0.3f, 0.5f, -41);
    }

    @Override
    void update_shape() {
        // Modes not tested here leave the targets from the last matching mode in place.
        if (HelpView.mode == 0)hide();
        if (HelpView.mode == 4) set_pos(0.5f, -0.1f, -41);
        if (HelpView.mode == 6) hide();
        if (HelpView.mode == 7){
            tgt_wave = 0;
            set_pos(0.3f, 0.2f, (float) Math.sin(ph) * wave-90);
            ph+=0.03;
            for (int i = 1; i < num_of_nodes; i++) {
                // Nodes 1 to 4 swing around standard_degrees opposite in phase to the base angle
                // sin(ph)*wave-90. At ph 0 they sit wave/8 below their standard angles.
                tgt_degrees[i] = standard_degrees[i]+ (float) -Math.cos(ph)*wave/8;
            }
        }
        if (HelpView.mode == 10) set_pos(0.715f, 0.178f, (float) Math.sin(ph) * wave-90);
        if (HelpView.mode == 12) tgt_degrees[3] = 90;
        if (HelpView.mode == 9){
            tgt_wave = 0;
            set_pos(0.3f, 0.178f, (float) Math.sin(ph) * wave-90);
            ph+=0.03;
            for (int i = 1; i < num_of_nodes; i++) {
                tgt_degrees[i] = standard_degrees[i]+ (float) -Math.cos(ph)*wave/8;
            }
        }
        super.update_shape();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        update_shape();
        super.draw(canvas, paint);
    }
}
