/*
 * Draws and animates a camera shutter button along with its helpers: a second shot button, a
 * recording timer, a stream of dots, photo preview circles, a loading row, and a connection wall
 * with camera and phone wire images. update() is called once per frame to move all of this state
 * forward, and draw() then paints it. pressed() turns a touch into a photo, a start or stop of
 * recording, or a shake when the camera state is not OK. The wire and warning bitmaps are built on
 * a background thread, and bmpReady keeps draw() and updateWarn() away from them until they exist.
 * The shared flags isRecording, last_dual and loadingCnt tie these methods together.
 */
package ls.xnj.meetingmachine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import java.util.Date;
import java.util.Random;

/**
 * The ShotButton is itself the main round button, and the other Ghosts it owns are positioned
 * relative to its x and y.
 */
public class ShotButton extends Ghost {

	// ghosts
	Ghost warn;
	/**
	 * Set only by startRecording() and endRecording(). It switches the dots, the time label and
	 * dual mode on or off in update().
	 */
	boolean isRecording;

	int NUM_OF_DOTS;
	Ghost[] dots;
	/**
	 * Each dot's remaining life. It counts down from dot_period by dot_speed per update, so with
	 * 100, 0.35 and an end_time of 60 a dot circles the button for about 115 frames before it
	 * leaves.
	 */
	float[] dots_time;
	float dot_period;
	float dot_speed;
	float end_time;
	float cam_con_x,cam_con_y;
	float ph_con_x,ph_con_y;
	float cam_ph_offset;
	float warn_x,warn_y;
	float warn_range;
	float warn_d_y;
	float logo_distance;
	int NUM_OF_PREVIEWBMP;
	int WALL_COLOR;

	int LOADING_NUM;
	boolean isLoading;
	int loadingCnt;
	float loading_x,loading_w;
	float loading_y,loading_y_bot;
	float loading_dx;
	float loading_size;

	Ghost[] loading;
	Ghost time_label;
	Ghost connectionWall;
	Ghost[] previewCirclebmp;
	/**
	 * The previous dual-mode value, so setDualMode() only moves the buttons on a change. pressed()
	 * also reads it to decide whether altershot accepts taps.
	 */
	boolean last_dual;
	
	/**
	 * While recording, point_cnt runs from 0 to 20 and then resets, which queues one new dot every
	 * 21 updates.
	 */
	int POINT_PERIOD;
	int point_cnt;
	int point_queue;
	float point_vel_x,point_vel_y;

	Ghost camera_wire;
	Ghost phone_wire;
	Ghost altershot;
	
	SimpleUSBCamera camera;
	
	float MIN_SCALE;
	int DOT_COLOR_RED;
	int DOT_COLOR_BLUE;
	int DOT_COLOR_GRAY;
	int DOT_COLOR_TRANS_GRAY;
	
	/**
	 * Volatile because the loader thread writes it and the drawing thread reads it.
	 */
	volatile boolean bmpReady;
	
	float range;
	float value_top;

	Random rand;

	void setCamera(SimpleUSBCamera c) {
		camera = c;
	}

	void setAbsPos(float nx,float ny) {
		super.setAbsPos(nx,ny);
		// Keeps altershot on top of the main button, so setDualMode() only needs to change x
		// values.
		altershot.setAbsPos(nx, ny);
	}

	boolean dotsAllArrived;
	float func(float value) {
		return value;
	}

	/**
	 * There are three phases. While dots_time is at least end_time, the dot sits on a circle of
	 * radius 0.075 around the button, at an angle running from -10° when t is 100 to 260° when t
	 * is 60. Between 60 and 40 it slides linearly from x+0.06 to 0.8; at t=50 it is halfway. Below
	 * 40 it holds at x 0.833.
	 */
	PointF getTargetPoint(int idx) {
		PointF p;
		if(dots_time[idx]<end_time) {
			if(dots_time[idx]>40) {
				p=new PointF(x+0.06f + (0.8f-x-0.06f) * (end_time-dots_time[idx])/(end_time-40),y);
			} else {
				p=new PointF(0.833f,y);
			}
		} else {
			p=new PointF(
					(float)( x-0.075f*Math.sin(  func((float)((dot_period-dots_time[idx])/(dot_period-end_time) *(270*3.1415/180)-10*3.1415/180))  )  ),
					(float)( y+0.075f*Math.cos(  func((float)((dot_period-dots_time[idx])/(dot_period-end_time) *(270*3.1415/180)-10*3.1415/180))  )));
		}
		return p;
	}

