/*
 * Animates a camera figure for the help screen, built from 12 nodes: a camera body, a chain of
 * wire segments and a USB-A plug. The constructor parks it at the hidden position, creates the
 * nodes and sets up their angles with degrees_init. Each update_shape call reads the static
 * HelpView.mode to move it, hide it, or set target wire angles, then lets ToyNodes apply them. In
 * modes 8 and 11 its third position value follows the sine of OTGToy.ph, so it moves in step with
 * that toy.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CameraToy extends ToyNodes {


    CameraToy() {
        // The nodes array below is sized by num_of_nodes and filled at indices 0 to 11.
        super(12);

        name = "CAMERA";
        x = -0.5f;
        y = 0;

        hide();

        nodes = new Node[num_of_nodes];
        nodes[0] = new Node(R.drawable.camera, 0, 0, 0, 0.1f, 1f, 0.3f, 0.3f);

        nodes[1] = new Node(R.drawable.veryshort_wire, 0, 0, 90, 0.1f, 0.5f, 0.1f, 0.02f);
        nodes[2] = new Node(R.drawable.veryshort_wire, 0, 0, 90, 0.1f, 0.5f, 0.1f, 0.02f);

        nodes[3] = new Node(R.drawable.vvshort_wire, 0, 0, -90, 0.1f, 0.5f, 0.06f, 0.02f);
        nodes[4] = new Node(R.drawable.short_wire, 0, 0, -90, 0.1f, 0.5f, 0.2f, 0.02f);
        nodes[5] = new Node(R.drawable.vvshort_wire, 0, 0, 90, 0.1f, 0.5f, 0.06f, 0.02f);
        nodes[6] = new Node(R.drawable.short_wire, 0, 0, 90, 0.1f, 0.5f, 0.2f, 0.02f);
        nodes[7] = new Node(R.drawable.vvshort_wire, 0, 0, -90, 0.1f, 0.5f, 0.06f, 0.02f);
        nodes[8] = new Node(R.drawable.veryshort_wire, 0, 0, -90, 0.1f, 0.5f, 0.1f, 0.02f);
        nodes[9] = new Node(R.drawable.veryshort_wire, 0, 0, 90, 0.1f, 0.5f, 0.1f, 0.02f);
        nodes[10] = new Node(R.drawable.veryshort_wire, 0, 0, 0, 0.1f, 0.5f, 0.1f, 0.02f);
        nodes[11] = new Node(R.drawable.usb_a, 0, 0, 0, 0, 0.7f, 0.11f, 0.075f);


        // Runs after every node exists, since it works on the whole array.
        degrees_init();

    }

    void hide() {
        // The hidden pose is the same position plus all joint angles reset.
        set_pos(-0.3f, 0.5f,49);
        degrees_reset();
    }


    @Override
    void update_shape() {
        // Mode checks are separate ifs on one value, so at most one branch runs per call. Modes 0
        // and 6 hide the figure, and mode 5 shows it at (0.42, 0.35).
        if (HelpView.mode == 0) {
            hide();
        }
        if (HelpView.mode == 5) {
            set_pos(0.42f, 0.35f,49);
        }
        if (HelpView.mode == 6) {
            hide();
        }
        if (HelpView.mode == 7) {
            // Mode 7 sets the wave target to 0.
            tgt_wave = 0;
        }


        if(HelpView.mode == 11){
            set_pos(0.215f, -0.328f, (float) Math.sin(OTGToy.ph) * wave);

        }

        if (HelpView.mode == 12) {
            // Mode 12 straightens joints 6 to 9 and turns joint 10 to -90.
            tgt_degrees[6] = 0;
            tgt_degrees[7] = 0;
            tgt_degrees[8] = 0;
            tgt_degrees[9] = 0;
            tgt_degrees[10] = -90;
        }


        if (HelpView.mode == 13) {
            // Mode 13 does the same as mode 12 and also straightens joints 2 and 3.
            tgt_degrees[2] = 0;
            tgt_degrees[3] = 0;
            tgt_degrees[6] = 0;
            tgt_degrees[7] = 0;
            tgt_degrees[8] = 0;
            tgt_degrees[9] = 0;
            tgt_degrees[10] = -90;
        }
        if (HelpView.mode == 8) {
            set_pos(-0.5f, -0.3f, (float) Math.sin(OTGToy.ph) * wave);
        }

        // Called last, so the targets set above for this mode take effect in the same update.
        super.update_shape();


    }


    @Override
    public void draw(Canvas canvas, Paint paint) {
        super.draw(canvas, paint);
    }

}
