/*
 * Scans a camera folder under external storage DCIM for .jpg and .mp4 files, groups them by the
 * day they were last modified, and shows one day at a time as a scrolling two-column grid of
 * thumbnails. Construction blocks on a file scan that fills days, then starts a background
 * extraction thread that publishes Preview placeholders for the chosen day and loads their bitmaps
 * or video frames one by one. Each onDraw runs update for scroll physics and layout, draws leaves,
 * previews, tool bar and date selector, then invalidates so the loop continues. Touches flow
 * through pressed, moved and released; a long press toggles a multi-select mode whose tool bar
 * selects, deletes or shares. The isExtracting, toDelete, selectedIndex and currentIndex fields
 * coordinate the extraction thread with deletion and day switching.
 */
package ls.xnj.meetingmachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date selector calls back into this view through onNewDateSelected when the user picks a day.
 */
public class GalleryView extends View implements DateSelect.OnDateSelectedListener {
    Context context;
    Preview preview;
    Ghost leaf,smallLeaf;
    PreviewToolBar previewToolBar;
    Paint p;
    static Resources res;
    /**
     * Largest absolute scrollDY seen in the current gesture; pressed resets it, and update uses it
     * to choose between slow and fast decay.
     */
    float maxDY = 0;
    /**
     * Display size in pixels, overwritten in initView; layout coordinates are in units of the
     * screen width, so the visible height in those units is height / width (1920 / 1080 ≈ 1.78).
     */
    float width = 1080, height = 1920;
    /**
     * scrollY is the scroll offset in width units; scrollDY is its velocity in width units per
     * second, since moved divides by elapsed milliseconds and multiplies by 1000.
     */
    float scrollX = 0, scrollY = 0, scrollDY =0;
    /**
     * scroolTop is the lowest allowed scrollY and is recomputed by update; scrollBot is the upper
     * bound and is never reassigned in this class, so it stays 0.
     */
    float scroolTop = 0, scrollBot = 0;
    float previewBotYRatio = 0.75f;//距离底边0.25的距离
    float previewYDist = 0.35f;
    /**
     * Latest touch position in pixels, set by onTouchEvent before pressed, moved or released reads
     * it.
     */
    float px, py;
    /**
     * fx, fy hold where the press began, for the drag threshold; lx, ly hold the previous move
     * position, for the per-move velocity.
     */
    float fx, fy, lx, ly;
    boolean isGhostOK = false;
    boolean isFileOK = false;
    String homePath = "";
    String rootPath = "";
    String dcimPath = "";
    String dcimDir = "/DCIM";
    String homeDir = "/USBCamera/";
    /**
     * Kept ordered newest day first by putPicture; each Day keeps its own pictures newest first.
     */
    ArrayList<Day> days = new ArrayList<>();
    /**
     * The list being drawn; the extraction thread replaces it with a new list rather than editing
     * it in place.
     */
    ArrayList<Preview> previews = new ArrayList<>();
    /**
     * Sized to the full directory listing, so slots for files that are neither .jpg nor .mp4 stay
     * null.
     */
    Picture[] pictures;
    DateSelect dateSelect;
    /**
     * selectedIndex is the day most recently requested, currentIndex the day the extraction thread
     * is loading; when they differ the running extraction stops and a new one starts for
     * selectedIndex.
     */
    int selectedIndex = 0;
    int currentIndex = 0;
    boolean isDragging,isPressed,isMultiSelect = false;
    Date date = new Date();
    Calendar calendar = Calendar.getInstance();
    /**
     * Handshake with startToDelete: toDelete asks the extractor to pause, and the extractor clears
     * isExtracting while it waits so the deleter knows it has paused.
     */
    boolean isExtracting = false;
    boolean toDelete = false;
    float ph = 0;
    Bitmap type_video;
    /**
     * Margin in width units beyond the top and bottom edges where off-screen previews are parked
     * and culled.
     */
    float border = 0.3F;
    /**
     * Counted in update calls; while no day is selected timeToExit grows each frame and the
     * activity finishes once it passes TIME_TO_EXIT.
     */
    int TIME_TO_EXIT = 60,timeToExit = 0;
    boolean isDrawingPreview = false;
    /**
     * Preview count from the previous frame, used by onDraw to spot the moment the list becomes
     * empty.
     */
    int last_previewSize = 0;
    /**
     * Index of the preview under the finger, or -1 when the touch misses every preview.
     */
    int selectedPressed = -1;
    /**
     * Set when the tool bar's cancel action is pressed, so the matching release does not also open
     * a viewer.
     */
    boolean quitingBar = false;
    /**
     * Timestamps from SystemClock.uptimeMillis used by moved to turn finger travel into velocity.
     */
    long lastTime = 0,nowTime = 0,deltaTime = 0;
    float rawDY = 0F;

