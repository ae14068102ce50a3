/*
 * Declares a Thread subclass that adds nothing to Thread.
 */
package ls.xnj.meetingmachine;

public class CameraDrawThread extends Thread {
}
