/*
 * Keeps one Bluetooth RFCOMM link to a chosen device and exchanges fixed-size checksummed packs
 * over it. The constructor takes the default adapter, starts discovery, registers a receiver that
 * collects found devices and tracks link drops, and starts a sender thread and a receiver thread.
 * connect() builds a socket for devicetoconnect and sets is_want_connect. TThread then connects,
 * opens the streams and sends a pack built from Lens.scale and Lens.focus on each pass, while
 * RThread copies incoming bytes into a ring buffer from which read() extracts valid packs. Much of
 * the state is static and shared by both threads, the receiver and other classes, and destroy()
 * stops the threads and releases the socket and receiver.
 */
package ls.xnj.meetingmachine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class BlueTooth {
    /**
     * Service UUID passed to createInsecureRfcommSocketToServiceRecord in update_socket; every
     * socket made here uses it.
     */
    private static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static BluetoothAdapter adapter;
    Context context;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Devices found in the current discovery run whose address starts with "98", cleared each time
     * a discovery starts. deviceList gets the same devices in find order, and unlike the set it
     * holds a repeat entry if one device is reported twice.
     */
    static Set<BluetoothDevice> found_device = new HashSet<>();
    /**
     * Snapshot of paired devices, refreshed on every bond state change; the constructor sets it
     * only when the adapter is already on.
     */
    static Set<BluetoothDevice> bonded_device;
    static List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * Device chosen elsewhere; connect() builds the socket for it, and the receiver reacts only to
     * this device's link dropping.
     */
    static BluetoothDevice devicetoconnect;
    static BluetoothSocket socket;
    /**
     * Connection request flag read by both threads: TThread connects and sends while it is true
     * and closes a connected socket once it is false, and RThread reads only while it is true.
     */
    static boolean is_want_connect = false;
    static boolean isconnected = false;
    /**
     * Byte order shared by RxPack.getInt and TxPack.putShort; false means little-endian, low byte
     * first.
     */
    private static boolean isBigEndian = false;


    BlueTooth(Context context){
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();

        // Whether Bluetooth was already on is recorded so check_adapter_ok does not switch off an
        // adapter that was on before the app started.
        if(adapter.isEnabled()){
            MainActivity.bluetooth_state_at_first = true;
            bonded_device = adapter.getBondedDevices();
            adapter.startDiscovery();
        }else{
            MainActivity.bluetooth_state_at_first = false;
        }

        // A new instance starts with no connection wanted, so TThread stays idle until connect()
        // is called.
        is_want_connect = false;

        Log.w("MyBlue","bonded:" + bonded_device);

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("Cast",intent.getAction());
                if(intent.getAction() != null) {

                    if (intent.getAction().equals((BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))) {
                        Log.w("MyBlue", "CONNECTION");
                    }

                    if (intent.getAction().equals((BluetoothDevice.ACTION_BOND_STATE_CHANGED))) {
                        bonded_device = adapter.getBondedDevices();
                    }

                    if (intent.getAction().equals((BluetoothDevice.ACTION_ACL_CONNECTED))) {
                        MainActivity.update_DeviceState(true);
                        Log.w("Blue", "Connect");
                    }
                    // Only a drop of devicetoconnect's link resets the state, while the connected
                    // branch above reacts to a link from any device.
                    if (intent.getAction().equals((BluetoothDevice.ACTION_ACL_DISCONNECTED))
                            && devicetoconnect != null && devicetoconnect.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                        MainActivity.update_DeviceState(false);
                        // After the lens's link drops, TThread stops trying to reconnect until
                        // connect() is called again. Other devices' links are not ours.
                        is_want_connect = false;
                        Log.w("Blue", "Disconnect");
                    }


                    if (intent.getAction().equals((BluetoothAdapter.ACTION_STATE_CHANGED))) {
                        Log.w("MyBlue", "Enable" + adapter.isEnabled());
                    }

                    if (intent.getAction().equals((BluetoothAdapter.ACTION_DISCOVERY_FINISHED))) {
                        Log.w("MyBlue", "found:" + found_device);
                    }

                    if (intent.getAction().equals((BluetoothAdapter.ACTION_DISCOVERY_STARTED))) {
                        Log.w("MyBlue", "Scan Start");

                        // A new scan empties both collections so they hold only devices of this
                        // run.
                        if (found_device != null && !found_device.isEmpty()) {
                            found_device.clear();
                        }
                        if (deviceList != null && !deviceList.isEmpty()) {
                            deviceList.clear();
                        }
                    }

                    if (intent.getAction().equals((BluetoothDevice.ACTION_FOUND))) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        if(device != null) {
                            // Only devices whose hardware address begins with the characters "98"
                            // are listed; all others are ignored.
                            if (device.getAddress().charAt(0) == '9' && device.getAddress().charAt(1) == '8' ) {
                                found_device.add(device);
                                deviceList.add(device);
                            }
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // The receiver stays registered until destroy() unregisters it.
        context.registerReceiver(broadcastReceiver,intentFilter);

        // Both threads loop from here on, but do nothing on the link until connect() sets
        // is_want_connect.
        tth.start();
        rth.start();
    }


    void destroy(){
        // Clearing isrun ends each loop after its current pass; tth is joined before the streams
        // and socket are closed, so it cannot reconnect or write to them afterwards.
        rth.isrun = false;
        tth.isrun = false;
        try {
            tth.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if(socket!=null){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Thread thread = new Thread(){
            @Override
            public void run() {
                while(socket.isConnected()){
                    try {                       //等待socket连接关闭
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }



        context.unregisterReceiver(broadcastReceiver);
    }

    void pair(BluetoothDevice device){
        Log.w("Blue","pair");
        Method method;
        try {
            // createBond is reached through reflection and only starts bonding; any failure is
            // just printed, and the outcome arrives later as ACTION_BOND_STATE_CHANGED, which
            // refreshes bonded_device.
            method = BluetoothDevice.class.getMethod("createBond");
            method.invoke(device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    void connect(){
        // Streams of the old socket are dropped so TThread opens new ones after the new socket
        // connects, since it opens streams only while outputStream is null.
        inputStream = null;
        outputStream = null;
        if(devicetoconnect != null){             //蓝牙设备不为空
            update_socket();
            // This is set only after the socket is replaced, so TThread never acts on the request
            // with the old socket. Without a socket no connection is wanted.
            is_want_connect = socket != null;
        }else{              //未选择蓝牙设备
            Log.w("Blue","device not usable");

        }
    }



    /**
     * If socket creation throws, socket keeps its previous value and the log line still prints.
     */
    private static void update_socket(){
        try {
            socket = devicetoconnect.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.w("Blue","socket updated");
    }


    private OutputStream outputStream;
    private InputStream inputStream;
    private RThread  rth = new RThread();
    private TThread tth = new TThread();
    /**
     * Scratch array for one inputStream.read call; RThread copies what it returns into rxPack's
     * ring buffer.
     */
    private byte[] bytes = new byte[5000];
    /**
     * rx_index counts all bytes written to the ring and rd_index all bytes consumed by read();
     * both only grow and are taken modulo loop_size when indexing, so rx_index - rd_index is the
     * unread count.
     */
    private int rd_index = 0;
    private int rx_index = 0;
    /**
     * Passes per second of TThread; 20 gives a sleep of 1000 / 20 = 50 ms, so while connected a
     * pack goes out about every 50 ms.
     */
    private int freq = 20;

    /**
     * Holds the receive ring buffer of loop_size bytes, the payload of the last valid pack in
     * rx_pack, and a read cursor for decoding that payload.
     */
    public static class RxPack {
        byte[] rx_buffer;
        byte[] rx_pack;
        int loop_size;
        int pack_size;
        int read_index = 0;

        RxPack(int pack_size, int loop_size){
            rx_pack = new byte[pack_size];
            rx_buffer = new byte[loop_size];
            this.loop_size = loop_size;
            this.pack_size = pack_size;
        }

        /**
         * Copies the four payload bytes into b in order; read() calls it for every pack whose
         * checksum matches, so b holds the newest valid pack once one has arrived.
         */
        void read_from_pack()
        {
            start_read();
            b[0] = getByte();
            b[1] = getByte();
            b[2] = getByte();
            b[3] = getByte();
        }


        public byte[] b = new byte[4];

        void start_read()
        {
            read_index = 0;
        }

        /**
         * Decodes four bytes at read_index and advances it by 4; with isBigEndian false, bytes 01
         * 02 03 04 give 0x04030201. The lower three bytes are masked with 0xff so their sign
         * extension cannot set higher bits, and the top byte needs no mask because shifting by 24
         * pushes its extension out.
         */
        public int getInt()
        {
            int value = 0;
            if(read_index <= pack_size + 4) {
                if (isBigEndian) {                                //大端
                    value = rx_pack[read_index] << 24 | (rx_pack[read_index + 1] & 0xff) << 16 | (rx_pack[read_index + 2] & 0xff) << 8
                            | (rx_pack[read_index + 3] & 0xff);
                } else {                                             //小端
                    value = rx_pack[read_index + 3] << 24 | (rx_pack[read_index + 2] & 0xff) << 16 | (rx_pack[read_index + 1] & 0xff) << 8
                            | (rx_pack[read_index] & 0xff);
                }

                read_index += 4;
            }
            return value;
        }

        byte getByte()
        {
            byte value = 0;
            if(read_index <= pack_size + 1){
                value = rx_pack[read_index];
                read_index ++;
            }
            return value;
        }
    }
    /**
     * Packs carry 4 payload bytes, so each frame is 6 bytes, and the ring holds 300 bytes.
     */
    private static RxPack rxPack = new RxPack(4, 300);





    class RThread extends Thread{

        boolean isrun = true;

        @Override
        public void run() {
            while (isrun) {
                // Reading waits until TThread has connected and opened inputStream for the current
                // socket.
                if (is_want_connect && socket.isConnected() && inputStream != null) {
                    int byteNum = 0;
                    try {
                        // On an IOException byteNum stays 0, so nothing is added to the ring on
                        // this pass.
                        byteNum = inputStream.read(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < byteNum; i++) {
                        // Each byte goes to its running position modulo loop_size: with rx_index
                        // 298 and 4 new bytes, slots 298, 299, 0 and 1 are filled.
                        rxPack.rx_buffer[(rx_index + i) % rxPack.loop_size] = bytes[i];
                    }
                    rx_index += byteNum;
                    read();
                }
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from RThread after each read; it scans while at least pack_size + 2 = 6 unread bytes
     * remain, so a partial frame waits for the next read.
     */
    private void read(){
        // scan the ring buffer for packs: 0x0f header, byte checksum, then pack_size data bytes
        while(rx_index>= rd_index+rxPack.pack_size+2){
            // A frame is taken only when the 0x0f header and the checksum both agree; otherwise
            // rd_index moves one byte and the scan retries there, which realigns after lost or
            // stray bytes.
            if(rxPack.rx_buffer[rd_index % rxPack.loop_size] == 0x0f){
                byte data_check = 0;
                // The checksum is the wrapping byte sum of the payload: 01 02 03 04 sums to 0x0a,
                // so 0f 0a 01 02 03 04 is accepted and rd_index advances by 6.
                for(int i=2;i<rxPack.pack_size+2;i++){
                    data_check += rxPack.rx_buffer[(rd_index + i)%rxPack.loop_size];
                }
                if(data_check == rxPack.rx_buffer[(rd_index + 1)%rxPack.loop_size]){
                    for(int i=0;i<rxPack.pack_size;i++){
                        rxPack.rx_pack[i] = rxPack.rx_buffer[(rd_index + 2 + i)%rxPack.loop_size];
                    }
                    rxPack.read_from_pack();
                    rd_index += (rxPack.pack_size + 2);
                }else {
                    rd_index ++;
                }
            }else {
                rd_index ++;
            }
        }
    }



    /**
     * Builds one outgoing frame of buffer_size = pack_size + 2 bytes: 0x0f header, checksum byte,
     * then the payload, the same layout read() accepts.
     */
    public static class TxPack{
        byte[] tx_buffer;
        int pack_size;
        int buffer_size;
        int put_index = 0, byte_index = 0;

        TxPack(int pack_size){
            this.pack_size = pack_size;
            this.buffer_size = pack_size + 2;
            tx_buffer = new byte[buffer_size];
        }

        /**
         * Lens.scale and Lens.focus go into bytes 2 to 5 as 16-bit values; no method here writes
         * bytes 6 to 9, so they keep the array's initial zeros. With scale 300 and focus 5 the
         * frame is 0f 32 2c 01 05 00 00 00 00 00, where 0x32 = 0x2c + 0x01 + 0x05.
         */
        void cast_to_pack(){
            start_cast();


            {
                putShort((short) Lens.scale);

                putShort((short) Lens.focus);
            }

            stop_cast();
        }

        void start_cast(){
            put_index = 0;
            byte_index = 0;
            // The second byte is a placeholder that stop_cast overwrites with the checksum, so
            // stop_cast must run after the whole payload is put.
            putbyte((byte)0x0f);
            putbyte((byte)0x00);
        }

        void stop_cast(){
            int check = 0;
            // Adds every byte after the two-byte header as signed values into an int; the cast
            // keeps its low 8 bits, which equals the wrapping byte sum read() checks against.
            for(int i=2;i<buffer_size;i++){
                check += tx_buffer[i];
            }
            tx_buffer[1] = (byte) check;
        }


        void putShort(short data){
            if(put_index <= buffer_size+2){
                byte[] b = new byte[2];
                // b[0] is the high byte and b[1] the low byte, so the order chosen below decides
                // which goes first on the wire.
                b[0] = (byte)(data >> 8 & 0xff);
                b[1] = (byte)(data & 0xff);
                if(isBigEndian) {                                //大端
                    tx_buffer[put_index] = b[0];
                    tx_buffer[put_index + 1] = b[1];
                }else {                                             //小端
                    tx_buffer[put_index] = b[1];
                    tx_buffer[put_index + 1] = b[0];
                }
                put_index += 2;
            }
        }

        void putbyte(byte data){
            if(put_index <= buffer_size+1){
                tx_buffer[put_index] = data;
                put_index ++;
            }
        }
    }
    private static TxPack txPack = new TxPack(8);

    /**
     * Called only by TThread while outputStream is non-null; a failed write is printed and the
     * next pass simply sends a fresh pack.
     */
    private void send_pack(){
        txPack.cast_to_pack();

        try {
            outputStream.write(txPack.tx_buffer,0,txPack.buffer_size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    class TThread extends Thread{
        boolean isrun = true;
        @Override
        public void run() {
            while (isrun) {
                // Runs every pass but acts only while adapter is null.
                check_adapter_ok();

                if(adapter != null) {
                    if(adapter.isEnabled()) {
                        if (devicetoconnect != null) {
                            if (is_want_connect) {                                     //判断需要连接

                                // Retries connect() on every loop pass while a connection is
                                // wanted. A failed socket is closed for good, so the next pass
                                // tries a fresh one.
                                if (!socket.isConnected()) {                      //判断未连接
                                    try {
                                        // connect blocks until the link is made or fails, so this
                                        // thread neither sends nor closes anything meanwhile.
                                        socket.connect();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        update_socket();
                                    }
                                }

                                // outputStream is null only after connect() or a close, so streams
                                // are opened once for each new connection.
                                if (socket.isConnected() && outputStream == null) {   //判断已连接，但流未开启
                                    try {
                                        outputStream = socket.getOutputStream();
                                        inputStream = socket.getInputStream();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (outputStream != null) {
                                    send_pack();
                                } else {
                                    Log.w("TTH", "TX connect" + DeviceList.selected_device.getAddress() + "isconnected:" + socket.isConnected());
                                }
                            } else {                            //判断不需要连接
                                if (socket != null) {
                                    if (socket.isConnected()) {       //判断已连接
                                        if (socket != null) {

                                            try {
                                                // Nulling the streams after the close makes the next
                                                // connection open fresh ones.
                                                socket.close();
                                                outputStream = null;
                                                inputStream = null;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                try {
                    // Clamping keeps the sleep of 1000 / freq between 10 and 1000 ms and prevents
                    // a division by zero.
                    if(freq>100){
                        freq = 100;
                    }
                    if(freq<1){
                        freq = 1;
                    }
                    sleep(1000 / freq);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only when adapter is null does it fetch the default adapter and then switch it on if
     * MainActivity.toEnableBlueTooth is set, or off otherwise, but never off when Bluetooth was
     * already on at start.
     */
    private void check_adapter_ok(){
        if(adapter == null){
            adapter = BluetoothAdapter.getDefaultAdapter();
            if(MainActivity.toEnableBlueTooth) {                  //控制蓝牙启停
                if (!adapter.isEnabled()) {
                    adapter.enable();
                }
            }else{
                if (adapter.isEnabled()) {
                    if(!MainActivity.bluetooth_state_at_first) {
                        adapter.disable();
                    }
                }
            }
        }
    }
}
