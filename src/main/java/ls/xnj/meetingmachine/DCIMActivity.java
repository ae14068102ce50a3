package ls.xnj.meetingmachine;

import android.app.Activity;
import android.os.Bundle;

/**
 * The gallery screen: shows the photos and videos saved in DCIM/USBCamera through GalleryView.
 */
public class DCIMActivity extends Activity {
    GalleryView galleryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        galleryView = new GalleryView(this);
        setContentView(galleryView);
    }
}
