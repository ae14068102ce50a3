/*
 * Declares a Thread subclass that adds no fields or behaviour of its own.
 */
package ls.xnj.meetingmachine;

public class TXThread extends Thread {
}
