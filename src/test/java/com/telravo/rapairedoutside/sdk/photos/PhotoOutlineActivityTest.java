/*
 * Drives PhotoOutlineActivity, a grid of folders and photos under CameraManager's image directory,
 * launched through PhotoNavigator. album builds a fixed tree, open builds the activity from the
 * host's started intent, and cell lays out the grid at 320 by 2000 so a given position has a view
 * to press. Tests wait on photoData and folderManager, which the activity fills asynchronously.
 * The tests cover browsing after the storage prompt, folder create and rename, select mode with
 * move, export and delete, pick mode with a limit, and how folder names are formatted.
 */
package com.telravo.rapairedoutside.sdk.photos;

import static com.telravo.base.net.Await.until;
import static com.telravo.rapairedoutside.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telravo.rapairedoutside.sdk.R;
import com.telravo.rapairedoutside.sdk.camera.CameraActivity;
import com.telravo.rapairedoutside.sdk.camera.CameraManager;
import com.telravo.rapairedoutside.sdk.photos.adapter.PhotoLocalAdapter;
import com.telravo.rapairedoutside.sdk.photos.image.FileBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoOutlineActivityTest {
    private Activity host;
    private File root;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The album root with folders "1500000000000_a" and "门店" and photos p1..p3 (p2 newest). */
    private void album() throws Exception {
        // The folders get times 5000 and 4000 and the photos 1000, 3000 and 2000. That yields the
        // expected orders: 门店 before 1500000000000_a, and p2, p3, p1.
        root = new File(CameraManager.getImageDir(app()));
        new File(root, "1500000000000_a").mkdirs();
        new File(root, "门店").mkdirs();
        new File(root, "门店").setLastModified(5000);
        new File(root, "1500000000000_a").setLastModified(4000);
        writeJpeg(new File(root, "p1.jpg"), noise(40, 40), 1000);
        writeJpeg(new File(root, "p2.jpg"), noise(40, 40), 3000);
        writeJpeg(new File(root, "p3.jpg"), noise(40, 40), 2000);
    }

    private PhotoOutlineActivity open() {
        // Consumes the next started intent; the pick test only peeks at its for-result launch, so
        // this call still finds it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoOutlineActivity.class, intent).setup().get();
    }

    private static List<String> names(List<FileBase> files) {
        List<String> names = new ArrayList<>();
        for (FileBase file : files) names.add(file.getName());
        return names;
    }

    /**
     * RecyclerView creates holders only after layout, hence the measure and layout before the
     * lookup. In a loaded root, positions 1 and 2 are the two folders and 4 to 6 are p2, p3 and
     * p1; 0 and 3 hold other rows, giving 7 items.
     */
    private static View cell(PhotoOutlineActivity album, int position) {
        RecyclerView grid = album.findViewById(R.id.rv_image);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browseAsksForStorageThenListsFoldersAndPhotosNewestFirst() throws Exception {
        // No permissions are passed here, so the storage rationale appears first.
        device();
        album();
        new PhotoNavigator().startPhotoOutline(host);
        PhotoOutlineActivity album = open();
        TextView rationale = confirm().findViewById(android.R.id.message);
        assertTrue(rationale.getText().toString().contains("访问您的相册"));
        answerPermissions(album, true);
        until(() -> album.photoData != null && album.photoData.getFiles().size() == 3);

        assertEquals(Arrays.asList("门店", "1500000000000_a"), names(album.photoData.getFolders()));
        assertEquals(Arrays.asList("p2.jpg", "p3.jpg", "p1.jpg"), names(album.photoData.getFiles()));
        RecyclerView grid = album.findViewById(R.id.rv_image);
        // Five columns hold seven items: two folders, three photos and the two other rows.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(7, grid.getAdapter().getItemCount());
        // A folder named with a millisecond prefix shows that instant, so the expected text is
        // built with the same pattern and the default locale.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE", Locale.getDefault()).format(new Date(1500000000000L));
        assertEquals(date, ((TextView) cell(album, 2).findViewById(R.id.tv_photo_name)).getText().toString());

        TextView title = album.findViewById(R.id.title_text);
        // Opening 门店 empties the file list and sets the title and current path; back restores the
        // root title and its three photos.
        cell(album, 1).findViewById(R.id.iv_photo_local).performClick();
        until(() -> album.photoData.getFiles().isEmpty());
        assertEquals("门店", title.getText().toString());
        assertEquals(new File(root, "门店").getPath(), album.folderManager.getCurrentPath());
        album.onBackPressed();
        until(() -> album.photoData.getFiles().size() == 3);
        assertEquals("离线相册", title.getText().toString());

        // Position 5 is p3, the second of three, so the preview opens at 2/3; deleting it after
        // the confirm dialog leaves 2/2.
        cell(album, 5).findViewById(R.id.iv_photo_local).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.vp_images).getVisibility());
        TextView index = album.findViewById(R.id.tv_tool_image_index);
        assertEquals("2/3", index.getText().toString());
        album.findViewById(R.id.tv_tool_delete).performClick();
        confirm();
        assertFalse(new File(root, "p3.jpg").exists());
        assertEquals("2/2", index.getText().toString());
    }

    /**
     * Grants storage only, builds the album and returns once the root shows the expected number of
     * photos.
     */
    private PhotoOutlineActivity openLoaded(int photos) throws Exception {
        device(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album();
        new PhotoNavigator().startPhotoOutline(host);
        PhotoOutlineActivity album = open();
        until(() -> album.photoData != null && album.photoData.getFiles().size() == photos);
        return album;
    }

    private static Dialog submitName(String name) {
        // The idle lets the dialog opened by the previous click appear before the latest one is
        // looked up.
        idleFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(name);
        dialog.findViewById(R.id.dialog_confirm).performClick();
        return dialog;
    }

    @Test
    public void newFolderRefusesUnderscoreAndSlashRenameTakesOneFolderAndCameraShootsIntoIt() throws Exception {
        PhotoOutlineActivity album = openLoaded(3);
        // Names containing "_" or "/" are refused with a toast, while 工地 is created and becomes
        // the third folder.
        album.findViewById(R.id.title_right).performClick();
        submitName("a_b");
        assertEquals("文件夹命名不能有下划线！", lastToast());
        submitName("a/b");
        assertEquals("文件夹命名不能有斜杠！", lastToast());
        submitName("工地");
        assertTrue(new File(root, "工地").isDirectory());
        until(() -> album.photoData.getFolders().size() == 3);

        // A long press on position 1 shows the rename button, and the dialog opens filled with
        // that folder's name, 工地.
        cell(album, 1).findViewById(R.id.iv_photo_local).performLongClick();
        View rename = album.findViewById(R.id.title_right2);
        assertEquals(View.VISIBLE, rename.getVisibility());
        idleFor(1000);
        rename.performClick();
        assertEquals("工地", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_title)).getText().toString());
        submitName("仓库");
        assertTrue(new File(root, "仓库").isDirectory());
        assertFalse(new File(root, "工地").exists());
        until(() -> names(album.photoData.getFolders()).contains("仓库"));

        // Inside the renamed folder, take-photo starts CameraActivity with request code 99 and the
        // folder path under imageFolderKey.
        cell(album, 1).findViewById(R.id.iv_photo_local).performClick();
        until(() -> album.folderManager.getCurrentPath().endsWith("仓库"));
        album.findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(99, camera.requestCode);
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(new File(root, "仓库").getPath(), camera.intent.getStringExtra(CameraActivity.imageFolderKey));
        // A file written before the result arrives is listed by the reload that follows, even
        // though the result is RESULT_CANCELED.
        writeJpeg(new File(root, "仓库/shot.jpg"), noise(40, 40), 1000);
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        until(() -> album.photoData.getFiles().size() == 1);
    }

    private static void check(PhotoOutlineActivity album, int position) {
        // Marks the box pressed before clicking it, as a finger would.
        CheckBox box = cell(album, position).findViewById(R.id.cb_photo_local);
        box.setPressed(true);
        box.performClick();
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void hold(View view) {
        // Down and up share one downTime, so they form a single gesture; the 1000 ms idle in
        // between outlasts the long-press timeout.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(100);
    }

    @Test
    public void selectModeSelectsAllMovesExportsDeletesAndCancels() throws Exception {
        PhotoOutlineActivity album = openLoaded(3);
        // Lifting the finger after a long press opens no preview
        hold(cell(album, 4).findViewById(R.id.iv_photo_local));
        assertEquals(View.VISIBLE, album.findViewById(R.id.layout_bottom_delete).getVisibility());
        assertNotEquals(View.VISIBLE, album.findViewById(R.id.vp_images).getVisibility());
        CheckBox all = album.findViewById(R.id.cb_all_choose);
        // Select all picks 5 items, counting the two folders along with the three photos; a second
        // press clears them.
        all.performClick();
        assertEquals(5, album.photoAdapter.getAllSelected().size());
        all.performClick();
        assertEquals(0, album.photoAdapter.getAllSelected().size());
        // Cancel drops the choices: the next long press chooses only the pressed photo
        check(album, 5);
        album.findViewById(R.id.tv_cancel).performClick();
        cell(album, 4).findViewById(R.id.iv_photo_local).performLongClick();
        assertEquals(1, album.photoAdapter.getAllSelected().size());

        // p3 is checked along with the long-pressed p2, and row 1 of the folder list is chosen,
        // which is 门店 here since both files end up there.
        check(album, 5);
        album.findViewById(R.id.tv_move).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        RecyclerView list = folders.findViewById(R.id.rv_folder_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 280, 240);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleFor(1000);
        folders.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(new File(root, "门店/p2.jpg").exists());
        assertTrue(new File(root, "门店/p3.jpg").exists());
        // Only p1 is left in the root.
        until(() -> album.photoData.getFiles().size() == 1);

        // Export inserts into the external images table of MediaStore and then leaves select mode.
        cell(album, 4).findViewById(R.id.iv_photo_local).performLongClick();
        album.findViewById(R.id.tv_export).performClick();
        assertEquals("导出成功，请去手机相册查看", lastToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app().getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(View.GONE, album.findViewById(R.id.layout_bottom_delete).getVisibility());

        // The remaining photo and the folder at position 2 are deleted together, and the folder's
        // directory goes with it.
        cell(album, 4).findViewById(R.id.iv_photo_local).performLongClick();
        check(album, 2);
        album.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals("批量删除成功！", lastToast());
        assertFalse(new File(root, "p1.jpg").exists());
        assertFalse(new File(root, "1500000000000_a").exists());

        // With no photos left, cancel restores the normal bottom bar and hides the folder's
        // checkbox.
        until(() -> album.photoData.getFiles().isEmpty());
        cell(album, 1).findViewById(R.id.iv_photo_local).performLongClick();
        album.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.layout_bottom_photo).getVisibility());
        assertEquals(View.INVISIBLE, cell(album, 1).findViewById(R.id.cb_photo_local).getVisibility());
    }

    @Test
    public void pickReturnsAtMostTheGivenNumberOfPhotosWithChosenOnesDisabled() throws Exception {
        device(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album();
        writeJpeg(new File(root, "p4.jpg"), noise(40, 40), 500);
        // A limit of 2 with p1 already chosen: p4 is the oldest and sorts last, so positions 4 to
        // 7 are p2, p3, p1 and p4.
        new PhotoNavigator().startPhotoOutlineForResult(host, BasePhotoOutlineActivity.TYPE_EDIT, 2, new ArrayList<>(Arrays.asList(new File(root, "p1.jpg").getPath())));
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        PhotoOutlineActivity album = open();
        until(() -> album.photoData != null && album.photoData.getFiles().size() == 4);
        assertEquals(View.VISIBLE, album.findViewById(R.id.layout_bottom_confirm).getVisibility());
        // Folders show no checkbox in pick mode, and p1's box at position 6 is disabled.
        assertEquals(View.INVISIBLE, cell(album, 1).findViewById(R.id.cb_photo_local).getVisibility());
        assertFalse(cell(album, 6).findViewById(R.id.cb_photo_local).isEnabled());

        // p2 and p3 are accepted, and the third pick at position 7 is refused with the limit
        // toast.
        check(album, 4);
        check(album, 5);
        check(album, 7);
        assertEquals("最多可选择2张", lastToast());
        album.findViewById(R.id.tv_confirm).performClick();
        // Confirm returns code 1, imageType 2 and the two chosen paths in grid order.
        assertEquals(1, shadowOf(album).getResultCode());
        Intent result = shadowOf(album).getResultIntent();
        assertEquals(2, result.getIntExtra("imageType", 0));
        assertEquals(Arrays.asList(new File(root, "p2.jpg").getPath(), new File(root, "p3.jpg").getPath()), result.getStringArrayListExtra("Images"));
    }

    @Test
    public void folderNamesShowTheirThirdPartOrTheDateOfTheFirst() {
        // Without an underscore the name is kept as is, and with three parts the third is shown.
        // With two parts the first is read as milliseconds and formatted, and a first part that is
        // not numeric gives an empty string.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE", Locale.getDefault()).format(new Date(1500000000000L));
        assertEquals("门店", PhotoLocalAdapter.formatName("门店"));
        assertEquals("仓库", PhotoLocalAdapter.formatName("1500000000000_A12_仓库"));
        assertEquals(date, PhotoLocalAdapter.formatName("1500000000000_A12"));
        assertEquals("", PhotoLocalAdapter.formatName("abc_A12"));
    }
}