	Date start_time;
	Date current_time;

	/**
	 * Formats the time since start_time as mm:ss, adds hh: once an hour has passed and a day count
	 * once a day has passed. For example, 3725000 ms gives "01:02:05". When not recording, the
	 * label is hidden with zero alpha.
	 */
	void updateTimeLabel() {
		if(isRecording) {
			current_time=new Date(System.currentTimeMillis());
			long recordtime=(current_time.getTime()-start_time.getTime());
			int second=(int)((recordtime/1000)%60);
			String st;
			if(second>=10) st=""+second; else st="0"+second;
			int minute=(int)((recordtime/60000)%60);
			String mt;
			if(minute>=10) mt=""+minute; else mt="0"+minute;
			time_label.string=mt+":"+st;
			int hour=(int)((recordtime/3600000)%24);
			String ht;
			if(hour>=10) ht=""+hour; else ht="0"+hour;
			int day=(int)((recordtime/86400000)%30);
			if(day>0) {
				time_label.string=day+"-"+ht+":"+time_label.string;
			} else if(hour>0) {
				time_label.string=ht+":"+time_label.string;
			}
			time_label.setDegree(CameraView.orientation_degree);
			time_label.setFrontColor(205,180,180,180,false);
		} else {
			time_label.setFrontColor(0,0,0,0,false);
		}
	}

	/**
	 * In dual mode the main button moves to 0.6 and altershot appears at 0.4; otherwise both sit
	 * at 0.5 with altershot shrunk to 0.
	 */
	void setDualMode(boolean dual) {
		if(dual!=last_dual) {
			if(dual) {
				setX(0.6f,false);
				altershot.setX(0.4f,false);
				altershot.setScale(1.0f);
			} else {
				setX(0.5f,false);
				altershot.setX(0.5f,false);
				altershot.setScale(0.0f);
			}
		}
		last_dual=dual;
	}