    /**
     * Both constructors run initView, which blocks on the file scan and then starts extracting day
     * 0.
     */
    public GalleryView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Builds the root, DCIM and home folder paths and creates missing folders. Returns false only
     * when the storage root exists but cannot be listed; in every other case it returns true, even
     * if the root is missing (a toast is shown) or mkdir fails.
     */
    boolean getHomePath() {
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dcimPath = rootPath + dcimDir;
        homePath = dcimPath + homeDir;
        File root = new File(rootPath);
        File dcim = new File(rootPath + dcimDir);
        File home = new File(dcimPath + homeDir);
        // File.list returns null when the path cannot be read as a directory, which is taken to
        // mean storage is not accessible.
        if (root.exists()) {
            if (root.list() == null) {
                return false;
            }
        }
        if (!home.exists()) {
            if (!dcim.exists()) {
                if (!root.exists()) {
                    Toast.makeText(context, "无法访问文件系统", Toast.LENGTH_SHORT).show();
                } else {
                    dcim.mkdir();
                }
            }
            // Runs even when the root or DCIM folder could not be made, in which case mkdir simply
            // returns false.
            home.mkdir();
        }
        return true;
    }

    @Override
    public void onNewDateSelected(int date) {
        startPictureExtract(date);
    }

    /**
     * Inserts the picture into the Day with the same date key, creating a Day where needed so days
     * stays in descending date order. Example with day keys 30 and 10 and a new key 20: 20 is not
     * equal to or greater than 30, i becomes 1, then 20 > 10 so a new Day is inserted at index 1.
     */
    void putPicture(Picture pic) {
        int date = pic.date;
        int sz = days.size();
        if (sz > 0) {
            int i = 0;
            for (Day d : days) {
                if (date == d.date) {
                    d.putPicture(pic);
                    return;
                } else if (date > d.date) {
                    Day today = new Day(date);
                    today.putPicture(pic);
                    days.add(i, today);
                    return;
                }
                i++;
                // Reached only after comparing with the last Day without inserting, meaning the
                // picture is older than every day, so its new Day goes at the end.
                if (i == days.size()) {
                    Day today = new Day(date);
                    today.putPicture(pic);
                    days.add(today);
                    return;
                }
            }
        } else {
            // First picture seen: the list is empty, so its Day becomes the only element.
            days.add(new Day(date));
            days.get(0).putPicture(pic);
        }

    }

    /**
     * The scan runs on a thread but is joined at once, so the caller waits until days is filled
     * and dateSelect.initDays has run; initView starts extraction right after and depends on that.
     */
    void startFileScan() {
        FileScanThread fileScanThread = new FileScanThread();
        fileScanThread.start();
        try {
            fileScanThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * selectedIndex is recorded before the busy check, so while an extraction runs the request is
     * not lost: the running thread sees selectedIndex differ from currentIndex, stops, and
     * restarts with the newest request only.
     */
    void startPictureExtract(int index) {
        selectedIndex = index;
        if (isExtracting) {
            return;
        }
        PictureExtractThread pt = new PictureExtractThread();
        pt.setDay(index);
        pt.start();
    }

    /**
     * Sets isGhostOK from a separate thread and does nothing else.
     */
    void initGhosts() {
        Thread t = new Thread() {
            @Override
            public void run() {
                isGhostOK = true;
            }
        };
        t.start();
    }

    /**
     * Screen metrics are read first because the video icon, date selector, tool bar and leaves are
     * all sized from width and height; the file scan must finish before extraction of day 0
     * starts.
     */
    void initView() {
        p = new Paint();
        p.setAntiAlias(true);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            width = dm.widthPixels;
        }
        isFileOK = getHomePath();
        res = getResources();
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.video);
        float tw = width * 0.07f;
        // The video badge is scaled to 7% of the screen width with its aspect ratio kept, e.g.
        // width 1080 gives a width of 75 px after the int cast of 75.6.
        type_video = Bitmap.createScaledBitmap(b, (int) (tw), (int) (tw * b.getHeight() / b.getWidth()), true);
        dateSelect = new DateSelect(width, height);
        previewToolBar = new PreviewToolBar(width, height);
        dateSelect.onDateSelectedListener = this;
        leaf = new Ghost(res,R.drawable.leave, width, height, Ghost.BMP_MODE_FIX_RATIO_H, 0.15f, 0.15f);
        leaf.setRotateParameters(0.2f, 0.8f, 1);
        leaf.setMotionParameters(0.2f, 0.003f, 0.7f);
        leaf.setRotateWith360(false);
        smallLeaf = new Ghost(res, R.drawable.leave, width, height, Ghost.BMP_MODE_FIX_RATIO_H, 0.1f, 0.1f);
        smallLeaf.setRotateParameters(0.2f, 0.4f, 1);
        smallLeaf.setMotionParameters(0.2f, 0.003f, 0.7f);
        smallLeaf.setRotateWith360(false);

        // Both leaves start fully transparent, and the date selector and tool bar start hidden.
        leaf.setTotalAlpha(0, true);
        smallLeaf.setTotalAlpha(0,true);
        dateSelect.hide(true);
        previewToolBar.hide(true);
        startFileScan();
        startPictureExtract(0);
    }

