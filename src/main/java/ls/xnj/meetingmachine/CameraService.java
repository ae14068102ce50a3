/*
 * Shows a USB (UVC) camera preview in a floating overlay window and records video or takes
 * pictures from it. Nearly all state sits in static fields that MainActivity reads and writes too.
 * onCreate sets up RenderScript YUV conversion, adds the overlay through init_FlowView, sizes it
 * to the standard full-width size, builds the camera helper with resetCamera, and starts a polling
 * thread. That thread turns flags raised by the USB listener and MainActivity into MHandler
 * messages, which resize or tear down the window on the handler's thread. The window helpers all
 * mutate the shared LayoutParams lp, and they only push it to WindowManager once isviewadd is set.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CameraService extends Service implements CameraDialog.CameraDialogParent,
        CameraViewInterface.Callback{
    public static int screen_height,screen_width;
    public static int min_width;
    public static int min_height;
    /**
     * These copy screen_height and screen_width when the class loads, while those are still 0, so
     * both stay 0 until setStandardWH runs in onCreate.
     */
    public static int standard_height=screen_height;
    public static int standard_width=screen_width;
    /**
     * Default capture size of 640x480; its width and height drive the frame-length check, the
     * helper's preview size and every aspect-ratio height below.
     */
    public static Size current_size=new Size(0,0,0,640,480);
    public static Size sizefornow=new Size(0,0,0,0,0);
    /**
     * The three fixed resolutions, in ascending order: one 4:3 and two 16:9.
     */
    public static List<Size> sizes=Arrays.asList
            (new Size(0,0,0,640,480),
            new Size(0,0,0,1280,720),
            new Size(0,0,0, 1920, 1080));



    public static ViewGroup.LayoutParams clp;
    @SuppressLint("StaticFieldLeak")
    public static View v;
    @SuppressLint("StaticFieldLeak")
    public static View tv;
    /**
     * One shared set of overlay layout params; init_FlowView, setWindowSize and setWindow4 all
     * write into it, so position and size persist between calls.
     */
    public static WindowManager.LayoutParams lp=new WindowManager.LayoutParams();
    public static WindowManager manager;
    public static boolean isviewadd=false;
    public static boolean isRecording =false;
    public static boolean isMaxWindow=false;
    public static boolean isPreviewing=false;
    public static boolean isDialog=false;
    /**
     * Raised by the USB listener only while MainActivity.isOn is false, then cleared by the
     * polling thread every 200 ms after it sends message 3 or 2.
     */
    public static boolean connect_flag=false;
    public static boolean disconnect_flag=false;
    /**
     * Mirrors the last connect or disconnect callback; capturePicture refuses to run unless it is
     * true.
     */
    public static boolean camera_working =false;
    /**
     * True selects frame format mode 0 in resetCamera, false selects mode 1.
     */
    public static boolean yuv_mpg = true;
    public static int reso_index=0;
    public static CameraViewInterface cameraViewInterface;
    public static boolean show_record_over_flag =false;
    static RenderScript renderScript;
    /**
     * The most recent preview frame as RGB, replaced on every full-size frame.
     */
    public static Bitmap bitmap;



    static ScriptIntrinsicYuvToRGB yuvToRGB;
    @SuppressLint("StaticFieldLeak")
    public static UVCCameraHelper uvcCameraHelper;


    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Converts one YUV frame to an ARGB bitmap. It uses a 1-D byte allocation sized to the raw
     * data and a 2-D RGBA allocation of width by height, both created anew on each call. Any
     * Throwable, such as a null script, yields null rather than propagating.
     */
    public static Bitmap getBitmapFromFrameData(RenderScript rs,ScriptIntrinsicYuvToRGB yuvToRgb,
                                                byte[] frameData, int width, int height) {
        try {
            // 第一个参数是renderscript的输入类型，第二个参数代表视频数据的数量（字节为单位）
            Allocation inputAllocation = Allocation.createTyped(rs, new Type.Builder(rs,
                    Element.U8(rs)).setX(frameData.length).create(), Allocation.USAGE_SCRIPT);

            // 第一个参数不再是renderscript的输入类型，而是输出类型，宽高就是我们实际显示的宽高
            Allocation outputAllocation = Allocation.createTyped(rs, new Type.Builder(rs,
                    Element.RGBA_8888(rs)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT);
            // 复制frameData到RenderScript内存空间中，传入字节数组
            inputAllocation.copyFrom(frameData);
            // The input must be bound before forEach runs, because forEach writes one output pixel
            // per element of outputAllocation.
            yuvToRgb.setInput(inputAllocation);
            yuvToRgb.forEach(outputAllocation);

            // 创建指定格式的bitmap对象
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 复制RenderScript中的数据到bitmap对象中
            outputAllocation.copyTo(bitmap);
            return bitmap;
        } catch (Throwable e) {
            return null;
        }

    }
    @Override
    public USBMonitor getUSBMonitor() {
        return uvcCameraHelper.getUSBMonitor();
    }
    /**
     * Attach requests permission for device index 0, and detach closes the camera. Connect and
     * disconnect update camera_working and refresh MainActivity's display, and they set flags only
     * when MainActivity.isOn is false.
     */
    public static UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            camera_working=false;
            MainActivity.update_CameraState();

            // req open camera
            uvcCameraHelper.requestPermission(0);

        }

        @Override
        public void onDettachDev(UsbDevice device) {
            camera_working=false;
            MainActivity.update_CameraState();
            uvcCameraHelper.closeCamera();

        }
        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            camera_working=isConnected;
            MainActivity.update_CameraState();
           if(!MainActivity.isOn&&isConnected)
           { connect_flag=true;

           }
        }
        @Override
        public void onDisConnectDev(UsbDevice device) {
            camera_working=false;
            MainActivity.update_CameraState();
          if(!MainActivity.isOn)
            {
                disconnect_flag=true;
            }
        }
    };
    /**
     * The binder holds its own MHandler, separate from mHandler below, so message 1 sent through
     * it is handled by a different handler instance of the same class.
     */
    MyBinder binder=new MyBinder();
    public MHandler mHandler=new MHandler();
    public CameraService() {
    }



    /**
     * Reads the display size and inflates the overlay with MainActivity.context, so that context
     * must already be set. Both the preview view and the window are sized to full screen width at
     * the current aspect ratio: for example, 1080 wide at 640x480 gives 1080*480/640 = 810. The
     * minimized size is half the screen width and a third of that height, giving 540x180 for the
     * same screen.
     */
    @SuppressLint("InflateParams")
    void init_FlowView()
    {
        manager=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        screen_height=dm.heightPixels;
        screen_width=dm.widthPixels;
        min_width =(int)(0.5f*screen_width);
        min_height=min_width/3;
        v= LayoutInflater.from(MainActivity.context).inflate(R.layout.hiden_layout,null);
        tv=v.findViewById(R.id.myView2);
        clp=tv.getLayoutParams();
        clp.width=screen_width;
        clp.height=clp.width*current_size.height/current_size.width;
       tv.setLayoutParams(clp);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on, and TYPE_PHONE before
        // that.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {      lp.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {     lp.type=WindowManager.LayoutParams.TYPE_PHONE;
        }
        lp.format=PixelFormat.RGBA_8888;
         // The window never takes key focus, and touches outside it pass through to the windows
         // behind.
         lp.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.gravity=Gravity.START|Gravity.TOP;

        lp.width=screen_width;
        lp.height=lp.width*current_size.height/current_size.width;
        lp.x=0;
        lp.y=0;
        isviewadd=true;
        Log.w("STEP","S-1");
        Log.w("STEP","info: isenabled-" +v.isEnabled()+"  isvisiable-"+v.getVisibility()
        +" isfocusable-"+v.isFocusable()+" isfocused"+v.isFocused());
        manager.addView(v,lp);
        Log.w("STEP","S-2");

    }




    /**
     * Stops and releases any existing helper, then configures it again from current_size and
     * yuv_mpg. It binds the helper to cameraViewInterface and listener, so both must be set first,
     * and MainActivity.context must be an Activity for the cast.
     */
    public static void resetCamera()
    {


        int w=current_size.width;
        int h=current_size.height;
        int mode=0;
        if(!yuv_mpg)
        {
            mode=1;
        }
       if(uvcCameraHelper!=null)
       {
           uvcCameraHelper.stopPreview();
           uvcCameraHelper.unregisterUSB();
           uvcCameraHelper.release();
       }


        Log.w("Cam","RESET CAMERA");
        uvcCameraHelper=UVCCameraHelper.getInstance();
        uvcCameraHelper.setDefaultFrameFormat(mode);
        uvcCameraHelper.setDefaultPreviewSize(w,h);
        uvcCameraHelper.initUSBMonitor((Activity) MainActivity.context,cameraViewInterface,listener);

        uvcCameraHelper.createUVCCamera();
// Runs for each preview frame. For 640x480 a complete frame is 640*480*3/2 = 460800 bytes; frames
// of any other length are skipped, leaving bitmap unchanged.
uvcCameraHelper.setOnPreviewFrameListener(b->
{
    // only convert complete YUV420 frames of the current size
    if (b.length==current_size.height*current_size.width*3/2)
    {
        bitmap=getBitmapFromFrameData(renderScript,yuvToRGB,b,current_size.width,current_size.height);
    }
});
        // USB registration comes last, after the monitor, camera and frame listener are all
        // configured.
        uvcCameraHelper.registerUSB();



    }
    /**
     * Preview starts only once the view's surface exists; isPreviewing records this so that
     * onSurfaceDestroy stops preview only when one was started.
     */
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        Log.w("SURFACE","CREATED");
        if (uvcCameraHelper!=null)
        {
            Log.w("SURFACE","CREATED"+uvcCameraHelper.isCameraOpened());
             uvcCameraHelper.startPreview(cameraViewInterface);

            isPreviewing=true;
        }
    }




    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
    }
    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        Log.w("SURFACE","SERVICE DESTROYED");
        // Stops preview only if it was started here and the camera is still open; otherwise the
        // flag stays as it is.
        if(uvcCameraHelper!=null&&isPreviewing&&uvcCameraHelper.isCameraOpened())
        { isPreviewing=false;
            uvcCameraHelper.stopPreview();

        }

    }
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {

        return binder;
    }






    /**
     * Rebuilds homepath from rootpath. File.mkdir creates only the last directory level, so it
     * fails when DCIM itself is absent; the toast reports which outcome happened.
     */
    void prepare_filehomepath()
    {
        homepath=rootpath+"DCIM/USBCamera/";
        File h=new File(homepath);
        if(!h.exists())
        {

            Log.w("File","Path"+h.getAbsolutePath() );
            if(h.mkdir())
            {
                Toast.makeText(this, "mkdir ok", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, "mkdir error", Toast.LENGTH_SHORT).show();
            }
        }

    }
    @SuppressLint("HandlerLeak")
    Handler init_view_handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * After a resolution change, resizes MainActivity.mycamview to full width at the new aspect
     * ratio and copies that size to the window and to the standard size. For example, a width of
     * 1080 at 1280x720 gives 1080*720/1280 = 607 after integer division. It also records
     * sizefornow and applies lp's size to the root view v through clp, so init_FlowView must have
     * run first.
     */
    public static void update_ViewSize()
    {
        ViewGroup.LayoutParams layoutParams=MainActivity.mycamview.getLayoutParams();
        layoutParams.width=screen_width;
        layoutParams.height=layoutParams.width*current_size.height/current_size.width;
        MainActivity.mycamview.setLayoutParams(layoutParams);
        setWindowSize(layoutParams.width,layoutParams.height);
        setStandardWH(layoutParams.width,layoutParams.height);
        sizefornow=current_size;
        CameraService.clp.width=lp.width;
        CameraService.clp.height=lp.height;
        v.setLayoutParams(clp);




    }



    @Override
    public void onCreate() {
        super.onCreate();
        isDialog=false;
        // A service that an earlier one quit starts afresh.
        toquit=false;
        context=this;
        renderScript = RenderScript.create(CameraService.this);

        yuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

        // onCreate joins this thread, so the main thread blocks about 500 ms before the overlay is
        // added.
        Thread waiting=new Thread(){
            @Override
                public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
              
            }




        };

        waiting.start();
        try {
            waiting.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }



        // Must precede the cast below, because init_FlowView is what assigns tv.
        init_FlowView();


        // The inflated myView2 must implement CameraViewInterface; its surface callbacks then
        // reach this service's onSurfaceCreated and onSurfaceDestroy.
        cameraViewInterface=(CameraViewInterface)tv;
                          cameraViewInterface.setCallback(this);










        // The initial full-width size becomes the standard size that maximizeWindow, showWindow
        // and message 5 restore.
        setStandardWH(lp.width,lp.height);
        maximizeWindow();

        resetCamera();


        prepare_filehomepath();
        // Polls every 200 ms until onDestroy clears isRunning. On each pass it calls stopSelf
        // while toquit is set, forwards MainActivity.tochange as message 5 only while
        // MainActivity.isOn, and sends 3 for connect and 2 for disconnect.
        new Thread()
        {
            @Override
            public void run() {
                while (isRunning)
                {
                        if(toquit)
                        {
                            stopSelf();
                        }
                        if(MainActivity.tochange&&MainActivity.isOn)
                        {
                         mHandler.sendEmptyMessage(5);
                            MainActivity.tochange=false;
                        }
                        if(connect_flag)
                        {
                            mHandler.sendEmptyMessage(3);

                        }
                        if(disconnect_flag)
                        {
                            mHandler.sendEmptyMessage(2);

                        }
                        connect_flag=false;
                        disconnect_flag=false;
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                }
            }
        }.start();
        init_view_handler.sendEmptyMessageDelayed(0,1000);
    }
    boolean isRunning=true;
    /**
     * Message 1 removes the overlay, stops any push, releases the camera and stops the service.
     * Message 2 minimizes the window. Messages 3 and 5 restore the standard size, 5 also moving
     * the window to the top-left corner, but both are ignored while isDialog is set.
     */
    @SuppressLint("HandlerLeak")
    class MHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==1)
            {
                Log.w("Service","handler close yes");
                manager.removeView(v);
                toquit=true;
                uvcCameraHelper.stopPreview();
                if(uvcCameraHelper.isPushing())
                {
                    uvcCameraHelper.stopPusher();
                }
                uvcCameraHelper.unregisterUSB();
                uvcCameraHelper.release();

                stopSelf();
            }
            if(msg.what==2)//disconnect
            {

                minimizeWindow();

            }
            if(msg.what==3&&!isDialog)//connect
            {

               maximizeWindow();

            }
            if(msg.what==5&&!isDialog)
            {
                setWindow4(0,0,standard_width,standard_height);
                isMaxWindow=true;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Static, so a value set by one service instance outlives it; onCreate clears it for the next
     * instance.
     */
    public static boolean toquit=false;

    @Override
    public void onDialogResult(boolean canceled) {

    }


    /**
     * Ends the polling loop and frees the RenderScript objects; the camera helper is released by
     * message 1, not here.
     */
    @Override
    public void onDestroy() {
        Log.w("Service","destroy");
        isRunning=false;
        renderScript.finish();
        yuvToRGB.destroy();

        super.onDestroy();


    }



 /**
  * stop() posts message 1, so teardown runs on the handler's thread rather than on the caller's.
  */
 class MyBinder extends Binder
 {
     MHandler mHandler=new MHandler();
     void stop()
     {
         Log.w("Service","binder close");
         Message sendmsg=mHandler.obtainMessage(1);
         mHandler.sendMessage(sendmsg);
     }
 }

    @SuppressLint("SdCardPath")
    public static String rootpath="/sdcard/";
    @SuppressLint("SdCardPath")
    public static String homepath="/sdcard/DCIM/USBCamera/";
    //Cam Operation
    public static void startRecording()
    {

        // Video files go to homepath as "Video" plus month, day and time, with no zero padding;
        // 14:05:09 on 3 May gives "Video5月3日14:5:9". Audio is muted when MainActivity.isAudio is
        // false. isRecording becomes true as soon as the pusher is asked to start.
        RecordParams params=new RecordParams();
        params.setAutoSave(true);//自动保存
        params.setVoiceClose(!MainActivity.isAudio);//静音
        {
            Calendar calendar = Calendar.getInstance();
            // The time zone is fixed at GMT+8 whatever the device setting, and capturePicture does
            // the same.
            TimeZone zone = TimeZone.getTimeZone("GMT+8:00");
            calendar.setTimeZone(zone);
            int m = calendar.get(Calendar.MONTH) + 1;
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);
            String filepath=homepath+"Video"+m+"月"+d+"日" + h + ":" + min + ":" + s;
            params.setRecordPath(filepath);
            uvcCameraHelper.startPusher(params, new AbstractUVCCameraHandler.OnEncodeResultListener() {

                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                    show_record_over_flag=true;

                }

                @Override
                public void onRecordResult(String videoPath) {

                    // The saved toast appears only if at least one encoded chunk arrived since the
                    // last result; the flag is then cleared for the next recording.
                    if(show_record_over_flag)
                    {
                        Toast.makeText(MainActivity.context,MainActivity.context.getString(R.string.videosaved)+filepath, Toast.LENGTH_SHORT).show();

                    }
                    show_record_over_flag=false;

                }
            });

            isRecording =true;

        }
    }


    /**
     * MainActivity.toresetRecord is raised before the pusher stops.
     */
    public static void stopRecording() {
        MainActivity.toresetRecord=true;
        uvcCameraHelper.stopPusher();
        isRecording =false;

    }
    public static void capturePicture() {
        // Capture requires the helper's camera to be open and the last USB callback to have
        // reported a connection.
        if (!uvcCameraHelper.isCameraOpened()||!camera_working)
        {

            Toast.makeText(MainActivity.context, MainActivity.context.getString(R.string.camera_notready), Toast.LENGTH_SHORT).show();
            return;
        }

        String picturepath;
        Calendar calendar = Calendar.getInstance();
        TimeZone zone = TimeZone.getTimeZone("GMT+8:00");
        calendar.setTimeZone(zone);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);

        // For example, 3 May at 14:05:09 gives homepath plus "5月3日14:5:9.jpg".
        picturepath = homepath + m + "月" + d + "日" + h + ":" + min + ":" + s + ".jpg";
        uvcCameraHelper.capturePicture(picturepath, (path) ->
                Log.w("Cap", path + ""));
        // The toast is shown as soon as capture is requested, not from the callback, with the
        // leading rootpath stripped from the path it displays.
        Toast.makeText(MainActivity.context, MainActivity.context.getString(R.string.picsave) + picturepath.replaceFirst(rootpath, ""), Toast.LENGTH_SHORT).show();



    }


    /** 窗口，分辨率，亮度调整 */
    public static void setStandardWH(int width,int height)
    {
        // Stores the size that maximizeWindow, showWindow and message 5 restore.
        standard_height=height;
        standard_width =width;
    }
    /**
     * Changes only the size, keeping lp.x and lp.y, and reaches the screen only after the view has
     * been added.
     */
    public static void setWindowSize(int width, int height) {

        lp.height = height;
        lp.width = width;

       if (isviewadd) {
            manager.updateViewLayout(v, lp);
        }

    }
    /**
     * Marks the window as maximized and applies the stored standard size.
     */
    public static void maximizeWindow()
    {
        isMaxWindow=true;
        setWindowSize(standard_width, standard_height);
    }
    /**
     * Shrinks the window to min_width by min_height without moving it.
     */
    public static void minimizeWindow()
    {
        isMaxWindow=false;
        setWindowSize(min_width, min_height);

    }

    /**
     * Sets position and size together, unlike setWindowSize.
     */
    public static void setWindow4(int x,int y,int WIDTH,int HEIGHT)
    {
        lp.x=x;
        lp.y=y;
        lp.height=HEIGHT;
        lp.width=WIDTH;
        if (isviewadd) {
            manager.updateViewLayout(v, lp);
        }

    }
    /**
     * The value is passed through unchanged, and ignored unless a camera is open.
     */
    public static void setBrightness(int b)
    {   if(uvcCameraHelper!=null&&uvcCameraHelper.isCameraOpened())
    {
        uvcCameraHelper.setModelValue(UVCCamera.PU_BRIGHTNESS,b);
    }

    }
    public static void setContrast(int c)
    {
        if(uvcCameraHelper!=null&&uvcCameraHelper.isCameraOpened())
        {
            uvcCameraHelper.setModelValue(UVCCamera.PU_CONTRAST,c);
        }

    }

    /**
     * Setting isDialog makes MHandler ignore messages 3 and 5, so a connect cannot re-enlarge the
     * window until showWindow runs.
     */
    public static void hideWindow() {
        isDialog=true;
        minimizeWindow();


    }
    /**
     * Clears the dialog state and restores the full standard size at the top-left corner.
     */
    public static void showWindow() {
                isDialog=false;
                isMaxWindow=true;
                setWindow4(0, 0, standard_width, standard_height);
    }


}
