/*
 * Hosts a four-tab bottom bar whose taps swap which of four fragments fills the content area.
 * onCreate runs the rate prompt and a one-time remote recommendation dialog. It then wires each
 * tab to switchTab with its fixed index 0 to 3, binds any fragments the fragment manager already
 * holds by tag, and opens tab 0. switchTab builds one transaction that hides every held fragment
 * but the chosen one and creates the chosen one on first use; it also recolours the tab icons and
 * labels and sets the status bar style. onResume and onPause report to the analytics agent, and
 * onResume also refreshes the remote config.
 */
package com.welbelix.tupian;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;
import com.welbelix.lib.WeixinManager;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {

    /**
     * Bottom-bar tab containers; each click listener passes its own fixed index to switchTab.
     */
    private LinearLayout tab1;
    private LinearLayout tab2;
    private LinearLayout tab3;
    private LinearLayout tab4;

    /**
     * Tab icons, swapped by switchTab between the normal mipmap and the highlighted one whose name
     * ends in 2.
     */
    private ImageView imageview1;
    private ImageView imageview2;
    private ImageView imageview3;
    private ImageView imageview4;

    /**
     * Tab labels; switchTab paints the chosen one 0xFF1565D0 and the other three 0xFF6D6D7B.
     */
    private TextView  textview1;
    private TextView  textview2;
    private TextView  textview3;
    private TextView  textview4;

    /**
     * Each fragment field stays null until onCreate finds it by tag or switchTab first opens its
     * tab. After that the fragment is only hidden, never removed, so its state lasts across tab
     * changes.
     */
    private FavorFragment favorFragment = null;
    private AvatarFragment avatarFragment = null;
    private HomeFragment homeFragment = null;
    private SettingFragment settingFragment = null;

    InterstitialAD iad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // onCreate runs on every creation, including recreation after a configuration change.
        RateManager.sharedManager().updateRate(this);

        // The recommendation needs both a description and a URL, and it is skipped while
        // RemoteManager reports review mode.
        if (!RemoteManager.sharedManager().inReview() && RemoteManager.sharedManager().recommandDesc().length() > 0 && RemoteManager.sharedManager().recommandUrl().length() > 0) {
            // The last shown description is stored under "recommand_hint", so each distinct
            // description appears once. The comparison ignores case, so a change only in letter
            // case shows nothing new.
            if (!UserDefaults.standardUserDefaults().stringForKey("recommand_hint", "").equalsIgnoreCase(RemoteManager.sharedManager().recommandDesc())) {
                // Saved before the dialog opens, so the hint counts as seen even if the dialog is
                // dismissed at once.
                UserDefaults.standardUserDefaults().setObject("recommand_hint", RemoteManager.sharedManager().recommandDesc());
                UpdateDialog.show2(this, "提示", RemoteManager.sharedManager().recommandDesc(), RemoteManager.sharedManager().recommandUrl());
            }
        }

        // switchTab reads these views, so it must not run before the lookups below.
        tab1 = (LinearLayout)findViewById(R.id.tab1);
        tab2 = (LinearLayout)findViewById(R.id.tab2);
        tab3 = (LinearLayout)findViewById(R.id.tab3);
        tab4 = (LinearLayout)findViewById(R.id.tab4);

        imageview1 = (ImageView) findViewById(R.id.tab1_image);
        imageview2 = (ImageView) findViewById(R.id.tab2_image);
        imageview3 = (ImageView) findViewById(R.id.tab3_image);
        imageview4 = (ImageView) findViewById(R.id.tab4_image);

        textview1 = (TextView) findViewById(R.id.tab1_text);
        textview2 = (TextView) findViewById(R.id.tab2_text);
        textview3 = (TextView) findViewById(R.id.tab3_text);
        textview4 = (TextView) findViewById(R.id.tab4_text);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(2);
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(3);
            }
        });
        // After a restore the fragment manager brings the tabs back shown; switchTab hides the
        // ones held here.
        FragmentManager manager = getSupportFragmentManager();
        // These tags must match the ones switchTab adds with; home uses "search".
        homeFragment = (HomeFragment) manager.findFragmentByTag("search");
        avatarFragment = (AvatarFragment) manager.findFragmentByTag("avatar");
        favorFragment = (FavorFragment) manager.findFragmentByTag("favor");
        settingFragment = (SettingFragment) manager.findFragmentByTag("setting");
        // Always opens on the home tab, even when the restored state was on another tab.
        switchTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fragment for nIndex (0 home, 1 avatar, 2 favor, 3 setting) and hides the others in
     * the same transaction. An index outside 0 to 3 hides every held fragment and shows none. It
     * also leaves the icons unchanged but still sets the light status bar.
     */
    public void switchTab(int nIndex) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction =  manager.beginTransaction();
            // No transition animation, so the swap is immediate.
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

            // A null field means that fragment was never added, so there is nothing to hide.
            if (nIndex != 0 && homeFragment != null)
                transaction.hide(homeFragment);
            if (nIndex != 1 && avatarFragment != null)
                transaction.hide(avatarFragment);
            if (nIndex != 2 && favorFragment != null)
                transaction.hide(favorFragment);
            if (nIndex != 3 && settingFragment != null)
                transaction.hide(settingFragment);

            if (nIndex == 0)
            {
                // Looked up by tag again rather than trusting the field, so a fragment the manager
                // already holds is reused instead of being added a second time.
                homeFragment = (HomeFragment)manager.findFragmentByTag("search");
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment, "search");
                }
                transaction.show(homeFragment);
            }
            if (nIndex == 1)
            {
                avatarFragment = (AvatarFragment)manager.findFragmentByTag("avatar");
                if (avatarFragment == null) {
                    avatarFragment = new AvatarFragment();
                    transaction.add(R.id.content, avatarFragment, "avatar");
                }
                transaction.show(avatarFragment);
            }
            if (nIndex == 2)
            {
                favorFragment = (FavorFragment) manager.findFragmentByTag("favor");
                if (favorFragment == null) {
                    favorFragment = new FavorFragment();
                    transaction.add(R.id.content, favorFragment, "favor");
                }
                transaction.show(favorFragment);
            }

            if (nIndex == 3)
            {
                settingFragment = (SettingFragment) manager.findFragmentByTag("setting");
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.content, settingFragment, "setting");
                }
                transaction.show(settingFragment);
            }

            // Each branch sets all four icons and labels, so no highlight from the previous tab
            // survives.
            if (nIndex == 0) {
                imageview1.setImageResource(R.mipmap.tab_icon_home2);
                textview1.setTextColor(0xFF1565D0);
                imageview2.setImageResource(R.mipmap.tab_btn_avatar);
                textview2.setTextColor(0xFF6D6D7B);
                imageview3.setImageResource(R.mipmap.tab_icon_starred);
                textview3.setTextColor(0xFF6D6D7B);
                imageview4.setImageResource(R.mipmap.tab_icon_settings);
                textview4.setTextColor(0xFF6D6D7B);
            }
            else if (nIndex == 1) {
                imageview1.setImageResource(R.mipmap.tab_icon_home);
                textview1.setTextColor(0xFF6D6D7B);
                imageview2.setImageResource(R.mipmap.tab_btn_avatar2);
                textview2.setTextColor(0xFF1565D0);
                imageview3.setImageResource(R.mipmap.tab_icon_starred);
                textview3.setTextColor(0xFF6D6D7B);
                imageview4.setImageResource(R.mipmap.tab_icon_settings);
                textview4.setTextColor(0xFF6D6D7B);
            }
            else if (nIndex == 2) {
                imageview1.setImageResource(R.mipmap.tab_icon_home);
                textview1.setTextColor(0xFF6D6D7B);

                imageview2.setImageResource(R.mipmap.tab_btn_avatar);
                textview2.setTextColor(0xFF6D6D7B);
                imageview3.setImageResource(R.mipmap.tab_icon_starred2);
                textview3.setTextColor(0xFF1565D0);
                imageview4.setImageResource(R.mipmap.tab_icon_settings);
                textview4.setTextColor(0xFF6D6D7B);
            }
            else if (nIndex == 3) {
                imageview1.setImageResource(R.mipmap.tab_icon_home);
                textview1.setTextColor(0xFF6D6D7B);
                imageview2.setImageResource(R.mipmap.tab_btn_avatar);
                textview2.setTextColor(0xFF6D6D7B);
                imageview3.setImageResource(R.mipmap.tab_icon_starred);
                textview3.setTextColor(0xFF6D6D7B);
                imageview4.setImageResource(R.mipmap.tab_icon_settings2);
                textview4.setTextColor(0xFF1565D0);
            }

            // commitAllowingStateLoss lets a tap after onSaveInstanceState go through instead of
            // throwing. The change may then be missing if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
        catch(Exception e) {
        }

        // Runs outside the try, so the status bar follows nIndex even if the transaction failed.
        // Both cases are translucent; only the home tab turns the light status bar off.
        if (nIndex == 0) {
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setLightStatusBar(getWindow(), false);
        }
        else {
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setLightStatusBar(getWindow(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics agent can time the
        // session.
        MobclickAgent.onResume(this);

        // Weixin registration and the remote config refresh run on every resume, not only at
        // start.
        WeixinManager.sharedManager().regWeixin(this);
        RemoteManager.sharedManager().updateConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