	ShotButton(float sw,float sh,float sd,float stroke_ratio,SimpleUSBCamera cam) {
		super("",sw,sh,sd*2,sd*2,0.5f,0.5f,false,DRAW_STYLE_FILL_STROKE,stroke_ratio);
		isRecording=false;
		NUM_OF_DOTS=40;
		dots=new Ghost[NUM_OF_DOTS];
		dots_time=new float[NUM_OF_DOTS];
		dot_period=100;
		dot_speed=0.35f;
		end_time=60;
		cam_con_x=0.34f;
		cam_con_y=0.45f;
		ph_con_x=cam_con_x+0.28f;
		ph_con_y=cam_con_y;
		cam_ph_offset=0.045f;
		warn_x=0.462f;
		warn_y=0.49f;
		warn_range=0.01f;
		warn_d_y=0;
		logo_distance=0.07f;
		NUM_OF_PREVIEWBMP=8;
		WALL_COLOR=Color.argb(0xff,180,180,180);
		LOADING_NUM=8;
		isLoading=false;
		loadingCnt=0;
		loading_x=0.27f;
		loading_w=0.48f;
		loading_y=0.5f;
		loading_y_bot=0.26f;
		loading_dx=loading_w/(LOADING_NUM-1);
		loading_size=0.016f;
		last_dual=false;
		POINT_PERIOD=20;
		point_cnt=0;
		point_queue=0;
		point_vel_x=0.0f;
		point_vel_y=0.0f;
		MIN_SCALE=0.8f;
		DOT_COLOR_RED=Color.argb(255,255,55,55);
		DOT_COLOR_BLUE=Color.argb(255,100,155,255);
		DOT_COLOR_GRAY=Color.argb(155,155,155,155);
		DOT_COLOR_TRANS_GRAY=Color.argb(0,155,155,155);
		bmpReady=false;
		range=1;
		value_top=(float)Math.tan(range);
		camera=cam;
		
		// The second button is 1.5·sd wide, against 2·sd for the main one, and stays at scale 0
		// until dual mode is on.
		altershot=new Ghost("",TYPE_CIRCLE,sw,sh,sd*1.5f,sd*1.5f,false,DRAW_STYLE_FILL_STROKE,stroke_ratio);
		
		start_time=new Date(System.currentTimeMillis());
		current_time=new Date(System.currentTimeMillis());
		for(int i=0;i<NUM_OF_DOTS;i++) {
			dots[i]=new Ghost("",TYPE_CIRCLE,sw,sh,0.02f,0.02f,false,DRAW_STYLE_FILL,0);
			// Dots start parked, unscaled, at x 0.83334 below the bar, the same spot they return
			// to when recording stops.
			dots[i].setAbsPos(0.83334f,y2x(CameraView.BAR_HEIGHT*0.5f+1.0f));
			dots[i].setBackColor(DOT_COLOR_RED,true);
			dots[i].setMotionParameters(0.9f,0.9f,0.9f);
			dots[i].setScale(0,true);
			dots[i].setArrive_K(3);
			dots[i].COLOR_D_LIM=5;
			dots[i].COLOR_K=0.76f;
			dots[i].setScaleParameters(5,5,0.6f);
			dots_time[i]=0;
		}
		setBackColor(0xff,0xff,0xff,0xff,false);
		altershot.setScale(0);
		rand=new Random();
		previewCirclebmp=new Ghost[NUM_OF_PREVIEWBMP];
		for(int i=0;i<NUM_OF_PREVIEWBMP;i++) {
			previewCirclebmp[i]=new Ghost("",TYPE_CIRCLE,sw,sh,w/1.3f,h/1.3f,false,DRAW_STYLE_STROKE,0.07f);
			
			previewCirclebmp[i].setScale(0,true);
			previewCirclebmp[i].setFrontColor(0,0,0,0,true);
			previewCirclebmp[i].setPos(0.5f,y2x(CameraView.BAR_HEIGHT*0.5f+1.0f));
			previewCirclebmp[i].setMotionParameters(1.4f, 1.0f, 1.5f);
		}
		// Built before the loader thread starts, since its connectLogo(2) hides this wall.
		connectionWall=new Ghost("",sw,sh,0.9f,0.7f,0.03f,0.03f,false,DRAW_STYLE_FILL,0);
		connectionWall.setAbsPos(0.5f,y2x(0.5f));
		connectionWall.setBackColor(0,0,0,0,true);
		connectionWall.setScale(0.7f);
		// The bitmaps are decoded off the calling thread. Both wires start off screen at -0.3 and
		// 1.4, and connectLogo(2) then sets the hidden, wires-out state.
		new Thread() {
			@Override
			public void run() {
				camera_wire=new Ghost(CameraView.res,R.drawable.camera_wire,sw,sh,BMP_MODE_FIX_RATIO_W,0.262f,0);
				phone_wire=new Ghost(CameraView.res,R.drawable.phone_wire,sw,sh,BMP_MODE_FIX_RATIO_W,0.351f,0);
				phone_wire.setMotionParameters(1.0f, 1.0f, 2.0f);
				camera_wire.setMotionParameters(1.0f, 1.0f, 2.0f);
				warn=new Ghost(CameraView.res,R.drawable.yellow_warn,sw,sh,BMP_MODE_FIX_RATIO_W,0.1f,0);
				warn.setFrontColor(0,0,0,0,true);
				warn.setMotion_mode(MODE_ORDER_1);
				warn.setAbsPos(warn_x,y2x(warn_y));

				camera_wire.setAbsPos(-0.3f, y2x(0.45f));
				phone_wire.setAbsPos(1.4f, y2x(0.45f));
				
				bmpReady=true;
				connectLogo(2);
			}
		}.start();
		loading=new Ghost[LOADING_NUM];
		for(int i=0;i<LOADING_NUM;i++) {
			loading[i]=new Ghost("",TYPE_CIRCLE,sw,sh,loading_size,loading_size,false,DRAW_STYLE_FILL,0);
			// The eight loading dots sit in a row spaced 0.48/7, about 0.069, apart.
			loading[i].setAbsPos(loading_x+i*loading_dx, y2x(loading_y)+loading_y_bot);
			loading[i].COLOR_D_LIM=20;
			loading[i].setScaleParameters(1.5f, 1.0f, 1.0f);
			loading[i].setMotionParameters(1.0f, 1.0f, 0.25f);
			loading[i].POS_MIN*=0.1f;
			loading[i].SPD_MIN*=0.1f;
			loading[i].setBackColor(0,0,0,0,true);
		}
		time_label=new Ghost("00:00",TYPE_TEXT,sw,sh,0.3f,0.07f,true,DRAW_STYLE_STROKE,0);
		time_label.setAbsPos(0.5f,y2x(1-CameraView.BAR_HEIGHT*1.1f));
		time_label.setFrontColor(0,0,0,0,true);
	}

