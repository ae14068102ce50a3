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
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps one RFCOMM serial link. TxThread drives adapter power, scanning, connection state and
 * sends txPack every txms; the optional RxThread reads bytes and reassembles fixed-size frames.
 */
public class SimpleBlueTooth {

    public final int CODE_FOUND_NEW=1;
    public final int CODE_CONNECTED=2;
    public final int CODE_DISCONNECTED=3;

    public interface OnConnectionChangeListener {
        void onConnectionChanged(int state);
        void onPowerOff();
        void onBlueToothPermissionAsked();
        void onBlueToothTurnedOn();
    }

    public interface OnBlueToothEventListener {
        void onBlueToothEvent(int event_code);
        void onRecvPack(RxPack rxPack);
        void onTransPack(TxPack txPack);
    }

    OnConnectionChangeListener onConnectionChangeListener;
    OnBlueToothEventListener blueToothListener;

    int CONNECTION_CLOSING=2;
    int CONNECTION_CLOSED=3;
    int CONNECTION_OPENING=1;
    int CONNECTION_OK=0;

    int SCAN_SCANNING=0;
    int SCAN_TO_SCAN=1;
    int SCAN_DO_NOT=2;
    int SCAN_TO_STOP=3;
    /**
     * Idle limit checked in countForShutDown.
     */
    final int OVERTIME=20*1000; // 待机时间，ms
    int overTimeCount=0;
    int last_conn=-1;

    List<BluetoothDevice> availableDevices=new ArrayList<>();    //扫描的可用蓝牙设备
    Set<BluetoothDevice> bonded_device;

    boolean toEnableBlueTooth=false;  //是否被允许打开蓝牙
    boolean bluetoothEnabledBefore;  //蓝牙是否一开始已经打开// 如果不是，使用完毕后需要关闭

    boolean isEnabling=false;

    /**
     * Byte order for both TxPack and RxPack; both ends of the link must agree.
     */
    boolean IS_BIGENDIAN= false;  // big endian

    int txms=50;
    int rxms=100;

    int scanState=SCAN_DO_NOT;

    Context context;
    BluetoothAdapter adapter;
    TxPack txPack;
    RxPack rxPack;
    Target target;
    BroadcastReceiver broadcastReceiver;
    TxThread txThread ;
    RxThread rxThread ;

    class TxPack {

        int pack_size, buffer_size ;
        int  put_index=0,byte_index=0 ;
        byte[] tx_buffer;

        TxPack(int pack_size)
        {
            this.pack_size=pack_size;
            this.buffer_size=pack_size+2;
            this.tx_buffer=new byte[buffer_size];
        }

        /**
         * Frame layout: byte 0 is the 0x0f header, byte 1 the checksum, and the payload starts at
         * index 2. With pack_size 8, 10 bytes go on the wire.
         */
        void start_cast()
        {
            this.put_index=0;
            this.byte_index=0;
            this.putbyte((byte) 0x0f);
            this.putbyte((byte) 0);
        }

        /**
         * Call after all puts and before sending. The checksum is the low 8 bits of the signed
         * payload sum over the whole buffer, e.g. 0x01, 0x02, 0xFF gives 1+2-1 = 0x02. Bytes not
         * rewritten this frame still count.
         */
        void stop_cast()
        {
            int sum=0;
            for(int i=2;i<buffer_size;i++) {
                sum+=tx_buffer[i];
            }
            tx_buffer[1] = (byte) sum;
        }

        public void putBool(boolean f)
        {
        }

        /**
         * With IS_BIGENDIAN false, 0x01020304 is written as 04 03 02 01.
         */
        public void putInt(int n )
        {
            if(put_index>buffer_size+4) return ;
            byte[] bytes = new byte[4];
            bytes[0] = (byte) ((n >> 24) & 0xff);
            bytes[1] = (byte) ((n >> 16) & 0xff);
            bytes[2] = (byte) ((n >> 8) & 0xff);
            bytes[3] = (byte) (n & 0xff);

            if(IS_BIGENDIAN)
            {
                tx_buffer[put_index]=bytes[0];
                tx_buffer[put_index+1]=bytes[1];
                tx_buffer[put_index+2]=bytes[2];
                tx_buffer[put_index+3]=bytes[3];
            }
            else {
                tx_buffer[put_index]=bytes[3];
                tx_buffer[put_index+1]=bytes[2];
                tx_buffer[put_index+2]=bytes[1];
                tx_buffer[put_index+3]=bytes[0];
            }

            put_index+=4;
        }

