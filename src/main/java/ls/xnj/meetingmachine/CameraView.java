package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.File;
import java.io.IOException;

import ls.xnj.meetingmachine.AdUtil.RateMe;

/**
 * Implements the Bluetooth listener so that link events can refresh or collapse toolbar panels and
 * outgoing packets carry the current lens scale and focus.
 */
public class CameraView extends View implements SimpleBlueTooth.OnBlueToothEventListener{
    /**
     * Static and assigned from CameraActivity.context in the constructor, not from the constructor
     * argument; Bluetooth setup and the use counter read it.
     */
    static Context context;


    /**
     * Warning codes accepted by warn; currentWarn holds one of them at a time, and WARN_NO_WARN
     * clears every prompt.
     */
    static final  int WARN_NO_WARN          =   0;

    static final int WARN_NO_CAM_PLUGIN     =   1;
    static final int WARN_LOADING_CAM       =   2;
    static final int WARN_AUDIO_PERMISSION  =   3;
    static final int WARN_FILE_PERMISSION   =   4;
    static final int WARN_EXIT_CHOICE       =   5;
    static final int WARN_HOVER_PERMISSION  =   6;
    /**
     * Message codes for WarnHandler: it passes any code below LOCK_ORI to warn, LOCK_ORI freezes
     * orientation tracking and UNLOCK_ORI releases it.
     */
    static final int LOCK_ORI               =   6;
    static final int UNLOCK_ORI             =   7;
    /**
     * Static, so other classes share it; the constructor resets it to 0, and a hover record tap
     * sets it to MODE_VIDEO.
     */
    public static int shot_mode = ModeSelect.MODE_PICTURE;




    /*****************************
     * IMPORTANT CONFIGURATIONS
     */
    static float BAR_HEIGHT = 0.14f;

    static int MAIN_BLUE = Color.argb(255 , 155 , 195 , 255);


    /**
     * Negated raw sensor degree, refreshed on every unlocked orientation callback whatever
     * degree_dispersed says.
     */
    public static float deg360;
    /**
     * Rotation passed to the camera layout: with degree_dispersed it snaps to the accepted
     * quadrant times -90 (0, -90, -180 or -270), otherwise it follows the raw reading negated.
     */
    public static float orientation_degree;



    /********************************
     *  SHOW PRE PICTURE IN CAMERA WALL
     */
    @SuppressLint("SdCardPath")
    public static String root_path = "/sdcard/";
    /**
     * Fixed storage paths kept as public statics; the scan thread here lists camera.home_path
     * instead.
     */
    @SuppressLint("SdCardPath")
    public static String dcim_path = "/sdcard/DCIM/USBCamera/";

    //CONSTRUCTOR RELATED
    static Resources res;

    /**
     * Last accepted quadrant, 0 to 3; it changes only after a new quadrant has been reported on
     * more than ORIENTATION_PERIOD callbacks in a row.
     */
    int last_o_4 = 0;
    /**
     * Counts consecutive callbacks that disagree with last_o_4 and is reset to 0 by any callback
     * that agrees.
     */
    int orientation_change_cnt = 0;
    OrientationEventListener orientationEventListener;
    /**
     * With 2, a new quadrant needs three consecutive reports (count 3 > 2), which filters jitter
     * near a boundary.
     */
    int ORIENTATION_PERIOD = 2;

    /*=================================
     * | orientation	| degree |
     * |----------------------------	|
     * | 0 			| 0   	         |
     * | 1 			| 270  		 |
     * | 2 			| 180 		 |
     * | 3 			| 90 		 |
     *=================================	*/

    Paint drawPaint;
    /**
     * True once initCamera has built the SimpleUSBCamera; update checks it before calling into the
     * camera.
     */
    boolean cameraOK = false;
    /**
     * Set when the power-off choice is tapped; onDraw then paints an opaque dark layer over the
     * whole view.
     */
    boolean isExiting = false;
    boolean isCanDrawOverlay = false;
    boolean isPreviewWithHoverWindow = false;
    /**
     * Read when the back-end choice is tapped: if true the activity is asked to go to the
     * background, otherwise the hover-window permission prompt is shown.
     */
    boolean isHasOverlayPermission = false;
    SimpleBlueTooth blueTooth;
    /**
     * Gets every touch as ratios of the hover window (rx over 0.6 of screen width, ry over 0.4 of
     * it) plus raw screen coordinates; released returns true to stop the tap also counting as a
     * hover-button click, and update runs each frame while serviceBinder is set.
     */
    public interface HoverWindowTouchListener{
        public void pressed(float rx , float ry , float ax , float ay);
        public void moved(float rx , float ry , float ax , float ay);
        public boolean released(float rx , float ry , float ax , float ay);
        public void update();
    }

    /**********************************************************************
     * ELEMENTS
     **********************************************************************/

    Ghost dcimButton;
    /**
     * Bottom-bar and toolbar elements are built on ghostInitThread and stay null until it runs,
     * which is why touch and draw code checks ghostOK first.
     */
    ShotButton shotButton;
    ModeSelect modeSelect;
    ToolBar toolBar;
    /**
     * Assigned by initCamera; ghostInitThread polls until it is non-null before handing it to the
     * toolbar and shot button.
     */
    SimpleUSBCamera camera;
    UVCCameraTextureView uvcCameraTextureView;

    /**
     * Thumbnail shown in the gallery circle; the scan thread, a hover capture and onDraw (when a
     * preview bitmap lands) all overwrite it.
     */
    Bitmap  dcimPicture;
    File newestFile;

    /*CONFIGURES*/
    float window_y = 0.5f;
    /**
     * Size of the prompt wall in width units, passed to shotButton.showWall by needPermission.
     */
    float window_w = 0.9f;
    float window_h_x = 0.7f;

    float permissionSizeRatio = 0.6f;
    float settingsSizeRatio = 0.6f;
    /**
     * Icon sizes in width units: 0.7 × 0.6 × 0.6667 ≈ 0.28 for permission icons and 0.7 × 0.6 ×
     * 0.3333 ≈ 0.14 for the settings button.
     */
    float permissionSize = window_h_x*permissionSizeRatio*0.6667f;
    float settingsSize = window_h_x*settingsSizeRatio*0.3333f;

    /**
     * Vertical positions of the settings button and permission icons, computed by ghostInitThread
     * from window_y and window_h_x.
     */
    float permissionY = 0f;
    float settingsY = 0f;


    /**
     * Defaults that remain only if the WindowManager lookup in the constructor returns null.
     */
    float width    = 1080;
    float height   = 1920;
    float PREVIEW_RATIO = 0.75f;

    /**
     * Chooses whether orientation_degree snaps to 90-degree steps or tracks the raw sensor degree.
     */
    boolean degree_dispersed = true;


    Ghost audioPermission;
    Ghost filePermission;
    Ghost hoverPermission;
    Ghost disabled;
    Ghost settings;

    /**
     * Full-screen rectangle whose back colour MyHandler makes opaque black while no camera streams
     * and transparent on CAMERA_CONNECTED; onDraw calls its update but does not draw it.
     */
    Ghost backWall;
    int BACK_WALL_COLOR = Color.argb(0xff , 0x00 , 0x00 , 0x00);

    /* HANDLERS */
    MyHandler myHandler = new MyHandler();
    /**
     * Both handlers are created with the view, so they bind to the Looper of the thread that
     * constructs it, and posting to them moves work onto that thread.
     */
    WarnHandler warnHandler = new WarnHandler();

    /**
     * True while the bottom bar sits below the screen edge and the toolbar is hidden; taps in the
     * middle of the screen toggle it.
     */
    boolean ghostHide = false;
    /**
     * Thumbnail diameter as a fraction of screen height: 0.14 × 0.54 = 0.0756, about 145 px on a
     * 1920 px tall screen.
     */
    float DCIM_PICTURE_SIZE = BAR_HEIGHT*0.54f;


    /**
     * Stops a second scan thread from running while one is already scanning.
     */
    boolean isScanning = false;

    //orientation auto lock
    boolean orientationLocked = false;