	/**
	 * One dot is lifted and tinted blue for 10 frames, at index loadingCnt/10 % 16. Indices 8 to
	 * 15 match no dot, so every 160-frame cycle spends half its time with the row flat. When not
	 * loading, the dots shrink to 0 and fade out.
	 */
	void updateLoading() {
		loadingCnt++;
		for(int i=0;i<LOADING_NUM;i++) {
			if(isLoading) {
				if(loadingCnt/10%(LOADING_NUM*2)==i) {
					loading[i].setScale(1.0f);
					loading[i].setY(y2x(loading_y)+loading_y_bot+loading_dx*0.2f,false);
					loading[i].setBackColor(0xff,100,155,195,false);
					loading[i].COLOR_D_LIM=40f;
					loading[i].COLOR_K=1.4f;
				} else {
					loading[i].setScale(1.0f);
					loading[i].setY(y2x(loading_y)+loading_y_bot,false);
					loading[i].setX(loading_x+loading_dx*i,false);
					loading[i].setBackColor(50,0xff,0xff,0xff,false);
					loading[i].COLOR_D_LIM=5f;
					loading[i].COLOR_K=0.8f;
				}
			} else {
				loading[i].setX(loading_x+loading_dx*i, false);
				loading[i].setScale(0,false);
				loading[i].setBackColor(0,100,155,195,false);
				loading[i].setY(y2x(loading_y)+loading_y_bot,false);
			}
		}
	}
	/**
	 * The warning icon bobs by warn_range·sin(0.06·loadingCnt), scaled by its own size. It shares
	 * loadingCnt with updateLoading(), and connectLogo() resets that count.
	 */
	void updateWarn() {
		warn_d_y=(float)(warn_range * Math.sin(0.06f*loadingCnt));
		if(bmpReady) warn.setY(y2x(warn_y+warn_d_y*warn.scale),false);
	}
	/**
	 * Runs each frame. The base motion comes first, then the labels, then the dots and preview
	 * circles.
	 */
	void update() {
		super.update();
		updateTimeLabel();
		updateLoading();
		updateWarn();

		for(int i=0;i<NUM_OF_PREVIEWBMP;i++) {
			previewCirclebmp[i].setDegree(CameraView.orientation_degree, true);
			previewCirclebmp[i].setY(y, true);
		}
		// With no camera set, the update stops here, after the time label, loading row, warning
		// and preview circles have moved.
		if(camera==null) return;
		altershot.setY(y, true);
		if(isRecording) {
			if(CameraView.shot_mode==ModeSelect.MODE_VIDEO) 
				setDualMode(false);
			else if(CameraView.shot_mode==ModeSelect.MODE_PICTURE) 
				setDualMode(true);
			for(int i=0;i<NUM_OF_DOTS;i++) {
				// A slot that has arrived or expired takes one queued point. The dot respawns at
				// the button's centre with life dot_period and flashes white before fading to
				// blue.
				if((dots[i].arrived||dots_time[i]<=0)&&(point_queue>0)) {
					point_vel_x=0;point_vel_y=0;
					dots[i].setAbsPos(x,y);
					dots[i].setVelocity(point_vel_x, point_vel_y, true);
					dots_time[i]=dot_period;
					dots[i].setScale(0.6f, true);
					dots[i].setBackColor(0xff,0xff,0xff,0xff,true);
					dots[i].setBackColor(DOT_COLOR_BLUE, false);
					point_queue--;
				}
			}
			if(point_cnt>=POINT_PERIOD) {
				point_cnt=0;
				point_queue++;
			} else {
				point_cnt++;
			}
			// If the camera leaves CAM_STATE_OK during recording, recording stops and single-button
			// layout is restored.
			if(camera.state!=SimpleUSBCamera.CAM_STATE_OK) {
				endRecording();
				setDualMode(false);
			}
		} else {
			setDualMode(false);
			if(CameraView.shot_mode!=ModeSelect.MODE_VIDEO) 
				if(CameraView.shot_mode==ModeSelect.MODE_PICTURE) 
					;
		}

		boolean all_arrived=true;
		// When not recording, each dot's life is set to 0. Dots left of the midpoint between the
		// button and 0.833 head back to the button and, once they arrive, jump to 0.833; the rest
		// go straight to 0.833.
		for(int i=0;i<NUM_OF_DOTS;i++) {
			dots[i].update();
			PointF ptar;
			if(isRecording) {
				ptar=getTargetPoint(i);
			} else {
				dots_time[i]=0;
				if(dots[i].x<(x+0.833f)/2f) {
					ptar=new PointF(x,y);
					if(dots[i].arrived) {
						dots[i].setX(0.833f,true);
					}
				} else {
					ptar=new PointF(0.833f,y);
				}
			}
			dots[i].setPos(ptar.x, ptar.y);
			// The life stops decreasing once it goes negative, so an idle dot stays just below
			// zero and counts as expired for respawn.
			if(dots_time[i]>=0) dots_time[i]-=dot_speed;
			// Once a dot leaves the ring it turns red.
			if(dots_time[i]<end_time) dots[i].setBackColor(DOT_COLOR_RED, false);
			if(isRecording) {
				if(dots_time[i]<45) {
					if(dots_time[i]>30) {
						dots[i].setScale(1);
					} else {
						dots[i].setScale(1);
					}
				} else {
					dots[i].setScale(1);
				}
			} else {
				dots[i].setScale(0);
			}
			if(!dots[i].arrived) all_arrived=false;
		}
		// draw() skips all dots while every one has arrived.
		dotsAllArrived=all_arrived;
		// A preview circle that has finished its trip past x 0.8 is hidden, so popoutBmp() can use
		// it again.
		for(int i=0;i<NUM_OF_PREVIEWBMP;i++) {
			if(previewCirclebmp[i].arrived&&previewCirclebmp[i].x>0.8f) {
				resetPreviewCircle(i);
			}
		}
	}

	
	void resetPreviewCircle(int idx) {
		previewCirclebmp[idx].setX(0.5f,true);
		previewCirclebmp[idx].setScale(0,true);
		previewCirclebmp[idx].setFrontColor(0,0,0,0,true);
		previewCirclebmp[idx].setBackColor(0,0,0,0,true);
		previewCirclebmp[idx].setEdgeColor(0,0,0,0,true);
	}
	
