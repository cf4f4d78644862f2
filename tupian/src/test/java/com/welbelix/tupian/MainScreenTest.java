/*
 * Tests MainActivity's four tabs and its home screen: switching tabs with highlight and fragment
 * visibility, storing remote config with a one-time recommendation dialog, hot-word chips, the
 * search box and tiles, clearing favourites from settings, and the rating prompt on the fifth
 * launch. Tabs are driven by clicking their views and then idling the main looper. A search is
 * read back as the SearchActivity intent the activity started. The other test classes reuse
 * startMain and clickTab, so a change to either affects them all.
 */
package com.welbelix.tupian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nex3z.flowlayout.FlowLayout;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    /**
     * Maps tab index to view id: 0 home, 1 avatars, 2 favourites, 3 settings, in the same order as
     * the fragment tags in the first test.
     */
    static final int[] TABS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void clickTab(MainActivity main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        // Fragment transactions posted by the click only run once the looper is idled. Without
        // this, findFragmentByTag could still see the previous tab.
        ShadowLooper.idleMainLooper();
    }

    /** Search started by the last action on main's screen, or null. */
    static String searchKey(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the last call. Null means the last action started nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("key");
    }

    @Test
    public void tabsShowTheirScreenAndHighlightTheChosenOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        int[] texts = { R.id.tab1_text, R.id.tab2_text, R.id.tab3_text, R.id.tab4_text };
        int[] images = { R.id.tab1_image, R.id.tab2_image, R.id.tab3_image, R.id.tab4_image };
        int[] chosen = { R.mipmap.tab_icon_home2, R.mipmap.tab_btn_avatar2, R.mipmap.tab_icon_starred2, R.mipmap.tab_icon_settings2 };
        String[] tags = { "search", "avatar", "favor", "setting" };
        for (int tab : new int[] { 3, 1, 2, 0 }) {
            clickTab(main, tab);
            for (int i = 0; i < 4; i++) {
                int color = ((TextView) main.findViewById(texts[i])).getCurrentTextColor();
                // The chosen tab's label has one color and every other label has another. An icon
                // is the chosen variant exactly when its tab is selected, and only the chosen
                // tab's fragment exists and is visible.
                assertEquals(i == tab ? 0xFF1565D0 : 0xFF6D6D7B, color);
                int icon = shadowOf(((ImageView) main.findViewById(images[i])).getDrawable()).getCreatedFromResId();
                assertEquals(i == tab, icon == chosen[i]);
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertEquals(i == tab, f != null && f.isVisible());
            }
        }
        // made again (rotation, say) with avatars open: the home tab shows alone
        clickTab(main, 1);
        // recreate replays the destroy and rebuild of a configuration change, so the loop below
        // checks the state restored from the saved fragments.
        main = controller.recreate().get();
        for (int i = 0; i < 4; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertEquals(i == 0, f != null && f.isVisible());
        }
    }

    @Test
    public void remoteConfigIsStoredAndTheRecommendationShowsOnce() throws Exception {
        StubServer.ensureRunning();
        startMain();
        // The config arrives asynchronously and recommandUrl stays empty until it is stored, so a
        // non-empty URL signals that loading has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RemoteManager.sharedManager().recommandUrl().length() > 0;
            }
        });
        assertEquals("http://assets.example/recommend.html", RemoteManager.sharedManager().recommandUrl());
        assertTrue(RemoteManager.sharedManager().showBaidu());
        assertFalse(RemoteManager.sharedManager().inReview());

        // ShadowDialog.reset forgets dialogs from earlier launches, so getLatestDialog sees only
        // what this launch opened. The second launch shows the recommendation message and the
        // third shows none.
        ShadowDialog.reset();
        startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RemoteManager.sharedManager().recommandDesc(), shadowOf(dialog).getMessage().toString());
        ShadowDialog.reset();
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hotWordsShowAsChipsRefreshWhenShownAndSearch() throws Exception {
        StubServer.ensureRunning();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final FlowLayout words = (FlowLayout) main.findViewById(R.id.words_container);
        Callable<Boolean> fifteenChips = new Callable<Boolean>() {
            public Boolean call() {
                return words.getChildCount() == 15;
            }
        };
        waitFor(fifteenChips);
        assertEquals("头像", ((TextView) words.getChildAt(1)).getText().toString());

        // Emptying the chips and then leaving and reopening the home tab checks that showing the
        // tab again rebuilds all fifteen chips.
        words.removeAllViews();
        clickTab(main, 1);
        clickTab(main, 0);
        waitFor(fifteenChips);
        words.getChildAt(1).performClick();
        assertEquals("头像", searchKey(main));
        // once the screen is gone, a words update no longer reaches its chips
        controller.destroy();
        // No assertion follows, so this line fails the test only if posting the notification
        // throws.
        NotificationCenter.defaultCenter().postNotification("words_updated", null);
    }

    @Test
    public void searchBoxSearchesItsTextAndAnEmptyBoxOpensNothing() {
        MainActivity main = startMain();
        EditText box = (EditText) main.findViewById(R.id.search_edit);
        // A search action on an empty box starts nothing, hence the null. After text is entered,
        // each search action starts its own SearchActivity with that text as the key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(searchKey(main));
        box.setText("星空");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("星空", searchKey(main));
        box.onEditorAction(box.getImeActionId()); // the keyboard's 搜索 key
        assertEquals("星空", searchKey(main));
    }

    @Test
    public void eachTileSearchesTheTitleItShows() {
        MainActivity main = startMain();
        int[] tiles = { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9 };
        for (int id : tiles) {
            TextView tile = (TextView) main.findViewById(id);
            tile.performClick();
            assertEquals(tile.getText().toString(), searchKey(main));
        }
    }

    @Test
    public void settingsTabClearsTheFavourites() {
        PicInfo pic = new PicInfo();
        pic.origURL = "http://cdn.picture-host.example/img/3.png";
        DataManager.sharedManager().addFavor(pic);
        MainActivity main = startMain();
        clickTab(main, 3);
        main.findViewById(R.id.btn_clear).performClick();
        assertEquals("收藏已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(DataManager.sharedManager().pics.isEmpty());
        // reloadData rereads the stored favourites, which shows that the clear reached storage and
        // not only the in-memory list.
        DataManager.sharedManager().reloadData();
        assertTrue(DataManager.sharedManager().pics.isEmpty());
    }

    @Test
    public void fifthUseAsksOnceForARatingAndYesOpensTheStore() {
        // Runs six launches in one test. AppTest clears singletons only before the test, so
        // anything the app records per launch carries across iterations. The dialog is picked out
        // by its title among all shown dialogs and must appear only on launch five.
        for (int i = 1; i <= 6; i++) {
            ShadowDialog.reset();
            MainActivity main = startMain();
            AlertDialog dialog = null;
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if ("给个好评吧".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                    dialog = (AlertDialog) shown;
                }
            }
            boolean asked = dialog != null;
            assertEquals(i == 5, asked);
            if (asked) {
                // Idling after the click runs the button's handler. The activity must then have
                // started a market view intent for this package.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                Intent store = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=com.welbelix.tupian", store.getDataString());
            }
        }
    }
}
