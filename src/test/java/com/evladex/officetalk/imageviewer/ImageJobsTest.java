/*
 * Drives the image viewer opened from a feed photo and the image editor opened from the write
 * screen's camera button. The viewer test waits for cached thumbnails and then the big images. It
 * checks paging, a synthetic pinch zoom read from the image matrix, and saving that refuses to
 * overwrite. The editor test plays the camera's part with AppDriver.takePicture and recreates the
 * editor to check it keeps the picture without asking the camera again. It then rotates, crops by
 * dragging a guide handle past the corner, and hands the result to the write screen.
 */
package com.evladex.officetalk.imageviewer;

import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.login;
import static com.evladex.officetalk.AppDriver.waitForStarted;
import static com.evladex.officetalk.AppDriver.waitForToast;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.feeds.MsgWriteActivity;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.imageviewer.view.GuideLineView;
import com.evladex.officetalk.imageviewer.view.ViewTouchImage;
import com.evladex.officetalk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The image viewer from a feed's image, the image editor from the write screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * A ViewPager keeps only some pages as children, in no fixed order, so the page is found by
     * its image view's tag, which holds the position as a string. The method returns null when
     * that page is not attached.
     */
    private static ViewTouchImage page(ViewPager pager, int pos) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewTouchImage v = pager.getChildAt(i).findViewById(R.id.imageView);
            if (v != null && String.valueOf(pos).equals(v.getTag())) return v;
        }
        return null;
    }

    /**
     * Reads the x scale entry from the image view's 3x3 matrix values.
     */
    private static float scale(ViewTouchImage v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart over the image, as a person zooms. */
    private static void pinch(View v) {
        // The first finger goes down 100 px left of centre. The second joins at the first step,
        // 100 px right of centre, and both then move outward in 50 px steps to 400 px, so the span
        // grows from 200 to 800 px, four times wider.
        long t = SystemClock.uptimeMillis();
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0; pp[1].id = 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        for (int d = 100; d <= 400; d += 50) {
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = cx - d; pc[0].y = cy; pc[1].x = cx + d; pc[1].y = cy;
            // (1 << ACTION_POINTER_INDEX_SHIFT) marks pointer index 1 as the pointer going down,
            // alongside pointer 0.
            int action = d == 100 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void viewerDownloadsBigImagePagesZoomsAndSaves() {
        MainActivity main = login("carol@company.example", "carol13");
        main.findViewById(R.id.main_ourfeed).performClick();
        FeedActivity feed = follow(FeedActivity.class, 5000);
        ListView list = feed.findViewById(R.id.listScroll);
        int[] pos = {-1};
        // Each poll rescans all rows and keeps the last position whose message sequence is 503.
        waitUntil("the photo feed 503", 20000, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof FeedItemEntity
                        && "503".equals(((FeedItemEntity) list.getAdapter().getItem(i)).getMessageSeq())) pos[0] = i;
            return pos[0] >= 0;
        });
        // The list caches each feed's thumbnails, which the viewer shows until the big image is in.
        waitUntil("the thumbnails", 15000, () -> new File(FileUtil.DIR_THUMNAIL, "f602.png.dat").exists()
                && new File(FileUtil.DIR_THUMNAIL, "f604.png.dat").exists());
        // Tapping the first image of that row opens the viewer on page 0.
        list.getAdapter().getView(pos[0], null, list).findViewById(R.id.upload_image1).performClick();

        ImageViewActivity viewer = follow(ImageViewActivity.class, 5000);
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The pager has one page per attached image, two here.
        assertEquals(2, pager.getAdapter().getCount());
        // The test treats a page's MATRIX scale type as the sign that the big image has replaced
        // the thumbnail; its download must then be stored under DIR_ATEECH.
        waitUntil("the big image", 15000, () -> page(pager, 0).getScaleType() == android.widget.ImageView.ScaleType.MATRIX);
        assertTrue(new File(FileUtil.DIR_ATEECH, "503_602.dat").length() > 0);

        ViewTouchImage image = page(pager, 0);
        float fitted = scale(image);
        pinch(image);
        // The zoom must exceed 1.5 times the fitted scale; the failure message reports both scales
        // and the view's width.
        assertTrue("zoomed " + fitted + " -> " + scale(image) + " in " + image.getWidth(), scale(image) > fitted * 1.5f);

        pager.setCurrentItem(1);
        waitUntil("the second big image", 15000, () -> page(pager, 1) != null
                && page(pager, 1).getScaleType() == android.widget.ImageView.ScaleType.MATRIX);
        // The counter sits in the page layout two parents above the image view and reads position
        // plus one over the page count.
        assertEquals("2/2", ((TextView) ((View) page(pager, 1).getParent().getParent()).findViewById(R.id.image_count)).getText().toString());

        viewer.findViewById(R.id.navigation_rightbtn).performClick();
        File saved = new File(FileUtil.getDrivePath(viewer), "cake.png");
        assertTrue(waitForToast(1000).contains(saved.getPath()));
        // The saved file under the drive path must decode at 480 px wide.
        assertEquals(480, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        viewer.findViewById(R.id.navigation_rightbtn).performClick(); // never overwrites
        assertEquals(viewer.getString(R.string.alert_imageviewer_aleady_downloaded), waitForToast(1000));
    }

    @Test
    public void editorRotatesCropsAndReturnsPictureToWriteScreen() throws Exception {
        login("dave@company.example", "dave14");
        // The host's media store, which the platform asks to index a camera's file output; here it hands the file back.
        Robolectric.setupContentProvider(AppDriver.MediaStoreHost.class, MediaStore.AUTHORITY);
        // The write screen opens with type 0 and community 0, a new feed post.
        MsgWriteActivity write = Robolectric.buildActivity(MsgWriteActivity.class,
                new Intent().putExtra("type", 0L).putExtra("title", "feed").putExtra("communityseq", "0")).setup().get();
        write.findViewById(R.id.write_photobtn).performClick();
        // The camera button leads to the editor, whose intent is built into its own controller so
        // it can be recreated later.
        Intent toEditor = waitForStarted(2000);
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, toEditor).setup();
        ImageEditorActivity editor = controller.get();

        // The host's part: the camera app writes a 300x200 picture where it was asked to and returns OK.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = AppDriver.takePicture(editor, camera, 300, 200, Color.RED);
        // Turned sideways, the editor comes back with the picture and starts no camera again.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ;
        // recreate() stands for the rotation: the activity is rebuilt through the same controller.
        editor = controller.recreate().get();
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        editor.findViewById(R.id.btn_rotate).performClick();
        editor.findViewById(R.id.btn_crop).performClick();
        AppDriver.pump(100);
        View decor = editor.getWindow().getDecorView();
        // Draws the whole window once into an offscreen bitmap, so the views' draw code has run
        // before the guide's handle positions are read.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The top-left handle dragged out past the view's corner stops there, and its neighbours with it while it is held.
        GuideLineView guide = editor.findViewById(R.id.guideview_imagecrop);
        // The clone keeps the starting corner even if the guide updates its position arrays in
        // place.
        int[] corner = guide.getPointPosition()[0].clone();
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
        // The handle is dragged to (-50, -50), outside the view's top-left corner.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -50, -50, 0));
        // While the handle is held, every handle must stay at non-negative coordinates.
        for (int[] point : guide.getPointPosition()) assertTrue(point[0] >= 0 && point[1] >= 0);
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0));
        editor.findViewById(R.id.btn_crop_apply).performClick();
        editor.findViewById(R.id.btn_send).performClick();

        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        // The result names the very file the camera wrote, so the edit replaces the picture in
        // place.
        assertEquals(shot.getPath(), result.getStringExtra(ImageEditorActivity.PICTURE_RESULT));
        Bitmap edited = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(150, edited.getWidth()); // from the left edge to the guide's three quarters of the rotated 200 px width

        // Handing the editor's result to the write screen must make its first picture slot
        // visible.
        shadowOf(write).receiveResult(toEditor, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, write.findViewById(R.id.gallary_pic_1).getVisibility());
    }
}