	/**
	 * The connection wall is drawn first as the backdrop, and the button itself last, so it stays
	 * on top.
	 */
	void draw(Canvas canvas,Paint paint) {
		connectionWall.draw(canvas,paint);
		if(bmpReady) {
			camera_wire.draw(canvas, paint);
			phone_wire.draw(canvas, paint);
			warn.draw(canvas, paint);
		}
		altershot.draw(canvas, paint);
		if(!dotsAllArrived) for(int i=0;i<NUM_OF_DOTS;i++) {
			// Each dot gets the button's ay·vel_k added to its vertical velocity every time it is
			// drawn.
			dots[i].vy+=ay*vel_k;
			dots[i].draw(canvas,paint);
		}
		time_label.draw(canvas,paint);
		for(int i=0;i<LOADING_NUM;i++) loading[i].draw(canvas, paint);
		super.draw(canvas,paint);
	}
	void showWall(float wally,float wallw,float wallh) {
		connectionWall.setPos(0.5f,wally);
		connectionWall.setRoundRectSize(wallw,wallh,false,false);
		connectionWall.setBackColor(WALL_COLOR, false);
		connectionWall.setScale(1.0f);
	}
	/**
	 * Fades the wall to zero alpha and shrinks it to 0.7 rather than removing it, so showWall()
	 * can animate it back.
	 */
	void hideWall() {
		connectionWall.setBackColor(0,160,160,160,false);
		connectionWall.setScale(0.7f);
	}
	/**
	 * State 0 brings the wires together at the connection points, with the loading row running and
	 * the warning hidden. State 1 pulls them apart by logo_distance and shows the warning between
	 * them. Any other state slides the wires off screen and hides the wall. All three states use
	 * the bitmaps the loader thread creates.
	 */
	void connectLogo(int state) {
		loadingCnt=0;
		if(state==0) {
			isLoading=true;
			warn.setScale(2.0f);
			warn.setFrontColor(0,0,0,0,false);
			camera_wire.setPos(cam_con_x,y2x(cam_con_y));
			phone_wire.setPos(ph_con_x,y2x(cam_con_y)+cam_ph_offset);
			Log.w("LOGO_SIZE",screen_w+"*"+screen_h+" cam"+camera_wire.screen_w+"*"+camera_wire.screen_h+"--"+camera_wire.bmp.getWidth()+"*"+camera_wire.bmp.getHeight()+"   ph="+phone_wire.bmp.getWidth()+"*"+phone_wire.bmp.getHeight()+"  pos"+camera_wire.xpix()+","+camera_wire.ypix()+"  phpos"+phone_wire.xpix()+","+phone_wire.ypix());
			camera_wire.setFrontColor(0xff,0,0,0,false);
			phone_wire.setFrontColor(0xff,0,0,0,false);
			showWall(y2x(0.5f),0.9f,0.7f);
		} else if (state==1) {
			isLoading=false;
			warn.setPos(warn_x,y2x(warn_y));
			warn.setFrontColor(0xff,0,0,0,false);
			warn.setScale(0.8f);
			camera_wire.setPos(cam_con_x-logo_distance,y2x(cam_con_y));
			phone_wire.setPos(ph_con_x+logo_distance,y2x(cam_con_y)+cam_ph_offset);
			camera_wire.setFrontColor(0xff,0,0,0,false);
			phone_wire.setFrontColor(0xff,0,0,0,false);
			showWall(y2x(0.5f),0.9f,0.7f);
		} else {
			isLoading=false;
			warn.setFrontColor(0,0,0,0,false);
			warn.setScale(2.0f);
			camera_wire.setPos(-0.3f, y2x(cam_con_y));
			phone_wire.setPos(1.4f, y2x(ph_con_y));
			camera_wire.setFrontColor(0,0,0,0,false);
			phone_wire.setFrontColor(0,0,0,0,false);
			hideWall();
		}
	}

