package ls.xnj.meetingmachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** Test helper: runs an activity's screen frame by frame, as the display would, and touches it. */
final class Screens {
    private Screens() {
    }

    /** Draws the window frames times, one frame every 16 ms, and gives the last frame. */
    static Bitmap drawFrames(Activity activity, int frames) {
        return drawFrames(activity.getWindow().getDecorView(), frames);
    }

    /** Draws a window's root view frames times, one frame every 16 ms, and gives the last frame. */
    static Bitmap drawFrames(View root, int frames) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < frames; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return bitmap;
    }

    /** Sleeps while the main looper keeps running, so the app's own threads can do their work. */
    static void waitFor(Activity activity, long millis) {
        waitFor(activity.getWindow().getDecorView(), millis);
    }

    /** Sleeps while the main looper keeps running and the window's root view draws. */
    static void waitFor(View root, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            drawFrames(root, 1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the screen running until the condition holds, for at most the given time. */
    static boolean waitUntil(Activity activity, java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            waitFor(activity, 50);
        }
        return true;
    }

    /** Where the view draws a ghost, in pixels: its position is in screen widths. */
    static android.graphics.PointF pointOf(Ghost ghost) {
        return new android.graphics.PointF(ghost.x * ghost.screen_w + ghost.ox, ghost.y * ghost.screen_w + ghost.oy);
    }

    /** A tap on a ghost where the view draws it. */
    static void tap(View view, Ghost ghost) {
        android.graphics.PointF at = pointOf(ghost);
        tap(view, at.x, at.y);
    }

    /** A drag of a ghost, such as a bar's thumb, by dx pixels. */
    static void drag(View view, Ghost ghost, float dx) {
        android.graphics.PointF at = pointOf(ghost);
        drag(view, at.x, at.y, at.x + dx, at.y);
    }

    /** A drag of the view from one point to another, in pixels. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10, y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A tap at a point of the view, in pixels. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
