/*
 * Walks the avatar browsing path through Robolectric. The main screen's second tab lists
 * categories. A category row starts CategoryActivity, a theme row starts ThemeActivity, and a
 * picture cell starts ImageActivity at that cell's index. Each hop builds the next activity from
 * shadowOf(previous).getNextStartedActivity(), so the clicks and builds must stay in this order. A
 * second test writes root.json and cate_9.json into the app folder and checks that AvatarManager
 * and CategoryInfo.loadDic read those files.
 */
package com.welbelix.tupian;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends AppTest {

    /**
     * Asks the adapter for a fresh row view instead of reading a laid-out child, so rows that are
     * not on screen can be read too.
     */
    static String rowTitle(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void categoriesOpenThemesThatOpenTheirPictures() throws Exception {
        StubServer.ensureRunning();
        MainActivity main = MainScreenTest.startMain();
        MainScreenTest.clickTab(main, 1);
        ListView categories = (ListView) main.getSupportFragmentManager().findFragmentByTag("avatar").getView().findViewById(R.id.listview);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("男生头像", rowTitle(categories, 0));

        // A one-element array lets the anonymous observer set a flag that waitFor polls below, so
        // the test blocks until CategoryInfo.NOTI_CATE_UPDATE has been posted.
        final boolean[] refreshed = new boolean[1];
        NotificationCenter.defaultCenter().addObserver(CategoryInfo.NOTI_CATE_UPDATE, new Observer() {
            public void update(Observable o, Object data) {
                refreshed[0] = true;
            }
        });
        categories.getAdapter().getView(0, null, categories).performClick();
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CategoryActivity category = controller.get();
        assertEquals("男生头像", ((TextView) category.findViewById(R.id.title)).getText().toString());
        ListView themes = (ListView) category.findViewById(R.id.listview);
        assertEquals(2, themes.getAdapter().getCount());
        assertEquals("阳光少年", rowTitle(themes, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refreshed[0];
            }
        });
        // themes refilled while the screen is away: a row still opens the theme it shows
        controller.pause();
        category.category.themes.remove(0);
        controller.resume();

        themes.getAdapter().getView(0, null, themes).performClick();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(category).getNextStartedActivity()).setup().get();
        assertEquals("阳光少年", ((TextView) theme.findViewById(R.id.title)).getText().toString());
        GridView pictures = (GridView) theme.findViewById(R.id.gridview1);
        assertEquals(5, pictures.getAdapter().getCount());

        // Cell 3 of the five is clicked. The viewer's pager must therefore start at index 3, and
        // images holds the pictures in grid order, so images.get(3) is the clicked picture.
        pictures.getAdapter().getView(3, null, pictures).performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();
        assertEquals(3, viewer.viewPager.getCurrentItem());
        assertTrue(viewer.images.get(3).origURL.endsWith("/img/11.png"));
    }

    @Test
    public void downloadedCategoryFilesAreTheOnesShown() throws Exception {
        String dir = UIApplication.getApp().getAppDir();
        FileHelper.writeFileAsString(dir + "root.json", "[{\"cate_id\": \"9\", \"cate_name\": \"新分类\"}]");
        FileHelper.writeFileAsString(dir + "cate_9.json", "{\"themes\": [{\"name\": \"新主题\", \"thumb\": \"http://cdn.picture-host.example/img/1.png\"}]}");
        // Nothing calls updateCates here; allCategories is read right after the files are written.
        // Because AppTest cleared the singleton, AvatarManager builds itself now and is expected
        // to take root.json from the app folder.
        CategoryInfo category = AvatarManager.sharedManager().allCategories.get(0);
        assertEquals("新分类", category.strName);
        category.loadDic();
        assertEquals("新主题", category.themes.get(0).name);
    }
}