	/**
	 * Without file access, it posts WARN_FILE_PERMISSION through warnHandler instead of capturing,
	 * so warnHandler must be set first.
	 */
	void takePhoto() {
		if(!SimpleUSBCamera.isFileAvailable()) {
			warnHandler.sendEmptyMessage(CameraView.WARN_FILE_PERMISSION);
			return ;
		}
		camera.capturePicture();
		popoutBmp(0.5f,false);
	}
	
	/**
	 * Uses the first preview circle that has arrived; if none has, no preview appears. The pressed
	 * button drops to scale 0.5 at once, and a thread restores it after 100 ms and, 10 ms later,
	 * sends the circle toward 0.833. The circle shows a 320×240 camera frame cut to its own pixel
	 * size and grows to 1.3 for the main button or 1.0 for altershot.
	 */
	void popoutBmp(final float goal_x,final boolean alter) {
		//popout bmp,or create popout bmp trigger.
		for(int i=0;i<NUM_OF_PREVIEWBMP;i++) {
			if(previewCirclebmp[i].arrived) {
				final int id=i;
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(100);
							if(alter) altershot.setScale(1.0f);
							else setScale(1.0f);
							sleep(10);
							previewCirclebmp[id].setX(0.833f,false);
							previewCirclebmp[id].setScale(1.0f);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				if(alter) altershot.setScale(0.5f);
				else setScale(0.5f);
				setScaleParameters(6.0f, 7.0f, 2.0f);
				previewCirclebmp[id].bmp=getBitmapShaped(camera.viewInterface.getBitmap(320, 240),"",0.5f,0.5f,1.0f,1.0f,previewCirclebmp[id].wpix(),previewCirclebmp[id].hpix(),0.0f,0.0f,0.0f,0,3);
				previewCirclebmp[id].setFrontColor(0xff,0,0,0,false);
				previewCirclebmp[id].setX(goal_x,true);
				previewCirclebmp[id].setScale(0.5f, true);
				if(!alter) {
					previewCirclebmp[id].setScale(1.3f);
				} else {
					previewCirclebmp[id].setScale(1.0f);
				}
				break;
			}
		}
	}
	
