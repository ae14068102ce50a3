/*
 * Hosts the USB camera screen in one of two layouts. When the overlay app-op is allowed on API 19
 * or later, it starts and binds HoverService and builds the camera view from the service's window.
 * Otherwise it inflates the camera layout inside the activity. Lifecycle callbacks set the hover
 * window state through the binder: full on resume, half or mini on pause. JumpHandler carries
 * delayed requests from the camera view to open settings, help or the gallery, or to move or
 * finish the task. It marks isToMini or isToHalf so that onPause picks the matching state.
 * Permission results refresh SimpleUSBCamera's static audio and file flags and the toolbar mic.
 */
package ls.xnj.meetingmachine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ls.xnj.meetingmachine.AdUtil.RateMe;

public class CameraActivity extends Activity {
    /**
     * Set to the most recently created instance in onCreate.
     */
    static Context context;
    CameraView cameraView;
    JumpHandler jumpHandler = new JumpHandler();
    RateMe rateMe;
    UVCCameraTextureView uvcCameraTextureView;


    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isAlive;
    /**
     * True after onStart or onResume and false after onPause or onStop.
     */
    public static boolean isOn = true;
    boolean isCanDrawOverlay = false;
    boolean isHasOverlayPermission = false;
    boolean isPreviewOnHoverWindow = false;

    ServiceConnection serviceConnection;
    View totalView;
    /**
     * Null until the service connects, and non-null only in hover mode. Lifecycle methods check it
     * before setting hover state.
     */
    HoverService.MyBinder binder;

