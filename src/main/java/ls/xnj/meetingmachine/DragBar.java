/*
 * Implements a horizontal slider drawn on a canvas. It has a bitmap logo on the left, a rail to
 * its right, a circular thumb on the rail, and a label that follows the thumb while it is dragged.
 * The constructors turn width and height ratios into child Ghost objects, placed in units of the
 * bar's width measured from its centre. Touch handling runs pressed, then draged, then released:
 * these move the thumb, keep the value in f (0 to 1) or the rank in i, and report changes and the
 * final result to a listener. draw re-syncs every child to the bar's pixel window each frame
 * before painting it.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DragBar extends Ghost {
    /**
     * Callbacks fired by draged and released. The value methods are used in continuous mode with f
     * in 0..1. The rank methods are used in discrete mode with i in 0..rankTotal-1.
     */
    public interface DragBarListener {
        public void onValueChanged(float value);
        public void onValueConfirmed(float value);
        public void onRankChanged(int rank);
        public void onRankConfirmed(int rank);
    }

    /**
     * Empty adapter, so a caller overrides only the callbacks it needs; setOnDragBarListener
     * accepts this class rather than the bare interface.
     */
    public static class OnDragBarListener implements DragBarListener {

        @Override
        public void onValueChanged(float value) {
        }

        @Override
        public void onValueConfirmed(float value) {
        }

        @Override
        public void onRankChanged(int rank) {
        }

        @Override
        public void onRankConfirmed(int rank) {
        }
    }


    /**
     * Default layout fractions of the bar width, used as-is by the constructor that takes no rail
     * ratios.
     */
    float RAIL_LEFT_RATIO = 0.14f;
    float SPACE_WIDTH_RATIO = 0.07f;
    float spaceWidthRatio = SPACE_WIDTH_RATIO;
    float railLeftRatio = RAIL_LEFT_RATIO;

    /**
     * Bar height divided by bar width; multiplying a height fraction by it gives the same length
     * in width units, which is how the thumb and rail sizes are expressed.
     */
    float yratio2xratio;
    float railHeightRatio;
    float railWidthRatio;
    float railXRatio;

    float thumbHeightRatio;

    float logoHeightRatio;
    float logoWidthRatio;
    float logoXRatio;

    /**
     * Left and right ends of the rail in centred width units; the thumb is placed between them in
     * proportion to f.
     */
    float startXRatio;
    float stopXRatio;

    /**
     * Label displacement; showLabel passes the negated values to setCenter, so the defaults give a
     * centre of (1.25, 2.2).
     */
    float offx;
    float offy;

    float labelHeightRatio;
    float labelWidthRatio;
    float labelXRatio;

    float bmpScale;

    /**
     * Current rank in discrete mode, kept within 0..rankTotal-1 by setThumbPosInt.
     */
    int i;
    int rankTotal;
    String[] strings;
    boolean isDiscrete;

    /**
     * Set when a drag leaves both the bar and the thumb, so released still confirms the value even
     * though dragging was cleared.
     */
    boolean dragFalse;

    /**
     * Current slider value, always clamped to 0..1; in discrete mode it is rank/(rankTotal-1).
     */
    float f;

    int RAIL_COLOR;
    SaveLabel label;
    Ghost rail;
    Ghost thumb;
    Ghost logo;
    boolean dragging;
    float valueWhenPressed;
    float pxWhenPressed;

    /**
     * Builds a bar with a caller-chosen rail split, rail height and thumb height. It sets the
     * touch scale to 1.2 wide by 1.0 high.
     */
    DragBar(int logoIndex, float screen_w, float screen_h, float w, float h, float railLeftRatio, float spaceWidthRatio, float _railHeightRatio, float _thumbHeightRatio, boolean labelStyleIndicator, int labelStyleIndex, float strokeRatio) {
        super("", TYPE_RECT, screen_w, screen_h, w, h, false, DRAW_STYLE_FILL, 0f);
        // This first pass uses the field defaults; the assignments after dragFalse recompute every
        // layout ratio from the arguments before any child is created.
        this.railXRatio = (this.railLeftRatio + 1.0f) * 0.5f - 0.5f;

        this.railHeightRatio = 0.12f;

        this.railWidthRatio = 1.0f - this.railLeftRatio - this.spaceWidthRatio;

        thumbHeightRatio = 0.3f;
        logoHeightRatio = 0.8f;
        logoWidthRatio = this.railLeftRatio - this.spaceWidthRatio;
        logoXRatio = this.railLeftRatio * 0.5f - 0.5f;

        startXRatio = this.railXRatio - this.railWidthRatio * 0.5f;
        stopXRatio = this.railXRatio + this.railWidthRatio * 0.5f;

        labelWidthRatio = 0.15f;
        labelHeightRatio = 0.7f;
        labelXRatio = 1.0f - labelWidthRatio * 0.5f - 0.5f;
        offx = -1.25f;
        offy = -2.2f;
        bmpScale = 1f;

        isDiscrete = false;
        rankTotal = 4;
        i = 0;
        f = 0f;
        RAIL_COLOR = Color.argb(255, 255, 255, 255);

        dragging = false;
        valueWhenPressed = 0;
        pxWhenPressed = 0;

        dragFalse = false;
        this.railHeightRatio = _railHeightRatio;
        this.thumbHeightRatio = _thumbHeightRatio;
        this.spaceWidthRatio = spaceWidthRatio;
        this.railLeftRatio = railLeftRatio;
        // Example with railLeftRatio 0.14 and spaceWidthRatio 0.07: railXRatio = 0.57 - 0.5 =
        // 0.07, railWidthRatio = 0.79, startXRatio = -0.325, stopXRatio = 0.465, logoWidthRatio =
        // 0.07 and logoXRatio = -0.43.
        this.railXRatio = (this.railLeftRatio + 1.0f) * 0.5f - 0.5f;

        this.railWidthRatio = 1.0f - this.railLeftRatio - this.spaceWidthRatio;

        logoHeightRatio = 0.8f;
        logoWidthRatio = this.railLeftRatio - this.spaceWidthRatio;
        logoXRatio = this.railLeftRatio * 0.5f - 0.5f;

        startXRatio = this.railXRatio - this.railWidthRatio * 0.5f;
        stopXRatio = this.railXRatio + this.railWidthRatio * 0.5f;
        // The thumb circle's width and height are both thumbHeightRatio * h / w in width units, so
        // its diameter is that fraction of the bar height. For w = 600 and h = 100, a ratio of 0.3
        // gives 0.05 of the width, which is 30 px.
        this.yratio2xratio = h / w;
        thumb = new Ghost("", TYPE_CIRCLE, wpix(), hpix(), thumbHeightRatio * yratio2xratio, thumbHeightRatio * yratio2xratio, false, DRAW_STYLE_FILL_STROKE, strokeRatio);

        rail = new Ghost("", wpix(), hpix(), this.railWidthRatio, this.railHeightRatio * yratio2xratio, this.railHeightRatio * yratio2xratio / this.railWidthRatio * 0.5f, 0.5f, false, DRAW_STYLE_FILL, 0f);
        logo = new Ghost(CameraView.res, logoIndex, wpix(), hpix(), BMP_MODE_WRAP, logoWidthRatio, logoHeightRatio);

        label = new SaveLabel("", wpix(), hpix(), labelWidthRatio, labelHeightRatio * h, 0f, 0f, labelStyleIndicator, labelStyleIndex, strokeRatio);
        label.setScale(1f);
        label.setRoundRectSize(thumb.w, thumb.h, false, true);
        label.setRound(0.5f, 0.5f, false, true);
        label.setBackColor(255, 100, 155, 195, true);
        // The label starts fully transparent and only becomes visible through showLabel during a
        // drag.
        label.setTotalAlpha(0, true);

        label.COLOR_D_LIM = 30f;
        label.COLOR_R = 0.1f;
        label.COLOR_K = 1f;

        setMotionParameters(1f, 1f, 1.4f);
        // Requires startXRatio, stopXRatio and thumb to be set already, since setThumbPos reads
        // them.
        setThumbPos(0);
        rail.setPos(railXRatio, 0);
        logo.setPos(logoXRatio, 0);
        logo.setBackColor(0, 0, 0, 0, true);

        thumb.setBackColor(255, 100, 155, 195, true);
        rail.setBackColor(RAIL_COLOR, true);

        thumb.setTouchScale(3f, 3f, false);
        thumb.setMotionParameters(4f, 4f, 2f);
        thumb.setScaleParameters(4f, 4f, 1.2f);

        rail.setScaleParameters(4f, 4f, 2.1f);
        logo.setScaleParameters(4f, 4f, 1.8f);

        rail.setMotionParameters(3f, 3f, 1.8f);
        logo.setMotionParameters(3f, 3f, 1.8f);

        label.setMotionParameters(7f, 7f, 2.0f);
        // Places the label over the thumb so its first appearance starts from the thumb's
        // position.
        label.setPos(thumb.tx + labelWidthRatio * 0.5f - thumb.w * 0.5f, thumb.h * 0.5f);
        label.setRoundRectSize(thumb.w, thumb.h, false, false);
        label.setTotalAlpha(0, false);
        label.setFrontColor(255, 255, 255, 255, true);

        this.setTouchScale(1.2f, 1.0f, false);
    }

    /**
     * Same layout as the first constructor, but the rail height stays 0.12 and the thumb height
     * stays 0.3. Only the rail split comes from the arguments, and the touch scale is 1.0 by 1.0.
     */
    DragBar(int logoIndex, float screen_w, float screen_h, float w, float h, float railLeftRatio, float spaceWidthRatio, boolean labelStyleIndicator, int labelStyleIndex, float strokeRatio) {
        super("", TYPE_RECT, screen_w, screen_h, w, h, false, DRAW_STYLE_FILL, 0f);
        this.railXRatio = (this.railLeftRatio + 1.0f) * 0.5f - 0.5f;

        this.railHeightRatio = 0.12f;

        this.railWidthRatio = 1.0f - this.railLeftRatio - this.spaceWidthRatio;

        thumbHeightRatio = 0.3f;
        logoHeightRatio = 0.8f;
        logoWidthRatio = this.railLeftRatio - this.spaceWidthRatio;
        logoXRatio = this.railLeftRatio * 0.5f - 0.5f;

        startXRatio = this.railXRatio - this.railWidthRatio * 0.5f;
        stopXRatio = this.railXRatio + this.railWidthRatio * 0.5f;

        labelWidthRatio = 0.15f;
        labelHeightRatio = 0.7f;
        labelXRatio = 1.0f - labelWidthRatio * 0.5f - 0.5f;
        offx = -1.25f;
        offy = -2.2f;
        bmpScale = 1f;

        isDiscrete = false;
        rankTotal = 4;
        i = 0;
        f = 0f;
        RAIL_COLOR = Color.argb(255, 255, 255, 255);

        dragging = false;
        valueWhenPressed = 0;
        pxWhenPressed = 0;

        dragFalse = false;
        this.spaceWidthRatio = spaceWidthRatio;
        this.railLeftRatio = railLeftRatio;
        this.railXRatio = (this.railLeftRatio + 1.0f) * 0.5f - 0.5f;

        this.railHeightRatio = 0.12f;

        this.railWidthRatio = 1.0f - this.railLeftRatio - this.spaceWidthRatio;

        thumbHeightRatio = 0.3f;
        logoHeightRatio = 0.8f;
        logoWidthRatio = this.railLeftRatio - this.spaceWidthRatio;
        logoXRatio = this.railLeftRatio * 0.5f - 0.5f;

        startXRatio = this.railXRatio - this.railWidthRatio * 0.5f;
        stopXRatio = this.railXRatio + this.railWidthRatio * 0.5f;
        this.yratio2xratio = h / w;
        thumb = new Ghost("", TYPE_CIRCLE, wpix(), hpix(), thumbHeightRatio * yratio2xratio, thumbHeightRatio * yratio2xratio, false, DRAW_STYLE_FILL_STROKE, strokeRatio);

        rail = new Ghost("", wpix(), hpix(), this.railWidthRatio, this.railHeightRatio * yratio2xratio, this.railHeightRatio * yratio2xratio / this.railWidthRatio * 0.5f, 0.5f, false, DRAW_STYLE_FILL, 0f);
        logo = new Ghost(CameraView.res, logoIndex, wpix(), hpix(), BMP_MODE_WRAP, logoWidthRatio, logoHeightRatio);

        label = new SaveLabel("", wpix(), hpix(), labelWidthRatio, labelHeightRatio * h, 0f, 0f, labelStyleIndicator, labelStyleIndex, strokeRatio);
        label.setScale(1f);
        label.setRoundRectSize(thumb.w, thumb.h, false, true);
        label.setRound(0.5f, 0.5f, false, true);
        label.setBackColor(255, 100, 155, 195, true);
        label.setTotalAlpha(0, true);

        label.COLOR_D_LIM = 30f;
        label.COLOR_R = 0.1f;
        label.COLOR_K = 1f;

        setMotionParameters(1f, 1f, 1.4f);
        setThumbPos(0);
        rail.setPos(railXRatio, 0);
        logo.setPos(logoXRatio, 0);
        logo.setBackColor(0, 0, 0, 0, true);

        thumb.setBackColor(255, 100, 155, 195, true);
        rail.setBackColor(RAIL_COLOR, true);

        thumb.setTouchScale(3f, 3f, false);
        thumb.setMotionParameters(4f, 4f, 2f);
        thumb.setScaleParameters(4f, 4f, 1.2f);

        rail.setScaleParameters(4f, 4f, 2.1f);
        logo.setScaleParameters(4f, 4f, 1.8f);

        rail.setMotionParameters(3f, 3f, 1.8f);
        logo.setMotionParameters(3f, 3f, 1.8f);

        label.setMotionParameters(7f, 7f, 2.0f);
        label.setPos(thumb.tx + labelWidthRatio * 0.5f - thumb.w * 0.5f, thumb.h * 0.5f);
        label.setRoundRectSize(thumb.w, thumb.h, false, false);
        label.setTotalAlpha(0, false);
        label.setFrontColor(255, 255, 255, 255, true);

        this.setTouchScale(1.0f, 1.0f, false);
    }

    /**
     * Uses the default rail split (0.14 and 0.07) with rail height 0.12 and thumb height 0.3. It
     * sets the touch scale to 1.1 by 1.05.
     */
    DragBar(int logoIndex, float screen_w, float screen_h, float w, float h, boolean labelStyleIndicator, int labelStyleIndex, float strokeRatio) {
        super("", TYPE_RECT, screen_w, screen_h, w, h, false, DRAW_STYLE_FILL, 0f);
        this.railXRatio = (this.railLeftRatio + 1.0f) * 0.5f - 0.5f;

        this.railHeightRatio = 0.12f;

        this.railWidthRatio = 1.0f - this.railLeftRatio - this.spaceWidthRatio;

        thumbHeightRatio = 0.3f;
        logoHeightRatio = 0.8f;
        logoWidthRatio = this.railLeftRatio - this.spaceWidthRatio;
        logoXRatio = this.railLeftRatio * 0.5f - 0.5f;

        startXRatio = this.railXRatio - this.railWidthRatio * 0.5f;
        stopXRatio = this.railXRatio + this.railWidthRatio * 0.5f;

        labelWidthRatio = 0.15f;
        labelHeightRatio = 0.7f;
        labelXRatio = 1.0f - labelWidthRatio * 0.5f - 0.5f;
        offx = -1.25f;
        offy = -2.2f;
        bmpScale = 1f;

        isDiscrete = false;
        rankTotal = 4;
        i = 0;
        f = 0f;
        RAIL_COLOR = Color.argb(255, 255, 255, 255);

        dragging = false;
        valueWhenPressed = 0;
        pxWhenPressed = 0;

        dragFalse = false;

        this.yratio2xratio = h / w;
        thumb = new Ghost("", TYPE_CIRCLE, wpix(), hpix(), thumbHeightRatio * yratio2xratio, thumbHeightRatio * yratio2xratio, false, DRAW_STYLE_FILL_STROKE, strokeRatio);

        rail = new Ghost("", wpix(), hpix(), this.railWidthRatio, this.railHeightRatio * yratio2xratio, this.railHeightRatio * yratio2xratio / this.railWidthRatio * 0.5f, 0.5f, false, DRAW_STYLE_FILL, 0f);
        this.setTouchScale(1.1f, 1.05f, false);

        logo = new Ghost(CameraView.res, logoIndex, wpix(), hpix(), BMP_MODE_WRAP, logoWidthRatio, logoHeightRatio);

        label = new SaveLabel("", wpix(), hpix(), labelWidthRatio, labelHeightRatio * h, 0f, 0f, labelStyleIndicator, labelStyleIndex, strokeRatio);
        label.setScale(1f);
        label.setRoundRectSize(thumb.w, thumb.h, false, true);
        label.setRound(0.5f, 0.5f, false, true);
        label.setBackColor(255, 100, 155, 195, true);
        label.setTotalAlpha(0, true);

        label.COLOR_D_LIM = 30f;
        label.COLOR_R = 0.1f;
        label.COLOR_K = 1f;

        setMotionParameters(1f, 1f, 1.4f);
        setThumbPos(0);
        rail.setPos(railXRatio, 0);
        logo.setPos(logoXRatio, 0);
        logo.setBackColor(0, 0, 0, 0, true);

        thumb.setBackColor(255, 100, 155, 195, true);
        rail.setBackColor(RAIL_COLOR, true);

        thumb.setTouchScale(3f, 3f, false);
        thumb.setMotionParameters(4f, 4f, 2f);
        thumb.setScaleParameters(4f, 4f, 1.2f);

        rail.setScaleParameters(4f, 4f, 2.1f);
        logo.setScaleParameters(4f, 4f, 1.8f);

        rail.setMotionParameters(3f, 3f, 1.8f);
        logo.setMotionParameters(3f, 3f, 1.8f);

        label.setMotionParameters(7f, 7f, 2.0f);
        label.setPos(thumb.tx + labelWidthRatio * 0.5f - thumb.w * 0.5f, thumb.h * 0.5f);
        label.setRoundRectSize(thumb.w, thumb.h, false, false);
        label.setTotalAlpha(0, false);
        label.setFrontColor(255, 255, 255, 255, true);
    }

    OnDragBarListener onDragBarListener;

    /**
     * The listener may stay null; every call site checks for null before calling it.
     */
    void setOnDragBarListener(OnDragBarListener onDragBarListener) {
        this.onDragBarListener = onDragBarListener;
    }

    /**
     * Switches between continuous values and a fixed number of ranks. An optional label text can
     * be given per rank.
     */
    void setDiscrete(boolean isDiscrete, int r, String[] strings) {
        this.isDiscrete = isDiscrete;
        // At least two ranks are kept so that the rankTotal - 1 divisor in setThumbPosInt is never
        // zero.
        this.rankTotal = r >= 2 ? r : 2;
        if (strings == null) {
            // A null argument yields an array of null entries, so showLabel falls back to printing
            // the rank number; a given array is cloned so later changes by the caller don't affect
            // the bar.
            this.strings = new String[rankTotal];
        } else this.strings = strings.clone();
    }

    /**
     * Stores the label offset that showLabel negates and passes to setCenter each time the label
     * is shown.
     */
    void setLabelOffset(float dx, float dy) {
        offx = dx;
        offy = dy;
    }

    /**
     * Scales the bar and its children together and multiplies each child's centred x offset by s,
     * so the layout shrinks towards the bar's centre. The logo also gets the extra bmpScale
     * factor.
     */
    @Override
    void setScale(float s) {
        super.setScale(s);
        thumb.setScale(s);
        logo.setScale(s * bmpScale);
        rail.setScale(s);
        rail.setPos(s * railXRatio, 0f);
        logo.setPos(s * logoXRatio, 0f);
        thumb.setPos(Ghost.getMiddleValue(startXRatio, stopXRatio, 0, 1, f) * s, 0f);
    }

    /**
     * Same as setScale(float) but forwards the absolute flag, which also selects setAbsPos instead
     * of setPos for the children.
     */
    @Override
    void setScale(float s, boolean absolute) {
        super.setScale(s, absolute);
        thumb.setScale(s, absolute);
        logo.setScale(s * bmpScale, absolute);
        rail.setScale(s, absolute);
        if (!absolute) {
            rail.setPos(s * railXRatio, 0f);
            logo.setPos(s * logoXRatio, 0f);
            thumb.setPos(Ghost.getMiddleValue(startXRatio, stopXRatio, 0, 1, f) * s, 0f);
        } else {
            rail.setAbsPos(s * railXRatio, 0f);
            logo.setAbsPos(s * logoXRatio, 0f);
            thumb.setAbsPos(Ghost.getMiddleValue(startXRatio, stopXRatio, 0, 1, f) * s, 0f);
        }
    }

    /**
     * Clamps the value to 0..1, moves the thumb proportionally between startXRatio and stopXRatio
     * times the current scale, and stores the clamped value in f.
     */
    void setThumbPos(float value) {
        if (value > 1) value = 1;
        if (value < 0) value = 0;
        thumb.setPos(Ghost.getMiddleValue(startXRatio, stopXRatio, 0, 1, value) * scale, 0);
        f = value;
    }

    /**
     * Clamps the rank to 0..rankTotal-1 and places the thumb at that rank's share of the rail. For
     * example, with rankTotal 4 and rank 2, f becomes 2/3.
     */
    void setThumbPosInt(int value) {
        if (value >= rankTotal) value = rankTotal - 1;
        if (value < 0) value = 0;
        thumb.setPos(Ghost.getMiddleValue(startXRatio, stopXRatio, 0, rankTotal - 1, value) * scale, 0);
        f = value * 1.0f / (rankTotal - 1);
        i = value;
    }

    /**
     * The width is scaled by the bar's w field, while the height fraction is stored unchanged;
     * both are applied the next time showLabel runs.
     */
    void setLabelSize(float widthUnit, float heightRatio) {
        labelWidthRatio = this.w * widthUnit;
        labelHeightRatio = heightRatio;
    }

    /**
     * Advances the bar's own animation, then shows or hides the label depending on whether a drag
     * is active.
     */
    @Override
    void draw(Canvas canvas, Paint paint) {
        super.update();
        if (dragging) {
            showLabel();
            label.offsetDegree = logo.offsetDegree;
        } else {
            hideLabel();
        }
        // Each child is given the bar's current pixel window every frame, so child positions
        // follow the bar as it moves or scales.
        logo.setWindow(xpix(), ypix(), wpix(), hpix());
        rail.setWindow(xpix(), ypix(), wpix(), hpix());
        thumb.setWindow(xpix(), ypix(), wpix(), hpix());
        label.setWindow(xpix(), ypix(), wpix(), hpix());
        // Drawing order puts the thumb on top of the rail and logo.
        logo.draw(canvas, paint);
        rail.draw(canvas, paint);
        thumb.draw(canvas, paint);
    }

    /**
     * Moves the label to the thumb's current x, sets its text, makes it opaque, and enlarges the
     * thumb to 1.4 while the drag lasts; it runs every frame during a drag.
     */
    void showLabel() {
        label.isShowing = true;
        label.setAbsPos(thumb.x, 0);
        label.setCenter(-offx, -offy);
        // discrete mode shows the rank's custom text if set, otherwise the rank number
        if (isDiscrete) {
            // The length check covers a strings array shorter than rankTotal. In continuous mode
            // the text is (int)(f * 100.9), so f = 0.5 shows 50, f = 0.99 shows 99 and f = 1 shows
            // 100.
            if (strings == null || strings.length <= i || strings[i] == null || strings[i].equals(""))
                label.string = "" + i;
            else label.string = strings[i];
        } else label.string = "" + ((int) (f * 100.9f));
        label.autoadjustcenter = true;
        label.setRoundRectSize(labelWidthRatio, labelHeightRatio * h, false, false);
        label.setTotalAlpha(255, false);
        // hideLabel sets the thumb back to scale 1 when the drag ends.
        thumb.setScale(1.4f);
    }

    /**
     * Returns the label to the thumb at thumb size and fully transparent, so the next showLabel
     * grows it out from the thumb.
     */
    void hideLabel() {
        label.isShowing = false;
        label.setPos(thumb.tx, 0);
        label.setRoundRectSize(thumb.h * 2, thumb.h, false, false);
        label.setTotalAlpha(0, false);
        thumb.setScale(1f);
    }

    /**
     * A drag starts only when the touch hits the thumb and the bar is scaled above 0.85.
     */
    void pressed(float px, float py) {
        if (thumb.isInArea(px, py) && scale > 0.85) {
            dragging = true;
            dragFalse = false;
            valueWhenPressed = f;
            // Records this.px, the Ghost field, not the px argument.
            pxWhenPressed = this.px;
        }
    }

    /**
     * Ignored unless the bar is scaled above 0.85 and a drag began on the thumb. Leaving both the
     * bar and the thumb ends the drag but keeps it confirmable via dragFalse.
     */
    void draged(float px, float py) {
        if (scale > 0.85) {
            if (dragging) {
                if (!this.isInArea(px, py) && !thumb.isInArea(px, py)) {
                    dragging = false;
                    dragFalse = true;
                } else if (this.px > 0) {
                    // map the touch position on the rail to a 0..1 value
                    if (!isDiscrete) {
                        // Example with start -0.325 and stop 0.465: this.px = 0.57 gives (0.57 +
                        // 0.325 - 0.5) / 0.79 = 0.5, the middle of the rail; results outside 0..1
                        // are clamped.
                        setThumbPos((this.px - startXRatio - 0.5f) / (stopXRatio - startXRatio));
                        if (onDragBarListener != null) {
                            onDragBarListener.onValueChanged(f);
                        }
                    } else {
                        // The fraction times rankTotal is truncated. With 4 ranks, 0.6 gives 2.4,
                        // so rank 2; 1.0 gives 4, which setThumbPosInt clamps to 3. A small
                        // negative fraction truncates to 0.
                        setThumbPosInt(((int) ((this.px - startXRatio - 0.5f) / (stopXRatio - startXRatio) * rankTotal)));
                        if (onDragBarListener != null) {
                            onDragBarListener.onRankChanged(i);
                        }
                    }
                }

            }
        }

    }

    /**
     * Confirms the final rank or value to the listener only for a drag that started on the thumb
     * while the bar was scaled above 0.85.
     */
    void released(float px, float py) {
        if (((dragging || dragFalse)) && scale > 0.85) {
            if (onDragBarListener != null) {
                if (isDiscrete) {
                    onDragBarListener.onRankConfirmed(i);
                } else {
                    onDragBarListener.onValueConfirmed(f);
                }
            }
        }
        // The drag flags are cleared and the label is hidden on every release, so a stray release
        // cannot leave the bar in a dragging state.
        dragFalse = false;
        dragging = false;
        hideLabel();
    }
}
