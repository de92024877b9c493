/*
 * Runs the main screen: a two-page ViewPager (explore photos and the user's works) switched by a
 * bottom tab bar, with a navigation drawer and a floating VIP button. dispatchTouchEvent watches
 * every touch and slides the bottom bar away when the finger moves up, and back when it moves
 * down. The activity also drives the unlock flow for images. showRewardDialog opens a
 * WatchVideoUnlockDialog, and the rewarded and interstitial ad callbacks update that dialog, start
 * the download for the inherited pendingSku, mark the item as watched and open ColorActivity.
 * rewardEarned and pendingReload carry state between those callbacks and onResume.
 */
package com.mitadex.color.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.mitadex.color.R;
import com.mitadex.color.adapter.HomePagerAdapter;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.base.BaseBillingActivity;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.download.ColorResourceManager;
import com.mitadex.color.events.EmptyEvent;
import com.mitadex.color.feature.category.TagPageFragment;
import com.mitadex.color.feature.category.WatchVideoUnlockDialog;
import com.mitadex.color.fragments.PhotosFragment;
import com.mitadex.color.model.RawDao;
import com.mitadex.color.utils.MarketUtils;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.PermissionDialogFragment;
import com.mitadex.color.utils.UpgradePromptHelper;
import com.mitadex.color.utils.ads.InterstitialAdManager;
import com.mitadex.filler.ColorActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseBillingActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private TextView homeTab;
    private TextView myWorksTab;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    /**
     * Index of the selected page. onPageSelected keeps it in step with the pager, and
     * updateTabIcons uses it to grey out the old tab.
     */
    private int currentPage = 0;
    /**
     * Page types passed to HomePagerAdapter, which maps 0 to PhotosFragment and 1 to
     * MyWorksFragment. Their order must match tabViews, greyIcons and blackIcons, which are all
     * indexed by page position.
     */
    private int[] pageTypes = {0, 1};
    private ArrayList<TextView> tabViews;
    private int[] greyIcons = {R.drawable.ic_explore_grey, R.drawable.ic_profile_grey};
    private int[] blackIcons = {R.drawable.ic_explore_black, R.drawable.ic_profile_black};
    private WatchVideoUnlockDialog rewardDialog;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private Animator showBottomBarAnimator;
    private Animator hideBottomBarAnimator;
    private FloatingActionButton vipFab;
    private LinearLayout bottomBar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Anchor of the current gesture. It is set on ACTION_DOWN and moved forward in
     * dispatchTouchEvent each time the finger passes touchSlop along that axis.
     */
    private float downX, downY;
    private int touchSlop;
    /**
     * Set when the rewarded ad grants its reward. onRewardedAdClosed opens the item only if this is
     * true.
     */
    private boolean rewardEarned;
    /**
     * Set in onRewardedAdClosed after a reward was earned and ColorActivity was opened. onResume
     * clears it and loads a fresh rewarded ad, so the reload waits until this screen is back in
     * front.
     */
    private boolean pendingReload;

    // 0 = idle, 1 = horizontal scrolling, -1 = vertical scrolling
    private int scrollDirection = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabViews = new ArrayList<>();

        initViews();
        NetworkUtils.setupWindow(this);
        UpgradePromptHelper.getInstance(this);
        UpgradePromptHelper.showIfNeeded(this);
    }

    /**
     * initBottomTabs must fill tabViews before any page change reaches updateTabIcons. The VIP
     * button starts hidden for VIP users.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbarLayout);
        vipFab = findViewById(R.id.vip_fab);
        vipFab.setOnClickListener(this);
        if (AdManager.getInstance().isVip()) {
            vipFab.setVisibility(View.GONE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        initDrawer();
        initBottomTabs();
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), pageTypes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // On a page change the tab icons are swapped before currentPage is updated, because
        // updateTabIcons needs the old index to grey out the previous tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                updateTabIcons(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Smallest move, in pixels, that dispatchTouchEvent counts as a scroll.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

    }

    /**
     * The toggle puts the drawer icon on the toolbar and follows the drawer opening and closing,
     * and syncState matches the icon to the drawer's current state. A separate listener sends the
     * toolbar navigation button to onBackPressed.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
                onBackPressed();
            }
        });
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        updateNavHeader(navigationView);
    }

    /**
     * Appends a space and the version string to the header's existing app name text, giving "<app
     * name> Release:<versionName>-<versionCode>". Without a header text view, nothing changes.
     */
    private void updateNavHeader(NavigationView navigationView) {
        if (navigationView == null) {
            return;
        }
        View header = navigationView.getHeaderView(0);
        TextView textView = header.findViewById(R.id.nav_app_name);
        if (textView != null) {
            textView.setText(textView.getText() + " " + getAppVersion());
        }
    }

    /**
     * Returns "Release:" followed by versionName, a hyphen and versionCode from the package info.
     * If the lookup throws, the stack trace is printed and an empty string is returned, so the
     * header gets only a trailing space.
     */
    private String getAppVersion() {
        String versionInfo = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionInfo = "Release:" + versionName + "-" + versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Clearing first keeps tabViews at exactly two entries, home at index 0 and my works at 1, to
     * match the pager pages. The animators are built last because they need bottomBar.
     */
    private void initBottomTabs() {
        tabViews.clear();
        bottomBar = findViewById(R.id.bottom_bar);
        homeTab = findViewById(R.id.bottom_tab_home);
        tabViews.add(homeTab);
        findViewById(R.id.bottom_tab_home).setOnClickListener(this);
        myWorksTab = findViewById(R.id.bottom_tab_my_works);
        tabViews.add(myWorksTab);
        findViewById(R.id.bottom_tab_my_works).setOnClickListener(this);

        setupBottomBarAnimators();
    }

    /**
     * Returns early when the page has not changed. Otherwise the old tab gets its grey icon and
     * the new tab its black icon. setCompoundDrawables draws with the bounds already set, so each
     * icon first gets square bounds the size of its minimum width. For example, going from page 0
     * to page 1 greys the home tab and turns the my works tab black.
     */
    private void updateTabIcons(int currentPage, int newPage) {
        if (currentPage == newPage) {
            return;
        }
        Resources res = getResources();
        TextView currentTab = tabViews.get(currentPage);
        TextView newTab = tabViews.get(newPage);
        Drawable currentIcon = res.getDrawable(greyIcons[currentPage]);
        currentIcon.setBounds(0, 0, currentIcon.getMinimumWidth(), currentIcon.getMinimumWidth());
        currentTab.setCompoundDrawables(null, currentIcon, null, null);
        Drawable newIcon = res.getDrawable(blackIcons[newPage]);
        newIcon.setBounds(0, 0, newIcon.getMinimumWidth(), newIcon.getMinimumWidth());
        newTab.setCompoundDrawables(null, newIcon, null, null);

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets the app bar's elevation to 10 through a StateListAnimator whose empty state set matches
     * every state, so the value holds in any bar state. Below Lollipop nothing happens.
     */
    public void showToolbarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout,
                    "elevation", 10));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Same as showToolbarElevation, but animates the elevation to 0.
     */
    public void hideToolbarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(appBarLayout,
                    "elevation", 0));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Tab clicks only move the pager; the icons change afterwards through onPageSelected. The VIP
     * button logs an analytics event before showVipDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bottom_tab_my_works:
                viewPager.setCurrentItem(1);
                break;
            case R.id.vip_fab:
                Analytics.logKeyValueEvent("vip_category", "home_vip_fab_btn_click");
                showVipDialog();
                break;
        }
    }

    /**
     * Both animators slide the bar 56 dp along translationY in 150 ms. The show slide makes the
     * bar visible as it starts, and at its end shows the VIP button unless the user is VIP. The
     * hide slide sets the bar GONE and hides the VIP button when it ends. showBottomBar and
     * hideBottomBar test these GONE and VISIBLE states.
     */
    private void setupBottomBarAnimators() {
        float tranY = NetworkUtils.dpToPx(this, 56);
        showBottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", tranY, 0);
        showBottomBarAnimator.setInterpolator(new LinearInterpolator());
        showBottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!AdManager.getInstance().isVip()) {
                    vipFab.show();
                }
            }
        });
        showBottomBarAnimator.setDuration(150);

        hideBottomBarAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, tranY);
        hideBottomBarAnimator.setInterpolator(new LinearInterpolator());
        hideBottomBarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                bottomBar.setVisibility(View.GONE);
                vipFab.hide();
            }
        });
        hideBottomBarAnimator.setDuration(150);
    }

    /**
     * Starts the show slide only when it is idle and the bar is GONE, so the many move events of
     * one drag trigger it at most once.
     */
    public void showBottomBar() {
        if (!showBottomBarAnimator.isRunning() && bottomBar.getVisibility() == View.GONE) {
            showBottomBarAnimator.start();
        }
    }

    /**
     * Mirror of showBottomBar: starts only when the bar is VISIBLE and the hide slide is idle.
     */
    public void hideBottomBar() {
        if (!hideBottomBarAnimator.isRunning() && bottomBar.getVisibility() == View.VISIBLE) {
            hideBottomBarAnimator.start();
        }
    }

    /**
     * Sees every touch before the views do, and always passes it on through super, so scrolling
     * itself is unaffected. Once a gesture passes touchSlop it locks to one axis. A horizontal
     * lock (1) is ignored. A vertical lock (-1) shows the bar when the finger is below the anchor
     * and hides it when above. Example with touchSlop 8: down at (100, 200) and a move to (103,
     * 215) give dx 3 and dy 15. The gesture locks vertical and downY becomes 215; a later move to
     * y 230 shows the bar, and one to y 210 hides it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollDirection = 0;
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollDirection == 1) {
                    break;
                }
                if (scrollDirection == -1) {
                    float currentY = ev.getY();
                    if (currentY > downY) {
                        showBottomBar();
                    } else if (currentY < downY) {
                        hideBottomBar();
                    }
                    break;
                }
                // Not locked yet. Each axis whose distance passes touchSlop moves its anchor to
                // the current point, and locks the gesture if that distance is the larger; a tie
                // goes to horizontal.
                float currentX = ev.getX();
                int dx = (int) Math.abs(currentX - downX);
                boolean scrollX = dx > touchSlop;
                float currentY = ev.getY();
                int dy = (int) Math.abs(currentY - downY);
                boolean scrollY = dy > touchSlop;
                if (scrollX) {
                    if (dx >= dy) {
                        scrollDirection = 1;
                    }
                    downX = currentX;
                }
                if (scrollY) {
                    if (dy > dx) {
                        scrollDirection = -1;
                    }
                    downY = currentY;
                }
                break;
            // Releasing or cancelling unlocks the axis, so the next gesture is classified afresh.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollDirection = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each action is posted to run 500 ms later on the app bar, while the drawer is closed at once
     * below, so the action runs after the close has begun. Returning true marks the item as
     * handled; other ids only close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_private_policy:
                appBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketUtils.openPrivacyPolicy(HomeActivity.this);
                    }
                }, 500);

                break;
            case R.id.nav_feedback:
                appBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketUtils.openFeedback(HomeActivity.this);
                    }
                }, 500);
                break;
            case R.id.nav_help:
                appBarLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HelpActivity.start(HomeActivity.this);
                    }
                }, 500);
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    /**
     * Loads a fresh rewarded ad after a rewarded unlock (see pendingReload). It then preloads the
     * "color_page_full" interstitial, and shows "splash_full" if InterstitialAdManager reports a
     * splash request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReload) {
            pendingReload = false;
            loadRewardedVideoAd();
        }
        InterstitialAdManager.getInstance(getApplicationContext()).loadAd("color_page_full", null);
        if (InterstitialAdManager.getInstance(getApplicationContext()).isSplashRequested()) {
            InterstitialAdManager.getInstance(getApplicationContext()).showAd("splash_full");
        }
    }

    /**
     * Fills the inherited adUnitId and adPosition fields with the rewarded unlock ad unit and its
     * position name.
     */
    @Override
    public void setupContentView() {
        adUnitId = getString(R.string.ads_admob_reward_unlock);
        adPosition = "unlock_rewarded";
    }

    /**
     * One dialog is created lazily and reused. Each call replaces its arguments with the image's
     * raw id, thumbnail URL and size, then shows it under WatchVideoUnlockDialog.TAG.
     */
    public void showRewardDialog(String rawId, String thumbnailUrl, int imgWidth, int imgHeight) {
        if (rewardDialog == null) {
            rewardDialog = new WatchVideoUnlockDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putString("img_raw_id", rawId);
        bundle.putString("img_thumbnail_url", thumbnailUrl);
        bundle.putInt("image_width", imgWidth);
        bundle.putInt("image_height", imgHeight);
        rewardDialog.setArguments(bundle);
        rewardDialog.show(getSupportFragmentManager(), WatchVideoUnlockDialog.TAG);
    }

    /**
     * Back first closes an open drawer, then returns from the works page to the explore page, and
     * leaves the activity only from the explore page.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * When the activity is finishing rather than being recreated, System.exit(0) ends the whole
     * process after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (isFinishing()) System.exit(0);
    }


    /**
     * Walks the activity's fragments and, inside each PhotosFragment, its child fragments, calling
     * refresh on each TagPageFragment it finds. Other fragments are skipped.
     */
    private void refreshChildFragments() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof PhotosFragment) {
                    List<Fragment> childFragmentList = fragment.getChildFragmentManager().getFragments();
                    Log.d(TAG, "getAllFragment: child fragments size:" + childFragmentList.size());
                    if (childFragmentList != null && childFragmentList.size() > 0) {
                        for (Fragment childFragment : childFragmentList) {
                            if (childFragment instanceof TagPageFragment) {
                                ((TagPageFragment) childFragment).refresh();
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Clears rewardEarned and the inherited pendingSku before the base class loads a new rewarded
     * ad, so a reward flag from the previous ad does not carry over.
     */
    @Override
    public void loadRewardedVideoAd() {
        Log.d(TAG, "loadAdmobRewardedVideoAd: ");
        rewardEarned = false;
        pendingSku = null;
        super.loadRewardedVideoAd();
    }

    /**
     * If the unlock dialog is showing, switches its play button to active now that an ad is ready.
     * A hidden or never-created dialog is left alone.
     */
    @Override
    public void onRewardedAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded: ");
        if (rewardDialog != null) {
            if (rewardDialog.getDialog() != null && rewardDialog.getDialog().isShowing()) {
                rewardDialog.showPlayActive();
            }
        }
    }

    /**
     * Starts downloading the pending image while the rewarded video plays.
     */
    @Override
    public void onAdStarted() {
        Log.d(TAG, "onRewardedVideoStarted: ");
        ColorResourceManager.getInstance().startDownload(pendingSku);
    }

    /**
     * Marks the pending item as watched in RawDao and sets the flag that onRewardedAdClosed
     * checks.
     */
    @Override
    public void onRewardEarned() {
        Log.d(TAG, "onRewarded: rawId:" + pendingSku);
        RawDao.getInstance(getApplicationContext()).makeItemRewardedAdWatched(pendingSku);
        rewardEarned = true;
    }

    /**
     * If the dialog is showing, shows its play button as inactive because no rewarded ad loaded.
     */
    @Override
    public void onAdLoadFailed() {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad: ");
        if (rewardDialog != null) {
            if (rewardDialog.getDialog() != null && rewardDialog.getDialog().isShowing()) {
                rewardDialog.showPlayInactive();
            }
        }
    }

    /**
     * Opens the image in ColorActivity only if the reward was earned, tagged as a successful
     * reward, and flags the reload for onResume. The rewarded ad is released in every case.
     */
    @Override
    public void onRewardedAdClosed() {
        if (rewardEarned) {
            pendingReload = true;
            ColorActivity.start(this, pendingSku, "from_success_reward_video");
        }
        releaseRewardedAd();
    }

    /**
     * On the interstitial path, the image download starts once the ad opens, after the base class
     * has handled the event.
     */
    @Override
    public void onAdOpened() {
        Log.d(TAG, "onInterstitialAdOpened: ");
        super.onAdOpened();
        ColorResourceManager.getInstance().startDownload(pendingSku);
    }

    /**
     * Passes the interstitial failure to the dialog only while it is showing; onAdLoaded below
     * does the same for a loaded ad.
     */
    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        Log.d(TAG, "onInterstitialAdFailedToLoad: ");
        if (rewardDialog != null) {
            if (rewardDialog.getDialog() != null && rewardDialog.getDialog().isShowing()) {
                rewardDialog.onInterstitialAdFailed();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.d(TAG, "onInterstitialAdLoaded: ");
        if (rewardDialog != null) {
            if (rewardDialog.getDialog() != null && rewardDialog.getDialog().isShowing()) {
                rewardDialog.onInterstitialAdLoaded();
            }
        }
    }

    /**
     * When the interstitial closes, the pending item is marked as watched and opened in
     * ColorActivity, tagged as coming from a failed reward video.
     */
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        RawDao.getInstance(getApplicationContext()).makeItemRewardedAdWatched(pendingSku);
        ColorActivity.start(this, pendingSku, "from_fail_reward_video");
    }

    /**
     * Request codes 10 and 11 are handled alike. A first result of PERMISSION_GRANTED posts an
     * EmptyEvent on the default EventBus. Anything else, including an empty result, shows
     * PermissionDialogFragment with a flag that is true when the system advises no rationale for
     * WRITE_EXTERNAL_STORAGE. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.getDefault().post(new EmptyEvent());
                    Log.d(TAG, "onRequestPermissionsResult: granted");
                } else {
                    PermissionDialogFragment.showIfAbsent(this, !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;

        }

    }


    /**
     * On every fragment resume, the tag pages are refreshed and the VIP button is hidden for a VIP
     * user, which covers a purchase made while away.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        refreshChildFragments();
        if (AdManager.getInstance().isVip() && vipFab != null) {
            vipFab.hide();
        }
    }


}