        void putShort(short n )
        {
            if(put_index>buffer_size+2) return ;
            byte[] bytes = new byte[2];
            bytes[0] = (byte) ((n >> 8) & 0xff);
            bytes[1] = (byte) (n & 0xff);

            if(IS_BIGENDIAN)
            {
                tx_buffer[put_index]=bytes[0];
                tx_buffer[put_index+1]=bytes[1];
            }
            else {
                tx_buffer[put_index]=bytes[1];
                tx_buffer[put_index+1]=bytes[0];
            }

            put_index+=2;
        }

        void putbyte(byte n )
        {
            if(put_index>buffer_size+1) return ;
            tx_buffer[put_index]=n;
            put_index++;
        }

        /**
         * Clamps to 0..255, so 300 becomes 255 and -5 becomes 0. A value of 200 is stored as byte
         * -56.
         */
        public void putunsignedbyte(int i) {
            if(put_index>buffer_size+1) return ;
            if(i<0) i=0;
            if(i>255) i=255;
            tx_buffer[put_index]=((byte) i);
            put_index++;
        }
    }

    /**
     * rx_buffer is a ring of loop_size bytes. rx_pack holds the payload of the last frame that
     * passed the checksum, and read_index walks rx_pack.
     */
    class RxPack {
        byte[] rx_pack,rx_buffer;
        int loop_size;
        int pack_size;
        int read_index=0;
        RxPack(int pack_size,int loop_size)
        {
            this.rx_pack= new byte[pack_size];
            this.rx_buffer= new byte[loop_size];
            this.loop_size=loop_size;
            this.pack_size=pack_size;
        }

        void start_read()
        {
            read_index=0;
        }

        public int getInt()
        {
            int output=0;
            if(read_index>(pack_size+4)) return output;

            if(IS_BIGENDIAN) {
                output = (((rx_pack[read_index] << 24) | (rx_pack[read_index + 1] & 0xff) << 16) | ((rx_pack[read_index + 2] & 0xff) << 8)) | (rx_pack[read_index + 3] & 0xff);
            }
            else {

                output = (((rx_pack[read_index+3] << 24) | (rx_pack[read_index + 2] & 0xff) << 16) | ((rx_pack[read_index + 1] & 0xff) << 8)) | (rx_pack[read_index ] & 0xff);
            }
            read_index+=4;
            return output;
        }

        public short getShort()
        {
            short  output=0;
            if(read_index>(pack_size+2)) return output;
            if (IS_BIGENDIAN) {
                output = (short) ((rx_pack[read_index] << 8) | (rx_pack[read_index + 1] & 0xff));
            }
            else
            {
                output = (short) ((rx_pack[read_index+1] << 8) | (rx_pack[read_index ] & 0xff));
            }
            read_index+=2;
            return output;
        }

        /**
         * Java bytes are signed, so adding 256 maps 0xF0 (-16) to 240.
         */
        public int getUnsignedByte()
        {
            int  output=0;
            if(read_index>(pack_size+1)) return output;
            int temp=rx_pack[read_index];
            if(temp<0) temp+=256;
            output=temp;
            read_index++;
            return output%256;
        }

        byte getByte()
        {
            int  output=0;
            if(read_index>(pack_size+1)) return 0;

            output=  rx_pack[read_index];
            read_index++;
            return (byte) (output);
        }
    };

    /**
     * Listeners fire only when the state differs from the last one, so repeated polling of the
     * same state stays silent. onConnectionChangeListener must be assigned before any change
     * reaches here.
     */
    void setConnection(int conn)
    {
        target.connection=conn;
        if(last_conn!=target.connection)
        {
            if(target.connection==CONNECTION_OK)
            {
                blueToothListener.onBlueToothEvent(CODE_CONNECTED);
            }
            if(target.connection==CONNECTION_CLOSED)
            {
                blueToothListener.onBlueToothEvent(CODE_DISCONNECTED);
            }
            onConnectionChangeListener.onConnectionChanged(conn);
        }
        last_conn=target.connection;
    }

    void setTxRxPeriod (int tx_MS,int rx_MS){
        txms=tx_MS;rxms=rx_MS;
    }

    /**
     * disconnect only clears toConnect; the socket is closed later by checkCommunication.
     * Discovery itself is started by checkScan.
     */
    void startScan()
    {
        if(target.connection!= CONNECTION_CLOSED) target.disconnect();
        scanState=SCAN_TO_SCAN;
    }

    void stopScan()
    {
        scanState=SCAN_TO_STOP;
    }

