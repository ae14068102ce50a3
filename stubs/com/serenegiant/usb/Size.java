/* Stand-in for the USB camera driver library (no registry serves it): one frame size a camera offers. */
package com.serenegiant.usb;

public class Size {
    public int type, frame_type, index, width, height;

    public Size(int type, int frame_type, int index, int width, int height) {
        this.type = type;
        this.frame_type = frame_type;
        this.index = index;
        this.width = width;
        this.height = height;
    }
}