    /**
     * Set by ghostInitThread once every prompt exists; touch handling, warn visuals and the
     * full-mode drawing wait for it.
     */
    boolean ghostOK = false;
    /**
     * True once the bottom bar and toolbar are built, slightly before ghostOK.
     */
    boolean botOK = false;

    //backend
    Ghost powerOff;
    /**
     * Exit-choice circles; they stay invisible until showChoice slides them in.
     */
    Ghost backEnd;
    /**
     * Lets this view ask the activity to open the gallery, permissions, settings, finish or go to
     * the background after a delay.
     */
    CameraActivity.JumpHandler jumpHandler;
    Ghost rate;
    RateMe rateMe;

    //hover button
    Ghost hoverConnection;
    /**
     * Non-null only when the view is hosted by the hover service; its state selects full-screen,
     * half-size or mini behaviour in update, onDraw and onTouchEvent.
     */
    HoverService.MyBinder serviceBinder;
    Ghost hoverShotButton;
    HoverRecordButton hoverRecordButton;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Stays true until the scan thread finds a readable thumbnail.
        isDCIMEmpty = true;
        res = getResources();

        /********************************************************************
         * GET THE SUITABLE Sizes of SurfaceView
         *********************************************************************/
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The display's pixel size drives every getW, getH, x2y and y2x conversion, so it must be
        // read before any element is sized.
        if(wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
            height = outMetrics.heightPixels;
            width = outMetrics.widthPixels;
        }


        //build hoverwindow elements
        float maxwidth = width*0.6f;
        // The hover window spans 0.6 of the screen width by 0.4 of it; hover elements are laid out
        // in that frame, and onTouchEvent divides by the same sizes to get rx and ry.
        float maxheight = width*0.4f;
        hoverShotButton = new Ghost("" , Ghost.TYPE_CIRCLE , maxwidth , maxheight , 0.17f , 0.17f , false , Ghost.DRAW_STYLE_FILL_STROKE , 0.07f);
        hoverRecordButton = new HoverRecordButton(maxwidth , maxheight , 0.17f , 0.17f);
        hoverConnection = new Ghost("" , Ghost.TYPE_RECT , maxwidth , maxheight , 1.0f , 1.0f , false , Ghost.DRAW_STYLE_FILL , 0.07f);

        // The connection prompt fills the whole hover window and stays hidden until the camera is
        // found not to be ready.
        hoverConnection.setPos(0.5f , 0.333f , true);
        hoverConnection.setBackColor(155 , 140 , 140 , 140  , true);
        hoverConnection.setFrontColor(255 , 0x00 , 0x00 , 0x00 , true);
        hoverConnection.setBmp(res , R.drawable.nano_connect , Ghost.BMP_MODE_FIX_RATIO_W , 0.5f , 0.5f);
        hoverConnection.setBmpOffset(-0.05f,0);
        hideHoverConnection(true);

        // Motion and scale tuning values are passed straight to Ghost; the record and shot buttons
        // differ only in their first motion value.
        hoverRecordButton.setMotionParameters(2.0f , 2.0f , 1.5f);
        hoverShotButton.setMotionParameters(1.7f , 2.0f , 1.5f);
        hoverRecordButton.setScaleParameters(4.0f , 3.0f , 1.5f);
        hoverShotButton.setScaleParameters(4.0f , 3.0f , 1.5f);

        hoverRecordButton.setBmp(res , R.drawable.video , Ghost.BMP_MODE_WRAP , 0.7f , 0.7f);
        hoverShotButton.setBmp(res , R.drawable.picture , Ghost.BMP_MODE_WRAP , 0.7f , 0.7f);
        hoverRecordButton.setBackColor(255 , 140 , 140 , 140 , true);
        hoverShotButton.setBackColor(255 , 140 , 140 , 140 , true);
        hoverRecordButton.setEdgeColor(255 , 255 , 255 , 255 , true);
        hoverShotButton.setEdgeColor(255 , 255 , 255 , 255 , true);

        // Hover buttons start visible at x 0.88, near the right edge of the window.
        showHoverButton(true);


        // Reset on every construction because the field is static and may carry a mode from an
        // earlier view.
        shot_mode = 0;



