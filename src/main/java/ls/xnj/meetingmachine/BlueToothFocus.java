/*
 * Drives a touch panel that lists nearby Bluetooth devices from a SimpleBlueTooth instance, lets
 * the user select one, connect or disconnect it, and toggle scanning with a power button.
 * Extended, the panel is a column of numOfElements rows of height originalSize: a top row that
 * collapses it, one BlueDevice per row, and the power button last. Hidden, it shrinks to one
 * square where only the selected row stays coloured. pressed routes touches, update pushes this
 * panel's window and rotation to every child each frame, and onConnectionChanged writes connection
 * states into the selected row. setBlueTooth must run before updateElements, pressed or
 * startConnection, since they all dereference blueTooth.
 */
package ls.xnj.meetingmachine;

import android.bluetooth.BluetoothDevice;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class BlueToothFocus extends Ghost implements SimpleBlueTooth.OnConnectionChangeListener {
	SimpleBlueTooth blueTooth;
	HoverService.HoverHandler hoverHandler;
	/**
	 * Starts empty rather than null so deviceSelected and hide can loop over it before any scan
	 * result arrives.
	 */
	BlueDevice [] devices = {};
	/**
	 * Angle driving the pulsing colours of a connecting or disconnecting row; reset to 0 once the
	 * state settles.
	 */
	float phase = 0;
	boolean isextended = false;
	/**
	 * Two fixed rows plus one per device. The selected field is only clamped in arrangeDevices;
	 * the methods below use local values from deviceSelected.
	 */
	int numOfElements = 2 , selected=0;
	float originalSize=0.1f;
	/**
	 * Templates whose bitmaps each BlueDevice borrows; this panel never draws them itself.
	 */
	Ghost connect;Ghost disconnect;
	Ghost blueLogo;
	BluetoothPowerButton power;
	int CONNECT_COLOR = Color.argb(255,100,155,195);
	int DEFAULT_COLOR = Color.argb(180,160,160,200);
	int WHITE_COLOR = Color.argb(255,255,255,255);
	BlueToothFocus(float screen_w, float screen_h, float rw, float rh, int drawstyle, float stroke_ratio) {
		super("", screen_w, screen_h, rw, rh, 0.5f, 0.5f, false, drawstyle, stroke_ratio);
		size_k_ratio = 1.0f;
		size_r_ratio = 1.7f;
		originalSize = rw;
		blueLogo = new Ghost(CameraView.res,R.drawable.focus_1,wpix(),hpix(),BMP_MODE_WRAP,0.8f,0.8f);
		power = new BluetoothPowerButton(CameraView.res,R.drawable.scan,wpix(),hpix(),BMP_MODE_WRAP,0.55f,0.55f);
		power.setMotionParameters(1.0f, 1.0f, 1.5f);
		power.setScaleParameters(4, 3, 1.2f);
		connect = new Ghost("",TYPE_CIRCLE,this.getw(rw),this.geth(rh),0.8f,0.8f,false,DRAW_STYLE_FILL,0);
		disconnect = new Ghost("",TYPE_CIRCLE,this.getw(rw),this.geth(rh),0.8f,0.8f,false,DRAW_STYLE_FILL,0);
		connect.setBmp(CameraView.res,R.drawable.connect,BMP_MODE_WRAP,0.6f,0.6f);
		disconnect.setBmp(CameraView.res,R.drawable.disconnect,BMP_MODE_WRAP,0.6f,0.6f);
		this.setRotateWith360(false);
		this.setDegree(0,true);
		this.setTouchScale(1.5f, 1.5f, false);
		power.setTouchScale(1.7f, 1.7f, true);
		power.setPos(0, 0);
		power.setFrontColor(0, 0, 0, 0, true);
		this.setBackColor(40, 0, 0, 0, true);
	}
	@Override
	/** Just for receiving connect state of the target device */
	public void onConnectionChanged(int state) {
		int selected = deviceSelected();
		if(selected>=0){
			devices[selected].connection = state;
			// Buttons are shown only while extended.
			if(isextended) devices[selected].showButton();
			else devices[selected].hideButton();
			// isConnected is true for every state but CLOSED, including OPENING and CLOSING; with
			// no selected row the callback does nothing.
			if(state != BlueDevice.CONNECTION_CLOSED) devices[selected].isConnected = true;
			else devices[selected].isConnected = false;
		}
	}

	@Override
	public void onBlueToothTurnedOn() {
		// Both Bluetooth callbacks only forward a message to hoverHandler and are ignored until it
		// is set.
		if(hoverHandler!=null) hoverHandler.sendEmptyMessage(HoverService.HOVER_FULL);
	}
	@Override
	public void onBlueToothPermissionAsked() {
		if(hoverHandler!=null) {
			Log.w("BlueToothFocus", "Change");
			hoverHandler.sendEmptyMessage(HoverService.HOVER_HALF);
		}
	}
	@Override
	public void onPowerOff() {
		int selected = deviceSelected();
		if(selected>=0){
			devices[selected].cancel();
		}
		// The logo is made opaque before hide; with the selection cancelled, hide leaves it
		// visible in the collapsed square.
		blueLogo.setFrontColor(255,0,0,0,false);
		hide();
	}

	void setBlueTooth(SimpleBlueTooth blueTooth) {
		this.blueTooth = blueTooth;
		this.power.blueTooth = this.blueTooth;
		this.blueTooth.onConnectionChangeListener = this;
	}
	void updateElements() {
		// The array is rebuilt only for a non-empty list, so an empty scan keeps the old rows;
		// startConnection checks its index for that reason.
		if (blueTooth.availableDevices.size() > 0) {
			devices = new BlueDevice[blueTooth.availableDevices.size()];
			for (int i = 0; i < blueTooth.availableDevices.size(); ++i) {
				String name = blueTooth.availableDevices.get(i).getName();
				// New rows start unselected with connection CLOSED, so any earlier selection is
				// dropped.
				devices[i] = new BlueDevice(
						name, this.wpix(), this.hpix(), 0.9f, 0.9f,this);
				devices[i].setTouchScale(1.3f, 1.3f, false);
				devices[i].setFrontColor(0, 255, 255, 255, true);
				devices[i].setFrontColor(devices[i].TEXT_TRAN_COLOR, false);
				devices[i].setMotionParameters(1.0f, 1.0f, 1.5f);
				devices[i].setTextLengthLimit(10);
			}
		}
		if (devices == null) numOfElements = 2;
		else if (devices.length == 0) numOfElements = 2;
		else numOfElements = 2 + devices.length;
		if(isextended){
			if(numOfElements==2){
				this.setRectSize(originalSize*1.0f, (numOfElements)*originalSize, false);
			}
			else {
				this.setRectSize(originalSize * 1.0f, (numOfElements) * originalSize, false);
			}
		}
		else extend();
		arrangeDevices();
	}
	void arrangeDevices() {
		if(selected>numOfElements-1){selected=numOfElements-1;}
		if (devices != null) {
			if (devices.length > 0) {
				if(isextended){
					for (int i = 0; i < devices.length; ++i) {
						// Device i goes to row i+1 and power to the last row, e.g. with 3 devices
						// rows 1 to 3 and power at row 4.
						devices[i].setPos(0, i+1);
						if (devices[i].isSelected) {
							devices[i].setFrontColor(devices[i].TEXT_SEL_COLOR,false);
							devices[i].setBackColor(devices[i].BACK_SEL_COLOR,false);
						} else {
							devices[i].setFrontColor(devices[i].TEXT_TRAN_COLOR,false);
							devices[i].setBackColor(devices[i].BACK_TRAN_COLOR,false);
						}
					}
					power.setPos(0,numOfElements-1);
					power.setFrontColor(255,0,0,0,false);
				}
				else{
					// Collapsed, every row stacks at the origin and unselected labels get
					// transparent text, so only the selected one shows.
					for (int i = 0; i < devices.length; ++i) {
						if (devices[i].isSelected) {
							devices[i].setPos(0, 0);
							devices[i].setFrontColor(devices[i].TEXT_SEL_COLOR,false);
							devices[i].setBackColor(devices[i].BACK_SEL_COLOR,false);
						} else {
							devices[i].setPos(0, 0);
							devices[i].setFrontColor(0,0,0,0,false);
						}
					}
				}
			}
		}
	}
	void devicesColorUpdate(){
		int selected = deviceSelected();
		if(selected>=0 &&  selected < devices.length){
			Log.w("DEVICECONN",""+ devices[selected].connection);
			// The weight (1 − cos(phase))/2 goes from 0 at phase 0 to 1 at phase π, about 63
			// updates at 0.05 each, then back, so the row pulses between its selected colours and
			// the connect or disconnect colour.
			if(devices[selected].connection==BlueDevice.CONNECTION_OPENING){
				devices[selected].setFrontColor(getMiddleColor(devices[selected].TEXT_SEL_COLOR,devices[selected].TEXT_TRAN_COLOR,(float)(-Math.cos(phase)+1.0)*0.5f),false);
				devices[selected].setBackColor(getMiddleColor(devices[selected].BACK_SEL_COLOR,devices[selected].BACK_CON_COLOR,(float)(-Math.cos(phase)+1.0)*0.5f),false);
				phase+=0.05f;
			}
			if(devices[selected].connection==BlueDevice.CONNECTION_CLOSING){
				devices[selected].setFrontColor(getMiddleColor(devices[selected].TEXT_SEL_COLOR,devices[selected].TEXT_TRAN_COLOR,(float)(-Math.cos(phase)+1.0)*0.5f),false);
				devices[selected].setBackColor(getMiddleColor(devices[selected].BACK_SEL_COLOR,devices[selected].BACK_DIS_COLOR,(float)(-Math.cos(phase)+1.0)*0.5f),false);
				phase+=0.05f;
			}
			// Settled states use fixed colours and reset phase, so the next pulse starts at weight
			// 0.
			if(devices[selected].connection==BlueDevice.CONNECTION_OK){
				devices[selected].setFrontColor(devices[selected].TEXT_TRAN_COLOR,false);
				devices[selected].setBackColor(devices[selected].BACK_CON_COLOR,false); phase=0;
			}
			if(devices[selected].connection==BlueDevice.CONNECTION_CLOSED){
				devices[selected].setFrontColor(devices[selected].TEXT_SEL_COLOR,false);
				devices[selected].setBackColor(devices[selected].BACK_SEL_COLOR,false); phase=0;
			}
		}
	}
	@Override
	void update() {
		super.update();
		devicesColorUpdate();
		// Children get this panel's pixel window every frame, so they follow its moves and
		// resizes; offsetDegree makes them turn with it.
		blueLogo.setWindow(xpix(),ypix(),wpix(),hpix());
		power.setWindow(xpix(),ypix(),wpix(),hpix());
		power.offsetDegree = degree;
		if (devices != null) {
			if (devices.length > 0) {
				for (int i = 0; i < devices.length; ++i) {
					devices[i].setWindow(xpix(), ypix(), wpix(), hpix());
					devices[i].offsetDegree = degree;
				}
			}
		}
		// While height_vel is negative, degree snaps to 0 if h exceeds twice w; otherwise the
		// rotation target becomes 180.
		if(height_vel<0) {
			if (h > w * 2.0f) degree = 0;
			else tgt_degree = 180;
		}
	}
	int deviceSelected(){
		for(int i=0;i<devices.length;++i){
			if(devices[i]!=null) {
				if (devices[i].isSelected)
					return i;
			}
		}
		return -1;
	}
	int deviceConnected() {
		for(int i=0;i<devices.length;++i){
			if(devices[i]!=null) {
				if (devices[i].isConnected)
					return i;
			}
		}
		return -1;
	}
	void extend() {
		isextended = true;
		blueLogo.setFrontColor(255,0,0,0,false);
		this.setDegree(0,true);
		this.setDegree(0);
		this.setRectSize(originalSize*1.0f, (numOfElements)*originalSize, false);
		power.setPos(0,numOfElements-1);
		power.setFrontColor(255,0,0,0,false);
		arrangeDevices();
		blueLogo.setScale(1.2f);
		// The logo pops to 1.2 and a background thread restores 1.0 after 300 ms.
		new Thread(){
			@Override
			public void run() {
				try {
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				blueLogo.setScale(1.0f);
			}
		}.start();
		int selected = deviceSelected();
		if(selected>=0){
			devices[selected].showButton();
		}
		this.setTouchScale(1, 1, false);
	}
	void hide() {
		isextended = false;
		this.setDegree(180);
		this.setRectSize(originalSize,originalSize,false);
		power.setPos(0,0);
		power.setFrontColor(0,0,0,0,false);
		arrangeDevices();
		int selected = deviceSelected();
		// The logo is cleared only when a row is selected, so the collapsed square shows that row
		// instead.
		if(selected>=0){
			blueLogo.setFrontColor(0,0,0,0,false);
		}
		// This runs after arrangeDevices, so even the selected row ends with a transparent
		// background and only its text shows.
		for(BlueDevice device : devices){
			device.hideButton();
			device.setBackColor(0,0,0,0,false);
		}
		this.setTouchScale(1.5f,1.5f, false);
	}

	@Override
	void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		if(devices!=null) {
			if (devices.length > 0) {
				for (int i = 0; i < devices.length; i++) {
					// Each button's origin is set to its own row's pixel position so showButton's
					// offsets follow that row; drawing them first lets power, logo and rows paint
					// over them.
					devices[i].connect.ox = devices[i].xpix();
					devices[i].connect.oy = devices[i].ypix();
					devices[i].disconnect.ox = devices[i].xpix();
					devices[i].disconnect.oy = devices[i].ypix();
					devices[i].connect.draw(canvas, paint);
					devices[i].disconnect.draw(canvas, paint);
				}
			}
		}
		// Power and rows take their rotation offset from the logo here, replacing the panel degree
		// set in update.
		power.offsetDegree = blueLogo.degree;
		power.draw(canvas,paint);
		blueLogo.draw(canvas,paint);
		if(devices!=null){
			if(devices.length>0){
				for(int i=0;i<devices.length;++i){
					devices[i].offsetDegree = blueLogo.degree;
					devices[i].draw(canvas,paint);
				}
			}
		}
	}

	void startConnection(int i){
		// Firstly, let's get the target device from the given index.
		// if we have not already bonded with this device, let's bond with it:
		// A row kept from an earlier scan may have no device left in the new list.
		if(i>=blueTooth.availableDevices.size()) return;
		BluetoothDevice d = blueTooth.availableDevices.get(i);
		// Only a bonded device is handed to the target and marked OPENING; otherwise pairing
		// starts and the row's state is left unchanged.
		if(blueTooth.bonded_device.contains(d)){
			blueTooth.target.setDevice(blueTooth.availableDevices.get(i),true);
			devices[i].connection = BlueDevice.CONNECTION_OPENING;
		}
		else{
			blueTooth.pairWithDevice(d);
		}
	}
	void stopConnection(){
		// Row state is not touched here; in this class it is written only by onConnectionChanged
		// and startConnection.
		blueTooth.target.disconnect();
	}
	boolean pressed(float x,float y){
		boolean pressed = false;
		if(isInArea(x,y)){
			pressed = true;
			blueTooth.toEnableBlueTooth = true;
			if(isextended){
				// A touch in the top row, e.g. py under 0.2 with 5 rows, collapses the panel.
				if(py<1.0f/numOfElements){
					hide();
				}
				else{
					blueTooth.resetCountForShutDown();
					int _selected = -1;
					// If several rows report the touch, the last matching index wins.
					for(int i=0;i<devices.length;++i){
						if(devices[i].pressed(x,y))
							_selected = i;
					}
					if(_selected>=0) {
						// While any row counts as connected, the selection is locked: that row's
						// disconnect button pops to 1.5 for 200 ms instead.
						if (deviceConnected() >= 0) {
							final int sel = deviceConnected();
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(200);
										devices[sel].disconnect.setScale(1.0f);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}.start();
							devices[sel].disconnect.setScale(1.5f);
						} else {
							// The old selection is cancelled first so at most one row stays
							// selected; scanning stops once a device is chosen.
							int selected = deviceSelected();
							if(selected >= 0){
								devices[selected].cancel();
							}
							devices[_selected].select();
							blueTooth.stopScan();
						}
					}
					if(power.isInArea(x,y)){
						// Power toggles scanning, growing to 1.5 when starting or shrinking to 0.6
						// when stopping; either way the scale returns to 1.0 after 200 ms.
						if(blueTooth.scanState == blueTooth.SCAN_DO_NOT){
							blueTooth.startScan();
							power.setScale(1.5f);
							power.my_omiga = 0f;
						}
						else if(blueTooth.scanState == blueTooth.SCAN_SCANNING){
							blueTooth.stopScan();
							power.setScale(0.6f);
						}
						new Thread(){
							@Override
							public void run() {
								try {
									sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								power.setScale(1.0f);
							}
						}.start();
					}
				}
			}
			else{
				extend();
			}
		}
		else {
			// Outside the panel only the selected row's buttons respond: connect while CLOSED,
			// disconnect while OPENING or OK, matching what showButton reveals.
			final int sel = deviceSelected();
			if(sel>=0){
				if(this.devices[sel].connection==BlueDevice.CONNECTION_CLOSED){
					if(this.devices[sel].connect.isInArea(x,y)){
						new Thread(){
							@Override
							public void run() {
								try {
									sleep(100);
									devices[sel].connect.setScale(1.0f);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						devices[sel].connect.setScale(1.5f);
						startConnection(sel);
						pressed = true;
					}
				}
				if(devices[sel].connection==BlueDevice.CONNECTION_OPENING||devices[sel].connection==BlueDevice.CONNECTION_OK) {
					if(this.devices[sel].disconnect.isInArea(x, y)){
						new Thread(){
							@Override
							public void run() {
								try {
									sleep(100);
									devices[sel].disconnect.setScale(1.0f);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						devices[sel].disconnect.setScale(1.5f);
						stopConnection();
						pressed = true;
					}
				}
				// An outside touch that hits no button collapses the panel.
				if(!pressed){
					hide();
				}
			}
			else{
				hide();
			}
		}
		return pressed;
	}
}
