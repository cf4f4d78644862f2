/*
 * Tests ImageActivity's share sheet: adding and removing a favourite and seeing it on the
 * favourites tab, saving to the album through the media content resolver, and sending the picture
 * to com.tencent.mm for both scenes. openViewer builds a two-picture list and opens the viewer at
 * index 1, so the picture acted on is PIC. Actions finish asynchronously, so each test waits for
 * the toast or started intent that the action produces.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewerTest extends AppTest {
    static final String PIC = "http://cdn.picture-host.example/img/5.png";

    @Before
    public void server() {
        StubServer.ensureRunning();
    }

    /**
     * startPlay receives the list and start index 1. The viewer is then built from the intent that
     * from started, so from must be an activity whose shadow records started intents.
     */
    static ImageActivity openViewer(Activity from) {
        ArrayList<PicInfo> pics = new ArrayList<PicInfo>();
        for (String n : new String[] { "4", "5" }) {
            PicInfo pic = new PicInfo();
            pic.origURL = "http://cdn.picture-host.example/img/" + n + ".png";
            pic.thumbURL = pic.origURL;
            pics.add(pic);
        }
        ImageActivity.startPlay(from, pics, 1);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    /**
     * Opens the sheet with the share button, then clicks the row whose text matches exactly, using
     * AppTest.clickRow on the latest dialog.
     */
    static void chooseInSheet(ImageActivity viewer, String row) {
        viewer.findViewById(R.id.btn_share).performClick();
        clickRow(row);
    }

    /**
     * Polls the latest toast's text, so an earlier toast with the same text would let the wait
     * pass at once.
     */
    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static GridView favourites(MainActivity main) {
        return (GridView) main.getSupportFragmentManager().findFragmentByTag("favor").getView().findViewById(R.id.gridview1);
    }

    @Test
    public void sheetAddsAndRemovesFavouritesThatTheTabShows() throws Exception {
        MainActivity main = MainScreenTest.startMain();
        MainScreenTest.clickTab(main, 2);
        assertEquals(0, favourites(main).getAdapter().getCount());
        MainScreenTest.clickTab(main, 0);

        ImageActivity viewer = openViewer(main);
        chooseInSheet(viewer, "收藏");
        waitForToast("成功收藏");
        String saved = com.welbelix.lib.FileHelper.readFileAsString(UIApplication.getApp().getAppDir() + "favor.json");
        // The stored JSON may escape slashes, so either form of the path counts as saved.
        assertTrue(saved, saved.contains("img\\/5.png") || saved.contains("img/5.png"));

        MainScreenTest.clickTab(main, 2);
        GridView grid = favourites(main);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        // Index 0 of the viewer opened from the favourites grid must be the favourited PIC.
        ImageActivity fromFavourites = Robolectric.buildActivity(ImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(PIC, fromFavourites.images.get(0).origURL);

        chooseInSheet(fromFavourites, "取消收藏");
        waitForToast("成功取消收藏");
        assertTrue(DataManager.sharedManager().pics.isEmpty());
    }

    @Test
    public void saveToAlbumStoresThePicture() throws Exception {
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // album is registered as the output stream for row id 1 under the images URI, where the
        // insert is expected to land, so it collects the bytes written.
        media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        // A plain Activity is enough to launch the viewer here, because saving needs no main
        // screen.
        ImageActivity viewer = openViewer(Robolectric.buildActivity(Activity.class).setup().get());
        chooseInSheet(viewer, "保存到相册");
        waitForToast("保存成功");
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getInsertStatements().get(0).getUri());
        assertTrue(album.size() > 0);
    }

    @Test
    public void shareSendsThePictureToWeChatChatAndMoments() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 1400;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ImageActivity viewer = openViewer(MainScreenTest.startMain());
        String[] rows = { "分享给微信好友", "分享到朋友圈" };
        // Scene 0 is the chat row and scene 1 the moments row, matching their index in rows. Each
        // pass waits for the started intent, then checks its scene, that the thumbnail is present
        // and that the image file is non-empty.
        for (int scene = 0; scene < 2; scene++) {
            chooseInSheet(viewer, rows[scene]);
            final Intent[] sent = new Intent[1];
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return sent[0] != null;
                }
            });
            assertEquals("com.tencent.mm", sent[0].getPackage());
            assertEquals(scene, sent[0].getIntExtra("scene", -1));
            assertTrue(sent[0].getByteArrayExtra("thumbData").length > 0);
            assertTrue(new java.io.File(sent[0].getStringExtra("imagePath")).length() > 0);
        }
    }
}
