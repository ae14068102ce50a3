/*
 * Draws the discovered Bluetooth devices as a two-column grid inside a button and lets a tap
 * choose which one BlueTooth.devicetoconnect points at. The constructor restores the static
 * selection, and onTouchEvent maps a tap to a grid index and sets a target position for the
 * highlight bar. onDraw sizes the view to the device count, eases the bar toward that target and
 * calls invalidate so it redraws every frame. If the adapter is off, onDraw instead waits briefly
 * for it to turn on and starts discovery. The selection and bar positions are static, so every
 * instance shares them.
 */
package ls.xnj.meetingmachine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

public class DeviceList extends AppCompatButton {
    public DeviceList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        p.setARGB(199,244,100,100);
        p.setAntiAlias(true);
        // The static index can outlive a shrinking device list, so it is only used if it still
        // names an entry; otherwise the selection goes back to the first cell.
        if(BlueTooth.deviceList.size()>selected_device_index){ //데이터 리스트 방어적 프로그래밍
            selected_device = BlueTooth.deviceList.get(selected_device_index);
            BlueTooth.devicetoconnect = selected_device;
        }else{
            reset_sel();
        }
    }
    int target_height = 100;
    int current_width = 0;
    int current_height = 0;
    /**
     * These sizes are computed once, when the view is built, as percentages of MainActivity's
     * display size.
     */
    float margin_x = percent_x(1);
    float margin_y = percent_y(0.5f);
    float start_y = percent_y(8);
    float div_height = percent_y(6);
    float div_width = 0;
    float device_font_size = percent_y(2.5f);
    Paint p = new Paint();
    /**
     * The selected_device_index value is static, so a recreated view keeps the same selection.
     */
    public static int selected_device_index = 0;
    public static BluetoothDevice selected_device;
    /**
     * The target_flowbar values are where the highlight bar should end up, and flowbar_x and
     * flowbar_y are where it is drawn now.
     */
    public static float target_flowbar_x = 0;
    public static float target_flowbar_y = 0;
    public static float flowbar_x = 0;
    public static float flowbar_y = 0;

    /**
     * For example, with display_width 1080, percent_x(1) is 10.8 pixels.
     */
    public static float percent_x(float x) {
        return (x * MainActivity.display_width) / 100;
    }
    public static float percent_y(float y) {
        return (y * MainActivity.display_height) / 100;
    }
    public static void reset_sel(){
        selected_device_index = 0;
        target_flowbar_x = 0;
        target_flowbar_y = 0;
    }
    /**
     * Index 3 gives column 3 % 2 = 1 and row 3 / 2 = 1, so the bar's target is (div_width,
     * div_height).
     */
    void set_target_flowbar(){
        target_flowbar_x = ((selected_device_index % 2)* div_width);
        target_flowbar_y = ((selected_device_index / 2)* div_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wait thread is only started while the adapter is turning on. When it was never
        // started, join returns at once. Otherwise the drawing thread is held for up to 2 seconds.
        if(!BlueTooth.adapter.isEnabled()) {
            //블루투스가 켜질 때까지 최대 2초 대기
            Thread wait = new Thread() {
                @Override
                public void run() {
                    // 20 polls of 100 ms each, so at most 2 seconds. onDraw joins this thread and
                    // waits for it; it only runs while the adapter is turning on.
                    int cnt = 20;
                    while(cnt>0) {
                        try {
                            sleep(100);
                            cnt--;
                            if(BluetoothAdapter.getDefaultAdapter().isEnabled()) break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            };
            if(BlueTooth.adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) wait.start();
            try {
                wait.join();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(BlueTooth.adapter.isEnabled())
                BlueTooth.adapter.startDiscovery(); //켜졌으면 장치 검색 시작
            reset_sel();
        }else {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            // Integer division rounds the count up to whole rows. For example, 3 devices give
            // (3+1)/2 = 2 rows, so the height is 9% + 12% = 21% of the display height.
            target_height = (int) (percent_y(9) + percent_y(6) * ((BlueTooth.found_device.size() + 1) / 2)); //한 줄에 2개씩 배치

                params.height = (current_height = target_height);
                current_width = this.getMeasuredWidth();
                div_width = current_width / 2.0f;

            // The layout params are applied on every frame, so the height follows the device count
            // as devices are found.
            this.setLayoutParams(params);

            //선택 막대를 목표 위치로 조금씩 이동
            if (target_flowbar_x - flowbar_x > 0) flowbar_x += (target_flowbar_x - flowbar_x) * 0.2;
            else flowbar_x += (target_flowbar_x - flowbar_x) * 0.2;
            // Each frame closes 20% of the remaining gap. Going from 0 toward 100, the bar is at
            // 20, then 36, then 48.8, so it slows as it nears the target.
            if (target_flowbar_y - flowbar_y > 0) flowbar_y += (target_flowbar_y - flowbar_y) * 0.2;
            else flowbar_y += (target_flowbar_y - flowbar_y) * 0.2;
            // With no devices, only a grey header is drawn, showing either the scanning text or
            // the no-device text.
            if (BlueTooth.found_device.size() == 0) {
                p.setTextSize(percent_y(3.2f));
                p.setTextAlign(Paint.Align.CENTER);

                    p.setARGB(200, 200, 200, 200); //배경부터 덧붙여서
                    canvas.drawRect(margin_x, margin_y, current_width - margin_x, start_y - margin_y, p);

                    p.setARGB(200, 150, 150, 150);
                    if(BlueTooth.adapter.isDiscovering())
                        canvas.drawText(MainActivity.context.getString(R.string.scanning), getMeasuredWidth() / 2.0f, start_y / 2.0f + percent_y(1.2f), p);
                    else
                        canvas.drawText(MainActivity.context.getString(R.string.no_device), getMeasuredWidth() / 2.0f, start_y / 2.0f + percent_y(1.2f), p);


            } else {
                p.setTextAlign(Paint.Align.CENTER);

                    p.setARGB(200, 200, 200, 200);
                    canvas.drawRect(margin_x, margin_y, current_width - margin_x, start_y - margin_y, p);

                    p.setARGB(200, 0, 0, 0);
                    p.setTextSize(percent_y(3.2f));
                    if(BlueTooth.adapter.isDiscovering())
                        canvas.drawText(MainActivity.context.getString(R.string.scanning), getMeasuredWidth() / 2.0f, start_y / 2.0f + percent_y(1.2f), p);
                    else
                        canvas.drawText(MainActivity.context.getString(R.string.device), getMeasuredWidth() / 2.0f, start_y / 2.0f + percent_y(1.2f), p);


                p.setStyle(Paint.Style.FILL);
                p.setFakeBoldText(true);
                {
                    // The bar turns blue while a connection is wanted, and it is drawn before the
                    // names so the names sit on top.
                    if (!BlueTooth.is_want_connect) p.setARGB(200, 0, 0, 0);
                    else p.setARGB(200, 7, 108, 145);
                    canvas.drawRect(flowbar_x + margin_x, flowbar_y + start_y + margin_y, flowbar_x + div_width - margin_x, flowbar_y + div_height + start_y - margin_y, p);
                }

                p.setTextSize(device_font_size);
                int int_counter = 0;
                for (BluetoothDevice device : BlueTooth.deviceList) {
                    // The device at the selected index is written to devicetoconnect on every
                    // frame, so it follows changes to the list.
                    if (int_counter == selected_device_index) {
                        p.setARGB(200, 250, 250, 250);
                        BlueTooth.devicetoconnect = device; //선택된 장치를 연결 대상으로 지정
                    } else {
                        if (BlueTooth.is_want_connect) p.setARGB(200, 150, 150, 150);
                        else p.setARGB(200, 0, 0, 0);
                    }
                    String name = device.getName();
                    // A device can report no name, and a blank stands in so that measureText and
                    // substring have a string to work on.
                    if(name == null) name = " ";
                    float text_width = p.measureText(name);
                    // Names wider than 80% of a cell are cut to fit. For example, a 20-character
                    // name measuring 200 px with an allowance of 160 px keeps 16 characters,
                    // followed by "...".
                    if (text_width > div_width * 0.8f)
                        name = name.substring(0, (int) (name.length() * (div_width * 0.8f) / text_width)).concat("...");
                    // The column is counter % 2 and the row is counter / 2. The y value puts the
                    // text near the vertical middle of its row.
                    canvas.drawText(name, div_width / 2 + div_width * (int_counter % 2), start_y + div_height * (int_counter / 2) + (device_font_size + div_height) * 0.5f, p);
                    int_counter++;
                }
            }
        }
        // Asking for a redraw on every frame is what drives the bar animation and picks up list
        // changes.
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final float touch_x = event.getX();
            final float touch_y = event.getY();
            if(BlueTooth.deviceList.size()>0){
                // Taps are only counted inside the band of device rows below the header.
                if (touch_y > start_y && touch_y < start_y + div_height * ((BlueTooth.found_device.size() + 1) / 2)) {
                    // For example, a tap at start_y + 1.5 × div_height in the right half falls in
                    // row 1 and column 1, which gives index 2 + 1 = 3.
                    int newselect = (int) ((touch_y - start_y) / div_height) * 2 + (int) (touch_x / div_width);
                    // While a connection is wanted the selection stays fixed, and tapping a
                    // different cell only shows a toast.
                    if (!BlueTooth.is_want_connect) selected_device_index = newselect;
                    else if (selected_device_index!=newselect) Toast.makeText(MainActivity.context, MainActivity.context.getString(R.string.pleasecancel), Toast.LENGTH_SHORT).show();
                    // A tap on the empty right cell of an odd-length last row selects the last
                    // device instead. For example, with 3 devices, index 3 becomes 2.
                    if (selected_device_index >= BlueTooth.deviceList.size())selected_device_index = BlueTooth.deviceList.size() - 1;
                    selected_device = BlueTooth.deviceList.get(selected_device_index);
                    BlueTooth.devicetoconnect = selected_device;
                    set_target_flowbar();
                }
            }
        }
        // Passing the event on to the button keeps its normal press and click handling.
        return super.onTouchEvent(event);
    }
}
