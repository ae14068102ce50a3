/*
 * Tests the lens link end to end and in its parts, under Robolectric. Two screen tests start
 * CameraActivity through CameraRig, tap and drag CameraView through Screens, fake scan results
 * with ACTION_FOUND broadcasts and read the lens frames back from the shadow socket's output sink.
 * The other tests build a SimpleBlueTooth directly around a Recorder listener and drive its packs,
 * streams, connection checks, power button drawing and shutdown counter by hand. A frame is ten
 * bytes: a 0x0f header, a checksum over the eight payload bytes, then the payload low byte first.
 * Each test ends by destroying its link or, through the @After method, closing the screen.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/** J8: lens control over Bluetooth from the camera screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLensTest {
    @After
    public void closeTheScreen() {
        // CameraRig.stop pauses, stops and destroys the activity a test started, so no screen
        // outlives its test; it does nothing when none was started or it is already destroyed.
        CameraRig.stop();
    }

    /**
     * Makes the adapter know a device by address, gives it a name (null leaves it unnamed) and
     * announces it with the ACTION_FOUND broadcast a real scan sends, so whatever listens for scan
     * results receives it.
     */
    private static BluetoothDevice found(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        CameraRig.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return device;
    }

    /** The newest whole frame the app has written, reading what is waiting. */
    static byte[] lastFrame(InputStream sink) throws IOException {
        byte[] frame = new byte[10];
        int available = sink.available();
        // At least one whole frame must be waiting, otherwise the skip below would be negative.
        assertTrue(available >= 10);
        // Skips to the start of the last complete frame, assuming frames start at offset 0 of the
        // stream: with 35 bytes waiting, 35 / 10 * 10 = 30, so 20 bytes are skipped, bytes 20 to
        // 29 are read and the 5 bytes of an unfinished frame stay unread.
        sink.skip(available / 10 * 10 - 10);
        assertEquals(10, sink.read(frame));
        return frame;
    }

    /** A lens frame: 0x0f, the payload checksum, then scale and focus as shorts, low byte first. */
    static void assertFrame(byte[] frame, int scale, int focus) {
        assertEquals(0x0f, frame[0]);
        int sum = 0;
        // The checksum covers only bytes 2 to 9, summed as signed bytes and compared after
        // truncation to one byte, so overflow wraps the same way on both sides.
        for (int i = 2; i < 10; i++) sum += frame[i];
        assertEquals((byte) sum, frame[1]);
        // The low byte is masked to 0..255 while the high byte is shifted with its sign, which the
        // short cast then drops, so 0xff 0xff reads as -1.
        assertEquals((short) scale, (short) ((frame[2] & 0xff) | (frame[3] << 8)));
        assertEquals((short) focus, (short) ((frame[4] & 0xff) | (frame[5] << 8)));
    }

    @Test
    public void scansConnectsSendsLensFramesAndDisconnects() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with the adapter off makes the test cover the app turning Bluetooth on when the
        // panel opens.
        adapter.disable();
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        BlueToothFocus focus = view.toolBar.blueToothFocus;

        // Tapping the toolbar's Bluetooth item extends the panel; the 1.5 s wait lets it settle
        // before isextended is checked.
        Screens.tap(view, focus);
        Screens.waitFor(activity, 1500);
        assertTrue(focus.isextended);
        assertTrue(Screens.waitUntil(activity, adapter::isEnabled, 3000));
        // turning Bluetooth on starts a scan; the power button stops and restarts it
        assertTrue(Screens.waitUntil(activity, adapter::isDiscovering, 2000));
        Screens.waitFor(activity, 300);
        // The first power tap must stop the scan, leaving scanState at SCAN_DO_NOT and the adapter
        // not discovering; the second must start discovery again.
        Screens.tap(view, focus.power);
        assertTrue(Screens.waitUntil(activity, () -> view.blueTooth.scanState == view.blueTooth.SCAN_DO_NOT, 2000));
        assertFalse(adapter.isDiscovering());
        Screens.tap(view, focus.power);
        assertTrue(Screens.waitUntil(activity, adapter::isDiscovering, 2000));

        BluetoothDevice lens = adapter.getRemoteDevice("98:D3:31:00:00:01");
        // The lens is marked bonded before any found broadcast, and a DISCOVERY_STARTED broadcast
        // is sent as a new scan would send it.
        shadowOf(adapter).setBondedDevices(Collections.singleton(lens));
        CameraRig.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(adapter, "98:D3:31:00:00:01", "Lens");
        found(adapter, "00:11:22:33:44:55", "Speaker");
        found(adapter, "98:D3:31:00:00:02", null);
        Screens.waitFor(activity, 600);
        // Of the three announced devices only one row is expected, after 600 ms for the list to
        // update.
        assertEquals(1, focus.devices.length);

        // The first tap opens the row so its connect button can be hit; the wait gives the row
        // time to show its buttons.
        Screens.tap(view, focus.devices[0]);
        Screens.waitFor(activity, 600);
        Screens.tap(view, focus.devices[0].connect);
        // Up to 3 s is allowed for the link to report CONNECTION_OK; the 300 ms after it lets at
        // least one frame be written to the socket.
        assertTrue(Screens.waitUntil(activity, () -> view.blueTooth.target.connection == view.blueTooth.CONNECTION_OK, 3000));
        Screens.waitFor(activity, 300);
        InputStream sink = shadowOf(view.blueTooth.target.socket).getOutputStreamSink();
        // The first frame after connecting carries the current Lens.scale and Lens.focus, cast to
        // int and compared as shorts.
        assertFrame(lastFrame(sink), (int) Lens.scale, (int) Lens.focus);

        // The lens bars sit in the settings panel, which is opened here unless it already is.
        if (!view.toolBar.settingsExtended) Screens.tap(view, view.toolBar.settings);
        Screens.waitFor(activity, 800);
        for (DragBar bar : new DragBar[]{view.toolBar.lensScale, view.toolBar.lensFocus}) {
            // Each bar's thumb is dragged right by 15 % of the view width, after which both lens
            // values must be positive.
            Screens.drag(view, bar.thumb, view.width * 0.15f);
            Screens.waitFor(activity, 300);
        }
        assertTrue(Lens.scale > 0 && Lens.focus > 0);
        Screens.waitFor(activity, 200);
        // The newest frame must carry the values set by the drags, so the link resends lens values
        // after they change.
        assertFrame(lastFrame(sink), (int) Lens.scale, (int) Lens.focus);

        // The Bluetooth item is tapped again so the row's disconnect button can be reached.
        Screens.tap(view, focus);
        Screens.waitFor(activity, 600);
        Screens.tap(view, focus.devices[0].disconnect);
        Screens.waitFor(activity, 600);
        // After disconnecting, both the socket and the row must report closed.
        assertFalse(view.blueTooth.target.socket.isConnected());
        assertEquals(BlueDevice.CONNECTION_CLOSED, focus.devices[0].connection);
    }

    @Test
    public void aRowLeftFromAnEarlierScanDoesNotConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        CameraActivity activity = CameraRig.start();
        CameraView view = activity.cameraView;
        BlueToothFocus focus = view.toolBar.blueToothFocus;
        Screens.tap(view, focus);
        Screens.waitFor(activity, 1500);
        // The lens is announced and then marked bonded; the 600 ms wait lets its row appear before
        // the row is opened.
        shadowOf(adapter).setBondedDevices(Collections.singleton(found(adapter, "98:D3:31:00:00:01", "Lens")));
        Screens.waitFor(activity, 600);
        Screens.tap(view, focus.devices[0]);
        Screens.waitFor(activity, 600);
        // a new scan has started and found nothing yet, so the row stays from the last one
        CameraRig.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        Screens.waitFor(activity, 300);
        // Connect on the stale row must not pick a device: target.device stays null and the row
        // stays CONNECTION_CLOSED.
        Screens.tap(view, focus.devices[0].connect);
        Screens.waitFor(activity, 300);
        assertEquals(null, view.blueTooth.target.device);
        assertEquals(BlueDevice.CONNECTION_CLOSED, focus.devices[0].connection);
    }

    /** Records what SimpleBlueTooth reports. */
    private static class Recorder implements SimpleBlueTooth.OnBlueToothEventListener, SimpleBlueTooth.OnConnectionChangeListener {
        /**
         * Each received pack is read from its start as one int and kept in arrival order;
         * powerOffs counts onPowerOff calls.
         */
        final java.util.List<Integer> received = new java.util.ArrayList<>();
        int powerOffs;

        @Override public void onBlueToothEvent(int event) { }
        @Override public void onRecvPack(SimpleBlueTooth.RxPack pack) { pack.start_read(); received.add(pack.getInt()); }
        @Override public void onTransPack(SimpleBlueTooth.TxPack pack) { }
        @Override public void onConnectionChanged(int state) { }
        @Override public void onPowerOff() { powerOffs++; }
        @Override public void onBlueToothPermissionAsked() { }
        @Override public void onBlueToothTurnedOn() { }
    }

    /**
     * The Recorder serves as the event listener given to the constructor and, set afterwards, as
     * the connection listener.
     */
    private static SimpleBlueTooth link(Recorder recorder) {
        SimpleBlueTooth link = new SimpleBlueTooth(CameraRig.app(), false, recorder);
        link.onConnectionChangeListener = recorder;
        return link;
    }

    @Test
    public void txFramesAreLittleEndianAfterHeaderAndPayloadChecksum() {
        SimpleBlueTooth link = link(new Recorder());
        SimpleBlueTooth.TxPack pack = link.txPack;
        // start_cast opens a pack and stop_cast finishes it, filling in header and checksum.
        pack.start_cast();
        pack.putShort((short) 0x0102);
        pack.putInt(0x7f030405);
        pack.stop_cast();
        // Worked checksum: payload bytes 2 + 1 + 5 + 4 + 3 + 0x7f = 142, which as a byte is -114;
        // the short fills payload bytes 0 and 1, the int bytes 2 to 5, and the last two payload
        // bytes stay zero.
        byte[] expected = {0x0f, (byte) (2 + 1 + 5 + 4 + 3 + 0x7f), 0x02, 0x01, 0x05, 0x04, 0x03, 0x7f, 0, 0};
        org.junit.Assert.assertArrayEquals(expected, pack.tx_buffer);
        link.onDestroy();
    }

    @Test
    public void rxResyncsPastABadHeaderAndABadChecksum() {
        Recorder recorder = new Recorder();
        SimpleBlueTooth link = link(recorder);
        // As the test name says, the wire holds a byte that is not a frame start and a frame whose
        // checksum does not match; rx_in must step past both and deliver exactly the two good
        // payloads, each read as a little-endian int.
        byte[] wire = {0x55, 0x0f, 0x00, 1, 2, 3, 4, 0x0f, 10, 1, 2, 3, 4, 0x0f, 0x0f, 0, 0, 0, 0x0f};
        link.target.is = new java.io.ByteArrayInputStream(wire);
        // These fields are set by hand so the target looks like a live link reading a new stream,
        // with no socket behind it.
        link.target.connection = link.CONNECTION_OK;
        link.target.isStreamOld = false;
        link.target.rx_in();
        assertEquals(java.util.Arrays.asList(0x04030201, 0x0f000000), recorder.received);
        link.target.connection = link.CONNECTION_CLOSED;
        link.onDestroy();
    }

    @Test
    public void rxBytesWithTheHighBitCountUnsigned() {
        SimpleBlueTooth link = link(new Recorder());
        SimpleBlueTooth.RxPack pack = link.rxPack;
        // 0xff 0x80 0 0 must read as 0x80ff through getInt and as the negative short 0x80ff
        // through getShort: each byte is taken as 0..255 before shifting, so 0xff does not
        // sign-extend over the higher bytes.
        System.arraycopy(new byte[]{(byte) 0xff, (byte) 0x80, 0, 0}, 0, pack.rx_pack, 0, 4);
        pack.start_read();
        assertEquals(0x80ff, pack.getInt());
        pack.start_read();
        assertEquals((short) 0x80ff, pack.getShort());
        link.onDestroy();
    }

    @Test
    public void aFailedConnectEndsClosedAndTheNextSocketConnects() throws IOException {
        SimpleBlueTooth link = link(new Recorder());
        link.adapter.enable();
        BluetoothDevice lens = link.adapter.getRemoteDevice("98:D3:31:00:00:01");
        link.target.setDevice(lens, true);
        // Closing the fresh socket before any check makes its connect attempt fail.
        link.target.socket.close();
        // Each time, checkCommunication is called twice and the state is asserted after the second
        // call.
        link.target.checkCommunication();
        link.target.checkCommunication();
        assertEquals(link.CONNECTION_CLOSED, link.target.connection);
        // A second setDevice must yield a socket that connects, so one failure does not leave the
        // target stuck closed.
        link.target.setDevice(lens, true);
        link.target.checkCommunication();
        link.target.checkCommunication();
        assertEquals(link.CONNECTION_OK, link.target.connection);
        link.onDestroy();
    }

    @Test
    public void destroyEndsAReadThatWaitsOnASilentDevice() throws InterruptedException {
        Recorder recorder = new Recorder();
        SimpleBlueTooth link = new SimpleBlueTooth(CameraRig.app(), true, recorder);
        link.onConnectionChangeListener = recorder;
        link.adapter.enable();
        BluetoothDevice lens = link.adapter.getRemoteDevice("98:D3:31:00:00:01");
        link.target.setDevice(lens, true);
        // a link that is up, with a device that sends nothing: its stream blocks until closed
        link.target.is = new InputStream() {
            boolean closed;
            @Override public synchronized int read() throws IOException {
                // read waits until close sets closed, then fails; an interrupt is rethrown as an
                // IOException.
                while (!closed) try { wait(); } catch (InterruptedException e) { throw new IOException(e); }
                throw new IOException("closed");
            }
            @Override public synchronized void close() { closed = true; notifyAll(); }
        };
        link.target.os = new java.io.ByteArrayOutputStream();
        link.target.connection = link.CONNECTION_OK;
        link.target.isStreamOld = false;
        link.target.device = null;
        link.toEnableBlueTooth = true;
        // The sleep gives the link time to start a read on the silent stream before destroy runs.
        Thread.sleep(1500);
        Thread destroy = new Thread(link::onDestroy);
        destroy.start();
        // If onDestroy waited on that read without ending it, the thread would still be alive
        // after the 5 s join and the test would fail.
        destroy.join(5000);
        assertFalse(destroy.isAlive());
    }

    /** While scanning, the power button's spin turns round once each time its first ring reaches full size. */
    @Test
    public void theScanSpinTurnsRoundOncePerRing() {
        SimpleBlueTooth link = link(new Recorder());
        BluetoothPowerButton power = new BluetoothPowerButton(CameraRig.app().getResources(), R.drawable.scan, 100, 100, 0, 0.55f, 0.55f);
        power.blueTooth = link;
        link.scanState = link.SCAN_SCANNING;
        // The first ring and the spin target my_tgt_omiga are private, so they are read by
        // reflection.
        Ghost ring = ((Ghost[]) ReflectionHelpers.getField(power, "circles"))[0];
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888));
        float spin = ReflectionHelpers.getField(power, "my_tgt_omiga");
        int turns = 0, ringsFull = 0;
        boolean full = false;
        for (int frame = 0; frame < 1000; frame++) {
            power.draw(canvas, new android.graphics.Paint());
            // A ring counts once when its scale first passes 0.99, not on every frame it stays
            // full; a turn counts on each frame my_tgt_omiga changes.
            if (ring.scale > 0.99f && !full) ringsFull++;
            full = ring.scale > 0.99f;
            float next = ReflectionHelpers.getField(power, "my_tgt_omiga");
            if (next != spin) turns++;
            spin = next;
        }
        // Across 1000 frames there must be more than two full rings and exactly one spin change
        // per ring.
        assertTrue(ringsFull > 2);
        assertEquals(ringsFull, turns);
        link.onDestroy();
    }

    @Test
    public void anIdleLinkPowersOffOnlyPastOvertime() {
        Recorder recorder = new Recorder();
        BluetoothAdapter.getDefaultAdapter().disable();
        SimpleBlueTooth link = link(recorder);
        link.adapter.enable();
        link.toEnableBlueTooth = true;
        // For an OVERTIME that is a multiple of 50 this loop adds exactly OVERTIME ms of idle
        // time, which must not yet power off.
        for (int t = 0; t < link.OVERTIME; t += 50) link.countForShutDown(50);
        assertEquals(0, recorder.powerOffs);
        // A discovery running during one step restarts the idle count, so a second full OVERTIME
        // passes with no power-off.
        link.adapter.startDiscovery();
        link.countForShutDown(50);
        link.adapter.cancelDiscovery();
        for (int t = 0; t < link.OVERTIME; t += 50) link.countForShutDown(50);
        assertEquals(0, recorder.powerOffs);
        assertTrue(link.adapter.isEnabled());
        // One more 50 ms step takes the idle time past OVERTIME, powering off once and clearing
        // toEnableBlueTooth.
        link.countForShutDown(50);
        assertEquals(1, recorder.powerOffs);
        assertFalse(link.toEnableBlueTooth);
        // the adapter was off before the link, so the power-off turns it off again
        assertFalse(link.adapter.isEnabled());
        link.onDestroy();
    }
}