    /**
     * Called once per frame from onDraw: recomputes the scroll bounds, applies friction and
     * spring-back to scrollDY, advances scrollY, lays out every preview for the new offset, and
     * runs the idle-exit countdown.
     */
    void update() {
        //滚动到底之后需要房发回来！！留在这里的原因是要等修改好preview坐标
        float T = (previews.size() + 1) / 2.0f * 0.35f - height * 0.7f / width;
        scroolTop = -T;
        if (scroolTop>0) scroolTop=0;
        // The date selector reappears when the scroll sits within 0.05 of either bound, unless the
        // multi-select tool bar is up.
        if ((scrollY>scrollBot-0.05f || scrollY<scroolTop+0.05f)&& !previewToolBar.isShowing)
            dateSelect.show();
        if (previews.size()==0) {
            hideToolBar();
            dateSelect.show();
        }

        // A fling faster than 30% of the gesture's peak plus 0.5 loses only 1% per frame, slower
        // motion loses 10%, so strong flings coast and slow ones settle quickly.
        if (Math.abs(scrollDY)>maxDY*0.3F+0.5F){
            scrollDY *= 0.99F;
        }else{
            scrollDY *= 0.9F;
        }
        // While the date selector is being dragged the grid almost stops, losing 90% of its
        // velocity each frame.
        if (dateSelect.isDragging){
            scrollDY *= 0.1F;
        }
        // Overshoot past a bound adds velocity proportional to the distance back, then damps by
        // 0.8, giving a spring-back; e.g. scrollY 0.1 adds -0.2 to scrollDY.
        if (scrollY > scrollBot) {
            scrollDY += -(scrollY) * 2;
            scrollDY *= 0.8F;
        }
        if (scrollY<scroolTop){
            scrollDY += (scroolTop-scrollY)*2;
            scrollDY *= 0.8F;
        }
        // Tiny residual velocities are zeroed so the grid comes to a full stop instead of
        // drifting.
        if (Math.abs(scrollDY) < 0.05F) {
            scrollDY = 0;
        }
        // Advances by 16 ms worth of the per-second velocity each frame.
        scrollY += scrollDY * 0.016;
        //把preview往下拉

        for (int i = 0; i < previews.size(); i++) {
            Preview pp = previews.get(i);
            if (i >= previews.size() || pp == null)
                break;
            // Row i / 2 sits at 75% of the visible height, each later row 0.35 higher, then
            // shifted by scrollY; e.g. on 1080 × 1920, i = 4 gives 1.333 - 0.7 = 0.633 before
            // scrolling.
            float py = (height /(float) width * previewBotYRatio  - (i / 2) * previewYDist)-scrollY;
            // Previews beyond the top margin are parked at -border rather than following the
            // scroll, which keeps their motion bounded.
            if (py < -border) {
                // With an odd count the last item, at an even index, is centred at x 0.5; all
                // others go in columns at 0.255 and 0.745.
                if (i == previews.size() - 1&&i%2==0)
                    pp.setPos(0.5f, -border);
                else
                    pp.setPos(i%2*0.49f+0.255f, -border);
            } else if (py < height /(float) width + border) {
                if (i == previews.size() - 1&&i%2==0)
                    pp.setPos(0.5f, py);
                else
                    pp.setPos(i%2*0.49f+0.255f, py);
                // While dragging, each visible preview's vy is pulled 40% per frame toward the
                // scroll's per-frame motion.
                if (isDragging){
                    pp.vy += (-scrollDY*0.016 - previews.get(i).vy)*0.4F;
                }
                pp.vx *= 0.8F;
            } else {
                if (i == previews.size() - 1&&i%2==0)
                    pp.setPos(0.5f, height /(float) width+border);
                else
                    pp.setPos(i%2*0.49f+0.255f, height /(float) width+border);
            }
            // Previews are fully opaque only within 0.05 of the visible area and transparent
            // outside it.
            if (py < 0f-0.05f) {
                pp.setTotalAlpha(0,false);
            } else if (py < height /(float) width+0.05f)
                pp.setTotalAlpha(255,false);
            else {
                pp.setTotalAlpha(0,false);
            }
        }
        // While dateSelect.selectedDay is -1 the counter climbs each frame and the activity
        // finishes once it passes TIME_TO_EXIT; any other selection resets it.
        if (dateSelect.selectedDay==-1){
            timeToExit++;
            if (timeToExit>TIME_TO_EXIT){
                ((Activity) context).finish();
            }
        }else{
            timeToExit = 0;
        }
        if (dateSelect.dayCircles.length>0){
            Ghost circle = dateSelect.dayCircles[0];
            // The first day circle brightens with the countdown from 155 toward 255, e.g.
            // timeToExit 30 gives 30 × 100 / 60 + 155 = 205.
            circle.setBackColor(0xff,timeToExit*100/TIME_TO_EXIT+155,timeToExit*100/TIME_TO_EXIT+155,timeToExit*100/TIME_TO_EXIT+155,false);
        }
        // Dragging the date selector counts as activity and restarts the countdown after the
        // colour has been set.
        if (dateSelect.isDragging){
            timeToExit = 0;
        }
        updateLeaf();
    }
    /**
     * Places the big and small leaf each frame; the big leaf's degree swings 20 ± 50 with the sine
     * of the gap between its target and its current y, and the small leaf stays at 90 degrees.
     */
    void updateLeaf(){
        float x =leaf.y2x(0.35f);
        leaf.setPos(0.5f,x);
        leaf.setCenter(0.5f, -1.5f);
        leaf.autoadjustcenter=true;
        leaf.setDegree(20+(float)Math.sin((x-leaf.y)*4)*50);
        smallLeaf.setPos(0.6F, x+leaf.y2x(0.1f));
        smallLeaf.setCenter(0.5F,0.5F);
        smallLeaf.autoadjustcenter = true;
        smallLeaf.setDegree(90);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        update();
        canvas.drawARGB(255, 236, 233, 230);
        // Runs only on the frame where previews has just become empty.
        if (previews.size()==0 && previews.size()!=last_previewSize){
            leaf.setPos(0.5f,leaf.y2x(0.1f),true);
            leaf.setDegree(10,true);
            smallLeaf.setPos(0.37f, leaf.y2x(0.06f),true);
            smallLeaf.setDegree(360,true);
        }
        last_previewSize = previews.size();
        if (previews.size()>0){
            leaf.setFrontColor(0, 0, 0, 0, false);
            smallLeaf.setFrontColor(0, 0, 0, 0, false);
        }else{
            leaf.setFrontColor(0xff, 0, 0, 0, false);
            smallLeaf.setFrontColor(0xff, 0, 0, 0, false);
        }

        leaf.draw(canvas, p);smallLeaf.draw(canvas,p);
        // Walks from the last preview to the first, so lower indices are painted last and end up
        // on top.
        for (int i = previews.size()-1; i >=0 ; i--) {
            if (i<=previews.size()-1) {
                preview = previews.get(i);
                if (preview == null)
                    break;

                // Drawn when either its target ty or its current y lies within the border margins;
                // others are skipped and their vy zeroed so they do not keep moving off screen.
                if ((preview.ty>-border*0.9f&&preview.ty<height/width+border*0.9f) || (preview.y>-border*0.5f&&preview.y<height/width+border*0.5f))
                    preview.draw(canvas,p, isMultiSelect);
                else
                    preview.vy=0;
            }
        }
        // ph grows by 0.1 every frame and is not read elsewhere in this class.
        ph += 0.1f;
        previewToolBar.draw(canvas, p);


        dateSelect.draw(canvas, p);

        invalidate();
    }