        // Sensor callbacks update last_o_4, orientation_degree and deg360; update reads them each
        // frame to rotate the preview.
        orientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degree) {

                // While locked, every reading is ignored, so deg360 and orientation_degree keep
                // their last values.
                if(orientationLocked){
                    return;
                }

                // Shifts by 45 degrees so each quadrant is centred on a multiple of 90: 0–44 and
                // 315–359 give 0, 45–134 give 1, 135–224 give 2, 225–314 give 3; for example, 100
                // gives (2+1)%8 = 3, then 3/2 = 1. An unknown reading of -1 truncates to 0/45 = 0
                // and so counts as quadrant 0.
                int triggle_val = (degree/45+1)%8;

                int o_4 = triggle_val/2;
                // A differing quadrant must recur past ORIENTATION_PERIOD before it is accepted:
                // three readings of 100 while last_o_4 is 0 count 1, 2, 3, and the third sets
                // last_o_4 to 1 and orientation_degree to -90.
                if(last_o_4!=o_4){
                    orientation_change_cnt++;
                    if(orientation_change_cnt > ORIENTATION_PERIOD) {
                        orientation_change_cnt = 0;
                        last_o_4 = o_4;
                        if(degree_dispersed){
                            orientation_degree = -last_o_4 * 90;
                        }
                    }
                }else{
                    orientation_change_cnt = 0;
                }

                // Continuous mode bypasses the debounce and follows each reading.
                if (!degree_dispersed) {
                    orientation_degree = -degree;
                }
                deg360 = -degree;

            }
        };

        // Sensor updates start only after enable; onDestroy disables them again.
        orientationEventListener.enable();

        // Bluetooth setup on the next line reads this static, so it has to be assigned first.
        CameraView.context = CameraActivity.context;

        initBlueTooth();

        // The UI elements are built concurrently on this thread; until it sets ghostOK, onDraw
        // draws nothing in full mode and touches skip the bar.
        ghostInitThread.start();

        // Uses the display height read above to size the thumbnail buffer.
        initRoundBitmap();

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
    }



    /**
     * Registers this view as the Bluetooth event listener, using the activity context taken in the
     * constructor.
     */
    void initBlueTooth(){
        blueTooth = new SimpleBlueTooth(context , false , this);
    }

    /**
     * Releases what the view started: its Bluetooth link, its camera and its orientation listener.
     */
    void onDestroy(){
        // camera must already exist, so onDestroy is only valid after initCamera.
        blueTooth.onDestroy();
        camera.destroy();
        orientationEventListener.disable();
    }


    /**
     * Reusable square buffer in which drawRoundBitmap masks the thumbnail into a circle each
     * frame.
     */
    Canvas roundCanvas;
    Paint roundPaint;
    Bitmap pix_map;

    /**
     * Square buffer the size of a thumbnail, for example (int)(0.0756 × 1920) = 145 px on each
     * side.
     */
    void initRoundBitmap(){
        int size  = (int)getH(DCIM_PICTURE_SIZE);
        pix_map = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        roundCanvas = new Canvas(pix_map);
        roundPaint = new Paint();
    }

    /*******************************
     * RETURNS A CENTRE-CROPPED SQUARE THUMBNAIL OF THE IMAGE OR VIDEO AT path,
     * OR null IF IT CANNOT BE READ
     */
    public Bitmap getDcimPicture(String path){
        final Bitmap bmp;
        // Any path containing "mp4" is treated as a video, and its frame at time 0 becomes the
        // thumbnail.
        if(path.contains("mp4")){
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try{
                media.setDataSource(path);
            }catch (RuntimeException ex){
                ex.printStackTrace();
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            bmp = media.getFrameAtTime(0);
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // decodeFile gives null for files it cannot decode, which falls into the null return
            // below.
            bmp = BitmapFactory.decodeFile(path);
        }
        if(bmp == null){
            return null;
        }

        Bitmap rebmp;

        int width = bmp.getWidth();    //获取位图的宽
        int height = bmp.getHeight();     //获取位图的高

        // Takes the centred square: a 4000×3000 image is cropped at x offset (4000-3000)/2 = 500
        // to 3000×3000 before being scaled down to the thumbnail size.
        if (width > height){
            rebmp = Bitmap.createBitmap(bmp, (width - height) / 2, 0, height, height);
        }else{
            rebmp = Bitmap.createBitmap(bmp, 0, (height - width) / 2, width, width);
        }

        return Bitmap.createScaledBitmap(rebmp, (int)getH(DCIM_PICTURE_SIZE), (int)getH(DCIM_PICTURE_SIZE), false);
    }


    /**
     * Returns the most recently modified entry in root, or null when root is missing, cannot be
     * listed or is empty. The first entry is taken without a size check; each later entry that is
     * newer but no larger than 1024 bytes is deleted instead of chosen, and on equal times the
     * earlier entry wins.
     */
    File getNewestFilefromPath(File root){
        // This local shadows the static Resources field of the same name inside this method.
        File res = null;

        if (!root.exists()) {
            return null;
        }

        File[] files = root.listFiles();

        if (files == null ||files.length<=0) {
            return null;
        }

        res = files[0];
        long last_modify_time = files[0].lastModified();

        for(int i = 1;i<files.length;i++){
            if(files[i].lastModified() > last_modify_time){
                if(files[i].length()>1024){
                    last_modify_time = files[i].lastModified();
                    res = files[i];
                }else{
                    files[i].delete();
                }
            }
        }
        return res;
    }

    /********************************************
     * IMPLEMENTATIONS OF INTERFACES
     */
    @Override
    public void onBlueToothEvent(int event_num){
        Log.w("Listener" , "In CameraView");
        if(event_num == 1){
            toolBar.blueToothFocus.updateElements();
        }
        if(event_num == 2 || event_num == 3){
            if(toolBar.settingsExtended){
                toolBar.popoutSettings();
            }
        }
    }



    @Override
    public void onTransPack(SimpleBlueTooth.TxPack package_send) {
        package_send.start_cast();
        package_send.putShort((short) Lens.scale);
        package_send.putShort((short)Lens.focus);
        package_send.stop_cast();
    }

    @Override
    public void onRecvPack(SimpleBlueTooth.RxPack package_receive) {
        package_receive.start_read();
        package_receive.getByte();
    }

    /**
     * Runs on a new thread so that listing files and decoding thumbnails stay off the calling
     * thread.
     */
    void getNewestFile(){
        new DCIMFileScanThread().start();
    }

    /**
     * Converts between width units and height units: on a 1080×1920 screen, y2x(0.5) = 0.5 × 1920
     * / 1080 ≈ 0.889. Ghost y positions are stored in width units, so layout code passes y2x(...)
     * and onDraw uses x2y to convert back.
     */
    float x2y(float x){
        return x*width/height;
    }
    float y2x(float y){
        return y*height/width;
    }

    /**
     * Fades and resizes every prompt icon out; the permission icons and settings shrink to 0.7 and
     * the disabled mark grows to 1.5, with anime passed to every setter.
     */
    void hideAll(boolean anime){
        audioPermission.setFrontColor(0,0,0,0 , anime);

        audioPermission.setScale(0.7f , anime);

        filePermission.setScale(0.7f , anime);
        filePermission.setFrontColor(0,0,0,0 , anime);

        hoverPermission.setScale(0.7f , anime);
        hoverPermission.setFrontColor(0,0,0,0 , anime);

        disabled.setScale(1.5f , anime);
        disabled.setFrontColor(0,0,0,0 , anime);

        settings.setEdgeColor(0, 180 , 180 , 180,anime);
        settings.setBackColor(0 , 0x00 , 0x00 , 0x00 , anime);
        settings.setScale(0.7f , anime);
        settings.setFrontColor(0,0,0,0 , anime);
    }

    /**
     * cameraOK stays false while SimpleUSBCamera is built, and the camera then reports its events
     * to MyHandler; a gallery scan starts only when file access is available.
     */
    void initCamera(UVCCameraTextureView uvcCameraTextureView) {
        cameraOK = false;
        camera = new SimpleUSBCamera(context, uvcCameraTextureView);
        cameraOK = true;
        camera.myHandler = myHandler;
        if(SimpleUSBCamera.isFileAvailable){
            getNewestFile();
        }
        camera.isAudioOn = SimpleUSBCamera.isAudioAvailable;

    }

    /**
     * Fractions of the screen width or height turned into pixels.
     */
    public float getW(float x){
        return x*width;
    }

    public float getH(float x){
        return x*height;
    }

    /**
     * From KitKat on, power-off slides from x 1.5 to 0.7 and back-end from -0.5 to 0.3; on older
     * versions only power-off appears, centred at 0.5. The rate button rises from 1.25 to 0.63
     * height units, and a pending loading or no-camera logo is closed with connectLogo(2) before
     * the permission prompts are hidden.
     */
    void showChoice(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            powerOff.setAbsPos(1.5f, y2x(0.5f));
            powerOff.setPos(0.7f, y2x(0.5f));
            powerOff.setScale(1);
            powerOff.setTotalAlpha(255, false);
            backEnd.setAbsPos(-0.5f, y2x(0.5f));
            backEnd.setPos(0.3f, y2x(0.5f));
            backEnd.setScale(1);
            backEnd.setTotalAlpha(255, false);
        }else{
            powerOff.setAbsPos(1.5f , y2x(0.5f));
            powerOff.setPos(0.5f , y2x(0.5f));
            powerOff.setScale(1);
            powerOff.setTotalAlpha(255 , false);
        }
        rate.setAbsPos(0.5f , y2x(1.25f));
        rate.setPos(0.5f , y2x(0.63f));
        rate.setScale(1);
        rate.setTotalAlpha(255 , false);
        if(currentWarn == WARN_LOADING_CAM || currentWarn == WARN_NO_CAM_PLUGIN) {
            shotButton.connectLogo(2);
        }

        hidePermission();
    }

    /**
     * Sends the three choices back off-screen, enlarges them to 1.5 and fades them, then closes
     * the prompt wall.
     */
    void hideChoice(){

        powerOff.setPos(1.5f , y2x(0.5f));
        powerOff.setScale(1.5f);
        powerOff.setTotalAlpha(0 , false);

        backEnd.setPos(-0.5f , y2x(0.5f));
        backEnd.setScale(1.5f);
        backEnd.setTotalAlpha(0 , false);

        rate.setPos(0.5f , y2x(1.25f));
        rate.setScale(1.5f);
        rate.setTotalAlpha(0 , false);


        shotButton.hideWall();
    }

    /**
     * Shows the given permission icon, the disabled mark and the prompt wall at once; the settings
     * button appears 200 ms later from a separate thread.
     */
    void needPermission(Ghost permission){
        permission.setScale(1.0f);
        permission.setFrontColor(255 , 0x00 , 0x00 , 0x00 , false);
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                settings.setScale(1.0f);
                settings.setFrontColor(255 , 0x00 , 0x00 , 0x00 , false);
                settings.setEdgeColor(255 , 255 , 255 , 255 , false);
                settings.setBackColor(255 , 125  , 125 , 125 , false);
            }
        }.start();
        disabled.setFrontColor(255 , 0x00 , 0x00 , 0x00 , false);
        disabled.setScale(1.0f);

        shotButton.showWall(y2x(window_y)  , window_w  , window_h_x );
    }

    void hidePermission(){
        hideAll(false);
        shotButton.hideWall();
    }

    /**
     * Only one warning is active at a time; warn compares against it so that repeating the same
     * code does nothing.
     */
    int currentWarn = WARN_NO_WARN;
    /**
     * Before ghostOK the code is only recorded and nothing is shown; after that, each code drives
     * one prompt.
     */
    void warn(int what){
        if(currentWarn == what){
            return;
        }
        if(ghostOK){
            switch (what){
                case WARN_NO_WARN:
                    // Leaving the loading or no-plugin state closes the connection logo before the
                    // other prompts and choices are hidden.
                    if(currentWarn == WARN_LOADING_CAM || currentWarn == WARN_NO_CAM_PLUGIN) {
                        shotButton.connectLogo(2);
                    }
                    hidePermission();
                    hideChoice();
                    break;
                case WARN_NO_CAM_PLUGIN:
                    // connectLogo takes 1 for no camera plugged in, 0 for a camera loading, and 2
                    // elsewhere in this view to close the logo.
                    shotButton.connectLogo(1);
                    break;
                case WARN_LOADING_CAM:
                    shotButton.connectLogo(0);
                    break;
                case WARN_AUDIO_PERMISSION:
                    /**
                     * AUDIO
                     */
                    needPermission(audioPermission);
                    break;
                case WARN_FILE_PERMISSION:
                    /***
                     * FILE
                     */
                    needPermission(filePermission);
                    break;
                case WARN_EXIT_CHOICE:
                    showChoice();
                    break;
                case WARN_HOVER_PERMISSION:
                    needPermission(hoverPermission);
                    break;
                default:
                    break;
            }
        }
        currentWarn = what;
    }


    /**
     * Per-frame state step called from onDraw: it drives the hover listener, re-lays out the
     * preview when the accepted quadrant changes, and moves the bottom bar to match ghostHide.
     */
    void update(){

        // The hover window listener gets a tick every frame while the view is hosted by the
        // service.
        if(serviceBinder != null) {
            hoverWindowTouchListener.update();
        }
        // Outside full-screen hover, o_4 is reset to -1 so that the first full-mode frame
        // afterwards re-applies the preview layout, and the service state is polled.
        if(serviceBinder!=null && serviceBinder.state!=HoverService.HOVER_FULL){
            o_4 = -1;
            serviceBinder.getHoverState();
        }else{
            //UPDATE CAM ROTATION
            if(cameraOK && CameraActivity.isOn){
                // Quadrants 0 and 2 fit the preview to the screen width with the camera's aspect
                // ratio: a 640×480 stream gives yx = 0.75, so 1080 × 0.75 = 810 px tall; 0.666 is
                // used while the size width is 0. Quadrants 1 and 3 use a box of screen height by
                // screen width.
                if(last_o_4%2 == 0){
                    float yx = 0.666f;
                    if(camera.currentSize.width != 0){
                        yx = (float)camera.currentSize.height/(float)camera.currentSize.width;
                    }
                    // Layout is sent only when the quadrant differs from the one cached in o_4,
                    // and the x offset is (width - 1080) × 0.5, which is 0 on 1080-wide screens.
                    if(last_o_4 != o_4) {
                        camera.setLayoutParameters((width - 1080) * 0.5f, getH(0.5f), getW(1.0f), getW(yx),
                                orientation_degree, true);
                    }
                    o_4 = last_o_4;
                }else{
                    if(last_o_4 != o_4){
                        camera.setLayoutParameters((width - 1080) * 0.5f,getH(0.5f) , getH(1),getW(1),orientation_degree , true);
                    }
                    o_4 = last_o_4;
                }
            }
            //BOTTOM BAR ANIMATION, once the init thread has built the bar
            if(ghostOK)
            if(ghostHide){
                // Hidden: bar elements move to 1 + 0.07 height units, below the screen edge, and
                // the recording timer is faded out.
                dcimButton.setY(y2x(1.0f + BAR_HEIGHT*0.5f) , false);
                shotButton.setY(y2x(1.0f + BAR_HEIGHT*0.5f) , false);
                modeSelect.setY(y2x(1.0f + BAR_HEIGHT*0.5f) , false);

                shotButton.time_label.setFrontColor(0 , 0 , 0 , 0 , false);
            }else{
                // Shown: bar elements rest at 1 - 0.07 = 0.93 height units, and the timer
                // reappears only while recording.
                dcimButton.setY(y2x(1.0f - BAR_HEIGHT*0.5f) , false);
                shotButton.setY(y2x(1.0f - BAR_HEIGHT*0.5f) , false);
                modeSelect.setY(y2x(1.0f - BAR_HEIGHT*0.5f) , false);
                if(shotButton.isRecording){
                    shotButton.time_label.setFrontColor(205 , 180 , 180 , 180 , false);
                }
            }
        }

        // Preview layout is updated every frame, even in hover states, once a camera exists.
        if(cameraOK) {
            camera.updatePreviewLayout();
        }
    }

    /**
     * Masks the bitmap into a circle inside pix_map by clearing it, drawing an opaque oval and
     * then drawing the bitmap with SRC_IN, then draws the result centred at x, y and rotated by
     * degree. The input should be square and no larger than pix_map, because the oval spans the
     * input's width and anything beyond pix_map is cut off.
     */
    void drawRoundBitmap(Canvas canvas, Bitmap bitmap , float x , float y , float degree) {

        final float size = bitmap.getWidth();
        final Paint paint = new Paint();
        //去锯齿
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        //绘制圆角
        final RectF rec = new RectF(0, 0, size, size);
        //draw bg
        roundCanvas.drawColor(0 , PorterDuff.Mode.CLEAR);
        roundCanvas.drawOval(rec, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        roundCanvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.save();
        canvas.translate(x ,  y);
        canvas.rotate(degree);
        drawPaint.setAlpha(255);
        canvas.drawBitmap(pix_map , -size/2f , -size/2f , drawPaint);
        canvas.translate(-x, -y);
        canvas.restore();

    }

    /**
     * Draws two half arcs split along degree, one in each colour, then two dots of radius radius/2
     * placed radius/2 from the centre on either side and two smaller dots of 0.3 of that size on
     * top in the opposite colours. For radius 40, pix is 20, the large dots sit 20 px out with
     * radius 20, and the small ones have radius 6.
     */
    void drawYinYang(float x, float y , float radius , float degree , int front_color , int back_color , Canvas canvas , Paint paint){

       float pix = radius *0.5f;

       paint.setColor(front_color);

       //front_bg

        canvas.drawArc(new RectF(x-radius , y-radius , x+radius , y+radius) , degree , 180 , false , paint);


       //backbg
        paint.setColor(back_color);
        canvas.drawArc(new RectF(x-radius , y-radius , x+radius , y+radius) , degree+180 , 180 , false , paint);

       //backdot
        paint.setColor(back_color);
        canvas.drawCircle((float)(x+pix*Math.cos(Math.toRadians(degree))) , y+(float)(pix*Math.sin(Math.toRadians(degree))) , pix , paint);

       //front dot
        paint.setColor(front_color);
        canvas.drawCircle((float)(x+pix*Math.cos(Math.toRadians(degree+180))) , y+(float)(pix*Math.sin(Math.toRadians(degree+180))) , pix , paint);

       //wind dot

        paint.setColor(front_color);
        canvas.drawCircle((float)(x+pix*Math.cos(Math.toRadians(degree))) , y+(float)(pix*Math.sin(Math.toRadians(degree))) , pix*0.3f , paint);

       //pow dot

        paint.setColor(back_color);
        canvas.drawCircle((float)(x+pix*Math.cos(Math.toRadians(degree+180))) , y+(float)(pix*Math.sin(Math.toRadians(degree+180))) , pix*0.3f , paint);
   }


    /**
     * Tries up to 10 times to find a readable newest file in the camera's home folder, deleting
     * each one that yields no thumbnail and trying again; it stops at the first thumbnail or when
     * the folder runs empty.
     */
    class DCIMFileScanThread extends Thread{
        @Override
        public void run() {
            if(isScanning){
                return;
            }
            isScanning = true;
            Log.w("HOMEPATH" , "" + camera.home_path);
            // Reads camera.home_path, so this thread must only start after initCamera has set
            // camera.
            File root = new File(camera.home_path);
            int num_of_scans = 10;
            while(num_of_scans > 0) {
                newestFile = getNewestFilefromPath(root);

                if(newestFile==null ){
                    break;
                }

                dcimPicture = getDcimPicture(newestFile.getAbsolutePath());

                if(dcimPicture != null){
                    isDCIMEmpty = false;
                }
                if(dcimPicture==null && newestFile!=null){
                    newestFile.delete();
                }

                if(dcimPicture!=null){
                    break;
                }

                num_of_scans--;

            }
            isScanning = false;
        }
    }

    /**
     * Receives SimpleUSBCamera events on the view's thread and turns them into warnings, back-wall
     * colours and resolution-bar updates.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // CAMERA_DETACHED means the camera is gone. Sizes fall back to the defaults, and
                // the resolution and yinYang bars are reset to match.
                case SimpleUSBCamera.CAMERA_DETACHED:
                    Log.w("DETACHED", "NO CAM PLUGIN");
                    if(toolBar.settingsExtended){
                        toolBar.popoutSettings();
                    }
                    // After a detach the camera falls back to its default size list; the
                    // resolution bar is rebuilt with that count, and both thumbs are reset, with
                    // yinYang at rank 1, which the init thread's listener maps to set_yuv_mpg
                    // false.
                    camera.backUpDefaultSizes(true);
                    toolBar.resolution.setDiscrete(true , camera.sizes.size() , camera.sizesStr);
                    toolBar.resolution.setThumbPosInt(0);
                    toolBar.yinYang.setThumbPosInt(1);
                    warn(WARN_NO_CAM_PLUGIN);
                    backWall.setBackColor(BACK_WALL_COLOR , false);
                    break;
                case SimpleUSBCamera.CAMERA_ATTACHED:
                    warn(WARN_LOADING_CAM);
                    backWall.setBackColor(BACK_WALL_COLOR , false);
                    break;
                case SimpleUSBCamera.CAMERA_CONNECTED:
                    Log.w("Handler","CONNECTED");
                    // Each CONNECTED event adds one to the stored use count, clears any warning
                    // and makes the back wall transparent.
                    addUsedTime();
                    warn(WARN_NO_WARN);
                    backWall.setBackColor(0 , 0 , 0 , 0 , false);
                    break;
                case SimpleUSBCamera.CAMERA_DISCONNECTED:
                    // A disconnect keeps the no-plugin warning if it is showing and otherwise
                    // shows the loading state.
                    if(currentWarn != WARN_NO_CAM_PLUGIN) {
                        warn(WARN_LOADING_CAM);
                    }
                    backWall.setBackColor(BACK_WALL_COLOR , false);
                    break;
                case SimpleUSBCamera.CAMERA_TOGETSIZES:
                    if(camera.getSupportedSize()){
                        int index = 0;
                        // Takes the last size as the largest; if it is at most 640 × 480 = 307200
                        // pixels and the flag is not yet set, the camera switches once to
                        // set_yuv_mpg (bar rank 0) and resets.
                        Size max_size = camera.sizes.get(camera.sizes.size() - 1);

                        if( (max_size.width*max_size.height<=640*480) && (!camera.set_yuv_mpg)){
                            toolBar.yinYang.setThumbPosInt(0);
                            camera.set_yuv_mpg = true;
                            camera.resetCamera(true);
                        }
                        // Selects the first size whose area is at least the current one, or 0 if
                        // none is: with sizes 320×240, 640×480 and 1280×720 and a current size of
                        // 640×480, index is 1.
                        for(int i = 0 ; i < camera.sizes.size();i++){
                            if(camera.sizes.get(i).width * camera.sizes.get(i).height >= camera.currentSize.width*camera.currentSize.height){
                                index = i;
                                break;
                            }
                        }
                        camera.toGetSizes = false;
                        if(toolBar.settingsExtended){
                            toolBar.popoutSettings();
                        }
                        toolBar.resolution.setDiscrete(true , camera.sizes.size() , camera.sizesStr);
                        toolBar.resolution.setThumbPosInt(index);
                    }else{
                        Log.w("getSuportedInCamView","ERROR");
                    }
                    break;

            }
        }
    }

    /**
     * Lets ShotButton and ToolBar post warnings and orientation locks to this view's thread; codes
     * 0 to 5 go to warn, 6 sets the lock and 7 clears it.
     */
    class WarnHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what<LOCK_ORI) {
                warn(msg.what);
            }else{
                if(msg.what == LOCK_ORI){
                    orientationLocked = true;
                }
                if(msg.what == UNLOCK_ORI){
                    orientationLocked = false;
                }
            }
        }
    }

    /**
     * Quadrant last applied to the preview layout; -1 differs from every quadrant, so the next
     * full-mode frame re-sends the layout.
     */
    int o_4 = -1;


    boolean isHoverButtonShow = true;

    /**
     * Shows the connection prompt by restoring its colours; hideHoverConnection fades it through
     * total alpha instead.
     */
    void showHoverConnection(boolean anime){
        isHoverConnectionShow = true;
        hoverConnection.setFrontColor(255,0,0,0,anime);
        hoverConnection.setBackColor(155 , 100,100,100,anime);
    }

    void hideHoverConnection(boolean anime){
        isHoverConnectionShow = false;
        hoverConnection.setTotalAlpha(0 , anime);
    }

    /**
     * Moves both hover buttons to x 1.1, just past the right edge of the hover window.
     */
    void hideHoverButton(boolean anime){
        isHoverButtonShow = false;
        hoverShotButton.setPos(1.1f , 0.16666f , anime);
        hoverRecordButton.setPos(1.1f , 0.5f , anime);
    }
    void showHoverButton(boolean anime){
        isHoverButtonShow = true;
        hoverShotButton.setPos(0.88f , 0.16666f , anime);
        hoverRecordButton.setPos(0.88f , 0.5f , anime);
    }
    boolean isHoverConnectionShow = false;
    /**
     * A tap always dismisses the connection prompt. When the buttons are hidden, any tap brings
     * them back; when they are shown, a tap left of 0.78 of the window hides them and other taps
     * are hit-tested on the shot and record buttons.
     */
    void onHoverButtonClicked(float rx,float ry){

        if(isHoverConnectionShow){
            hideHoverConnection(false);
        }

        if(isHoverButtonShow){
            if(rx<0.78f){
                hideHoverButton(false);
                return;
            }

            if(hoverShotButton.isInArea(px , py)){
                // A capture needs both file access and CAM_STATE_OK; the thumbnail is taken from a
                // 320×240 grab of the preview and sized to about 1/1.3 of the shot button, and the
                // button flashes white for 200 ms.
                if(SimpleUSBCamera.isFileAvailable && camera.state == SimpleUSBCamera.CAM_STATE_OK) {
                    camera.capturePicture();
                    dcimPicture = Ghost.getBitmapShaped(camera.viewInterface.getBitmap(320 , 240) , "" , 0.5f, 0.5f , 1 , 1 , shotButton.wpix()/1.3f , shotButton.hpix()/1.3f , 0 , 0 , 0 , 0 , 3);

                    new Thread(){
                        @Override
                        public void run() {
                            hoverShotButton.setBackColor(255,255,255,255,false);
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            hoverShotButton.setBackColor(255,140,140,140,false);
                        }
                    }.start();
                }else{
                    //FLASH PERMISSION
                    new Thread(){
                        @Override
                        public void run() {
                            hoverShotButton.setFrontColor(0,0,0,0,false);
                            hoverShotButton.setBackColor(255,255,105,105,false);
                            try {
                                sleep(400);
                                hoverShotButton.setFrontColor(255,0x00,0x00,0x00,false);
                                hoverShotButton.setBackColor(255,140,140,140,false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    // Only CAM_STATE_OK counts as connected; any other state shows the connection
                    // prompt.
                    if(camera.state!=SimpleUSBCamera.CAM_STATE_OK) {
                        showHoverConnection(false);
                    }
                }
            }
            if(hoverRecordButton.isInArea(px,py)){
                // The record button toggles recording on the shot button, and starting also sets
                // shot_mode to video; it needs the same conditions as a capture.
                if(SimpleUSBCamera.isFileAvailable && camera.state == SimpleUSBCamera.CAM_STATE_OK) {
                    if(shotButton.isRecording==false) {
                        shotButton.startRecording();
                        shot_mode = ModeSelect.MODE_VIDEO;
                    }else{
                        shotButton.endRecording();
                    }
                }else{
                    //FLASH PERMISSION
                    new Thread(){
                        @Override
                        public void run() {
                            hoverRecordButton.setFrontColor(0,0,0,0,false);
                            hoverRecordButton.setBackColor(255,255,105,105,false);
                            try {
                                sleep(400);
                                hoverRecordButton.setFrontColor(255,0x00,0x00,0x00,false);
                                hoverRecordButton.setBackColor(255,140,140,140,false);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    if(camera.state!=SimpleUSBCamera.CAM_STATE_OK) {
                        showHoverConnection(false);
                    }
                }
            }
        }else{
            showHoverButton(false);
        }
    }

    /**
     * Set by the hover window owner, and given every touch before this view handles it.
     */
    HoverWindowTouchListener hoverWindowTouchListener;
    float px , py , ax, ay;
    float rx , ry;
    /**
     * Keeps the last touch in pixels (px, py), hover-window ratios (rx, ry) and raw screen
     * coordinates (ax, ay) as fields, for use in onHoverButtonClicked.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        px = e.getX();
        py = e.getY();
        // On a 1080 px wide screen the hover window is 648×432 px, so a touch at px 324 gives rx
        // 0.5.
        rx = px/(0.6f*width);
        ry = py/(width*0.4f);

        ax = e.getRawX();
        ay = e.getRawY();



        if(e.getAction() == MotionEvent.ACTION_DOWN){
            if(hoverWindowTouchListener!=null){
                hoverWindowTouchListener.pressed(rx , ry , ax, ay);
            }
            // In the half-size hover window a press enlarges the touched hover button to 1.3 as
            // feedback; ACTION_UP restores it.
            if(serviceBinder!=null && serviceBinder.state==HoverService.HOVER_HALF){
                if(hoverRecordButton.isInArea(px , py)){
                    hoverRecordButton.setScale(1.3f);
                }
                if(hoverShotButton.isInArea(px , py)){
                    hoverShotButton.setScale(1.3f);
                }
            }
            if(serviceBinder==null || serviceBinder.state==HoverService.HOVER_FULL) {
                if (ghostOK) {
                    // While a warning shows, a press outside the prompt wall clears it unless the
                    // camera is loading, and the button checks that follow use the updated
                    // currentWarn. The press is then consumed so that the bar and toolbar do not
                    // see it.
                    if(currentWarn != WARN_NO_WARN){
                        if(!shotButton.connectionWall.isInArea(px , py)){
                            if(currentWarn!=WARN_LOADING_CAM){
                                warn(WARN_NO_WARN);
                            }
                        }
                        if((currentWarn == WARN_AUDIO_PERMISSION || currentWarn == WARN_FILE_PERMISSION)){
                            if(settings.isInArea(px , py)){
                                settings.setScale(1.4f);
                                // Permission prompts open the system permission request after 300
                                // ms, giving the 1.4 press scale time to show.
                                jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_REQ_PERM,300);
                            }
                        }

                        if(currentWarn == WARN_HOVER_PERMISSION){
                            if(settings.isInArea(px , py)){
                                settings.setScale(1.4f);
                                jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_OVERLAY_SETTINGS , 300);
                            }
                        }

                        if(currentWarn == WARN_EXIT_CHOICE){
                            if(powerOff.isInArea(px , py)){
                                powerOff.setScale(1.4f);
                                powerOff.setTotalAlpha(0 , false);
                                backEnd.setTotalAlpha(0 , false);
                                rate.setTotalAlpha(0 , false);
                                // Marks the view as exiting so that onDraw blacks out the screen
                                // while the activity finishes 300 ms later.
                                isExiting = true;
                                jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_FINISH , 300);
                            }
                            if(rate.isInArea(px , py)){
                                rate.setScale(1.4f);
                                powerOff.setTotalAlpha(0 , false);
                                backEnd.setTotalAlpha(0 , false);
                                rate.setTotalAlpha(0 , false);
                                // Rating is handed to rateMe only when one has been set.
                                if(rateMe!=null) {
                                    rateMe.jumpToGoogle();
                                }
                            }

                            // The back-end choice works only from KitKat on, matching showChoice,
                            // and needs overlay permission; without it the hover permission prompt
                            // is shown instead.
                            if(backEnd.isInArea(px , py) && Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                                backEnd.setScale(1.4f);
                                backEnd.setTotalAlpha(0 , false);
                                powerOff.setTotalAlpha(0 , false);
                                rate.setTotalAlpha(0 , false);
                                if(isHasOverlayPermission) {
                                    jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_BACK , 300);
                                }else{
                                    warn(WARN_HOVER_PERMISSION);
                                }
                            }
                        }

                        return true;
                    }
                    modeSelect.pressed(px , py);


                    //ghost hider

                    if(!ghostHide){
                        // The toolbar area may be used for hiding unless the tap falls on its
                        // background while a settings or info panel is open.
                        boolean isToolBarAvailable = (!toolBar.backGround.isInArea(px , py) || (!toolBar.settingsExtended && !toolBar.infoExtended));
                        // Only taps in the middle band count: between 0.14 and 0.86 of the height,
                        // 268.8 to 1651.2 px on a 1920 px screen.
                        if(isToolBarAvailable && py > getH(BAR_HEIGHT) && py < getH(1.0f - BAR_HEIGHT) && modeSelect.px<0){
                            boolean canCoverElements = true;
                            // A tap that only closes the mode menu, the Bluetooth panel or a
                            // settings/info panel does not also toggle hiding.
                            if(modeSelect.extend){
                                modeSelect.extend = false;
                                canCoverElements = false;
                            }
                            if(toolBar.blueToothFocus.isextended){
                                canCoverElements = false;
                            }
                            if(toolBar.settingsExtended || toolBar.infoExtended){
                                toolBar.hideSettingsOrInfo();
                                canCoverElements = false;
                            }
                            if(canCoverElements) {
                                ghostHide = !ghostHide;
                                if (!ghostHide) {
                                    toolBar.show();
                                } else {
                                    toolBar.hide(false);
                                }
                            }
                        }
                    }else{
                        // While hidden, any tap brings the bar and toolbar back.
                        toolBar.show();
                        ghostHide = false;
                    }

                    // The shot button and toolbar see every full-mode press, hidden or not.
                    shotButton.pressed(px , py);
                    toolBar.pressed(px , py);
                    if(dcimButton.isInArea(px,py)){
                        Log.w("FILE" , "permission:" + SimpleUSBCamera.isFileAvailable);
                        // The gallery button flashes white, fades after 200 ms and opens the
                        // gallery after another 200 ms; isJumping blocks repeated taps during that
                        // time. Without file access the file permission prompt is shown.
                        if(SimpleUSBCamera.isFileAvailable) {
                            dcimButton.draw_style = Ghost.DRAW_STYLE_FILL_STROKE;
                            dcimButton.setBackColor(255, 255, 255, 255, false);

                            if(!jumpHandler.isJumping) {

                                new Thread() {
                                    @Override
                                    public void run() {
                                        jumpHandler.isJumping = true;
                                        try {
                                            sleep(200);
                                            dcimButton.setBackColor(0, 255, 255, 255, false);
                                            sleep(200);
                                            jumpHandler.isJumping = false;
                                            jumpHandler.jump(CameraActivity.JumpHandler.JUMP_TO_DCIM , 0);
                                        } catch (InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        }else{
                            warn(WARN_FILE_PERMISSION);
                        }
                    }
                }
            }
        }
        if(e.getAction() == MotionEvent.ACTION_UP){
            boolean isTouchEventConsumed = false;
            if(hoverWindowTouchListener!=null){
                // The hover window owner handles the release first; returning true stops the same
                // tap from also counting as a hover-button click.
                isTouchEventConsumed = hoverWindowTouchListener.released(rx , ry , ax, ay);
            }

            if((serviceBinder==null || serviceBinder.state==HoverService.HOVER_FULL) && ghostOK) {
                toolBar.released(px , py);
                // The press scale of prompt and choice buttons goes back to 1.0 on release.
                if(currentWarn == WARN_FILE_PERMISSION || currentWarn==WARN_AUDIO_PERMISSION||currentWarn == WARN_HOVER_PERMISSION){
                    settings.setScale(1.0f);
                }
                if(currentWarn == WARN_EXIT_CHOICE){
                    powerOff.setScale(1.0f);
                    backEnd.setScale(1.0f);
                    rate.setScale(1.0f);
                }
            }
            if(serviceBinder != null && !isTouchEventConsumed) {
                onHoverButtonClicked(rx , ry);
            }

            if(serviceBinder != null){
                hoverShotButton.setScale(1.0f);
                hoverRecordButton.setScale(1.0f);
            }

        }
        // Drags go to the hover window owner and, in full mode, to the toolbar for its sliders.
        if(e.getAction() == MotionEvent.ACTION_MOVE){
            if(hoverWindowTouchListener!=null){
                hoverWindowTouchListener.moved(rx , ry , ax, ay);
            }

            if((serviceBinder==null || serviceBinder.state==HoverService.HOVER_FULL) && ghostOK) {
                toolBar.moved(px,py);
            }
        }

        // Always consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }


    /************************************************
     * DRAW LOGIC
     */

    @Override
    public void onDraw(Canvas canvas) {
        // update is skipped in HOVER_MINI.
        if(serviceBinder == null ||serviceBinder.state!=HoverService.HOVER_MINI){
            update();
        }
        // Outside HOVER_FULL only HOVER_HALF draws anything: the hover buttons and the
        // connection prompt.
        if(serviceBinder!=null && serviceBinder.state!=HoverService.HOVER_FULL){
            if(serviceBinder!=null) {
                if(serviceBinder.state==HoverService.HOVER_HALF) {

                    // In half-size mode the connection prompt follows the camera state every
                    // frame.
                    if(camera.state!=SimpleUSBCamera.CAM_STATE_OK) {
                        showHoverConnection(false);
                    }else{
                        hideHoverConnection(false);
                    }

                    hoverRecordButton.draw(canvas,drawPaint);

                    hoverShotButton.draw(canvas,drawPaint);

                    hoverConnection.draw(canvas,drawPaint);
                }
            }
        }
        else if(ghostOK) {
            backWall.update();

            // Only the dcim button's state is advanced here; its circle is drawn after the
            // thumbnail.
            dcimButton.update();
            shotButton.draw(canvas,drawPaint);
            modeSelect.draw(canvas,drawPaint);

            audioPermission.draw(canvas,drawPaint);
            filePermission.draw(canvas,drawPaint);
            hoverPermission.draw(canvas,drawPaint);
            disabled.draw(canvas,drawPaint);
            settings.draw(canvas,drawPaint);
            if(dcimPicture!=null) {
                /*******************************************************************
                * USE CAMERA INFO AS THE PHOTO HIDE COOPERATION DEGREE
                *******************************************************************/
                drawRoundBitmap(canvas , dcimPicture , getW(0.833f),getH(x2y(dcimButton.y)) , camera.layoutParameters[4]);
            }else{
                // With no thumbnail, a translucent white disc of the thumbnail's diameter is drawn
                // in its place.
                drawPaint.setARGB(125 , 255,255,255);
                canvas.drawCircle(getW(0.833f),getH(x2y(dcimButton.y)), getH(DCIM_PICTURE_SIZE/2f), drawPaint);
            }
            dcimButton.draw(canvas,drawPaint);


                // When a flying preview bitmap has arrived past x 0.80, just left of the gallery
                // button at 0.833, its bitmap becomes the gallery thumbnail.
                for (int i = 0; i < shotButton.NUM_OF_PREVIEWBMP; i++) {
                    shotButton.previewCirclebmp[i].draw(canvas, drawPaint);
                    if(shotButton.previewCirclebmp[i].arrived && ((Ghost)shotButton.previewCirclebmp[i]).x>0.80f){
                        dcimPicture = shotButton.previewCirclebmp[i].bmp;
                    }

                }



            // Keeps the toolbar hidden if the Bluetooth panel is extended while the bar is hidden.
            if(ghostHide && toolBar.blueToothFocus.isextended){
                toolBar.hide(false);
            }

            toolBar.draw(canvas,drawPaint);

            // Dims the screen in step with powerOff's colour value, at 0.9 of it (255 gives 229),
            // and only above 4, so the dimming fades out together with the exit choices.
            if(powerOff.color[0][0]>4 && !isExiting) {
                canvas.drawARGB((int) (0.9f * powerOff.color[0][0]), 20, 20, 20);
            }
            if(isExiting){
                canvas.drawARGB(255, 20, 20, 20);
            }

            powerOff.draw(canvas , drawPaint);

            backEnd.draw(canvas,drawPaint);
            rate.draw(canvas,drawPaint);
        }

        // Requests the next frame at once, so update and drawing run continuously while the view
        // is attached.
        invalidate();
    }

    /**
     * Keeps a connection count in private preferences; apply writes it back without waiting.
     */
    void addUsedTime(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("USBCAMERA" , Context.MODE_PRIVATE);
        int used_time = sharedPreferences.getInt("usedtimes" , 0);
        used_time++;
        sharedPreferences.edit().putInt("usedtimes" , used_time).apply();
    }

    void checkSharedPreference(){
    }

    /**
     * Static, so the flag is shared by every instance and reset by each constructor.
     */
    static boolean isDCIMEmpty = true;

    /**
     * Builds every full-mode element in a fixed order: the bottom bar and toolbar (botOK), then
     * the back wall, exit choices and prompts (ghostOK), then it waits for the camera and for the
     * toolbar's own init before attaching slider listeners.
     */
    Thread ghostInitThread = new Thread(){
        @Override
        public void run() {
            botOK = false;
            // Bar elements start below the screen (1 + BAR_HEIGHT height units) and slide up to
            // their resting row.
            dcimButton = new Ghost("", Ghost.TYPE_CIRCLE, width, height, y2x(DCIM_PICTURE_SIZE), y2x(DCIM_PICTURE_SIZE), false, Ghost.DRAW_STYLE_STROKE, 0.06f);
            dcimButton.setAbsPos(0.833f, y2x(1.0f + BAR_HEIGHT));
            dcimButton.setPos(0.833f, y2x(1.0f - BAR_HEIGHT / 2.0f));
            dcimButton.setMotionParameters(0.9f, 0.9f, 0.9f);

            // camera may still be null here; it is assigned to the shot button again after the
            // wait below.
            shotButton = new ShotButton(width, height, y2x(DCIM_PICTURE_SIZE*0.65f), 0.07f, camera);

            // Lets the hover record button reach the same recording state as the main shot button.
            hoverRecordButton.shotButton = shotButton;

            shotButton.warnHandler = warnHandler;

            shotButton.setAbsPos(0.5f, y2x(1.0f + BAR_HEIGHT));
            shotButton.setPos(0.5f, y2x(1.0f - BAR_HEIGHT / 2.0f));
            shotButton.setMotionParameters(1.0f, 1.0f, 0.9f);

            modeSelect = new ModeSelect(getResources(), width, height, y2x(DCIM_PICTURE_SIZE*0.5f), 0.06f);
            modeSelect.setBackColor(40 , 0 , 0 , 0 ,true);
            modeSelect.setAbsPos(0.167f, y2x(1.0f + BAR_HEIGHT));
            modeSelect.setPos(0.167f, y2x(1.0f - BAR_HEIGHT / 2.0f));

            modeSelect.setMotionParameters(1.1f, 1.1f, 0.9f);

            dcimButton.POS_MIN = 0.0001f;
            shotButton.POS_MIN = 0.0001f;
            modeSelect.POS_MIN = 0.0001f;
            /****************************************
             * configure toolbar
             ****************************************/

            toolBar = new ToolBar(width, height, 1.0f, y2x(BAR_HEIGHT), 0.0f, 0.0f, Ghost.DRAW_STYLE_FILL, 0.0f);



            toolBar.warnHandler = warnHandler;

            // The toolbar's Bluetooth focus panel drives the link created in the constructor.
            toolBar.blueToothFocus.setBlueTooth(blueTooth);

            botOK = true;

            backWall = new Ghost("", Ghost.TYPE_RECT, width, height, 1.0f, y2x(1.0f), false, Ghost.DRAW_STYLE_FILL , 0.0f);

            // Starts opaque black until the first CAMERA_CONNECTED clears it.
            backWall.setBackColor(BACK_WALL_COLOR , true);

            // Power-off and back-end are 1.5 × settingsSize, about 0.21 of the width, and rate is
            // settingsSize, about 0.14.
            powerOff = new Ghost("" , Ghost.TYPE_CIRCLE , width , height , settingsSize*1.5f,  settingsSize*1.5f ,false , Ghost.DRAW_STYLE_FILL_STROKE , 0.06f);
            powerOff.setBmp(res, R.drawable.poweroff , Ghost.BMP_MODE_WRAP, 0.6f, 0.6f);

            backEnd = new Ghost("" , Ghost.TYPE_CIRCLE , width, height , settingsSize*1.5f , settingsSize*1.5f ,false , Ghost.DRAW_STYLE_FILL_STROKE , 0.06f);
            backEnd.setBmp(res, R.drawable.backend , Ghost.BMP_MODE_WRAP, 0.6f, 0.6f);

            rate = new Ghost("" , Ghost.TYPE_CIRCLE , width , height , settingsSize , settingsSize , false , Ghost.DRAW_STYLE_FILL_STROKE , 0.06f);
            rate.setBmp(res, R.drawable.rate_star , Ghost.BMP_MODE_WRAP, 0.6f, 0.6f);

            backEnd.setBackColor(255 , 145,175,205 , true);
            rate.setBackColor(255 , 145,175,205 , true);
            powerOff.setBackColor(255,90,90,90,true);
            powerOff.setBmpOffset(0,-0.03f);

            // Exit choices start enlarged to 1.5 and fully transparent, so they are invisible
            // until showChoice runs.
            powerOff.setAbsPos(0.6667f , y2x(0.5f));
            backEnd.setAbsPos(0.3333f , y2x(0.5f));
            rate.setAbsPos(0.5f , y2x(1.25f));

            powerOff.setScale(1.5f,true);
            powerOff.setTotalAlpha(0 , true);
            powerOff.setMotionParameters(1.0f , 1.0f , 1.5f);
            powerOff.setScaleParameters(4.0f, 3f, 1f);

            backEnd.setScale(1.5f,true);
            backEnd.setTotalAlpha(0 , true);
            backEnd.setMotionParameters(1.0f , 1.0f , 1.5f);
            backEnd.setScaleParameters(4.0f, 3f, 1f);

            rate.setScale(1.5f, true);
            rate.setTotalAlpha(0 , true);
            rate.setMotionParameters(1.0f , 1.0f , 1.5f);
            rate.setScaleParameters(4f,3f,1);
            rate.setTouchScale(1.4f, 1.4f, false);

            audioPermission = new Ghost(res, R.drawable.record_audio , width , height , permissionSize , Ghost.BMP_MODE_FIX_RATIO_H);

            disabled = new Ghost(res, R.drawable.disabled, width, height, Ghost.BMP_MODE_WRAP, permissionSize*0.8f , permissionSize*0.8f);
            filePermission = new Ghost(res, R.drawable.access_file, width, height, permissionSize , Ghost.BMP_MODE_FIX_RATIO_H);
            hoverPermission = new Ghost(res , R.drawable.hoverwindow ,  width , height , permissionSize , Ghost.BMP_MODE_FIX_RATIO_H);
            settings = new Ghost("" , Ghost.TYPE_CIRCLE , width , height , settingsSize , settingsSize , false , Ghost.DRAW_STYLE_FILL_STROKE , 0.06f);
            settings.setBmp(res , R.drawable.tosettings , Ghost.BMP_MODE_WRAP ,0.8f ,  0.8f);
            settings.setOmiga(2.0f);
            settings.setBackColor(0 , 0x00 , 0x00 , 0x00 , true);
            settings.setScaleParameters(4.0f, 3.0f , 1.0f);

            // On a 1080×1920 screen y2x(0.5) ≈ 0.889 width units, so settingsY ≈ 0.889 + 0.233 =
            // 1.122 and permissionY ≈ 0.889 - 0.117 = 0.772.
            settingsY = y2x(window_y) + window_h_x*0.333f;
            permissionY = y2x(window_y) - window_h_x*0.1666f;

            settings.setPos(0.5f , settingsY);
            disabled.setPos(0.5f ,permissionY);
            audioPermission.setPos(0.5f , permissionY);
            hoverPermission.setPos(0.5f , permissionY);
            filePermission.setPos(0.5f , permissionY);

            // Prompts start hidden; the loop in warn shows them later.
            hideAll(true);

            // From this point touches and drawing use these elements, even though the toolbar has
            // no camera yet.
            ghostOK = true;

            if(serviceBinder!=null){
                Log.w("SERVICETOOLBAR" , "is not null");
                // Under the hover service, the Bluetooth panel also gets the service's handler.
                toolBar.blueToothFocus.hoverHandler = serviceBinder.hoverHandler;
            }
            // Polls every 50 ms until initCamera assigns the camera.
            while(camera==null){
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            toolBar.camera = camera;
            shotButton.camera = camera;
            // The activity hands jumpHandler on before initCamera, so it is set by now.
            toolBar.jumpHandler = jumpHandler;

            toolBar.hide(true);
            toolBar.show();

            // The toolbar builds its sliders on its own; their thumbs and listeners are set only
            // after isGhostOK turns true.
            while(!toolBar.isGhostOK){
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            toolBar.lightness.setThumbPos(0.5f);
            toolBar.contrast.setThumbPos(0.5f);
            toolBar.lightness.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override
                public void onValueChanged(float value) {
                    // Slider values 0 to 1 are sent as 0 to 100, so the 0.5 start sends 50, and
                    // only while the camera is open.
                    if(camera.uvcCameraHelper.isCameraOpened()) {
                        camera.uvcCameraHelper.setModelValue(UVCCamera.PU_BRIGHTNESS, (int) (value * 100));
                    }
                }
            });

            toolBar.contrast.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override
                public void onValueChanged(float value) {
                    if(camera.uvcCameraHelper.isCameraOpened()) {
                        camera.uvcCameraHelper.setModelValue(UVCCamera.PU_CONTRAST, (int) (value * 100));
                    }
                }
            });

            toolBar.resolution.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override
                public void onRankConfirmed(int rank) {
                    //提供临时换分辨率
                    if(camera.sizes.size()>rank){
                        camera.setSize = camera.sizes.get(rank);
                        camera.resetCamera();
                    }else if(camera.sizes.size()>0){
                        camera.setSize = camera.sizes.get(camera.sizes.size()-1);
                        camera.resetCamera();
                    }
                }
            });

            toolBar.yinYang.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override
                public void onRankConfirmed(int rank) {
                    // Rank 0 sets set_yuv_mpg and any other rank clears it, and the camera resets
                    // in both cases.
                    if(rank == 0){
                        camera.set_yuv_mpg = true;
                    }else{
                        camera.set_yuv_mpg = false;
                    }
                    camera.resetCamera();

                }
            });

            toolBar.lensScale.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override

                public void onValueChanged(float value){
                    // Lens values are scaled by 1000, so 0.25 becomes 250; onTransPack sends these
                    // values over Bluetooth.
                    Lens.update_scale(value*1000);
                }
            });

            toolBar.lensFocus.setOnDragBarListener(new DragBar.OnDragBarListener() {
                @Override
                public void onValueChanged(float value) {
                    Lens.update_focus(value*1000);
                }
            });

            // Makes the bar match the flag, which CAMERA_TOGETSIZES may already have changed.
            if(camera.set_yuv_mpg){
                toolBar.yinYang.setThumbPosInt(0);
            }else{
                toolBar.yinYang.setThumbPosInt(1);
            }


        }
    };

}
