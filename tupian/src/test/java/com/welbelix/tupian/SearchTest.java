/*
 * Tests SearchActivity on a fixed key. The first page fills the grid, and scrolling to its end
 * then going idle loads the next page. The box starts a new search that replaces the results, and
 * an empty search ends with the failure toast. A tapped cell opens ImageActivity at its index.
 * Every test starts from the @Before, which opens the activity with key 风景 and waits for twelve
 * results.
 */
package com.welbelix.tupian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {
    SearchActivity search;
    GridView grid;

    @Before
    public void searchLandscapes() throws Exception {
        StubServer.ensureRunning();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", "风景");
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        grid = (GridView) search.findViewById(R.id.gridview1);
        waitForResults(12);
    }

    /**
     * Waits until no fetch is running and the adapter holds exactly count items. Checking fetching
     * as well keeps the count from being read in the middle of a load.
     */
    void waitForResults(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !search.fetching && grid.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void resultsFillTheGridMoreComeAtItsEndTheBoxSearchesAgainAndAFailureSaysSo() throws Exception {
        assertEquals("http://pic.sogou.com/img/1.png", search.images.get(0).thumbURL);
        // Selecting the last of the twelve cells and then reporting an idle scroll state asks for
        // the next page, and the count grows from 12 to 14.
        grid.setSelection(11);
        ShadowLooper.idleMainLooper();
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForResults(14);
        assertEquals("http://pic.sogou.com/img/14.png", search.images.get(13).origURL);

        EditText box = (EditText) search.findViewById(R.id.edit_search);
        box.setText("猫");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(3);
        assertEquals("猫", search.mSearchKey);

        // An empty key is still searched, and the fetch it starts must end with the failure toast.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !search.fetching;
            }
        });
        assertEquals("网络不给力哦~", ShadowToast.getTextOfLatestToast());

        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(box, 0);
        // The search button must hide the soft keyboard shown just before and leave the activity
        // open.
        search.findViewById(R.id.btn_search).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(search.isFinishing());
    }

    @Test
    public void aTappedPictureOpensTheViewerAtItsPlace() throws Exception {
        // Idling lets the grid lay out its children so that getChildAt(2) exists.
        ShadowLooper.idleMainLooper();
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals(12, viewer.viewPager.getAdapter().getCount());
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(search.images.get(2).origURL, viewer.images.get(viewer.viewPager.getCurrentItem()).origURL);

        // made again in a new process, where the list handed over is gone: it closes
        Field handed = ImageActivity.class.getDeclaredField("_param");
        handed.setAccessible(true);
        handed.set(null, null);
        assertTrue(Robolectric.buildActivity(ImageActivity.class, intent).setup(new Bundle()).get().isFinishing());
    }
}
