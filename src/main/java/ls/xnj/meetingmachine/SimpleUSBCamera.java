/*
 * Drives a USB video camera for preview, photo capture and recording, and animates where its
 * texture view sits on screen. The constructor records the view's geometry, sets up RenderScript
 * YUV-to-RGB conversion, builds the camera helper through resetCamera(), starts a polling thread,
 * probes the microphone and prepares the storage folder. Helper connection callbacks update state
 * and post message codes to myHandler. While toGetSizes is set and the camera is open, the polling
 * thread keeps posting CAMERA_TOGETSIZES so getSupportedSize() can run. Size and format choices
 * are staged in setSize and set_yuv_mpg and only take effect when resetCamera() rebuilds the
 * helper.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SimpleUSBCamera implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback{

    /**
     * Fixed fallback list. backUpDefaultSizes() copies it into a new list, so later replacement of
     * sizes leaves it intact.
     */
    List<Size> defaultSizes = Arrays.asList(
            new Size(0, 0, 0, 640, 480),
            new Size(0, 0, 0, 1280, 720),
            new Size(0, 0, 0, 1920, 1080)
    );
    /**
     * List that size indices refer to. getSupportedSize() replaces it with the camera's list
     * sorted by area, so the last entry is the largest, which resetCamera() reads.
     */
    List<Size> sizes = Arrays.asList(
            new Size(0, 0, 0, 640, 480),
            new Size(0, 0, 0, 1280, 720),
            new Size(0, 0, 0, 1920, 1080)
    );
    /**
     * currentSize and yuv_mpg are what the helper was last built with; setSize and set_yuv_mpg are
     * the requested values. resetCamera() compares sizes by reference. The constructor's
     * backUpDefaultSizes() sets setSize to an element of a new list, which is never the same
     * object as currentSize, so the first reset always rebuilds.
     */
    Size currentSize = sizes.get(1);
    private boolean yuv_mpg = false;
    Size setSize = sizes.get(0);
    boolean set_yuv_mpg = false;
    String[] sizesStr;
    boolean connected = false;
    boolean isPreviewing = false;
    UVCCameraHelper uvcCameraHelper;
    CameraView.MyHandler myHandler;
    Activity activity;
    View view;
    UVCCameraTextureView viewInterface;
    boolean isNewFrame = false;
    byte[] bytes;
    Bitmap bitmap;
    BitmapGenerateThread bitmapGenerateThread;
    /**
     * Index 0 is x, 1 is y, 2 is width, 3 is height and 4 is rotation in degrees; layoutParameters
     * is the current value and layoutParametersSet the target.
     */
    float[] layoutParameters = new float[5];
    float[] layoutParametersSet = new float[5];
    /**
     * Message codes posted to myHandler. The CAM_STATE_ values are stored in state.
     */
    final static int CAMERA_DETACHED = 0, CAMERA_ATTACHED = 1, CAMERA_CONNECTED = 2, CAMERA_DISCONNECTED = 3, CAMERA_TOGETSIZES = 4;
    public final static int CAM_STATE_NO_CONNECTION = 0, CAM_STATE_CONNECTING = 1, CAM_STATE_OK = 2, CAM_STATE_DISCONNECT = 3;
    /**
     * Fraction of the remaining difference applied per updatePreviewLayout() call.
     */
    float UPDATE_K = 0.1f;
    /**
     * Joined in initHomeDirectory() as root + "/DCIM" + "/USBCamera/", so home_path ends in a
     * slash and file names are appended directly.
     */
    String dcimDir = "/DCIM", homeDir = "/USBCamera/", sdcard = "/sdcard";
    static String root_path;
    int state = CAM_STATE_NO_CONNECTION;
    boolean isAudioOn = true;
    String info = "";
    @SuppressWarnings("SpellCheckingInspection")
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int sampleRateInHz = 44100;
    /**
     * Filled by isHasAudioPermission() from AudioRecord.getMinBufferSize for the settings above.
     */
    public static int bufferSizeInBytes = 0;
    static boolean isAudioAvailable;
    static boolean isFileAvailable = true;
    boolean toGetSizes = false;
    String dcim_path, home_path;
    /**
     * backUpDefaultSizes() runs first so setSize exists before resetCamera(). The polling thread
     * starts after resetCamera() because it dereferences uvcCameraHelper. View geometry read here
     * is 0 if the view has not been laid out yet.
     */
    SimpleUSBCamera(Context context, UVCCameraTextureView view){
        backUpDefaultSizes();
        this.view = view;
        viewInterface = view;

        layoutParameters[0] = this.view.getX();
        layoutParameters[1] = this.view.getY();
        layoutParameters[2] = this.view.getWidth();
        layoutParameters[3] = this.view.getHeight();
        layoutParameters[4] = this.view.getRotation();

        activity = (Activity)context;
        renderScript = RenderScript.create(context);
        yuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        resetCamera();
        camth = new CameraHandleThread();
        camth.start();
        isAudioAvailable = isHasAudioPermission();
        initHomeDirectory();
        Log.w("FILE", isFileAvailable() + "");
    }
    /**
     * Probes access by starting a real recording. It returns true only if the recorder reaches the
     * recording state. If startRecording throws, the exception is caught and the state check
     * returns false. The recorder is released on both paths.
     */
    public static boolean isHasAudioPermission() {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                audioFormat);
        @SuppressLint("MissingPermission") AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }
    /**
     * isFileAvailable is cleared when the root exists but cannot be listed. DCIM is created only
     * if the root exists, and the home folder is then created under it.
     */
    void initHomeDirectory(){
        root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        dcim_path = root_path + dcimDir;
        home_path = dcim_path + homeDir;
        File file = new File(root_path);
        File fileDCIM = new File(dcim_path);
        File fileHome = new File(home_path);
        Log.w("PATH", "Exist: " + file.exists() + "  " + fileDCIM.exists() + " " + fileHome.exists());
        if(file.exists()) {
            String[] files = file.list();
            if(files==null){isFileAvailable=false;}
        }
        if(!fileHome.exists()){
            if(!fileDCIM.exists()){
                if(file.exists()){
                    fileDCIM.mkdir();
                }
            }
            fileHome.mkdir();
        }
    }
    /**
     * A null view is ignored. The reset is forced because size and format may be unchanged while
     * the helper must still bind to the new view.
     */
    void changeUVCView(UVCCameraTextureView uvcCameraTextureView){
        if(uvcCameraTextureView!=null){
            this.viewInterface = uvcCameraTextureView;
            resetCamera(true);
        }
    }
    private ScriptIntrinsicYuvToRGB yuvToRGB;
    private RenderScript renderScript;
    /**
     * The input is a one-dimensional byte allocation as long as the frame, and the output is
     * width×height RGBA. Any Throwable yields null, so callers must accept a null bitmap.
     */
    private Bitmap getBitmapFromFrameData(RenderScript renderScript, ScriptIntrinsicYuvToRGB yuvToRGB, byte[] yuvData, int width, int height) {
        try {
            // 创建YUV输入内存缓冲区。
            Allocation yuvInAlloc = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvData.length).create(), Allocation.USAGE_SCRIPT);

            // 创建RGB输出内存缓冲区。
            Allocation rgbOutAlloc = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);

            // 将YUV数据拷贝到YUV输入内存缓冲区。
            yuvInAlloc.copyFrom(yuvData);

            // 进行YUV到RGB的转换。
            yuvToRGB.setInput(yuvInAlloc);
            yuvToRGB.forEach(rgbOutAlloc);

            // 创建Bitmap并将RGB数据拷贝进去。
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rgbOutAlloc.copyTo(bitmap);

            return bitmap;
        } catch (Throwable throwable) {
            return null;
        }
    }
    /**
     * Polls every 50 ms. When isNewFrame is set it converts bytes at preview_w×preview_h, then
     * clears the flag even if bytes was null.
     */
    class BitmapGenerateThread extends Thread{
        boolean isrun = true;
        @Override
        public void run() {
            while(isrun){
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(isNewFrame){
                    if(bytes != null){
                        bitmap = getBitmapFromFrameData(renderScript, yuvToRGB, bytes,preview_w,preview_h);
                    }
                    isNewFrame = false;
                }
            }
        }
    }
    int preview_w, preview_h;
    /**
     * Only sets the target; updatePreviewLayout() eases toward it.
     */
    public void setLayoutParameters(float x, float y, float width, float height, float degree){
        layoutParametersSet[0] = x;
        layoutParametersSet[1] = y;
        layoutParametersSet[2] = width;
        layoutParametersSet[3] = height;
        layoutParametersSet[4] = degree;
    }
    /**
     * With set true, the target is copied into the current values at once, and toRefreshWH makes
     * the next updatePreviewLayout() apply them even though every difference is then zero.
     */
    public void setLayoutParameters(float x, float y, float width, float height, float degree, boolean set){
        Log.w("LP", "x:" + x + " y:" + y + " w:" + width + " h:" + height);
        layoutParametersSet[0] = x;
        layoutParametersSet[1] = y;
        layoutParametersSet[2] = width;
        layoutParametersSet[3] = height;
        layoutParametersSet[4] = degree;
        if(set){
            for(int i=0; i<5; i++){
                layoutParameters[i] = layoutParametersSet[i];
            }
            toRefreshWH = true;
        }
    }
    boolean toRefreshWH = false;
    /**
     * Wraps the difference into the range -180 to 180. For example, original 350 and result 10
     * gives -340, then +360 = 20, so rotation turns 20° forward instead of 340° back.
     */
    float getRoundDelta(float original, float result){
        float d = result - original;
        while(d > 180) {d -= 360;}
        while(d < -180) {d += 360;}
        return d;
    }
    /**
     * Each component moves UPDATE_K of its remaining difference per call, and differences under 1
     * snap to the target. For x going from 0 to 100, successive calls give 10, 19, 27.1 and so on.
     * p sums the differences measured before the step.
     */
    public void updatePreviewLayout(){
        float p = 0;
        for(int i=0; i<5; i++){
            float difference;
            if(i!=4){
                difference = layoutParametersSet[i] - layoutParameters[i];
            }else{
                difference = getRoundDelta(layoutParameters[i], layoutParametersSet[i]);
            }
            if(Math.abs(difference) < 1){//close enough: snap to the target
                layoutParameters[i] = layoutParametersSet[i];
                difference = 0;
            }else{
                layoutParameters[i] += UPDATE_K * difference;
            }
            p += Math.abs(difference);
        }
        // The view is touched only when something moved by more than 1 in total or a refresh was
        // forced.
        if(p > 1 || toRefreshWH){
            toRefreshWH = false;
            float width = view.getWidth();
            float height = view.getHeight();
            // The view keeps its laid-out size and is scaled to the target. For example, target
            // width 639 on a 640-wide view gives a scale of 1.0.
            float w_s = (layoutParameters[2] + 1) / width;
            float h_s = (layoutParameters[3] + 1) / height;
            // The last_ values cache what was applied, so unchanged properties skip their setter.
            // They start at 0.
            if(last_w != w_s){
                view.setScaleX(w_s);
                last_w = w_s;
            }
            if(last_h != h_s){
                view.setScaleY(h_s);
                last_h = h_s;
            }
            if(last_x != layoutParameters[0]){
                view.setX(layoutParameters[0]);
                last_x = layoutParameters[0];
            }
            // y is treated as the vertical centre while x is the left edge. For example, y 500
            // with height 400 gives setY(300).
            if(last_y != layoutParameters[1] - height / 2){
                view.setY(layoutParameters[1] - height / 2);
                last_y = layoutParameters[1] - height / 2;
            }
            if(last_deg!=layoutParameters[4]){
                view.setRotation(layoutParameters[4]);
                last_deg = layoutParameters[4];
            }
        }
    }
    float last_w, last_h, last_x, last_y, last_deg;
    /**
     * Attach requests permission for device index 0. Detach closes the camera. Connect arms
     * toGetSizes for the polling thread and toRefreshWH for the layout. Each callback posts its
     * code to myHandler.
     */
    private UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            state = CAM_STATE_CONNECTING;
            uvcCameraHelper.requestPermission(0);
            Log.w("Cam", "ATT");
            myHandler.sendEmptyMessage(CAMERA_ATTACHED);
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            state = CAM_STATE_NO_CONNECTION;
            myHandler.sendEmptyMessage(CAMERA_DETACHED);
            uvcCameraHelper.closeCamera();
            Log.w("Cam", "DET");
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            state = CAM_STATE_OK;
            myHandler.sendEmptyMessage(CAMERA_CONNECTED);
            toGetSizes = true;
            toRefreshWH = true;
            Log.w("Cam", "CON");
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            state = CAM_STATE_DISCONNECT;
            myHandler.sendEmptyMessage(CAMERA_DISCONNECTED);
            Log.w("Cam", "DIS");
        }
    };
    /**
     * Rebuilds only when the staged size or format differs from the applied one. The old helper is
     * stopped, unregistered and released before a new instance is configured and registered.
     */
    public void resetCamera() {
        viewInterface.setCallback(this);//viewInterface is the cameraView
        if (currentSize != setSize || yuv_mpg != set_yuv_mpg) {
            currentSize = setSize;
            yuv_mpg = set_yuv_mpg;
            int w = currentSize.width, h = currentSize.height;
            Size max_size = sizes.get(sizes.size()-1);
            // f is 1 when the largest listed size has more area than 640×480 and yuv_mpg is false,
            // otherwise 0. With the default list the largest is 1920×1080, so f is 1 unless
            // yuv_mpg is true.
            int f = max_size != null ? max_size.width * max_size.height > 640 * 480 && !yuv_mpg ? 1 : 0 : 0;
            if(uvcCameraHelper != null) {
                uvcCameraHelper.stopPreview();
                uvcCameraHelper.unregisterUSB();
                uvcCameraHelper.release();
                Log.w("Cam", "NOT NULL RESET CAMERA");
            }else{
                Log.w("Cam", "NULL RESET CAMERA");
            }
            uvcCameraHelper = UVCCameraHelper.getInstance();
            uvcCameraHelper.setDefaultFrameFormat(f);
            uvcCameraHelper.setDefaultPreviewSize(w, h);
            uvcCameraHelper.initUSBMonitor(activity, viewInterface, listener);
            uvcCameraHelper.createUVCCamera();
            uvcCameraHelper.setOnPreviewFrameListener(bytes ->{  //在这里得到预览帧数据
            });
            uvcCameraHelper.registerUSB();
        }
    }
    /**
     * Same as resetCamera(), but force forces a reset, and f is 1 whenever yuv_mpg is false, whatever
     * the size list holds.
     */
    public void resetCamera(boolean force){//call resetCamera(true) to force a reset.
        viewInterface.setCallback(this);//viewInterface is the cameraView
        if (currentSize != setSize || yuv_mpg != set_yuv_mpg || force) {
            currentSize = setSize;
            yuv_mpg = set_yuv_mpg;
            int w = currentSize.width, h = currentSize.height;
            int f = !yuv_mpg ? 1 : 0;
            if(uvcCameraHelper != null) {
                uvcCameraHelper.stopPreview();
                uvcCameraHelper.unregisterUSB();
                uvcCameraHelper.release();
                Log.w("Cam", "NOT NULL RESET CAMERA");
            }else{
                Log.w("Cam", "NULL RESET CAMERA");
            }
            uvcCameraHelper = UVCCameraHelper.getInstance();
            uvcCameraHelper.setDefaultFrameFormat(f);
            uvcCameraHelper.setDefaultPreviewSize(w, h);
            uvcCameraHelper.initUSBMonitor(activity, viewInterface, listener);
            uvcCameraHelper.createUVCCamera();
            uvcCameraHelper.setOnPreviewFrameListener(bytes ->{});
            uvcCameraHelper.registerUSB();
        }
    }
    @Override
    public USBMonitor getUSBMonitor() {
        return uvcCameraHelper.getUSBMonitor();
    }
    @Override
    public void onDialogResult(boolean canceled) {

    }
    @Override
    public void onSurfaceCreated(CameraViewInterface cameraViewInterface, Surface surface) {
        Log.w("CamSURFACE", "CREATED");
        if(uvcCameraHelper != null){
            Log.w("CamSURFACE", "CREATED" + uvcCameraHelper.isCameraOpened());
            if(cameraViewInterface.getSurfaceTexture()==null)
                Log.w("Cam", "SURFACE TEXTURE IS NULL");
            uvcCameraHelper.startPreview(cameraViewInterface);
            isPreviewing = true;
        }
    }
    @Override
    public void onSurfaceChanged(CameraViewInterface cameraViewInterface, Surface surface, int width, int height) {

    }
    @Override
    public void onSurfaceDestroy(CameraViewInterface cameraViewInterface, Surface surface) {
        Log.w("CamSURFACE", "SERVICE DESTROYED");
        if(uvcCameraHelper != null && isPreviewing && uvcCameraHelper.isCameraOpened()) {
            isPreviewing = false;
            uvcCameraHelper.stopPreview();
        }
    }
    /**
     * Returns false only when the camera is open and reports no size list. A closed camera returns
     * true and leaves sizes unchanged.
     */
    boolean getSupportedSize(){//camera should be opened.
        if(uvcCameraHelper.isCameraOpened()){
            List<Size> stringList = uvcCameraHelper.getSupportedPreviewSizes();
            if(stringList==null) {
                return false;
            }
            Log.w("SIZES CAMERA", stringList.size() + "");
            //bubble sort by area, ascending
            if(stringList.size()>0){
                // Runs n-1 passes of adjacent swaps, giving ascending area with equal areas kept
                // in order. For example, [1280×720, 640×480] becomes [640×480, 1280×720].
                for(int i = 1; i<stringList.size(); i++) {
                    for(int j = 1; j<stringList.size();j++){
                        if(stringList.get(j).width*stringList.get(j).height<stringList.get(j-1).width*stringList.get(j-1).height){
                            Size temp = stringList.get(j);
                            stringList.set(j,stringList.get(j-1));
                            stringList.set(j-1,temp);
                        }
                    }
                }
            }
            sizes = new ArrayList<>(stringList);
            // Labels of the form "W*H" run parallel to sizes, so an index picked from them maps
            // directly to setCurrentSize().
            sizesStr = new String[stringList.size()];
            for(int i=0;i<stringList.size();i++){
                Size s = stringList.get(i);
                sizesStr[i] = s.width + "*" + s.height;
            }
        }else{
            return true;
        }
        return true;
    }
    /**
     * Restores the defaults and stages index 0 (640×480). It leaves the format and the helper
     * alone; the overload below also clears the format and can rebuild.
     */
    void backUpDefaultSizes(){
        sizes = new ArrayList<>(defaultSizes);
        sizesStr = new String[sizes.size()];
        for(int i=0;i < sizes.size();i++){
            Size s = sizes.get(i);
            sizesStr[i] = s.width + "*" + s.height;
        }
        setCurrentSize(0);
    }
    void backUpDefaultSizes(boolean call_resetCamera){
        sizes = new ArrayList<>(defaultSizes);
        sizesStr = new String[sizes.size()];
        for(int i=0;i < sizes.size();i++){
            Size s = sizes.get(i);
            sizesStr[i] = s.width + "*" + s.height;
        }
        setCurrentSize(0);
        set_yuv_mpg = false;
        if(call_resetCamera)
            resetCamera();
    }
    /**
     * Only stages the size, which takes effect at the next resetCamera(). An index outside sizes
     * throws.
     */
    void setCurrentSize(int i){
        setSize = sizes.get(i);
    }
    void setTransportFormat(boolean b){
        set_yuv_mpg = b;
    }
    /**
     * Audio is muted when isAudioOn is false. The path is home_path plus a timestamp without
     * extension. Fields are not zero-padded and tenths of a second follow the seconds directly, so
     * 14:05:09.350 gives "14:5:93".
     */
    public void startRecording(){
        RecordParams recordParams = new RecordParams();
        recordParams.setAutoSave( true );
        recordParams.setVoiceClose(!isAudioOn);
        Calendar c= Calendar.getInstance();
        TimeZone addTimeZone = TimeZone.getDefault();
        c.setTimeZone(addTimeZone);
        String s = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)/100;
        recordParams.setRecordPath(home_path + s);
        uvcCameraHelper.startPusher( recordParams, new AbstractUVCCameraHandler.OnEncodeResultListener() {
            @Override
            public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
            }
            @Override
            public void onRecordResult(String videoPath) {
            }
        });
    }
    public void stopRecording(){
        if(uvcCameraHelper.isPushing())
            uvcCameraHelper.stopPusher();
    }
    /**
     * Capture happens only when the camera is open and state is CAM_STATE_OK; otherwise a toast is
     * shown. Naming follows startRecording() with ".jpg" added.
     */
    public void capturePicture() {
        if (uvcCameraHelper.isCameraOpened() && state==SimpleUSBCamera.CAM_STATE_OK) {
            Calendar c= Calendar.getInstance();
            TimeZone addTimeZone = TimeZone.getDefault();
            c.setTimeZone(addTimeZone);
            String s = home_path + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)/100 + ".jpg";
            uvcCameraHelper.capturePicture(s, new AbstractUVCCameraHandler.OnCaptureListener() {
                @Override
                public void onCaptureResult(String s) {
                    Log.w("Cap", "" + s);
                }
            });
            Log.w("SHOT", "time");
        } else {
            Toast.makeText(activity,activity.getString(R.string.camera_not_ready),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * False when the root is missing or cannot be listed. root_path must already be set by
     * initHomeDirectory(), since new File(null) throws NullPointerException.
     */
    static boolean isFileAvailable(){
        File file = new File(root_path);
        if(file.exists()) {
            String[] files = file.list();
            if(files==null) return false;
        }else{
            return false;
        }
        return true;
    }
    CameraHandleThread camth;
    /**
     * Checks every 300 ms. This loop does not clear toGetSizes, so it posts again on each pass
     * while the flag stays set and the camera is open.
     */
    class CameraHandleThread extends Thread{
        boolean isrun = true;
        @Override
        public void run() {
            while(isrun){
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (toGetSizes) {
                    if (uvcCameraHelper.isCameraOpened()) {
                        myHandler.sendEmptyMessage(CAMERA_TOGETSIZES);
                    }
                }
            }
        }
    }
    /**
     * Clearing isrun lets the thread end within about 300 ms. Recording is stopped before the USB
     * monitor is unregistered and the helper released. The RenderScript context goes last.
     */
    void destroy(){
        renderScript.finish();
        yuvToRGB.destroy();
        camth.isrun = false;
        uvcCameraHelper.stopPreview();
        if(uvcCameraHelper.isPushing())
            uvcCameraHelper.stopPusher();
        uvcCameraHelper.unregisterUSB();
        uvcCameraHelper.release();
        renderScript.destroy();
    }
}
