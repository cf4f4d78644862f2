/*
 * Calls AvatarManager, DataManager, WeixinManager, the FileProvider and RatioLinearLayout
 * directly, outside any screen flow. Data calls are checked as a round trip: write through the
 * manager, reload from disk, compare. Intents sent to the package com.tencent.mm are read back
 * from the application shadow's started-activity queue by sent(), which also checks the target
 * package. The last test covers a category whose file was never written.
 */
package com.welbelix.tupian;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RatioLinearLayout;
import com.welbelix.lib.WeixinManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public calls nothing in the app calls yet, and the rules the screens rest on. */
public class PublicCallsTest extends AppTest {

    @Test
    public void avatarAndFavouriteDataReloadFromTheServerAndDisk() throws Exception {
        StubServer.ensureRunning();
        final boolean[] posted = new boolean[1];
        // The flag tells waitFor that updateCates has finished and posted NOTI_ROOT_CATE. The
        // category count is read only after that.
        NotificationCenter.defaultCenter().addObserver(AvatarManager.NOTI_ROOT_CATE, new Observer() {
            public void update(Observable o, Object data) {
                posted[0] = true;
            }
        });
        AvatarManager.sharedManager().updateCates();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return posted[0];
            }
        });
        assertEquals(3, AvatarManager.sharedManager().allCategories.size());
        // The three adds a, b, a come back from disk as [a.gif, b.gif], so the repeated a.gif is
        // stored once and ahead of b.gif.
        AvatarManager.sharedManager().addRecent("a.gif");
        AvatarManager.sharedManager().addRecent("b.gif");
        AvatarManager.sharedManager().addRecent("a.gif");
        AvatarManager.sharedManager().loadData();
        assertEquals(Arrays.asList("a.gif", "b.gif"), AvatarManager.sharedManager().recentGifs);

        PicInfo pic = new PicInfo();
        pic.origURL = "http://cdn.picture-host.example/img/7.png";
        DataManager.sharedManager().addFavor(pic);
        DataManager.sharedManager().reloadData();
        assertEquals(1, DataManager.sharedManager().pics.size());
        DataManager.sharedManager().clear();
        DataManager.sharedManager().reloadData();
        assertEquals(0, DataManager.sharedManager().pics.size());
    }

    @Test
    public void weixinWebEmojiAndAppCallsReachWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionName = "8.0";
        // isWeixinInstalled and getWeixinVersion read the package named com.tencent.mm, with
        // versionName 8.0, that is installed in the shadow package manager here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WeixinManager wx = WeixinManager.sharedManager();
        wx.regWeixin(RuntimeEnvironment.getApplication());
        assertTrue(wx.isWeixinInstalled());
        assertEquals("8.0", WeixinManager.getWeixinVersion(RuntimeEnvironment.getApplication()));

        wx.sendWebReqToWeixi("http://assets.example/a.html", new byte[] { 1 }, "t", "d");
        assertEquals("http://assets.example/a.html", sent().getStringExtra("webpageUrl"));
        // Passing false gives scene 0 here, and passing true to sendEmotionToWeixin below gives
        // scene 1; both are read from the intent extras.
        wx.sendWebRequestToWeixi(false, "http://assets.example/b.html");
        Intent web = sent();
        assertEquals(0, web.getIntExtra("scene", -1));
        assertTrue(web.getByteArrayExtra("thumbData").length > 0);
        String gif = UIApplication.getApp().getAppDir() + "e.gif";
        // Writes a small PNG to the app folder so sendEmotionToWeixin has a real file, whose path
        // must reach the intent unchanged.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(gif));
        wx.sendEmotionToWeixin(true, gif);
        Intent emoji = sent();
        assertEquals(gif, emoji.getStringExtra("emojiPath"));
        assertEquals(1, emoji.getIntExtra("scene", -1));
        wx.openWXApp();
        assertEquals(Intent.ACTION_MAIN, sent().getAction());
    }

    static Intent sent() {
        // Removes the next activity the application started and asserts that it targets
        // com.tencent.mm, so each call uses up one sent intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        return intent;
    }

    @Test
    public void fileProviderServesTheAppFolderAndTileRowsKeepTheirRatio() throws Exception {
        File saved = new File(UIApplication.getApp().getAppDir() + "shared.jpg");
        FileHelper.writeFileAsString(saved.getPath(), "picture bytes");
        // The authority string must match the provider the app declares. The MIME type is then
        // derived from the .jpg extension.
        android.net.Uri uri = FileProvider.getUriForFile(UIApplication.getApp(), "com.welbelix.tupian.fileprovider", saved);
        assertEquals("image/jpeg", UIApplication.getApp().getContentResolver().getType(uri));
        Cursor cursor = UIApplication.getApp().getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("shared.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // 13 is the byte length of the written text, checked both as the reported SIZE and as the
        // count the stream returns into a 20-byte buffer.
        assertEquals(13, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        InputStream in = UIApplication.getApp().getContentResolver().openInputStream(uri);
        byte[] bytes = new byte[20];
        assertEquals(13, in.read(bytes));
        in.close();
        assertEquals("picture bytes", new String(bytes, 0, 13));

        MainActivity main = MainScreenTest.startMain();
        ShadowLooper.idleMainLooper();
        View line = main.findViewById(R.id.line1);
        assertTrue(line.getWidth() > 0);
        // After the looper idles, row line1 has a height of a third of its width. The hand-built
        // layout with 4, 3 and false takes an exact height of 300 and reports a width of 300 × 4 /
        // 3 = 400.
        assertEquals(line.getWidth() / 3, line.getHeight());
        RatioLinearLayout byHeight = new RatioLinearLayout(main, 4, 3, false);
        byHeight.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(400, byHeight.getMeasuredWidth());
    }

    @Test
    public void aCategoryWithoutItsFileLoadsNoThemes() {
        // No cate file is written for id 99, so loadDic must leave themes empty instead of
        // failing.
        CategoryInfo missing = new CategoryInfo();
        missing.strid = "99";
        missing.loadDic();
        assertEquals(0, missing.themes.size());
    }
}
