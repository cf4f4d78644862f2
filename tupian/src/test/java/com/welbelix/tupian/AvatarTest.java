package com.welbelix.tupian;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.lib.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvatarTest extends AppTest {

    static String rowTitle(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void job12_categoriesOpenThemesThatOpenTheirPictures() throws Exception {
        StubServer.ensureRunning();
        MainActivity main = MainScreenTest.startMain();
        MainScreenTest.clickTab(main, 1);
        ListView categories = (ListView) main.getSupportFragmentManager().findFragmentByTag("avatar").getView().findViewById(R.id.listview);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("男生头像", rowTitle(categories, 0));

        categories.getAdapter().getView(0, null, categories).performClick();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("男生头像", ((TextView) category.findViewById(R.id.title)).getText().toString());
        ListView themes = (ListView) category.findViewById(R.id.listview);
        assertEquals(2, themes.getAdapter().getCount());
        assertEquals("阳光少年", rowTitle(themes, 0));
        final String cached = UIApplication.getApp().getAppDir() + "cate_1.json";
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String s = FileHelper.readFileAsString(cached);
                return s != null && s.contains("\"pics\"");
            }
        });

        themes.getAdapter().getView(0, null, themes).performClick();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(category).getNextStartedActivity()).setup().get();
        assertEquals("阳光少年", ((TextView) theme.findViewById(R.id.title)).getText().toString());
        GridView pictures = (GridView) theme.findViewById(R.id.gridview1);
        assertEquals(5, pictures.getAdapter().getCount());

        pictures.getAdapter().getView(3, null, pictures).performClick();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();
        assertEquals(3, viewer.viewPager.getCurrentItem());
        assertTrue(viewer.images.get(3).origURL.endsWith("/img/11.png"));
    }
}