    /**
     * Linear search for the first preview containing the point; -1 when none does.
     */
    int getSelectedIndex(float px, float py) {
        for (int i=0;i<previews.size();i++) {
            if (previews.get(i).isInArea(px, py)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entering multi-select clears every selection first, so each session starts with nothing
     * marked, and hides the date selector.
     */
    void showToolBar() {
        isMultiSelect = true;
        for (Preview pp: previews) {
            pp.isSlected = false;
        }
        previewToolBar.show();
        dateSelect.hide(false);
    }

    void hideToolBar() {
        isMultiSelect = false;
        previewToolBar.hide(false);
    }

    /**
     * Polls every 20 ms on a separate thread and gives up as soon as a drag starts or the finger
     * lifts. When it leaves multi-select it sets isDragging so the release ending this press
     * neither opens a viewer nor flips a selection.
     */
    void startCheckingLongPress() {
        new Thread() {
            @Override
            public void run() {
                //holding about 250 ms without dragging toggles multi-select
                int t = 250;
                while (t > 0) {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    t -= 20;
                    if (isDragging) {
                        return;
                    }
                    if(!isPressed){
                        return;
                    }
                }
                if (!isMultiSelect) showToolBar();
                else{
                    hideToolBar();
                    isDragging = true;
                }
            }
        }.start();

    }

    /**
     * Deletes the selected pictures from both lists and from storage while driving the tool bar's
     * progress from 0.1 to 1. Returns true when nothing is marked, otherwise false if any
     * file.delete failed.
     */
    boolean startToDelete() {

        ArrayList<Picture> todelete = new ArrayList<>();
        // Selection flags are copied before any removal because removing previews shifts the
        // positions the flags belong to.
        boolean[] todel = new boolean[previews.size()];
        boolean hasmarked = false;
        int i=0;
        for (Preview pv: previews){
            if (pv.isSlected) {
                todelete.add(pv.picture);
                hasmarked = true;
            }
            todel[i] = pv.isSlected;
            i++;
        }
        if (!hasmarked) return true;
        previewToolBar.startDeleting();
        previewToolBar.setProgress(0.1f);
        // While extraction runs, toDelete makes the extractor clear isExtracting and wait until
        // toDelete drops. The helper thread waits for that, so joining it blocks the caller until
        // the extractor has paused; toDelete drops once the lists below are changed.
        if (isExtracting) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    toDelete = true;
                    do{
                        try {
                            sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while(isExtracting);
                }
            };
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        previewToolBar.setProgress(0.2f);
        //update the arraylist
        int j = 0;
        // j is the position in the shrinking lists: removing at j shifts the next item into j, so
        // j advances only for kept items. Flags F,T,T,F: keep (j=1), remove at 1, remove at 1,
        // keep (j=2). The day's pictures are removed at the same j because previews were built in
        // that list's order.
        for (i=0;i<todel.length;i++){
            if (todel[i]){
                if(j<previews.size()) {
                    days.get(selectedIndex).pictures.remove(j);
                    previews.remove(j);
                    todel[i] = false;
                }else
                    break;
            }else
                j++;
            previewToolBar.setProgress(0.2f+0.1f*i/todel.length);
        }
        boolean success = true;
        i=0;
        int sz = todelete.size();
        // Cleared once the lists are edited, before files are deleted, so the paused extractor
        // resumes while deletion runs.
        toDelete = false;
        if (sz>0) {
            for (Picture f : todelete) {
                if (f != null) {
                    File file = new File(f.abspath);
                    if (!file.delete()) {
                        success = false;
                    }
                }
                previewToolBar.setProgress(0.3f+0.7f*i/sz);
                i++;
            }
        }
        previewToolBar.setProgress(1);
        // The tool bar leaves its deleting state 300 ms later on another thread, so the full
        // progress bar stays visible briefly.
        Thread t = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(300);
                    previewToolBar.stopDeleting();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        return success;
    }

    /**
     * Collects the selected pictures, clears their flags, and opens a share chooser; nothing
     * happens when none is selected.
     */
    void startToShare() {
        ArrayList<Picture> tosaves = new ArrayList<>();
        boolean noselected  = true;
        for (Preview pv: previews){
            if (pv.isSlected) {
                tosaves.add(pv.picture);
                pv.isSlected = false;
                noselected = false;
            }
        }
        if(noselected) return;
        ArrayList<Uri> uris = new ArrayList<>();
        for(Picture p:tosaves){
            Uri uri;
            // From Android N a content URI from FileProvider with authority packageName +
            // ".provider" is used, built from the file name under /DCIM/USBCamera/; earlier
            // versions use a plain file URI.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "/DCIM/USBCamera/" + p.name));
            }else {
                uri = Uri.fromFile(new File(p.abspath));
            }
            uris.add(uri);
        }
        Intent shareIntent;
        if (uris.size()==1) {
            String type = "image/*";
            if (tosaves.get(0).isVideo){
                type = "video/*";
            }
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            for (Picture p : tosaves) if (p.isVideo) shareIntent.setType("*/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
        hideToolBar();
    }

    /**
     * A press on the tool bar is handled as tool bar actions, and each action is tested on its
     * own. Any other press starts a gesture: it records the start point, tells the date selector,
     * and starts the long-press check when it lands on a preview.
     */
    void pressed() {
        quitingBar = false;
        if (previewToolBar.pressed(px,py)){
            if (previewToolBar.pressedAction(previewToolBar.cancel,px,py)) {
                quitingBar = true;
                hideToolBar();
            }
            if (previewToolBar.pressedAction(previewToolBar.selectAll,px,py)){
                for (Preview pp : previews){
                    pp.isSlected = true;
                }
            }
            if (previewToolBar.pressedAction(previewToolBar.deselectAll,px,py)){
                for (Preview pp : previews){
                    pp.isSlected = false;
                }
            }
            if (previewToolBar.pressedAction(previewToolBar.delete,px,py)){
                startToDelete();
            }
            if (previewToolBar.pressedAction(previewToolBar.share,px,py)){
                startToShare();
            }
        }
        else {
            isPressed = true;
            dateSelect.pressed(px, py);
            fx = lx = px;
            fy = ly = py;
            selectedPressed = getSelectedIndex(px, py);
            if (selectedPressed>=0)
                startCheckingLongPress();//每次按下的时候开始判定长按
            // Resetting the peak here makes update's friction threshold apply per gesture.
            maxDY = 0;
        }
    }

    /**
     * Opens the file in an external viewer; path is a file name inside the home folder. On Android
     * N and later a content URI with a read grant is used, otherwise a file URI.
     */
    void jumpToView(String path,boolean isVideo){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), "/DCIM/USBCamera/" + path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(new File(homePath+path));
        }
        if(isVideo){
            intent.setDataAndType(uri, "video/*");
        }else {
            intent.setDataAndType(uri, "image/*");
        }
        context.startActivity(intent);
    }

    /**
     * A plain tap opens the preview under the finger only when the date selector was not pressed,
     * no drag happened, multi-select is off and cancel was not just pressed. In multi-select a tap
     * without drag flips that preview's selection. Clearing isPressed and isDragging at the end
     * also ends any pending long-press check.
     */
    void released() {
        if (previewToolBar.isInArea(px, py))
            return;
        //只是点了一下
        selectedPressed = getSelectedIndex(px, py);
        if (dateSelect.isShowing && dateSelect.isPressed){
            //点了dateSelect
        }else if(isDragging||isMultiSelect||quitingBar){

        }else {
            if (selectedPressed>=0){
                jumpToView(previews.get(selectedPressed).picture.name,previews.get(selectedPressed).isVideo);
            }
        }
        if (isMultiSelect && !isDragging) {
            if (selectedPressed >= 0)
                previews.get(selectedPressed).isSlected = !previews.get(selectedPressed).isSlected;
        }
        dateSelect.released(px, py);
        previewToolBar.released();
        timeToExit = 0;
        isPressed = false;
        isDragging = false;
    }

     /**
      * Turns finger motion into scroll velocity in width units per second.
      */
     void moved() {
        if (previewToolBar.isInArea(px, py))
            return;
        nowTime = SystemClock.uptimeMillis();
        deltaTime = nowTime-lastTime;
        // The clamps run in order, so deltaTime ends between 10 and 1000 ms, which keeps a tiny or
        // stale interval from producing a huge or vanishing velocity.
        if (deltaTime>1000)deltaTime=1000;
        if (deltaTime<0)deltaTime=0;
        if (deltaTime<10)deltaTime=10;

        // A drag starts once the finger is more than √600 ≈ 24.5 px from the press point.
        if ((fx - px) * (fx - px) + (fy - py) * (fy - py) > 600) {
            if (!isDragging) {
                float motion = (ly-py)/width;
                // On the first crossing, half the old velocity is mixed with half the new one;
                // e.g. 54 px up on a 1080 px screen in 16 ms gives 0.05 × 0.5 × 1000 / 16 ≈ 1.56.
                scrollDY = scrollDY*0.5F+motion*0.5F*1000F/deltaTime;//这里应该除以画面刷新时间
            }
            isDragging = true;
            if (Math.abs(scrollDY)>maxDY) maxDY = Math.abs(scrollDY);
        }
        if (isDragging) {
            // If scrollDY is 0 the ratio below is Infinity or NaN, both fail the < 0.5 test, so
            // the fast 90% blend is taken; a much slower finger blends in only 10% per move,
            // letting a fling keep its speed.
            rawDY = ((ly - py) / width*1000)/deltaTime;
            //scroll
            if (Math.abs(rawDY/scrollDY)<0.5F)
                scrollDY = scrollDY*0.9F+rawDY*0.10F;
            else
                scrollDY = scrollDY*0.1F+rawDY*0.9F;
        }
        lastTime = nowTime;
        dateSelect.moved(px, py);
        lx = px;
        ly = py;
    }

    /**
     * Stores the touch position then dispatches by action; returning true keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        px = event.getX();
        py = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            released();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moved();
        }
        return true;
    }

    /**
     * setDay must run before start, since it sets currentIndex, which run compares against
     * selectedIndex to detect a newer request.
     */
    class PictureExtractThread extends Thread {
        int index = 0;
        float offx = 0;

        /**
         * offx becomes 1 when moving to a later index and -1 otherwise.
         */
        void setDay(int day) {
            if (day > currentIndex) {
                offx = 1;
            } else {
                offx = -1;
            }
            this.index = day;
            currentIndex = day;
        }

        @Override
        public void run() {
            // First builds a placeholder Preview for every picture of the day and publishes the
            // list, then loads bitmaps into those same objects one by one, so thumbnails appear
            // progressively.
            isExtracting = true;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // A new list is filled and then shown, so the screen never walks a list this thread
            // is changing.
            ArrayList<Preview> previews = new ArrayList<>();
            SystemClock.currentThreadTimeMillis();
            if (index>=0 && index<days.size()) {
                Day today = days.get(index);
                int i = 0;
                for (Picture picture : today.pictures) {
                    String readTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", picture.hour, picture.minute, picture.second);
                    previews.add(new Preview(width, height, readTime, "", picture.isVideo, type_video));
                    previews.get(i).setBackColor(0,205,205,205,true);
                    // Items past the first screenful are parked above the top; with h / w 1.778
                    // the limit is 1.6, so from i = 9 (9 × 0.18 = 1.62) they start at -0.27
                    // instead of their row position.
                    if (i * 0.18F > height * 0.9F /width) {
                        previews.get(i).setPos(i % 2 * 0.5F + 0.25F, -height /(float) width * 0.15F, true);

                    } else {
                        previews.get(i).setPos(i % 2 * 0.5F + 0.25F, height/(float) width  * 0.75F - (i / 2) * 0.36F, true);

                    }
                    previews.get(i).setFrontColor(0, 0, 0, 0, true);
                    previews.get(i).video = type_video;
                    previews.get(i).picture = picture;
                    i++;
                }
                GalleryView.this.previews = previews;

                scrollY = 0;
                scrollDY = 0;//reset all
                // The loop walks a snapshot, indexed by p, while a deletion may shrink
                // today.pictures and previews, indexed by q.
                ArrayList<Picture> indays = (ArrayList<Picture>) today.pictures.clone();
                int p = 0, q = 0;
                while (p <indays.size()) {
                    Picture picture = indays.get(p);
                    if (q >= previews.size())
                        break;
                    Preview previewItem= previews.get(q);
                    if (picture != null && previewItem != null) {
                        if (picture.isVideo) {
                            try {
                                mediaMetadataRetriever.setDataSource(picture.abspath);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            // Duration arrives in milliseconds; 3,725,000 ms gives h 1, m 2, s 5
                            // and the label 01:02:05, while 125,000 ms gives 02:05.
                            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long total = 0;
                            if (duration != null && !duration.equals(""))
                                total = Long.valueOf(duration);
                            int h = (int) (total / (60 * 60 * 1000));
                            int m = (int) ((total % (60 * 60 * 1000)) / (60 * 1000));
                            int s = (int) ((total % (60 * 1000)) / (1000));
                            if(h>0){
                                previewItem.videoLength = String.format(Locale.getDefault(),"%02d:%02d:%02d",h,m,s);
                            }else{
                                previewItem.videoLength = String.format(Locale.getDefault(),"%02d:%02d",m,s);
                            }
                            // The frame at time 0 is used as the video's thumbnail.
                            previewItem.setBmp(mediaMetadataRetriever.getFrameAtTime(0), 1, 1, Ghost.BMP_MODE_EXT);
                        } else {
                            try {
                                previewItem.setBmp(BitmapFactory.decodeFile(picture.abspath), 1F, 1F, Ghost.BMP_MODE_EXT);
                            }catch (OutOfMemoryError error){
                                error.printStackTrace();
                            }
                        }
                        previewItem.setFrontColor(255, 0, 0, 0, false);
                        q++;
                        p++;
                        if (toDelete){
                            isExtracting = false;
                            do {
                                try {
                                    sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }while(toDelete);
                            // The delete removed previews, so p skips the deleted pictures of the
                            // snapshot and q moves to where the next one now stands.
                            while (p < indays.size() && !today.pictures.contains(indays.get(p))) p++;
                            if (p < indays.size()) q = today.pictures.indexOf(indays.get(p));
                            isExtracting = true;
                        }
                        // A newer day request abandons this one; the restart happens after the
                        // loop.
                        if (selectedIndex != currentIndex) {
                            //结束当前任务，跳到下一个任务
                            break;
                        }
                    }
                }
            } else GalleryView.this.previews = previews;
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When another day was requested meanwhile, isExtracting is cleared first so
            // startPictureExtract actually starts a new thread for it.
            if (selectedIndex == currentIndex) {
                isExtracting = false;
            } else {
                isExtracting = false;
                startPictureExtract(selectedIndex);
            }
            isExtracting = false;
        }
    }

    /**
     * Blocks nothing itself; startFileScan joins it so callers see a filled days list.
     */
    class FileScanThread extends Thread {
        /**
         * Lists the home folder, turns each .jpg or .mp4 into a Picture stamped from its
         * last-modified time in the default time zone, files them into days, and hands days to the
         * date selector, even when the folder is empty.
         */
        void scanFile() {
            String[] tempFileList = new String[0];
            File file = new File(homePath);
            calendar.setTimeZone(TimeZone.getDefault());
            if (file.exists()) {
                tempFileList = file.list();
            }
            if (tempFileList != null && tempFileList.length > 0) {
                pictures = new Picture[tempFileList.length];
                for (int i = 0; i < tempFileList.length; i++) {
                    if (tempFileList[i].endsWith(".jpg")) {
                        String abspath = homePath+tempFileList[i];
                        File f = new File(abspath);
                        long val = f.lastModified();
                        // date here is the Date field; the local int date is declared only on the
                        // next line.
                        date.setTime(val);
                        calendar.setTime(date);
                        // The date key is year × 10000 + month × 100 + day, so later days give
                        // larger numbers.
                        int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                        // The time key packs hour, minute, second and tenths so that it sorts in
                        // time order; 13:45:30.750 gives 1,300,000 + 45,000 + 300 + 7 = 1,345,307.
                        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100000 + calendar.get(Calendar.MINUTE) * 1000 + calendar.get(Calendar.SECOND) * 10 + calendar.get(Calendar.MILLISECOND) / 100;
                        pictures[i] = new Picture(date, time, abspath,false);
                        pictures[i].name = tempFileList[i];
                        pictures[i].hour = calendar.get(Calendar.HOUR_OF_DAY);
                        pictures[i].minute = calendar.get(Calendar.MINUTE);
                        pictures[i].second = calendar.get(Calendar.SECOND);
                    }else if (tempFileList[i].endsWith(".mp4")){
                        String abspath = homePath+tempFileList[i];
                        File f = new File(abspath);
                        long val = f.lastModified();
                        date.setTime(val);
                        calendar.setTime(date);
                        int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100000 + calendar.get(Calendar.MINUTE) * 1000 + calendar.get(Calendar.SECOND) * 10 + calendar.get(Calendar.MILLISECOND) / 100;
                        pictures[i] = new Picture(date, time, abspath,true);
                        pictures[i].name = tempFileList[i];
                        pictures[i].hour = calendar.get(Calendar.HOUR_OF_DAY);
                        pictures[i].minute = calendar.get(Calendar.MINUTE);
                        pictures[i].second = calendar.get(Calendar.SECOND);
                    }
                }
                for (Picture p : pictures){
                    if(p!=null)putPicture(p);
                }
            }
            dateSelect.initDays(days);
        }

        @Override
        public void run() {
            scanFile();
        }
    }

    /**
     * One day's media, with counts of videos and photos kept by putPicture.
     */
    static class Day {
        private static final String TAG = "Day";
        int date;
        ArrayList<Picture> pictures;
        int videoNumber = 0;
        int pictureNumber = 0;

        Day(int date) {
            pictures = new ArrayList<>();
            this.date = date;
        }

        /**
         * Inserts before the first picture with an equal or smaller time key, so the list stays
         * newest first and a tie goes ahead of the existing entry; times 300 and 100 with a new
         * 200 put it at index 1.
         */
        void putPicture(Picture pic) {
            Log.w(TAG, "putPicture: " + pic.name );
            if (pic.isVideo){
                videoNumber++;
            }else {
                pictureNumber++;
            }
            if (pictures.size() > 0) {
                int i = 0;
                for (Picture p : pictures) {
                    if (pic.time >= p.time) {
                        pictures.add(i, pic);
                        return;
                    }
                    i++;
                }
                pictures.add(pic);
            } else {
                pictures.add(pic);
            }
        }
    }

    /**
     * One media file: date and time are the sort keys built by the scanner, hour, minute and
     * second are set afterwards for the preview label, and name is the file name used to build
     * view and share paths.
     */
    class Picture {
        int time, date,hour,minute,second;
        String name,abspath;
        boolean isVideo;

        Picture(int date, int time, String abspath,boolean isVideo) {
            hour= 0;minute = 0;second = 0;
            this.date = date;
            this.time = time;
            this.abspath = abspath;
            this.isVideo = isVideo;
        }

    }

}
