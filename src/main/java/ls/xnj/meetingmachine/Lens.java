/*
 * Keeps lens focus in static fields and maps a 0–1000 input onto a focus range that depends on
 * zoom scale. update_scale recomputes the range from two fitted polynomials and re-maps the last
 * input. update_focus maps a new input and clamps the result to 0–1000.
 */
package ls.xnj.meetingmachine;

public class Lens {
    public static float focus,scale,focus_min,focus_max;
    static float ral_focus;
    public Lens(){
        focus = 0;
        scale = 0;
        focus_min = getFocus_min();
        focus_max = getFocus_max();

    }
    public static float getFocus_max(){
        float b = scale*scale*scale*2.398E-6f - scale*scale*0.0003436f + scale*0.3989f + 134.4f + 65;
        // Above scale 550 the upper bound is fixed at 650; at scale 0 the polynomial gives 199.4.
        if(scale <550) return b;
        return 650;
    }
    public static float getFocus_min(){
        // At scale 0 this gives 90.64 − 65 = 25.64.
        return -(scale*scale*scale*scale)*3.756E-9f + scale*scale*scale*4E-6f - scale*scale*0.000394f + scale*0.2876f + 90.64f - 65;
    }
    public void set_focus_range(){
    }
    public static void update_focus(float f){
        ral_focus = f;
        // Linear map from 0–1000 onto the current range. At scale 0, input 500 gives 25.64 + 0.5 ×
        // 173.76 ≈ 112.5.
        focus = ral_focus * (focus_max-focus_min)/1000 + focus_min;
        if(focus>1000)focus = 1000;
        if(focus<0)focus = 0;
    }
    public static void update_scale(float s){
        scale = s;
        focus_min = getFocus_min();
        focus_max = getFocus_max();
        // Unlike update_focus, this result is not clamped.
        focus = ral_focus * (focus_max-focus_min)/1000 + focus_min;
    }

    public int get_ral_focus(){
        return (int) ral_focus;
    }

    public void calc_focus(){
    }
}
