/*
 * Main screen of a USB camera app. On creation it sets storage paths and picks one of two camera
 * modes: a floating window run by CameraService, used only on API 23+ when overlay permission is
 * granted, or a preview drawn in this activity's own view. It then wires the seek bars, buttons,
 * Bluetooth dialog and resolution dialog. Listeners mostly call static CameraService methods or
 * change public static fields that CameraService, BlueTooth and Lens also share. Setup runs only
 * while application_initialized is false; onDestroy clears that flag.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;

/**
 * As CameraDialogParent it supplies the helper's USB monitor. As CameraViewInterface.Callback its
 * surface callbacks start and stop preview, but only in in-activity mode, since setCallback is
 * called only there.
 */
public class MainActivity extends AppCompatActivity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback {
    //use a method to load the lib.
    static {
        // Runs once when the class is initialized, before any instance or native call, so the
        // native library is loaded before the activity is first created.
        System.loadLibrary("native-lib");
    }

    // all the strs on main window.
    public static String camera_str = "null";
    public static String blue_str = new String("Not Connected");
    public static String device_str = "null";
    public static String cam_str = new String("Not Connected");


    //message to hander
    ACTHandler actHandler = new ACTHandler();
    @SuppressLint("HandlerLeak")
    class ACTHandler extends Handler{
        /**
         * Message codes: 0 finishes the activity, 1 resizes the service window, 2 and 3 rewrite
         * the camera and Bluetooth labels from the current shared state rather than from the
         * message contents.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://closed
                    finish();
                    break;
                case 1://resizing
                    main_resize();
                    break;
                case 2://Camera state
                    if (CameraService.camera_working) {
                        camera_state.setText(getString(R.string.camera_working));
                    } else {
                        camera_state.setText(getString(R.string.no_camera));
                    }
                    break;
                case 3://Bluetooth State
                    if (BlueTooth.socket != null && BlueTooth.socket.isConnected()) {
                        bluetooth_state.setText(getString(R.string.focusing_ok));
                    } else {
                        bluetooth_state.setText(getString(R.string.focusing_notready));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    // set ence ture if bluetooth is open
    public static boolean toEnableBlueTooth = true;
    /**
     * onCreate resets this to false and sets it to true only with overlay permission on API 23+.
     * It picks the branch in show_preview, hide_preview, resetCamera, init_Camera, main_resize and
     * the quit path of the back dialog.
     */
    public static boolean toEnableService = true;
    // set ture at first time.
    public static boolean bluetooth_state_at_first;
    // flag to recoder activity state.
    public static boolean isOn = false;
    public static boolean tochange;

    //center screen Msg-Show UI
    public static TextView bluetooth_state;
    public static TextView camera_state;
    public static Button record_button;//RECORD BUTTON(IMPORTANT)
    public static View mycamview;
    public static ListView l;

    // application init status.
    public static boolean application_initialized = false;



    /**
     * Needs the static context set in onCreate, because the label text comes from string
     * resources.
     */
    public static void update_DeviceState(boolean flag) {
        if (flag) {
            device_str = context.getString(R.string.focusing_ok);
        } else {
            device_str = context.getString(R.string.focusing_notready);
        }
        toUpdateView = true;
    }

    /**
     * Works out the flag from the Bluetooth socket in the same way as handler case 3: connected
     * only when a socket exists and reports connected.
     */
    public static void update_DeviceState() {
        if (BlueTooth.socket!=null&&BlueTooth.socket.isConnected()) {
            device_str = context.getString(R.string.focusing_ok);
        } else {
            device_str = context.getString(R.string.focusing_notready);
        }
        toUpdateView = true;
    }

    /**
     * camera_str follows CameraService.camera_working, which the USB listener below updates.
     */
    public static void update_CameraState() {
        if (CameraService.camera_working) {
            camera_str = context.getString(R.string.camera_working);
        } else {
            camera_str = context.getString(R.string.no_camera);
        }
        toUpdateView = true;
    }

    //data for bluetooth settings
    public static AlertDialog device_dialog;
    RadioButton yuv_btn;
    RadioButton mpg_btn;
    DeviceList deviceListView;
    Button scan_btn;//scan bluetooth
    Button connect_btn;//pair and connect bluetooth
    Button discon_btn;//disconnect bluetooth