    void pairWithDevice(BluetoothDevice device)
    {   Log.w("Blue","pair");
        try {
            Method method = BluetoothDevice.class.getMethod("createBond");
            method.invoke(device);
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Tx frames carry an 8-byte payload, and rx frames a 4-byte payload read through a 300-byte
     * ring. The receiver registered here is unregistered in onDestroy.
     */
    SimpleBlueTooth(Context context ,boolean rx_enable, OnBlueToothEventListener onBlueToothEventListener)
    {
        this.context=context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothEnabledBefore=adapter.isEnabled();
        this.txPack= new TxPack(8);
        this.rxPack = new RxPack(4,300);
        this.target= new Target();
        this.blueToothListener=onBlueToothEventListener;
        //广播接受事件

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.w("Cast", intent.getAction());
                if(intent.getAction()==null) return;
                if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) { Log.w("MyBlue", "CONNECTION"); }
                if (intent.getAction().equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) { bonded_device=adapter.getBondedDevices(); }
                if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) { Log.w("Blue","Connect"); blueToothListener.onBlueToothEvent(CODE_CONNECTED); }
                if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) { Log.w("Blue","Disconnect"); blueToothListener.onBlueToothEvent(CODE_DISCONNECTED);}
                if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) { Log.w("MyBlue", "Enable" + adapter.isEnabled()); }
                if (intent.getAction().equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) { scanState=SCAN_DO_NOT;  Log.w("MyBlue", "found:" + availableDevices); }
                if (intent.getAction().equals("android.bluetooth.adapter.action.DISCOVERY_STARTED")) {
                    Log.w("MyBlue", "Scan Start");
                    bonded_device=adapter.getBondedDevices();
                    // Drops results from the previous round. The event fires on every discovery
                    // start, even when the list was already empty, so the listener can refresh.
                    if(availableDevices!=null&&!availableDevices.isEmpty()) availableDevices.clear(); blueToothListener.onBlueToothEvent(CODE_FOUND_NEW);
                }
                if (intent.getAction().equals("android.bluetooth.device.action.FOUND")) {
                    BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only named devices whose address begins with "98" are listed.
                    if (newDevice != null&&newDevice.getName()!=null&&newDevice.getAddress().charAt(0)=='9'&&newDevice.getAddress().charAt(1)=='8'&&!availableDevices.contains(newDevice)) {
                        availableDevices.add(newDevice);
                          blueToothListener.onBlueToothEvent(CODE_FOUND_NEW);

                    }
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");     //蓝牙状态改变
        intentFilter.addAction("android.bluetooth.device.action.FOUND");        //找到设备
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");   //搜索蓝牙设备开始
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");  //搜索蓝牙设备结束
        intentFilter.addAction("android.bluetooth.adapter.action.REQUEST_ENABLE");  //请求打开蓝牙
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");  //配对状态改变
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");  //配对请求事件

        context.registerReceiver(broadcastReceiver, intentFilter);

        this.txThread = new TxThread();
        this.txThread.start();
        if(rx_enable) {
            this.rxThread = new RxThread();
            this.rxThread.start();
        }

        }

    /**
     * TxThread is stopped and joined before the socket is closed, so it does not touch target
     * during teardown. RxThread is joined after the close, which ends a read that waits on a silent
     * device. Each join can wait up to one sleep period, which is 1000 ms when idle.
     */
    void onDestroy()
    {
        Log.w("Destroy","SimpleBlueTooth ");
        if(txThread!=null) txThread.isrun=false;
        if(rxThread!=null)  rxThread.isrun=false;
        if(txThread!=null)
        {
            Log.w("WAIT THREAD","txThread");
            try {
                txThread.join(); // 阻塞至该线程返回
            } catch (InterruptedException e) {
                Log.w("WAIT THREAD","txThread  ERROR");
                e.printStackTrace();
            }
        }
        target.onDestroy();
        if(rxThread!=null)
            try {
                rxThread.join(); // 阻塞至子线程返回
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Runs on TxThread. When enabling, it blocks here for up to 30 × 100 ms = 3 s while polling.
     * When Bluetooth is not wanted, it turns the adapter off only if it was off at construction.
     */
    void checkBlueToothState()
    {
        if(adapter==null) adapter = BluetoothAdapter.getDefaultAdapter();
        if(toEnableBlueTooth)
        {
           if(!adapter.isEnabled())
           {
               // 打开蓝牙
               scanState=SCAN_TO_SCAN;
               isEnabling=true;
               onConnectionChangeListener.onBlueToothPermissionAsked();
               adapter.enable();
               Thread thread= new Thread()
               {
                   int retries=30;  //最多检查30次，每次间隔100ms
                   @Override
                   public void run() {
                       while(retries>0)
                       {
                           try {
                               sleep(100);
                           } catch (InterruptedException e) {
                               e.printStackTrace();
                           }
                           retries-=1;
                           if(adapter.isEnabled())
                           {
                               onConnectionChangeListener.onBlueToothTurnedOn();
                               isEnabling=false;
                               break;
                           }
                       }
                       if(retries==0)  Log.w("BlueToothCNT","Change");
                   }
               };
               thread.start();
               try {
                   thread.join(); // 阻塞至子线程返回
               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
           }
           else
           {
               // isEnabling makes sure the turned-on event still fires once when the adapter came
               // up after the 3 s poll gave up.
               if(isEnabling) {
                   onConnectionChangeListener.onBlueToothTurnedOn();
               }
               isEnabling=false;
           }
        }
        else
        {
            if(adapter.isEnabled())
            {
                // 如果之前没有打开蓝牙，但是现在有启用，关闭
                if(!bluetoothEnabledBefore)
                {
                    adapter.disable();
                }
            }
        }
    }

    /**
     * SCAN_TO_SCAN is retried every tick until the adapter is enabled, then becomes SCAN_SCANNING.
     * SCAN_TO_STOP stays set until discovery has really ended. DISCOVERY_FINISHED also resets the
     * state to SCAN_DO_NOT.
     */
    void checkScan()
    {
        if(scanState==SCAN_TO_SCAN)
        {
            if(!adapter.isEnabled()){   Log.w("START DISCOVERY","test");  toEnableBlueTooth=true;  adapter.enable();  }
            if(adapter.isEnabled()) { scanState=SCAN_SCANNING;  adapter.startDiscovery(); Log.w("START DISCOVERY","test");  }
        }
        else if(scanState==SCAN_TO_STOP)
        {
            if(adapter.isEnabled())
            {
                if(adapter.isDiscovering())
                {
                    adapter.cancelDiscovery(); //取消查找设备
                }
                else {
                    scanState=SCAN_DO_NOT;
                }
            }
        }
    }

    /**
     * Tick order matters. checkCommunication sets CONNECTION_OK, then updateStream fetches the
     * streams, and only then can tx_out send, since it needs !isStreamOld. While toEnableBlueTooth
     * is false, the thread only wakes every 1000 ms.
     */
    class TxThread extends Thread {
        boolean isrun=true;
        @Override
        public void run() {
            while(isrun)
            {
                 if(toEnableBlueTooth) {
                     checkBlueToothState();
                     checkScan();
                     target.checkCommunication();
                     target.updateStream();
                     target.tx_out();
                     try {
                         // Floor of 10 ms, so a setTxRxPeriod of 0 or less cannot make a busy
                         // loop.
                         if (txms < 10) txms = 10;
                         sleep(txms);
                         // The idle shutdown timer runs only when Bluetooth was off at
                         // construction.
                         if(!bluetoothEnabledBefore)  countForShutDown(txms);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                 }
                else{
                     try {
                         sleep(1000);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                 }
            }
        }
    }

    void resetCountForShutDown()
    {
        overTimeCount=0;
    }

    /**
     * Idle time accumulates only while closed and not discovering; any other state resets it. With
     * txms=50 the limit is passed on the 401st idle tick (20050 > 20000 ms). The adapter is then
     * turned off again if it was off at construction, and both threads fall back to 1000 ms sleeps.
     */
    void countForShutDown(int val)
    {
        if(adapter.isEnabled())
        {
            if (target.connection == CONNECTION_CLOSED && !adapter.isDiscovering())
                overTimeCount += val;
            else overTimeCount=0;
            if (overTimeCount > OVERTIME) {
                toEnableBlueTooth = false;
                checkBlueToothState();
                overTimeCount=0;
                onConnectionChangeListener.onPowerOff();
            }
        }

    }

    class RxThread extends Thread {
        boolean isrun=true;
        @Override
        public void run() {
            while(isrun)
            {
                if(toEnableBlueTooth) {
                    target.rx_in();
                    try {
                        sleep(rxms);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class Target {
        BluetoothSocket socket;
        BluetoothDevice device;
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  //蓝牙串口服务
        InputStream is;    //输入流，用来接收蓝牙数据
        OutputStream os;   //输出流，用来发送蓝牙数据
        boolean toConnect = false;
        /**
         * True when is/os are missing or belong to an earlier socket. It is set on a new device or
         * a close, and cleared in updateStream.
         */
        boolean isStreamOld = true;
        byte[] bytes = new byte[10000];
        /**
         * These are absolute byte counts, with rd_index never past rx_index. The ring position is
         * index % loop_size, e.g. 305 % 300 = slot 5. They are long so the counts do not wrap.
         */
        long rx_index=0;
        long rd_index=0;

        int connection = CONNECTION_CLOSED;

        boolean isConnected() {
            if (socket != null) return socket.isConnected();
            else return false;
        }

        /**
         * Only creates the socket; the actual connect happens on TxThread when to_connect is true.
         * If creation throws, socket keeps its previous value.
         */
        void setDevice(BluetoothDevice device,boolean to_connect) {
            this.device = device;
            try {
                socket = this.device.createInsecureRfcommSocketToServiceRecord(this.uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            toConnect = to_connect;
            isStreamOld = true;
            Log.w("Blue", "socket updated");
        }

        void connect() {
            toConnect = true;
        }
        void disconnect() {
            toConnect = false;
        }

        /**
         * State machine run once per TxThread tick. socket.connect() and socket.close() are issued
         * only on the tick that first enters OPENING or CLOSING. Later ticks just poll
         * isConnected(). A connect that fails clears toConnect, so the next tick ends in CLOSED.
         */
        void checkCommunication() {
            if (device == null|| socket == null) return;
            if (toConnect) {
                if (socket.isConnected()) {
                    setConnection(CONNECTION_OK);
                } else {
                    if(connection!=CONNECTION_OPENING)
                         try { socket.connect(); } catch (IOException e) { e.printStackTrace(); toConnect = false; }
                    setConnection(CONNECTION_OPENING);
                }
            } else {
                if (socket.isConnected()) {
                    if(connection!=CONNECTION_CLOSING)
                        try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
                    setConnection(CONNECTION_CLOSING);
                }
                else
                {   setConnection(CONNECTION_CLOSED);
                    // A closed socket invalidates is/os, so updateStream must fetch fresh ones
                    // after the next connect.
                    isStreamOld=true; }
            }
        }

        /**
         * Closes in every state but CONNECTION_CLOSED. It then polls every 100 ms, with no time
         * limit, until the socket reports disconnected.
         */
        void onDestroy() {
            if (connection != CONNECTION_CLOSED) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        while (socket.isConnected()) {
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                thread.start();
                try {
                    thread.join(); // 阻塞至子线程返回
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        void updateStream() {
            if (connection == CONNECTION_OK && isStreamOld) {
                try {
                    is = socket.getInputStream();
                    os = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
             isStreamOld = false;
            }
        }

        /**
         * onTransPack lets the listener fill txPack just before the write. The full buffer_size
         * bytes are sent every tick, whatever put_index reached.
         */
        void tx_out() {
            if (connection == CONNECTION_OK && !isStreamOld) {
                blueToothListener.onTransPack(txPack);
                try {
                    os.write(txPack.tx_buffer,0,txPack.buffer_size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Frame sync over the ring: it needs pack_size+2 unread bytes, a 0x0f header, and a
         * checksum byte equal to the byte-wrapped sum of the payload. On a bad header or checksum
         * it advances one byte to resync. With pack_size 4, each frame is 6 bytes.
         */
        private void read()
        {
            while(rx_index>=rd_index+rxPack.pack_size+2)
            {
                if(rxPack.rx_buffer[(int)(rd_index%rxPack.loop_size)]==0x0f)
                {
                    byte sum=0;
                    for(int i=(int) (rd_index+2);i<rd_index+rxPack.pack_size+2;i++)
                    {
                        sum+=rxPack.rx_buffer[i% rxPack.loop_size];
                    }
                    if(sum==rxPack.rx_buffer[(int) ((rd_index+1)% rxPack.loop_size)])
                    {
                    for(int i=0;i<rxPack.pack_size;i++)
                        {
                            rxPack.rx_pack[i]=rxPack.rx_buffer[(int) ((rd_index+2+i)% rxPack.loop_size)];
                        }
                        // Runs on RxThread. rx_pack is overwritten by the next valid frame, so the
                        // listener must read or copy it inside this call.
                        blueToothListener.onRecvPack(rxPack);
                        rd_index+=(rxPack.pack_size+2);
                    }
                    else  rd_index++;
                }
                else
                {
                    rd_index++;
                }
            }
        }

        void rx_in() {
            if (connection == CONNECTION_OK && !isStreamOld) {
                int bytes_cnt=0 ;
                try {
                    bytes_cnt = is.read(bytes, 0, (int) (rxPack.loop_size - (rx_index - rd_index)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for(int i=0;i<bytes_cnt;i++) {
                    rxPack.rx_buffer[(int) ((rx_index + i) % rxPack.loop_size)] = bytes[i];
                }
                if(bytes_cnt>0) rx_index+=bytes_cnt;
                read();
            }
        }
    }

}
