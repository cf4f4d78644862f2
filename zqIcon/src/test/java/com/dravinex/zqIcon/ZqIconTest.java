/*
 * Drives the app under Robolectric screen by screen. Each test starts activities through start()
 * and follows the intents one screen records for the next. Results are fed back with
 * receiveResult, so screens join as on a device. Media, registered under the "media" authority,
 * answers image queries from its static paths list, and photo() writes real JPEG files for it.
 * waitUntil polls the main looper for background work; cell finds pager cells by their Integer
 * tag; resOf and selectedDot read which drawable resource an image view shows; clickTitle clicks a
 * tab and checks the highlight. Media's static fields outlive a test, so the tests that register
 * it clear paths first.
 */
package com.dravinex.zqIcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinex.zqIcon.activity.CropImageActivity;
import com.dravinex.zqIcon.activity.MainActivity;
import com.dravinex.zqIcon.activity.MarkActivity;
import com.dravinex.zqIcon.activity.PhotoActivity;
import com.dravinex.zqIcon.activity.ResultActivity;
import com.dravinex.zqIcon.utils.ImageBean;
import com.dravinex.zqIcon.utils.ShareImgDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What zqIcon does, from the main screen on, as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class ZqIconTest {
	/**
	 * The ARGB colour expected on the selected tab background and on selected title text.
	 */
	static final int ORANGE = 0xFFFF8800;

	/** Stands in for the device's media store: answers the image query with the test's files. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the tests reach it only
		 * through these fields.
		 */
		static List<String> paths = new ArrayList<String>();
		static String scanned;
		public boolean onCreate() { return true; }
		/**
		 * Whatever the method, it records arg and returns a content address with id 1 in
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg; // the file a camera app is to write, as a media address
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return b;
		}
		/**
		 * Projection, selection and order are ignored: one DATA row per path, in insertion order.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (paths.isEmpty()) return null; // as when storage is away
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * setup() runs create through resume; a null intent is allowed.
	 */
	static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Polls at most 100 times, idling the main looper and sleeping 20 ms so background threads get
	 * real time. That is about two seconds before the final assert fails.
	 */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The pager cell that shows the item at global index i (pages near the current one). */
	static View cell(Activity a, int pagerId, int i) {
		// Idles half a second of looper time so pager pages are attached and tagged; an index on a
		// page the pager has not kept throws AssertionError.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		ViewGroup pager = (ViewGroup) a.findViewById(pagerId);
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup grid = (ViewGroup) pager.getChildAt(p);
			for (int c = 0; c < grid.getChildCount(); c++) {
				if (Integer.valueOf(i).equals(grid.getChildAt(c).getTag())) return grid.getChildAt(c);
			}
		}
		throw new AssertionError("no cell " + i);
	}

	static int resOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Checks the number of page dots and returns the selected one. */
	static int selectedDot(Activity a, int tagId, int count) {
		ViewGroup tags = (ViewGroup) a.findViewById(tagId);
		assertEquals(count, tags.getChildCount());
		int selected = -1;
		for (int i = 0; i < count; i++) {
			// Reads each dot's drawable resource; -1 means no dot is selected.
			if (resOf((ImageView) tags.getChildAt(i)) == R.drawable.pager_tag_selected) selected = i;
		}
		return selected;
	}

	static void clickTitle(Activity a, int t) {
		// Clicks the image inside tab t, then requires that tab alone to carry ORANGE and all the
		// others to be transparent.
		ViewGroup titles = (ViewGroup) a.findViewById(R.id.title_linear);
		titles.getChildAt(t).findViewById(R.id.title_img).performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < titles.getChildCount(); i++) {
			int color = ((ColorDrawable) titles.getChildAt(i).getBackground()).getColor();
			assertEquals(i == t ? ORANGE : Color.TRANSPARENT, color);
		}
	}

	/** A JPEG whose left half is red and right half blue, in a folder of external storage. */
	static String photo(String dir, String name, int w, int h) throws Exception {
		// Pixel i lies in column i % w, so for w = 400, columns 0..199 are red and 200..399 blue.
		// Full-quality JPEG is still lossy, so colour checks later use loose bounds.
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? Color.RED : Color.BLUE;
		File f = new File(d, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f.getPath();
	}

	@Test
	public void picksBuiltInPicturesAcrossCategoriesAndPages() {
		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.image_pager);
		// starts on the first qqfancy page: 44 pictures make 9 pages of five
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, selectedDot(main, R.id.image_tag, 9));
		assertEquals(R.drawable.qqfancy0, resOf((ImageView) main.findViewById(R.id.preview_image)));

		// pp starts after the camera, 4 own slots and 45 qqfancy cells: page 10, two dots
		clickTitle(main, 2);
		assertEquals(10, pager.getCurrentItem());
		assertEquals(0, selectedDot(main, R.id.image_tag, 2));
		// Page 11 is the second of pp's two pages, so its second dot lights.
		pager.setCurrentItem(11);
		ShadowLooper.idleMainLooper();
		assertEquals(1, selectedDot(main, R.id.image_tag, 2));
		// 12 constellation pictures fill 3 pages (padded to 15)
		clickTitle(main, 5);
		// The constellation tab jumps to page 16, its first page.
		assertEquals(16, pager.getCurrentItem());
		assertEquals(0, selectedDot(main, R.id.image_tag, 3));
		// swiping back to qqfancy brings its tab, the second, to the front of the title strip
		pager.setCurrentItem(5);
		// Page 5 lies inside qqfancy's pages 1..9.
		ShadowLooper.idleMainLooper();
		// Scrolling one tab out of view takes a quarter of the screen width, so each tab is that
		// wide.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels / 4, main.findViewById(R.id.title_scroll).getScrollX());

		// tap constellation11 (index 80 + 11) on the last page: previewed and framed; a padding cell does nothing
		pager.setCurrentItem(18);
		ShadowLooper.idleMainLooper();
		assertEquals(2, selectedDot(main, R.id.image_tag, 3));
		View tapped = cell(main, R.id.image_pager, 91);
		tapped.performClick();
		ImageView preview = (ImageView) main.findViewById(R.id.preview_image);
		assertEquals(R.drawable.constellation11, resOf(preview));
		// cell is called again because the click may have redrawn the cells.
		assertEquals(R.drawable.icon_frame_selected, resOf((ImageView) cell(main, R.id.image_pager, 91).findViewById(R.id.frame)));
		assertEquals(R.drawable.icon_frame_normal, resOf((ImageView) cell(main, R.id.image_pager, 90).findViewById(R.id.frame)));
		// Cells 80..91 hold the twelve pictures, so 92 is the first padding cell.
		cell(main, R.id.image_pager, 92).performClick();
		assertEquals(R.drawable.constellation11, resOf(preview));

		// own photos fit one page: no dots
		clickTitle(main, 0);
		// The own-photo tab goes back to page 0.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.image_tag).getVisibility());

		// The picture chosen earlier stays selected across tab changes, so 91 is what reaches the
		// mark screen.
		main.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MarkActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(91, next.getIntExtra("curImageIndex", 0));
	}

	@Test
	public void ownPhotoGoesFromAlbumThroughCropIntoSlotOne() throws Exception {
		// Media.paths is static and may hold the previous test's files.
		Media.paths.clear();
		// Two pictures share one folder and the third is alone in another, making two albums.
		Media.paths.add(photo("DCIM/Camera", "a.jpg", 100, 100));
		Media.paths.add(photo("DCIM/Camera", "b.jpg", 100, 100));
		String picked = photo("Pictures", "c.jpg", 400, 200);
		Media.paths.add(picked);
		// "media" is the authority of MediaStore's addresses, so the app's image queries reach
		// Media.
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = start(MainActivity.class, null);
		// Cell 0 is the camera item of the own-photo page; it opens the picker for a result with
		// request code 3.
		cell(main, R.id.image_pager, 0).performClick();
		IntentForResult toPhoto = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, toPhoto.requestCode);

		// Robolectric only records started activities, so each next screen is built here from the
		// recorded intent.
		PhotoActivity photo = start(PhotoActivity.class, toPhoto.intent);
		final GridView grid = (GridView) photo.findViewById(R.id.grid);
		final ListView list = (ListView) photo.findViewById(R.id.list);
		// The picker loads its lists off the main thread and sets the adapter afterwards.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount()); // camera + all pictures
		assertEquals(3, list.getAdapter().getCount()); // all pictures + 2 folders
		assertEquals("所有图片", ((ImageBean) list.getAdapter().getItem(0)).getFolderName());

		// the folder list slides up; choosing "Pictures" shows its one picture, no camera
		photo.findViewById(R.id.photo_file_layout).performClick();
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		// The folder order is not fixed, so the Pictures row is found by name.
		int folder = "Pictures".equals(((ImageBean) list.getAdapter().getItem(1)).getFolderName()) ? 1 : 2;
		// The row is built straight from the adapter to read its count text without needing
		// layout.
		View row = list.getAdapter().getView(folder, null, list);
		assertEquals("1张", ((TextView) row.findViewById(R.id.album_count)).getText().toString());
		// Clicking the folder row both picks the album and starts hiding the list.
		list.performItemClick(null, folder, folder);
		waitUntil(() -> list.getVisibility() == View.GONE);
		// A single folder shows no camera cell, only its one picture.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// Choosing a picture hands its path to cropping with request code 2.
		IntentForResult toCrop = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(2, toCrop.requestCode);
		assertEquals(picked, toCrop.intent.getStringExtra("imagePath"));

		// crop: the frame is dragged to the right end of the picture
		final CropImageActivity crop = start(CropImageActivity.class, toCrop.intent);
		// Cropping shows a loading dialog while the picture decodes; it closes once the picture is
		// in.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		View cropView = crop.findViewById(R.id.crop_image);
		float x = cropView.getWidth() / 2f, y = cropView.getHeight() / 2f;
		// Down at the centre, then a move of 1000 pixels right and down: clamping parks the frame
		// in the picture's lower-right corner.
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 1000, y + 1000, 0));
		crop.findViewById(R.id.crop_choose).performClick();
		waitUntil(() -> crop.isFinishing());
		// The crop result carries the path of the saved crop.
		Intent cropped = shadowOf(crop).getResultIntent();
		Bitmap saved = BitmapFactory.decodeFile(cropped.getStringExtra("imagePath"));
		// frame: 4/5 of the short side, in the picture's own pixels, all in the blue half
		assertEquals(160, saved.getWidth());
		assertEquals(160, saved.getHeight());
		// Pixel (5, 5) comes from around column 245 of the 400-wide source, well inside the blue
		// half that starts at 200.
		assertTrue(Color.blue(saved.getPixel(5, 5)) > 200 && Color.red(saved.getPixel(5, 5)) < 60);

		// The picker passes the crop on and finishes.
		shadowOf(photo).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
		assertTrue(photo.isFinishing());
		// The main screen receives the picker's own result intent, as the chain returns.
		shadowOf(main).receiveResult(toPhoto.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
		// The crop lands in imageList entry 1 with state 1.
		assertEquals(1, MainActivity.imageList.get(1).state);
		assertEquals(cropped.getStringExtra("imagePath"), MainActivity.imageList.get(1).path);
		ImageView preview = (ImageView) main.findViewById(R.id.preview_image);
		// The preview now shows the 160-pixel crop, not a built-in drawable.
		assertEquals(160, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		// the mark screen puts its marks on the own photo
		MarkActivity mark = markScreen(main);
		preview = (ImageView) mark.findViewById(R.id.preview_image);
		assertEquals(160, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cameraItemOpensACameraAppOrSaysThereIsNone() throws Exception {
		Media.paths.clear(); // no album at all, so no cursor: only the camera item
		Robolectric.setupContentProvider(Media.class, "media");
		MainActivity main = start(MainActivity.class, null);
		cell(main, R.id.image_pager, 0).performClick();
		PhotoActivity photo = start(PhotoActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
		final GridView grid = (GridView) photo.findViewById(R.id.grid);
		waitUntil(() -> grid.getAdapter() != null);
		// The loading dialog closed even though Media returned no cursor.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, grid.getAdapter().getCount());
		// The album list is empty: ListViewAdapter counts a null list as zero rows.
		assertEquals(0, ((ListView) photo.findViewById(R.id.list)).getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		// With no activity for the capture intent, only a toast follows and nothing is started.
		assertEquals("没有可以打开相机的应用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photo).getNextStartedActivityForResult());

		// A matching activity is registered so the availability check now finds one.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "camera.app.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		grid.performItemClick(null, 0, 0);
		IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(1, capture.requestCode);
		// The capture intent names an output file, and the folder for that file already exists.
		assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(new File(Media.scanned).getParentFile().isDirectory());

		// the photo the camera was to write goes to cropping; here it wrote none
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Invalid image data is switched off so decoding a file that holds no picture yields null.
		// The capture result carries no data, so the picker relies on the output address it chose.
		shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult toCrop = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Media.scanned, toCrop.intent.getStringExtra("imagePath"));
		final CropImageActivity crop = start(CropImageActivity.class, toCrop.intent);
		// Cropping reports that the picture failed to load.
		waitUntil(() -> "图片加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// with no picture, 选取 saves nothing and says so
		crop.findViewById(R.id.crop_choose).performClick();
		// Choosing with no picture fails to save and reports it.
		waitUntil(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// The crop screen stays open after a failed save.
		assertFalse(crop.isFinishing());
	}

	static MarkActivity markScreen(MainActivity main) {
		main.findViewById(R.id.btn_next).performClick();
		return start(MarkActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void marksByCategoryOverlayAndPreviewWidget() throws Exception {
		// The mark screen starts from main's default picture.
		MarkActivity mark = markScreen(start(MainActivity.class, null));
		ViewPager pager = (ViewPager) mark.findViewById(R.id.mark_pager);
		ViewGroup titles = (ViewGroup) mark.findViewById(R.id.mark_title_linear);
		// Four mark categories, one tab each.
		assertEquals(4, titles.getChildCount());
		assertEquals(0, selectedDot(mark, R.id.mark_tag, 2)); // mark_0 + 9 angle marks

		// qq marks start at page 2 and fill 3 pages
		titles.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		// The first category's ten marks fill pages 0 and 1, so tab 1 jumps to page 2.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0, selectedDot(mark, R.id.mark_tag, 3));
		// The selected title text turns ORANGE and the others go back to white.
		assertEquals(ORANGE, ((TextView) titles.getChildAt(1).findViewById(R.id.title_text)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) titles.getChildAt(0).findViewById(R.id.title_text)).getCurrentTextColor());
		// kuso (pages 7..9) by swiping
		pager.setCurrentItem(8);
		ShadowLooper.idleMainLooper();
		assertEquals(1, selectedDot(mark, R.id.mark_tag, 3));
		assertEquals(ORANGE, ((TextView) titles.getChildAt(3).findViewById(R.id.title_text)).getCurrentTextColor());

		// Back to qq's first page, where its marks start at index 10.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		cell(mark, R.id.mark_pager, 12).performClick(); // qq2
		assertEquals(R.drawable.qq2, resOf((ImageView) mark.findViewById(R.id.preview_mark)));
		// The picture under the mark stays the one picked on the main screen.
		assertEquals(R.drawable.qqfancy0, resOf((ImageView) mark.findViewById(R.id.preview_image)));

		// the preview widget: the picture under the mark at 55/360 of the width, 12.5/360 in
		mark.findViewById(R.id.btn_preview).performClick();
		View layout = mark.findViewById(R.id.previewImageLayout);
		assertEquals(View.VISIBLE, layout.getVisibility());
		ImageView up = (ImageView) mark.findViewById(R.id.previewImageUp);
		assertEquals(R.drawable.qq2, resOf(up));
		assertEquals(R.drawable.qqfancy0, shadowOf(up.getBackground()).getCreatedFromResId());
		int w = mark.getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) up.getLayoutParams();
		// For a 720-pixel-wide screen: width 110, left margin 25, top margin 84.
		assertEquals((int) (w * 55 / 360f), lp.width);
		assertEquals((int) (w * 12.5f / 360), lp.leftMargin);
		// A 1-pixel tolerance absorbs float-to-int rounding.
		assertEquals((int) (42 * w / 360f), lp.topMargin, 1);
		// back closes the widget first, a tap on it fades it out
		assertTrue(mark.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, layout.getVisibility());
		mark.findViewById(R.id.btn_preview).performClick();
		mark.findViewById(R.id.previewImageBottom).performClick();
		// Ten 100 ms idles give the fade-out animation a second to finish.
		for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, layout.getVisibility());

		// The back button finishes the mark screen.
		mark.findViewById(R.id.btn_back).performClick();
		assertTrue(mark.isFinishing());
	}

	/** Creates the icon from the mark screen and opens the result screen with it. */
	static ResultActivity create(MarkActivity mark) throws Exception {
		// Creating saves off the main thread, so the result screen's intent appears later.
		mark.findViewById(R.id.btn_create).performClick();
		// peek leaves the intent in place for the next line to take.
		waitUntil(() -> shadowOf(mark).peekNextStartedActivity() != null);
		return start(ResultActivity.class, shadowOf(mark).getNextStartedActivity());
	}

	@Test
	public void createSnapshotsTheIconIntoTheResultScreen() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Index 6 sits on page 1, the first qqfancy page.
		cell(main, R.id.image_pager, 6).performClick();
		final MarkActivity mark = markScreen(main);
		cell(mark, R.id.mark_pager, 3).performClick();
		// no SD card: nothing to save to, the screen stays
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mark.findViewById(R.id.btn_create).performClick();
		// A fixed number of rounds, since there is no event to wait for.
		for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
		assertNull(shadowOf(mark).getNextStartedActivity());
		assertFalse(mark.isFinishing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is back: creating saves the icon, finishes the mark screen and opens the result
		// screen.
		ResultActivity result = create(mark);
		assertTrue(mark.isFinishing());
		String url = result.getIntent().getStringExtra("url");
		// The share folder named after the app's package, with the fixed file name SnapshotUtil
		// uses.
		assertTrue(url.endsWith("/Android/data/com.dravinex.zqIcon/share/zqIcon_share.jpg"));
		View icon = mark.findViewById(R.id.preview_layout);
		FileInputStream in = new FileInputStream(url);
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals(0xFFD8, in.read() << 8 | in.read()); // a JPEG
		in.close();
		Bitmap saved = BitmapFactory.decodeFile(url);
		// The file has the size of preview_layout, the view that was drawn.
		assertEquals(icon.getWidth(), saved.getWidth());
		assertEquals(icon.getHeight(), saved.getHeight());
		ImageView shown = (ImageView) result.findViewById(R.id.result_image);
		// The result screen decodes that same file.
		assertEquals(icon.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		result.findViewById(R.id.result_back).performClick();
		assertTrue(result.isFinishing());
	}

	static ShareImgDialog openShare(ResultActivity result) {
		result.findViewById(R.id.result_share).performClick();
		// The share sheet must be the newest dialog and on screen.
		ShareImgDialog dialog = (ShareImgDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Installs a package with the given version code in the package manager, which the share code
	 * consults.
	 */
	static void installApp(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Share intents are read from the application's started activities, not from the result
	 * screen's.
	 */
	static Intent sent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void sharesTheResultToWeChatMomentsAndWeibo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResultActivity result = create(markScreen(start(MainActivity.class, null)));
		String img = result.getIntent().getStringExtra("url");
		ConnectivityManager cm = (ConnectivityManager) result.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline part.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();

		// no network: each target says so and the sheet stays
		shadowOf(cm).setActiveNetworkInfo(null);
		ShareImgDialog dialog = openShare(result);
		for (int id : new int[] { R.id.dialog_main_share_wechat, R.id.dialog_main_share_friends, R.id.dialog_main_share_weibo }) {
			// Cleared so each check sees only the toast of this click.
			ShadowToast.reset();
			dialog.findViewById(id).performClick();
			assertEquals(result.getString(R.string.share_no_network), ShadowToast.getTextOfLatestToast());
		}
		// After the offline toasts the sheet is still shown.
		assertTrue(dialog.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);

		// WeChat missing, too old for sharing, too old for Moments
		openShare(result).findViewById(R.id.dialog_main_share_wechat).performClick();
		// Without the chat package installed, the chat target only shows a toast.
		assertEquals(result.getString(R.string.weixin_not_installed), ShadowToast.getTextOfLatestToast());
		// Installed with version code 0: present, but too old to share.
		installApp("com.tencent.mm", 0);
		openShare(result).findViewById(R.id.dialog_main_share_wechat).performClick();
		assertEquals(result.getString(R.string.weixin_not_SupportAPI), ShadowToast.getTextOfLatestToast());
		// This version code is enough for a chat share but not for the Moments target.
		installApp("com.tencent.mm", 553779200);
		dialog = openShare(result);
		dialog.findViewById(R.id.dialog_main_share_friends).performClick();
		assertEquals(result.getString(R.string.weixin_not_SupportFriends), ShadowToast.getTextOfLatestToast());
		// The sheet closes and nothing is sent.
		assertFalse(dialog.isShowing());
		assertNull(sent());

		// a chat share, then Moments with a newer WeChat: the created icon goes to WeChat
		openShare(result).findViewById(R.id.dialog_main_share_wechat).performClick();
		// A chat share goes to the chat package as scene 0, with the icon's path and non-empty
		// thumbnail bytes.
		Intent chat = sent();
		assertEquals("com.tencent.mm", chat.getPackage());
		assertEquals(0, chat.getIntExtra("scene", -1));
		assertEquals(img, chat.getStringExtra("imagePath"));
		assertTrue(chat.getByteArrayExtra("thumbData").length > 0);
		// One version code higher, the Moments target works and sends scene 1.
		installApp("com.tencent.mm", 553779201);
		openShare(result).findViewById(R.id.dialog_main_share_friends).performClick();
		assertEquals(1, sent().getIntExtra("scene", -1));

		// Weibo: nothing without the app, the icon with it
		openShare(result).findViewById(R.id.dialog_main_share_weibo).performClick();
		// Without the second package installed, nothing is sent.
		assertNull(sent());
		installApp("com.sina.weibo", 1);
		openShare(result).findViewById(R.id.dialog_main_share_weibo).performClick();
		// With it installed, that package receives the icon's path.
		Intent weibo = sent();
		assertEquals("com.sina.weibo", weibo.getPackage());
		assertEquals(img, weibo.getStringExtra("imagePath"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = start(MainActivity.class, null);
		// Back is consumed and asks for confirmation instead of finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确认退出吗？", shadowOf(ask).getMessage().toString());
		// The negative button only closes the dialog.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		// The positive button of the second dialog finishes the main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}
}