	/**
	 * Unlike takePhoto(), a missing file permission returns silently without a warning.
	 */
	void alterTakePhoto() {
		if(!SimpleUSBCamera.isFileAvailable()) return ;
		camera.capturePicture();
		popoutBmp(0.4f,true);
	}

	/**
	 * Turns the button back into a round white shot button before stopping the camera.
	 */
	void endRecording() {
		setScale(1.0f);
		setRound(0.5f, 0.5f, false, false);
		setBackColor(0xff,0xff,0xff,0xff,false);
		setEdgeColor(105,0xff,0xff,0xff,false);
		camera.stopRecording();
		isRecording=false;
	}

	/**
	 * Shows a half-size black square with a white edge as the stop control, and resets start_time
	 * so the timer starts from zero.
	 */
	void startRecording() {
		if(!SimpleUSBCamera.isFileAvailable()) {
			warnHandler.sendEmptyMessage(CameraView.WARN_FILE_PERMISSION);
			return ;
		}
		start_time=new Date(System.currentTimeMillis());
		setScale(0.5f);
		setRound(0,0,false,false);
		setBackColor(0xff,0,0,0,false);
		setEdgeColor(0xff,0xff,0xff,0xff,false);
		camera.startRecording();
		isRecording=true;
	}
	CameraView.WarnHandler warnHandler;
	
	/**
	 * The touch coordinates are in the same units as the button's area test. In picture mode, a
	 * tap while recording only ends the recording. In video mode, a tap toggles recording.
	 */
	void pressed(final float x,final float y) {
		if(isInArea(x, y)) {
			if(camera==null) return ;
			if(camera.state==SimpleUSBCamera.CAM_STATE_OK) {
				if(CameraView.shot_mode==ModeSelect.MODE_PICTURE) {
					if(!isRecording) {
						takePhoto();
					}else {
						endRecording();
					}
				}
				if(CameraView.shot_mode==ModeSelect.MODE_VIDEO) {
					if(!isRecording){
						startRecording();
					}else{
						endRecording();
					}
				}
			} else {
				// shake the button to show that no camera is connected
				new Thread() {
					@Override
					public void run() {
						try {
							setMotionParameters(1.0f, 1.0f, 0.3f);
							setBackColor(155, 0xff, 55, 55,false);
							setX(0.47f,false);
							sleep(130);
							setX(0.53f,false);
							sleep(130);
							setX(0.47f,false);
							sleep(130);
							setX(0.5f,false);
							setBackColor(255, 255, 255, 255,false);
							sleep(300);
							setMotionParameters(1.0f, 1.0f, 1.0f);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				warnHandler.sendEmptyMessage(CameraView.WARN_NO_CAM_PLUGIN);
			}
		}
		// Taps on altershot count only in dual mode, which update() turns on only while recording
		// in picture mode.
		if(altershot.isInArea(x, y)) {
			if(!last_dual) return ;
			if(camera==null) return ;
			alterTakePhoto();
		}
	}
	
}
