/*
 * Shows one Bluetooth device as a labelled circle that owns two small circular buttons, connect
 * and disconnect, whose bitmaps come from the BlueToothFocus passed in. select and cancel switch
 * the label between highlighted and plain colours and show or hide the buttons. showButton picks
 * which button to reveal from the connection field, which BlueToothFocus writes.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BlueDevice extends Ghost {
	/**
	 * Connection states; CLOSING and CLOSED both make showButton offer the connect button.
	 */
	static int CONNECTION_OPENING=1,CONNECTION_CLOSING=2,CONNECTION_CLOSED=3,CONNECTION_OK=0;
	boolean isSelected=false;
	boolean isConnected=false;
	int connection = CONNECTION_CLOSED;
	/**
	 * HIDE_X is where hidden buttons are parked; SHOW_X is where showButton places the visible
	 * one.
	 */
	float HIDE_X=0.0f,SHOW_X=-1.1f;
	Ghost connect,disconnect;
	int BACK_SEL_COLOR = Color.argb(255,250,250,250);
	int BACK_TRAN_COLOR = Color.argb(255,105,105,105);
	int BACK_CON_COLOR = Color.argb(255,100,155,195);
	int BACK_DIS_COLOR = Color.argb(200,245,125,125);
	int TEXT_SEL_COLOR = Color.argb(255,20,20,20);
	int TEXT_TRAN_COLOR = Color.argb(255,255,255,255);
	BlueDevice(String msg, float screen_w, float screen_h, float rw, float rh, BlueToothFocus btf) {
		super(msg, TYPE_CIRCLE, screen_w, screen_h, rw, rh, true, DRAW_STYLE_FILL, 0);
		// Buttons take this circle's pixel size as their screen size, so their 0.7 ratios are
		// relative to the device, not the screen.
		connect = new Ghost("",TYPE_CIRCLE,this.wpix(),this.hpix(),0.7f,0.7f,false,DRAW_STYLE_FILL,0);
		disconnect = new Ghost("",TYPE_CIRCLE,this.wpix(),this.hpix(),0.7f,0.7f,false,DRAW_STYLE_FILL,0);
		connect.setBmp(btf.connect.bmp,0.74f,0.74f,BMP_MODE_WRAP);
		disconnect.setBmp(btf.disconnect.bmp,0.6f,0.6f,BMP_MODE_STRICT);
		connect.setBackColor(BACK_CON_COLOR, true);
		disconnect.setBackColor(BACK_DIS_COLOR, true);
		// Both buttons start invisible and shrunk to 0.6 until showButton reveals one.
		connect.setTotalAlpha(0,true);
		disconnect.setTotalAlpha(0, true);
		connect.setScale(0.6f);
		disconnect.setScale(0.6f);
		connect.setTouchScale(1.7f, 1.7f, false);
		disconnect.setTouchScale(1.7f, 1.7f, false);
		connect.setScaleParameters(4, 4,1.2f);
		disconnect.setScaleParameters(4, 4,1.2f);
		hideButton();
		this.setBackColor(0,255,255,255, true);
		isSelected = false;
		isConnected = false;
	}
	void select() {
		isSelected = true;
		this.setFrontColor(TEXT_SEL_COLOR, false);
		this.setBackColor(BACK_SEL_COLOR,false);
		showButton();
	}
	void cancel() {
		isSelected = false;
		this.setFrontColor(TEXT_TRAN_COLOR, false);
		this.setBackColor(BACK_TRAN_COLOR,false);
		hideButton();
	}
	void showButton() {
		// OPENING counts as connected here, so a connection in progress offers disconnect, which
		// is what BlueToothFocus.pressed accepts while OPENING or OK.
		if(connection==CONNECTION_OK||connection==CONNECTION_OPENING) {
			disconnect.setPos(SHOW_X,0);disconnect.setTotalAlpha(200, false);disconnect.setScale(1.0f);
			connect.setPos(HIDE_X,0);connect.setTotalAlpha(0, false);connect.setScale(0.6f);
		}
		else {
			connect.setPos(SHOW_X,0);connect.setTotalAlpha(255, false);connect.setScale(1.0f);
			disconnect.setPos(HIDE_X,0);disconnect.setTotalAlpha(0, false);disconnect.setScale(0.6f);
		}
	}
	void hideButton() {
		disconnect.setPos(HIDE_X,0);
		// Clearing the front colour as well as the alpha hides both buttons fully, whatever state
		// they were in.
		connect.setFrontColor(0, 0, 0, 0, false);disconnect.setFrontColor(0, 0, 0, 0, false);
		connect.setTotalAlpha(0, false);disconnect.setTotalAlpha(0, false);
		connect.setPos(HIDE_X, 0);disconnect.setScale(0.6f);connect.setScale(0.6f);
	}
	@Override
	void update() {
		super.update();
	}
	@Override
	void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
	}
	boolean pressed(float x, float y) {
		return isInArea(x, y);
	}
}
