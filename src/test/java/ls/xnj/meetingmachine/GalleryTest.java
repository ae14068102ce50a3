/*
 * Exercises the gallery screen, DCIMActivity and its GalleryView, under Robolectric against files
 * the tests write themselves. Most tests save small noisy JPEGs, or .mp4 files whose frame and
 * duration are registered with the shadow MediaMetadataRetriever, into DCIM/USBCamera on external
 * storage with chosen modification times. They then open the gallery either through the camera
 * screen's gallery button or directly, and drive it with taps, long presses or direct calls and
 * field writes. Each test checks the day list, the previews, the files left on disk or the intents
 * started. Before each test the support FileProvider's static cache is emptied so content URIs
 * resolve against that test's storage, and CameraRig.stop runs after each one.
 */
package ls.xnj.meetingmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** J9: the gallery, opened from the camera screen's gallery button. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Dividing by DAY and multiplying back drops the time of day, leaving a UTC midnight, and
     * adding 12 hours lands on noon, so offsets of seconds or a minute stay twelve hours from a
     * UTC day boundary while an offset of a whole DAY moves to the day before.
     */
    private static final long NOON = 1_765_000_000_000L / DAY * DAY + 12 * 3600 * 1000;

    /** Each test has its own external storage, where a device keeps one for the process's life. */
    @org.junit.Before
    public void forgetTheProvidersStorageRoot() {
        // The support FileProvider caches a path strategy per authority in this static map the
        // first time a URI is built, so without emptying it a later test would reuse an earlier
        // test's storage root.
        java.util.Map<?, ?> cache = org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache");
        cache.clear();
    }

    @After
    public void closeTheScreen() {
        // Runs after every test, including those that never opened the camera screen through
        // openFromTheGalleryButton.
        CameraRig.stop();
    }

    private static File home() {
        // The folder the tests write into; mkdirs leaves an existing folder alone, so calling this
        // repeatedly is harmless.
        File home = new File(Environment.getExternalStorageDirectory(), "DCIM/USBCamera");
        home.mkdirs();
        return home;
    }

    /** A photo, or a video whose frame and duration the host's retriever gives, saved at a time. */
    private static File save(String name, long time) throws IOException {
        File file = new File(home(), name);
        // noisy enough to stay above the 1024 bytes under which the camera screen drops a file
        int[] pixels = new int[160 * 120];
        // Seeding with the save time makes each file's noise repeatable, yet different between
        // files saved at different times.
        java.util.Random random = new java.util.Random(time);
        // Forces alpha to 0xFF so every pixel is opaque, with a random colour in the low 24 bits.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        Bitmap frame = Bitmap.createBitmap(pixels, 160, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The same JPEG bytes are written for .mp4 names too, so for those the frame and
            // duration come from the shadow retriever entries below rather than from the file's
            // contents.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (name.endsWith(".mp4")) {
            // Keys the fake metadata by the file's absolute path.
            DataSource source = DataSource.toDataSource(file.getAbsolutePath());
            // 65000 ms is one minute and five seconds, which the first test expects to see as
            // "01:05".
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
            // The frame at time 0 is the bitmap just written.
            ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        }
        // Set after the stream is closed, since writing leaves the modification time at the moment
        // of writing; the tests rely on these times to order pictures and split them into days.
        file.setLastModified(time);
        return file;
    }

    private static DCIMActivity openFromTheGalleryButton() {
        // Opens the camera screen, whose gallery button leads to the gallery.
        CameraActivity camera = CameraRig.start();
        Screens.tap(camera.cameraView, camera.cameraView.dcimButton);
        // Gives the button's press handling 700 ms before the started intent is read.
        Screens.waitFor(camera, 700);
        // Robolectric records started activities instead of launching them, so the gallery is
        // built below from this recorded intent, keeping whatever extras the camera screen put in
        // it.
        Intent jump = shadowOf(camera).getNextStartedActivity();
        assertEquals(DCIMActivity.class.getName(), jump.getComponent().getClassName());
        DCIMActivity gallery = Robolectric.buildActivity(DCIMActivity.class, jump).setup().get();
        // Lets the gallery load and lay out its previews before the caller inspects them.
        Screens.waitFor(gallery, 800);
        return gallery;
    }

    private static void longPress(DCIMActivity activity, Ghost ghost) {
        // Screen point of the given element, used for both events so the gesture stays in place.
        android.graphics.PointF at = Screens.pointOf(ghost);
        float x = at.x, y = at.y;
        GalleryView view = activity.galleryView;
        // DOWN and UP share the down time t; the UP's event time of t + 500 makes the events
        // themselves describe a 500 ms hold, matching the wait between them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Screens.waitFor(activity, 500);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the view react to the release before the caller checks multi-select.
        Screens.waitFor(activity, 300);
    }

    @Test
    public void listsByDayOpensSelectsDeletesAndShares() throws IOException {
        // The three saves span two days: oldPhoto one DAY before NOON, photo at NOON and video a
        // minute after it.
        File oldPhoto = save("old.jpg", NOON - DAY);
        File photo = save("photo.jpg", NOON);
        File video = save("video.mp4", NOON + 60_000);
        DCIMActivity activity = openFromTheGalleryButton();
        GalleryView view = activity.galleryView;

        // Two days from three files, and only the newest day's two pictures are previewed.
        assertEquals(2, view.days.size());
        assertEquals(2, view.previews.size());
        // Newest first, so the video saved a minute after the photo heads the previews.
        assertEquals("video.mp4", view.previews.get(0).picture.name);
        // Shown from the 65000 ms duration registered in save.
        assertEquals("01:05", view.previews.get(0).videoLength);

        // A plain tap outside multi-select opens the file in another app.
        Screens.tap(view, view.previews.get(0));
        Screens.waitFor(activity, 200);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/*", viewer.getType());
        // The viewer gets a content URI under the app's FileProvider authority rather than a file
        // path.
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("ls.xnj.meetingmachine.provider", viewer.getData().getAuthority());

        // Long-pressing the photo's preview enters multi-select.
        longPress(activity, view.previews.get(1));
        assertTrue(view.isMultiSelect);
        // Gives the toolbar 600 ms before its buttons are tapped.
        Screens.waitFor(activity, 600);
        Screens.tap(view, view.previewToolBar.selectAll);
        Screens.waitFor(activity, 200);
        // With both previews selected, sharing wraps one ACTION_SEND_MULTIPLE intent in a chooser.
        Screens.tap(view, view.previewToolBar.share);
        Screens.waitFor(activity, 200);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Sharing ends multi-select.
        assertFalse(view.isMultiSelect);

        // Enters multi-select again for the delete path.
        longPress(activity, view.previews.get(1));
        Screens.waitFor(activity, 600);
        Screens.tap(view, view.previewToolBar.selectAll);
        // Select all followed by deselect all leaves nothing marked, so the tap below marks only
        // the photo at index 1.
        Screens.tap(view, view.previewToolBar.deselectAll);
        Screens.tap(view, view.previews.get(1));
        Screens.waitFor(activity, 200);
        // Deletes the marked photo from disk and from the previews, leaving the video.
        Screens.tap(view, view.previewToolBar.delete);
        Screens.waitFor(activity, 600);
        assertFalse(photo.exists());
        assertTrue(video.exists());
        assertEquals(1, view.previews.size());
        // Cancel leaves multi-select with the remaining preview kept.
        Screens.tap(view, view.previewToolBar.cancel);
        Screens.waitFor(activity, 200);
        assertFalse(view.isMultiSelect);

        // The day circle at index 2 is the one that, as the assertions show, selects the older day
        // holding only oldPhoto.
        Screens.tap(view, view.dateSelect.dayCircles[2]);
        Screens.waitFor(activity, 800);
        assertEquals(1, view.previews.size());
        assertEquals(oldPhoto.getName(), view.previews.get(0).picture.name);
    }

    @Test
    public void anEmptyGalleryShowsItsEmptyStateAndClosesOnceNoDayIsSelected() {
        // Creates the folder with no files in it.
        home();
        // Built directly rather than through the camera screen, so no intent extras are passed.
        DCIMActivity activity = Robolectric.buildActivity(DCIMActivity.class).setup().get();
        Screens.drawFrames(activity, 10);
        GalleryView view = activity.galleryView;
        assertEquals(0, view.previews.size());
        // A positive leaf.color[1][0] is what the test takes as the empty state having been drawn.
        assertTrue(view.leaf.color[1][0] > 0);
        assertTrue(view.dateSelect.isShowing);
        // Tapping the date selector with no day to choose leaves selectedDay at -1, and from there
        // the activity finishes within 5000 ms.
        Screens.tap(view, view.dateSelect);
        assertEquals(-1, view.dateSelect.selectedDay);
        assertTrue(Screens.waitUntil(activity, activity::isFinishing, 5000));
    }

    @Test
    public void picturesGroupByDayNewestFirstAndNewestFirstWithinADay() throws IOException {
        // One file for the activity to load at setup, before the test replaces its days with
        // pictures of its own.
        save("keep.jpg", NOON);
        GalleryView view = Robolectric.buildActivity(DCIMActivity.class).setup().get().galleryView;
        // Empties what setup loaded, so only the six pictures below are counted.
        view.days.clear();
        // Pairs of date key and time, in shuffled order: three distinct dates, the middle one
        // appearing three times with times 5, 7 and 6.
        int[][] dateTime = {{20260102, 5}, {20260101, 9}, {20260103, 1}, {20260102, 7}, {20260101, 2}, {20260102, 6}};
        // The shuffled insertion order checks that putPicture places each picture in sorted
        // position as it goes.
        for (int[] dt : dateTime) view.putPicture(view.new Picture(dt[0], dt[1], "", false));
        // Three distinct dates give three days.
        assertEquals(3, view.days.size());
        int[] dates = {20260103, 20260102, 20260101};
        // Days come out newest date first.
        for (int i = 0; i < 3; i++) assertEquals(dates[i], view.days.get(i).date);
        int[] times = {7, 6, 5};
        // Within the middle day, times inserted as 5, 7, 6 come out as 7, 6, 5.
        for (int i = 0; i < 3; i++) assertEquals(times[i], view.days.get(1).pictures.get(i).time);
    }

    @Test
    public void deletingMarksThatAreNotContiguousKeepsTheOthersInOrder() throws IOException {
        File[] files = new File[5];
        // Five photos a second apart on one day, p0 the oldest and p4 the newest.
        for (int i = 0; i < 5; i++) files[i] = save("p" + i + ".jpg", NOON + i * 1000);
        DCIMActivity activity = Robolectric.buildActivity(DCIMActivity.class).setup().get();
        Screens.waitFor(activity, 800);
        GalleryView view = activity.galleryView;
        // newest first: previews hold p4, p3, p2, p1, p0
        view.previews.get(0).isSlected = true;
        // Indexes 0, 2 and 3 are p4, p2 and p1, leaving p3 and p0 unmarked with a gap between
        // them.
        view.previews.get(2).isSlected = true;
        view.previews.get(3).isSlected = true;
        // startToDelete returns true for this selection.
        assertTrue(view.startToDelete());
        assertFalse(files[4].exists());
        assertFalse(files[2].exists());
        assertFalse(files[1].exists());
        // The two unmarked pictures survive in their original relative order, both in the previews
        // and in the day's picture list.
        assertEquals(2, view.previews.size());
        assertEquals("p3.jpg", view.previews.get(0).picture.name);
        assertEquals("p0.jpg", view.previews.get(1).picture.name);
        assertEquals(2, view.days.get(0).pictures.size());
        assertEquals("p3.jpg", view.days.get(0).pictures.get(0).name);
        assertEquals("p0.jpg", view.days.get(0).pictures.get(1).name);
    }

    /** A large photo of one colour, with noise that adds 31.5 to each channel on average and takes a while to decode. */
    private static void saveLarge(String name, long time, int color) throws IOException {
        int[] pixels = new int[1000 * 1000];
        java.util.Random random = new java.util.Random(time);
        // Noise is shifted into red, green and blue separately; a channel above 192 would carry
        // into its neighbour, which the colours passed in avoid.
        for (int i = 0; i < pixels.length; i++) pixels[i] = color + (random.nextInt(64) << 16) + (random.nextInt(64) << 8) + random.nextInt(64);
        File file = new File(home(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Dated like save's files, so the gallery orders these by the times given.
        file.setLastModified(time);
    }

    private static int meanColor(Bitmap bitmap) {
        long r = 0, g = 0, b = 0;
        // Reads every pixel in one call, with a row stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Sums the red, green and blue channels separately into longs.
        for (int pixel : pixels) { r += (pixel >> 16) & 0xff; g += (pixel >> 8) & 0xff; b += pixel & 0xff; }
        // Integer division floors each channel's mean.
        return android.graphics.Color.rgb((int) (r / pixels.length), (int) (g / pixels.length), (int) (b / pixels.length));
    }

    @Test
    public void deletingWhileThumbnailsLoadKeepsEachThumbnailWithItsFile() throws Exception {
        int[] colors = new int[8];
        for (int i = 0; i < 8; i++) {
            // Hues 0, 45, … 315 at full saturation and value 0.7 give eight distinct colours whose
            // largest channel is about 179, so adding up to 63 stays below 256 and no channel
            // carries.
            colors[i] = android.graphics.Color.HSVToColor(new float[]{i * 45, 1, 0.7f});
            saveLarge("c" + i + ".jpg", NOON + i * 1000, colors[i]);
        }
        // Built directly, so thumbnail loading starts as the activity is set up.
        DCIMActivity activity = Robolectric.buildActivity(DCIMActivity.class).setup().get();
        GalleryView view = activity.galleryView;
        // the first extraction ends with every thumbnail loaded
        assertTrue(Screens.waitUntil(activity, () -> !view.isExtracting && !view.previews.isEmpty()
                && view.previews.stream().allMatch(p -> p.bmp != null), 20000));
        // the day is picked again: once its newest photo has a thumbnail, the others are still loading
        view.onNewDateSelected(0);
        while (view.previews.isEmpty() || view.previews.get(0).bmp != null) Thread.sleep(1);
        while (view.previews.get(0).bmp == null) Thread.sleep(1);
        // The newest preview has its thumbnail while the rest are still being extracted, which is
        // the window this test targets.
        assertTrue(view.isExtracting);
        // Marks c7, the newest, in the middle of that extraction.
        view.previews.get(0).isSlected = true;
        assertTrue(view.startToDelete());
        // Seven of the eight remain.
        assertEquals(7, view.previews.size());
        // Allows up to 10 s for the extraction to fill every remaining thumbnail.
        long end = System.currentTimeMillis() + 10000;
        while (view.previews.stream().anyMatch(p -> p.bmp == null) && System.currentTimeMillis() < end) Thread.sleep(20);
        for (Preview preview : view.previews) {
            assertTrue(preview.picture.name, preview.bmp != null);
            // The digit in cN.jpg picks the colour saved, and 0x1f1f1f adds 31 per channel for the
            // noise's 31.5 average, so c0 at about (179, 0, 0) should average near (210, 31, 31).
            int expected = colors[preview.picture.name.charAt(1) - '0'] + 0x1f1f1f, mean = meanColor(preview.bmp);
            // A tolerance of 20 per channel absorbs JPEG loss and scaling, while hues 45° apart
            // differ by much more in at least one channel, so a thumbnail paired with the wrong
            // file fails here.
            assertTrue(preview.picture.name, Math.abs(android.graphics.Color.red(mean) - android.graphics.Color.red(expected)) < 20
                    && Math.abs(android.graphics.Color.green(mean) - android.graphics.Color.green(expected)) < 20
                    && Math.abs(android.graphics.Color.blue(mean) - android.graphics.Color.blue(expected)) < 20);
        }
    }

    @Test
    public void sharingOneFileSendsItAlone() throws IOException {
        // a.jpg is saved a second before b.jpg, so newest-first previews put it at index 1.
        save("a.jpg", NOON);
        save("b.jpg", NOON + 1000);
        DCIMActivity activity = Robolectric.buildActivity(DCIMActivity.class).setup().get();
        Screens.waitFor(activity, 800);
        GalleryView view = activity.galleryView;
        view.previews.get(1).isSlected = true;
        view.startToShare();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // One marked file goes as ACTION_SEND with a single EXTRA_STREAM, not as SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's path ends with the marked file's name, so the right file was sent.
        assertTrue(stream.getPath().endsWith("/a.jpg"));
    }
}