    /**
     * Starts and binds HoverService once; nothing happens while a binder is held. Setting the
     * package keeps the action intent inside this app.
     */
    void startService() {
        if (binder == null) {
            Intent bindIntent = new Intent("ls.xnj.meetingmachine.HoverService");
            bindIntent.setPackage(getPackageName());
            startService(bindIntent);

            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.w("SERVICE", "Binded");
                    binder = (HoverService.MyBinder) service;
                    // The service view must be built before its totalView is passed to
                    // initCamView, which creates cameraView from it.
                    binder.initView();
                    initCamView(binder.totalView);
                    binder.cameraView=cameraView;
                    cameraView.serviceBinder=binder;
                    cameraView.hoverWindowTouchListener = binder.getHoverListener();


                    // The camera draws into the service's camera view, and is then reset so it
                    // uses that view.
                    cameraView.camera.viewInterface=binder.getCameraView();
                    cameraView.camera.resetCamera(true);
                    if(cameraView.camera==null){
                        Log.w("CAMERA","NULL");
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.w("SERVICE", "unBinded");
                }
            };
            Log.w("STEP","--3");
            bindService(bindIntent,serviceConnection,Context.BIND_AUTO_CREATE);
        }
    }

    void killService(){
        // Tells the service to stop itself before unbinding the connection that startService
        // registered.
        if(binder!=null) binder.killSelf();
        unbindService(serviceConnection);
    }

    /**
     * Finds the CameraView and texture view under the given root, gives them rateMe and
     * jumpHandler, and starts the camera. The overlay flags are copied last, so they must already
     * be set by onCreate.
     */
    void initCamView(View toplayer){
        cameraView = toplayer.findViewById(R.id.toplayer);
        cameraView.rateMe=rateMe;
        cameraView.uvcCameraTextureView = toplayer.findViewById(R.id.camerasurface);
        cameraView.jumpHandler=jumpHandler;
        uvcCameraTextureView = cameraView.uvcCameraTextureView;
        cameraView.initCamera(uvcCameraTextureView);

        cameraView.isPreviewWithHoverWindow=isPreviewOnHoverWindow;
        cameraView.isHasOverlayPermission=isHasOverlayPermission;
        Log.w("FLOATWINDOW","<>19"+isHoverWindowAvailable(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAlive = true;
        context = this;
        rateMe=new RateMe(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // The flags must be set before the layout is chosen, because isPreviewOnHoverWindow picks
        // it. For example, API 19 or later with the overlay op allowed gives the hover layout and
        // service, while an older API always gives the inline layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isHasOverlayPermission = checkFloatWindowPermission(this);
            isPreviewOnHoverWindow = isHasOverlayPermission;
            isCanDrawOverlay = true;
        } else {
            isCanDrawOverlay = false;
            isHasOverlayPermission = false;
            isPreviewOnHoverWindow = false;
        }

        if (isPreviewOnHoverWindow) {
            // In this branch cameraView stays null until onServiceConnected runs initCamView.
            setContentView(R.layout.hovercamera);
            startService();



        } else {
            totalView = View.inflate(this, R.layout.cameraview, null);
            setContentView(totalView);
            totalView.setBackgroundColor(Color.BLACK);

            initCamView(totalView);
        }

        // Runtime permission requests exist only on API 23 and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkAndRequestPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        // Storage is added before audio. onRequestPermissionsResult relies on that order when two
        // results come back.
        List<String>lackedPermission = new ArrayList<String>();
        if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
            lackedPermission.add(android.Manifest.permission.RECORD_AUDIO);
        }
        // Nothing is requested when both permissions are already granted. The request code 0 is
        // checked when results arrive.
        if(lackedPermission.size()!=0){
            String[] request=new String[lackedPermission.size()];
            lackedPermission.toArray(request);
            requestPermissions(request,0);
        }
    }

    @Override
    protected void onRestart() {
        // Clears any warning shown before the activity left the screen.
        if(cameraView!=null) cameraView.warn(CameraView.WARN_NO_WARN);
        Log.w("ACTIVITY", "RESTART");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        isOn = false;
        Log.w("ACTIVITY", "PAUSE");
        // A binder is present only in hover mode, where cameraView was set in the same connection
        // callback.
        if(binder!=null) {
            // On leaving the activity, HOVER_HALF is used when the camera is CAM_STATE_OK or a half
            // move was asked for, unless a mini move was asked for. Every other case uses
            // HOVER_MINI.
            if((cameraView.camera.state==SimpleUSBCamera.CAM_STATE_OK || binder.isToHalf)&&!binder.isToMini){
                binder.setHoverState(HoverService.HOVER_HALF);
            }

            else binder.setHoverState(HoverService.HOVER_MINI);

        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        isOn = false;
        Log.w("ACTIVITY", "STOP");
        super.onStop();
    }

    @Override
    protected void onStart() {
        isOn = true;
        Log.w("ACTIVITY", "START");
        super.onStart();
    }

    @Override
    protected void onResume() {
        isOn = true;
        // Clears both move flags so the next pause decides again from camera state, and shows the
        // hover window at full size.
        if(binder!=null) {
            binder.isToHalf = false;
            binder.isToMini = false;
            binder.setHoverState(HoverService.HOVER_FULL);
        }

        Log.w("ACTIVITY", "RESUME");
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        Log.w("DESTROYYY", "DDD");
        // Cleared first, so other code sees the activity as gone while teardown runs.
        isAlive = false;
        // In hover mode cameraView is only set once the service has connected.
        if(cameraView!=null) cameraView.onDestroy();
        if(binder!=null) killService();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults){

        // Results are mapped by count. A single entry is identified by its name, and two entries
        // follow the request order, storage then audio. For example, if only audio was missing,
        // permissions is [RECORD_AUDIO] and audioGranted comes from grantResults[0]. Any other
        // length leaves both false.
        boolean audioGranted=false,fileGranted=false;
        if(permissions.length==1){
            if(permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                fileGranted=(grantResults[0]==PackageManager.PERMISSION_GRANTED);
            }
            else audioGranted=(grantResults[0]==PackageManager.PERMISSION_GRANTED);
        }
        else if(permissions.length==2){
            fileGranted=(grantResults[0]==PackageManager.PERMISSION_GRANTED);
            audioGranted=(grantResults[1]==PackageManager.PERMISSION_GRANTED);
        }
        // Audio availability is read again rather than taken from grantResults. The mic is
        // switched on only while WARN_AUDIO_PERMISSION is showing.
        if(requestCode==0&&audioGranted){
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  B "+SimpleUSBCamera.isAudioAvailable);
            SimpleUSBCamera.isAudioAvailable=SimpleUSBCamera.isHasAudioPermission();
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  A "+SimpleUSBCamera.isAudioAvailable);

            if(!SimpleUSBCamera.isAudioAvailable) {
                cameraView.camera.isAudioOn = false;
                if(cameraView.toolBar!=null) cameraView.toolBar.setMicEnable(false);
            }
            if(cameraView.currentWarn==CameraView.WARN_AUDIO_PERMISSION&&SimpleUSBCamera.isAudioAvailable&&!cameraView.camera.isAudioOn){
                cameraView.camera.isAudioOn=true;
                if(cameraView.toolBar!=null) cameraView.toolBar.setMicEnable(true);
            }

        }
        // When storage is granted, file availability is checked again and the newest file is
        // loaded once it is usable.
        if(fileGranted){
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  C "+cameraView.camera.isAudioOn);
            SimpleUSBCamera.isFileAvailable=SimpleUSBCamera.isFileAvailable();
            if(SimpleUSBCamera.isFileAvailable) cameraView.getNewestFile();
        }

        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the overlay settings screen. The activity finishes when the user comes back
        // from it.
        if (requestCode == 1) {
            Log.w("ONRESULT", "OVERLAY");
            finish();
        }
        // Code 0 is the app details screen, where either permission may have changed. Both audio
        // and file availability are read again, with the same mic handling as
        // onRequestPermissionsResult.
        if (requestCode == 0) {
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  B "+SimpleUSBCamera.isAudioAvailable);
            SimpleUSBCamera.isAudioAvailable=SimpleUSBCamera.isHasAudioPermission();
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  A "+SimpleUSBCamera.isAudioAvailable);

            if(!SimpleUSBCamera.isAudioAvailable) {
                cameraView.camera.isAudioOn = false;
                if(cameraView.toolBar!=null) cameraView.toolBar.setMicEnable(false);
            }
            if(cameraView.currentWarn==CameraView.WARN_AUDIO_PERMISSION&&SimpleUSBCamera.isAudioAvailable&&!cameraView.camera.isAudioOn){
                cameraView.camera.isAudioOn=true;
                if(cameraView.toolBar!=null) cameraView.toolBar.setMicEnable(true);
            }
            Log.w("ONRESULT","DETAIL"+cameraView.currentWarn+"  C "+cameraView.camera.isAudioOn);
            SimpleUSBCamera.isFileAvailable=SimpleUSBCamera.isFileAvailable();
            if(SimpleUSBCamera.isFileAvailable) cameraView.getNewestFile();
        }
        // Other codes, such as 3 from the app list, get no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows WARN_EXIT_CHOICE. A back press while it is showing, or
        // before the hover service has connected the camera view, finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(cameraView!=null&&cameraView.currentWarn!=CameraView.WARN_EXIT_CHOICE){
                cameraView.warn(CameraView.WARN_EXIT_CHOICE);
                return true;
            }
            else {
                finish();
                return true;
            }

        }  Log.w("KEY",""+keyCode);
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns false below API 19, where app-ops cannot be queried.
     */
    public static boolean checkFloatWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24); // 24 is the app op for SYSTEM_ALERT_WINDOW
        }
        return false;
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the calling uid and this
     * package. It returns true only for MODE_ALLOWED. Any reflection or invocation exception is
     * logged and gives false.
     */
    static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method m = AppOpsManager.class.getDeclaredMethod(
                        "checkOp", int.class, int.class, String.class);
                return AppOpsManager.MODE_ALLOWED == (int) m.invoke(
                        manager, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                Log.e("error", Log.getStackTraceString(e));
            }
        } else {
            Log.e("error", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Same result as checkFloatWindowPermission.
     */
    static boolean isHoverWindowAvailable(Context context){
        return checkFloatWindowPermission(context);
    }



    /**
     * Created as a field with no looper argument, so it binds to the thread that builds the
     * activity, and handleMessage runs there.
     */
    class JumpHandler extends Handler {
        final static int JUMP_TO_DETAIL_SETTINGS = 0;
        final static int JUMP_TO_OVERLAY_SETTINGS = 1;
        final static int JUMP_TO_BACK = 2;
        final static int JUMP_TO_APP_LIST = 3;
        final static int JUMP_TO_HELP = 4;
        final static int JUMP_TO_DCIM = 5;
        final static int JUMP_TO_FINISH=6;
        final static int JUMP_TO_REQ_PERM=7;

        /**
         * While one jump is pending, later jump calls are dropped. For example, two taps within
         * the delay produce one message.
         */
        boolean isJumping = false;

        /**
         * Sleeps for delayms on a new thread, then posts the code as an empty message. The pending
         * flag clears only after sending.
         */
        void jump(final int jump, final int delayms) {
            if (isJumping) return;
            isJumping = true;

            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(delayms);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendEmptyMessage(jump);
                    isJumping = false;
                }
            }.start();

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Unknown codes are ignored.
                default:break;
                // Request code 0 makes onActivityResult check permissions again on return.
                // isToMini keeps the hover window mini when the following pause runs.
                case JUMP_TO_DETAIL_SETTINGS:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 0);
                    if(binder!=null){
                        binder.setHoverState(HoverService.HOVER_MINI);
                        binder.isToMini=true;
                    }
                    break;
                // Request code 1 finishes the activity on return.
                case JUMP_TO_OVERLAY_SETTINGS:
                    Intent i = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(i, 1);

                    break;
                case JUMP_TO_APP_LIST:
                    // Request code 3 has no handling in onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS), 3);
                    break;
                case JUMP_TO_HELP:
                    startActivity(new Intent(CameraActivity.this, HelpActivity.class));
                    break;
                case JUMP_TO_DCIM:
                    startActivity(new Intent(CameraActivity.this, DCIMActivity.class));
                    // Marks the mini move so that onPause, which runs as the gallery opens, does
                    // not switch to HOVER_HALF.
                    if(binder!=null){
                        binder.setHoverState(HoverService.HOVER_MINI);
                        binder.isToMini=true;
                    }
                    break;
                case JUMP_TO_FINISH:
                    // The state is set before finish so that the pause during finishing keeps the
                    // window mini.
                    if(binder!=null){
                        binder.setHoverState(HoverService.HOVER_MINI);
                        binder.isToMini=true;
                    }
                    finish();
                    break;
                case JUMP_TO_BACK:
                    // Sets HOVER_HALF together with isToHalf, the same pair onPause's rule
                    // selects.
                    moveTaskToBack(false);
                    if(binder!=null) {
                        binder.setHoverState(HoverService.HOVER_HALF);
                        binder.isToHalf=true;
                    }
                    break;
                case JUMP_TO_REQ_PERM:
                    // Requests only on API 23 or later, but always hides the permission prompt.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        checkAndRequestPermission();
                    }
                    cameraView.hidePermission();
                    break;



            }

        }
    }

}