    //data for resolution
    AlertDialog reso_dialog;
    Button confirm_reso_btn;

    //views on metting machine bord
    public SeekBar contrast_bar;
    public SeekBar bright_bar;
    public SeekBar focus_bar;
    public SeekBar resize_bar;
    public Button capture_button;
    public Button settings_button;
    public Button resolution_button;
    public Switch audio_switch;
    public static boolean isAudio = true;

    //for bluetooth settings.
    BlueTooth bt;

    //for camera functions and settings
    CameraViewInterface cameraViewInterface;
    public static Context context;
    Size sizefornow =new Size(0,0,0,0,0);
    /**
     * Filled by get_width_height in onCreate: the real display size in pixels and the physical
     * pixels per inch on each axis.
     */
    public static int display_width;
    public static int display_height;
    public static float dpi_width;
    public static float dpi_height;
    /**
     * The resize bar sets this to true, and touching the focus bar sets it back to false.
     */
    public static boolean isAutoFocus = false;
    public static Lens lens=new Lens();

    public static boolean toUpdateView = false;
    public static boolean toresetRecord=false;

    /**
     * Both preview toggles do nothing in in-activity mode. Dialogs hide the floating window before
     * they show and restore it in their dismiss or cancel handlers.
     */
    void show_preview() {
        if (toEnableService) {
            CameraService.showWindow();
        }
    }

    void hide_preview() {
        if (toEnableService) {
            CameraService.hideWindow();
        }
    }

    /**
     * Reloads CameraService.sizes from the helper only when a camera is open; otherwise it keeps
     * the previous list. It then sorts the list by pixel area, smallest first.
     */
    void get_SupportedSize() {
        if (!toEnableService) {
            if (CameraService.uvcCameraHelper.isCameraOpened()) {
                CameraService.sizes = CameraService.uvcCameraHelper.getSupportedPreviewSizes();
            }
            //PREPARE SIZES IN bubble SORT
            if (CameraService.sizes.size() > 0) {
                // Each of the n-1 passes swaps adjacent entries whose area is out of order. For
                // example, [1280x720, 640x480, 1920x1080] becomes [640x480, 1280x720, 1920x1080].
                // Entries with equal area keep their order because the swap needs a strict
                // less-than.
                for (int i = 1; i < CameraService.sizes.size(); i++) {
                    for (int j = 1; j < CameraService.sizes.size(); j++) {
                        if (CameraService.sizes.get(j).width * CameraService.sizes.get(j).height < CameraService.sizes.get(j - 1).width * CameraService.sizes.get(j - 1).height) {
                            Size tmp = CameraService.sizes.get(j);
                            CameraService.sizes.set(j, CameraService.sizes.get(j - 1));
                            CameraService.sizes.set(j - 1, tmp);
                        }
                    }
                }
            }
        } else {
            if (CameraService.uvcCameraHelper.isCameraOpened()) {
                CameraService.sizes = CameraService.uvcCameraHelper.getSupportedPreviewSizes();
            }
            //PREPARE SIZES IN bubble SORT
            if (CameraService.sizes.size() > 0) {
                for (int i = 1; i < CameraService.sizes.size(); i++) {
                    for (int j = 1; j < CameraService.sizes.size(); j++) {
                        if (CameraService.sizes.get(j).width * CameraService.sizes.get(j).height < CameraService.sizes.get(j - 1).width * CameraService.sizes.get(j - 1).height) {
                            Size tmp = CameraService.sizes.get(j);
                            CameraService.sizes.set(j, CameraService.sizes.get(j - 1));
                            CameraService.sizes.set(j - 1, tmp);
                        }
                    }
                }
            }
        }
    }

    /**
     * These one-line methods pass straight through to CameraService statics, so the listeners in
     * set_listener reach the camera only through them.
     */
    void stopRecording() {
        CameraService.stopRecording();
    }

    void startRecording() {
        CameraService.startRecording();
    }

    void capturePicture() {
        CameraService.capturePicture();
    }

    void setContrast(int value) {
        CameraService.setContrast(value);
    }

    void setBrightness(int value) {
        CameraService.setBrightness(value);
    }

    boolean isCamOpen() {
        return CameraService.uvcCameraHelper.isCameraOpened();
    }

