/* Stand-in for the USB camera driver library (no registry serves it): follows Android's UsbManager,
 * reporting the devices it lists, their attach and detach broadcasts, and permission answers. */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {
    public interface OnDeviceListener {
        void onAttach(UsbDevice device);

        void onDetach(UsbDevice device);

        void onPermitted(UsbDevice device);
    }

    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";
    private final Context context;
    private final UsbManager manager;
    private final OnDeviceListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) return;
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                listener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                listener.onDetach(device);
            } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                listener.onPermitted(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceListener listener) {
        this.context = context.getApplicationContext();
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    /** Starts following broadcasts and reports, after this call returns, each device already listed. */
    public void register() {
        if (registered) return;
        registered = true;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            handler.post(() -> { if (registered) listener.onAttach(device); });
        }
    }

    public void unregister() {
        if (!registered) return;
        registered = false;
        context.unregisterReceiver(receiver);
    }

    public List<UsbDevice> getDeviceList() {
        return new ArrayList<>(manager.getDeviceList().values());
    }

    /** Reports the device as permitted at once when the user already allowed it, else asks the user. */
    public void requestPermission(UsbDevice device) {
        if (manager.hasPermission(device)) {
            handler.post(() -> listener.onPermitted(device));
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }
}
