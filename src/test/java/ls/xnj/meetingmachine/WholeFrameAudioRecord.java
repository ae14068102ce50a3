package ls.xnj.meetingmachine;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Corrects the host: Robolectric's own AudioRecord shadow gives a minimum buffer of 2 x (rate / 4)
 * bytes whatever the channel count, which is not a whole number of stereo frames, so the
 * AudioRecord that SimpleUSBCamera makes would throw. A device gives whole frames: a quarter of a
 * second of them here. Starting succeeds unless a test takes the microphone away.
 */
@Implements(AudioRecord.class)
public class WholeFrameAudioRecord {
    static boolean micAvailable = true;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        return sampleRateInHz / 4 * channelCount * bytesPerSample;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return micAvailable ? AudioRecord.SUCCESS : AudioRecord.ERROR;
    }
}