    /**
     * In service mode the service rebuilds the camera. Otherwise the old helper is stopped,
     * unregistered and released in that order, then a fresh one is set up with the current size
     * and format.
     */
    void resetCamera() {
        if (toEnableService) {
            CameraService.resetCamera();
        } else {
            int width = CameraService.current_size.width;
            int height = CameraService.current_size.height;
            int mode = 1;
            // yuv_mpg true selects frame format 0 and false selects 1. This matches the [YUV] and
            // [MJPEG] labels set on confirm.
            if (CameraService.yuv_mpg == true) {
                mode = 0;
            } else {
                mode = 1;
            }
            if (CameraService.uvcCameraHelper != null) {
                CameraService.uvcCameraHelper.stopPreview();
                CameraService.uvcCameraHelper.unregisterUSB();
                CameraService.uvcCameraHelper.release();
            }
            Log.w("Cam", "RESET CAMERA");
            CameraService.uvcCameraHelper = UVCCameraHelper.getInstance();
            // Format and preview size are set before the USB monitor and camera are created, so
            // the new helper starts with the chosen values.
            CameraService.uvcCameraHelper.setDefaultFrameFormat(mode);
            CameraService.uvcCameraHelper.setDefaultPreviewSize(width, height);
            CameraService.uvcCameraHelper.initUSBMonitor(this, cameraViewInterface, listener);
            CameraService.uvcCameraHelper.createUVCCamera();
            CameraService.uvcCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
                @Override
                public void onPreviewResult(byte[] data) {
                }
            });
            // Registration comes last, after the static listener is attached, so attach and
            // connect events reach that listener.
            CameraService.uvcCameraHelper.registerUSB();
        }
    }


    //function for button action
    public void showDevices() {
        // Does nothing but show a toast when the device lacks Bluetooth. If the adapter is off, it
        // turns it on, caches the bonded devices and starts discovery before the dialog opens.
        if (toEnableBlueTooth) {//blue
            if (!BlueTooth.adapter.isEnabled()) {
                BlueTooth.adapter.enable();
                BlueTooth.bonded_device = BlueTooth.adapter.getBondedDevices();
                BlueTooth.adapter.startDiscovery();
            }
            hide_preview();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(MainActivity.this, R.layout.devices, null);
            builder.setView(view);
            device_dialog = builder.create();
            scan_btn = view.findViewById(R.id.scan_btn);
            connect_btn = view.findViewById(R.id.connect_btn);
            discon_btn = view.findViewById(R.id.discon_btn);
            deviceListView = view.findViewById(R.id.deviceList);//got handled
            //set listener for scan button
            scan_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Rescanning is refused while a connection is wanted. Otherwise the list
                    // selection is reset and discovery restarts, cancelling any scan already
                    // running first.
                    if (BlueTooth.is_want_connect) {
                        Toast.makeText(context, context.getString(R.string.pleasecancel), Toast.LENGTH_SHORT).show();
                    } else {
                        //refleach bonded device list here!
                        DeviceList.reset_sel();
                        if (BlueTooth.adapter.isDiscovering()) {
                            BlueTooth.adapter.cancelDiscovery();
                        }
                        BlueTooth.adapter.startDiscovery();
                    }
                }
            });
            //set listener for connect button
            connect_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A selected device that is already bonded is connected directly. An unbonded
                    // selection is paired first instead.
                    if (BlueTooth.adapter.getBondedDevices().contains(BlueTooth.devicetoconnect)) {//if devicetoconnect is bonded
                        bt.connect();
                    } else if (BlueTooth.devicetoconnect != null) {
                        bt.pair(BlueTooth.devicetoconnect);
                    }
                }
            });
            discon_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This only clears the connect request flag; the socket itself is not touched
                    // here.
                    BlueTooth.is_want_connect = false;
                }
            });
            device_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.w("DIALOG", "dismiss");
                    // Restores the floating window hidden when the dialog opened.
                    show_preview();
                }
            });
            device_dialog.show();//show inf
        } else {
            Toast.makeText(this, "BlueTooth Disabled", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ResourceType")
    void showResolutionlist() {
        // Hides the preview and refreshes the sorted size list before the dialog reads it.
        hide_preview();
        get_SupportedSize();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(MainActivity.this, R.layout.resolution_list, null);
        builder.setView(view);
        reso_dialog = builder.create();
        TextView resolution_txt=view.findViewById(R.id.resolution_txt);
        yuv_btn = view.findViewById(R.id.yuv_btn);
        mpg_btn = view.findViewById(R.id.mpg_btn);
        confirm_reso_btn = view.findViewById(R.id.confirm_reso);
        // The two radio buttons mirror CameraService.yuv_mpg. Their listeners write that field at
        // once, so the format changes even if the dialog is closed without confirming.
        yuv_btn.setChecked(CameraService.yuv_mpg);
        mpg_btn.setChecked(!CameraService.yuv_mpg);
        RadioGroup group = view.findViewById(R.id.radiogroup);
        //set listener for yuv_btn
        yuv_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraService.yuv_mpg = true;
                yuv_btn.setChecked(true);
                mpg_btn.setChecked(false);
            }
        });
        //set listener for mpg_btn
        mpg_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CameraService.yuv_mpg = false;
                mpg_btn.setChecked(true);
                yuv_btn.setChecked(false);
            }
        });
        //set listener for confirm_reso_btn
        confirm_reso_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // reso_index picks from the sorted list. The camera is then rebuilt and what 1 is
                // posted so the service window resizes. The button label becomes, for example,
                // "1280*720[MJPEG]".
                if (CameraService.sizes != null)
                    CameraService.current_size = CameraService.sizes.get(CameraService.reso_index);
                resetCamera();
                actHandler.sendEmptyMessage(1);
                if (CameraService.yuv_mpg) {
                    resolution_button.setText(CameraService.current_size.width + "*" + CameraService.current_size.height + "[YUV]");
                } else {
                    resolution_button.setText(CameraService.current_size.width + "*" + CameraService.current_size.height + "[MJPEG]");
                }
                // cancel also dismisses the dialog, so the dismiss listener below brings the
                // preview back.
                reso_dialog.cancel();
            }
        });
        // The heading shows the resolution prompt only when a camera is open.
        if (isCamOpen()) {
            resolution_txt.setText(getString(R.string.resolution));
        } else {
            resolution_txt.setText(getString(R.string.no_camera));
        }

        reso_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.w("DIALOG", "dismiss");
                show_preview();
            }
        });
        reso_dialog.show();
    }

    /**
     * Must run after setContentView, since findViewById searches the layout that is already set.
     * set_listener and init_Camera rely on these fields.
     */
    void find_views(){
        camera_state = findViewById(R.id.camera_state);
        bluetooth_state = findViewById(R.id.bluetooth_str);
        contrast_bar = findViewById(R.id.contrast_bar);
        bright_bar = findViewById(R.id.bright_bar);
        resize_bar = findViewById(R.id.resize_bar);
        focus_bar = findViewById(R.id.focus_bar);
        audio_switch = findViewById(R.id.audio);
        resolution_button = findViewById(R.id.resolution_btn);
        record_button = findViewById(R.id.record_btn);
        settings_button = findViewById(R.id.settings_btn);
        capture_button = findViewById(R.id.capture_btn);
        mycamview = findViewById(R.id.view);
    }

    void set_listener() {
        //set listener for audio switch
        audio_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAudio = isChecked;
            }
        });

        //set listener for record button
        record_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Recording toggles only while a camera is working. Stopping skips the call if the
                // camera has closed, but the label still returns to "record". Starting is refused
                // on one device model, where only a toast appears.
                if (CameraService.camera_working) {
                    if (CameraService.isRecording) {
                        if (CameraService.uvcCameraHelper.isCameraOpened()) {
                            stopRecording();
                        }
                        record_button.setText(MainActivity.this.getString(R.string.record));
                    }
                    else {
                        if (!Build.MODEL.equals("MI PAD")) {
                            startRecording();
                            record_button.setText(MainActivity.this.getString(R.string.stop));
                        } else {
                            Toast.makeText(context, "Can't Record with this device!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {//camera is not woring.
                    Toast.makeText(context, MainActivity.this.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
            }
        });


        //set listener for capture button
        capture_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Captures with no camera check of its own; any such check is left to
                // CameraService.
                capturePicture();
            }
        });

        //set listener for resolution button
        resolution_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showResolutionlist();
            }
        });

        //set listener for setting button
        settings_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDevices();
            }
        });

        //set listener of contrast bar
        contrast_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Sends the raw bar position on every change, including changes made by code and
                // not by the user.
                setContrast(progress);
            }
        });

        //set listener of brightness bar
        bright_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                setBrightness(progress);
            }
        });

        resize_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The bar position is scaled by ten before it reaches the lens; position 5 gives
                // 50.
                lens.update_scale(progress * 10);
                isAutoFocus=true;//相机在自动调节，暂时停止对焦代码
            }
        });
        focus_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a touch on the focus bar clears the auto-focus flag set by the resize
                // bar, before any focus values are sent.
                isAutoFocus=false;
            }
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                lens.update_focus(progress);
            }
        });
    }

    void get_width_height() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas used by system bars.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        display_width = metrics.widthPixels;
        display_height = metrics.heightPixels;
        dpi_height = metrics.ydpi;
        dpi_width = metrics.xdpi;
    }


    //conv service:
    CameraService.MyBinder binder;

    void start_Service() {
        // The action intent is limited to this package, which Android needs before it will bind a
        // service from an implicit intent.
        Intent intent1 = new Intent("ls.xnj.meetingmachine.CameraService");
        intent1.setPackage(getPackageName());
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.w("SERVICE", "Binded");
                // The cast works because the service runs in this process and returns its own
                // binder. binder stays null until this callback runs.
                binder = (CameraService.MyBinder) service;
                main_resize();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.w("SERVICE", "unBinded");
            }
        };
        Log.w("STEP", "--3");
        // BIND_AUTO_CREATE starts the service if it is not already running. The connection is kept
        // in serviceConnection so the quit path can unbind it.
        bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public ServiceConnection serviceConnection;

    /**
     * Only service mode has a floating window to resize.
     */
    public void main_resize() {
        if (toEnableService) {
            CameraService.update_ViewSize();
        }
    }

    void check_Overlay() {
        //version >6.0, need to draw all the floating windows in Android6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Opens the overlay permission screen for this package with request code 0, which
            // onActivityResult checks.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 0) {
                // Only a toast is shown if permission is still denied; the camera mode chosen in
                // onCreate stays as it is.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Can't Draw Overlay", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //init for the program
    void init_Camera() {
        // In in-activity mode the layout's camera view gets this activity as its surface callback
        // before the helper is built. Service mode binds the service instead.
        if (!toEnableService) {
            cameraViewInterface = (CameraViewInterface) mycamview;
            cameraViewInterface.setCallback(this);
            resetCamera();
        } else {
            check_Overlay();
            Log.w("STEP", "--2");
            start_Service();
            Log.w("STEP", "--4");
        }
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //set the const here.
        this.context = this;
        this.toEnableService = false;
        //set path for the Mainwindow
        CameraService.rootpath = Environment.getExternalStorageDirectory().getPath() + "/";
        CameraService.homepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/USBCamera/";
        // When the public DCIM directory does not exist, both paths fall back to fixed /sdcard
        // locations.
        if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).exists()) {
            CameraService.rootpath = "/sdcard/";
            CameraService.homepath = "/sdcard/DCIM/USBCamera/";
        }
        // mkdir creates only the last folder and returns false without an error when the parent is
        // missing or the folder already exists.
        new File(CameraService.homepath).mkdir();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//float window permission
            if (Settings.canDrawOverlays(this)) {
                toEnableService = true;
            }
        }
        toEnableBlueTooth = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        if (CameraService.sizes != null) {
            Log.w("Sizes", "OK");
        } else {
            Log.w("Sizes", "NO");
        }
        Log.w("Activity", "Created" + application_initialized);
        // The static flag lasts as long as the process, so setup is skipped for a new instance
        // until onDestroy clears it. Order matters: views are found before listeners are attached,
        // and init_Camera needs mycamview from find_views.
        if (application_initialized == false) {
            setContentView(R.layout.activity_main);//merge xml
            camera_str = context.getString(R.string.no_camera);
            device_str = context.getString(R.string.focusing_notready);
            find_views();//prepare views for init
            set_listener();
            get_width_height();
            if (MainActivity.toEnableBlueTooth) {
                bt = new BlueTooth(this);//BlueTooth init
            }
            Log.w("STEP", "--1");
            init_Camera();
            application_initialized = true;
        }
        Log.w("STEP", "--End");

    }

    @Override
    protected void onStart() {
        super.onStart();
        isOn = true;
        tochange = true;
        Log.i("Activity", "started");
    }

    @Override
    protected void onStop() {
        tochange = true;
        isOn = false;
        super.onStop();
        Log.i("Activity", "stoped");
    }

    @Override
    protected void onPause() {
        isOn = false;
        tochange = true;
        Log.i("Activity", "pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        isOn = true;
        tochange = true;
        Log.i("Activity", "resume");
        super.onResume();
    }

    /**
     * Back opens a three-choice dialog instead of closing the activity, with the preview hidden
     * while it shows. Any other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int w) {
                    switch (w) {
                        case DialogInterface.BUTTON_POSITIVE: //run in background
                            show_preview();
                            // Passing false moves the task back only when this activity is the
                            // root of its task.
                            moveTaskToBack(false);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: //cancel
                            show_preview();
                            break;
                        case DialogInterface.BUTTON_NEUTRAL: //quit
                            Log.w("Service", "close");
                            // Quitting tears down Bluetooth and the service in service mode, then
                            // posts what 0 so the handler calls finish.
                            if (MainActivity.toEnableBlueTooth) {
                                bt.destroy();
                            }
                            if (toEnableService) {
                                binder.stop();
                                unbindService(serviceConnection);
                            }
                            actHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            };
            hide_preview();
            builder.setTitle(getString(R.string.quit_app)).setPositiveButton(getString(R.string.in_background), o)
                    .setNegativeButton(getString(R.string.cancel), o)
                    .setNeutralButton(getString(R.string.quit), o)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            show_preview();
                        }
                    }).show();
            // Returning true consumes the back key, so the default back behaviour does not run.
            return true;//return true so that the app will not destory
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next onCreate repeat full setup.
        application_initialized = false;
        Log.w("Activity", "Destroy");
    }

    /**
     * Static so it outlives the activity. camera_working is cleared on attach, detach and
     * disconnect and set on a connect that succeeded, and each change refreshes camera_str.
     */
    public static UVCCameraHelper.OnMyDevConnectListener listener = new UVCCameraHelper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            // request open permission
            CameraService.camera_working=false;
            update_CameraState();
            // Permission is requested as soon as a device is attached. The result arrives through
            // onConnectDev as isConnected.
            CameraService.uvcCameraHelper.requestPermission(0);
            Log.w("Cam", "ATT");
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            CameraService.camera_working=false;
            update_CameraState();
            Log.w("Cam", "DET");
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            CameraService.camera_working=isConnected;
            update_CameraState();
            Log.w("Cam", "CON");
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            CameraService.camera_working=false;
            update_CameraState();
            Log.w("Cam", "DIS");
        }
    };


    @Override
    public USBMonitor getUSBMonitor() {
        // Needs CameraService.uvcCameraHelper to exist already; the monitor is the one created in
        // initUSBMonitor.
        return CameraService.uvcCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {

    }

    @Override
    public void onSurfaceCreated(CameraViewInterface cameraView, Surface surface) {
        Log.w("SURFACE", "CREATED");
        if (CameraService.uvcCameraHelper != null) {
            Log.w("SURFACE", "CREATED" + CameraService.uvcCameraHelper.isCameraOpened());
            // Starts preview on the new surface whenever a helper exists and records the
            // previewing state in the shared flag.
            CameraService.uvcCameraHelper.startPreview(cameraView);
            CameraService.isPreviewing = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface cameraView, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface cameraView, Surface surface) {
        Log.w("SURFACE", "SERVICE DESTROYED");
        // Preview is stopped only when it was marked running and the camera is still open. The
        // flag is cleared before the call.
        if ((CameraService.uvcCameraHelper != null) && (CameraService.isPreviewing == true) && CameraService.uvcCameraHelper.isCameraOpened()) {
            CameraService.isPreviewing = false;
            CameraService.uvcCameraHelper.stopPreview();
        }
    }

    //In Java, there is no unsigned, So we can use its abs value to represent the unsigned char
    public int getabs(int abc) {
        // Turns a signed byte value back into 0..255: -1 becomes 255 and -128 becomes 128, while
        // values of 0 or more are returned unchanged.
        if (abc < 0) abc = 256 + abc;
        return abc;
    }

}
