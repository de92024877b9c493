/*
 * Drives the home screen through the content server's categories: tabs, paging grids, load
 * failures and retries, downloads, locked pictures behind rewarded videos, the rate prompt and the
 * drawer's help screens. grid finds the tag page of a category slug and waits for its first page;
 * clickCard taps a card once it is bound; WatchVideoDialog wraps the dialog under tag "e". The
 * assertions depend on the served data: the "latest" category pages in fours, holds 12 distinct
 * pictures, has p02 free at position 1 and p03 locked at position 2.
 */
package com.mitadex.color;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.mitadex.color.activity.HelpActivity;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.feature.category.TagPageFragment;
import com.mitadex.color.fragments.PhotosFragment;
import com.mitadex.color.model.Category;
import com.mitadex.color.model.RawDao;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.view.TabLayoutEx;
import com.mitadex.color.view.recycleviewex.FooterAdapter;
import com.mitadex.color.view.recycleviewex.LoadingFooter;
import com.mitadex.color.view.recycleviewex.LoadingFooterHelper;
import com.mitadex.filler.ColorActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Selects the tab whose category has the given slug, then waits on its list; it returns even
     * when the failure view shows, because the failure tests need the list too, and throws only if
     * no tab matches.
     */
    static RecyclerView grid(HomeActivity home, String slug) throws Exception {
        ViewPager tabs = home.findViewById(R.id.photos_viewpager);
        for (Fragment photos : home.getSupportFragmentManager().getFragments()) {
            if (!(photos instanceof PhotosFragment)) continue;
            // Pager index i is taken to be index i of PhotosFragment's categories list, which
            // slugAt reads.
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                if (tabs.getAdapter().getPageTitle(i).length() > 0 && slugAt(photos, i).equals(slug)) {
                    // Selecting the tab and idling makes the pager create that page's fragment
                    // before the child fragments are searched.
                    tabs.setCurrentItem(i);
                    idle();
                    for (Fragment page : photos.getChildFragmentManager().getFragments()) {
                        // The pager keeps neighbouring pages alive too, so the page is picked by
                        // the slug in its "tag" argument, not by being the first TagPageFragment
                        // found.
                        if (page instanceof TagPageFragment && ((Category) page.getArguments().getSerializable("tag")).getSlug().equals(slug)) {
                            RecyclerView list = page.getView().findViewById(R.id.page_list_recycler_view);
                            // The adapter counts a footer row, so more than one item means at
                            // least one picture, as 12 pictures give 13 items further down.
                            waitFor("the " + slug + " pictures", () -> list.getAdapter().getItemCount() > 1
                                    || page.getView().findViewById(R.id.network_fail_layout).getVisibility() == View.VISIBLE);
                            return list;
                        }
                    }
                }
            }
        }
        throw new AssertionError("No tab " + slug);
    }

    /**
     * Reads PhotosFragment's private categories list by reflection to get the slug at a pager
     * index.
     */
    private static String slugAt(Fragment photos, int index) throws Exception {
        Field categories = PhotosFragment.class.getDeclaredField("categories");
        categories.setAccessible(true);
        return ((java.util.List<Category>) categories.get(photos)).get(index).getSlug();
    }

    private static void clickCard(RecyclerView grid, int position) {
        // RecyclerView binds only rows near the screen; without scrolling and idling first,
        // findViewHolderForAdapterPosition can return null for a far card.
        grid.scrollToPosition(position);
        idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Half a second of looper time lets the click's follow-up work (permission request,
        // dialog, activity start) take place.
        waitFor(500);
    }

    @Test
    public void startShowsHomeWithDrawerTabsAndVipButton() throws Exception {
        settle();
        // The controller is kept so the activity can be recreated at the end.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertTrue(home.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(home.getToolbar(), home.findViewById(R.id.toolbar));
        assertNotNull(home.getSupportActionBar());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vip_fab).getVisibility());
        // Bottom of the VIP button at or above the top of the bottom bar means the two do not
        // overlap.
        assertTrue("the VIP button clears the bottom tabs", home.findViewById(R.id.vip_fab).getBottom() <= home.findViewById(R.id.bottom_bar).getTop());
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Two pages: Home at index 0, My works at index 1, as the tab clicks below show.
        assertEquals(2, pager.getAdapter().getCount());
        home.findViewById(R.id.bottom_tab_my_works).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.bottom_tab_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but back closes it with one; advancing the clock and
        // drawing frames lets that close finish, and back must close the drawer rather than finish
        // the activity.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        for (int i = 0; i < 10; i++) {
            waitFor(100);
            frame(home);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        home.findViewById(R.id.bottom_tab_my_works).performClick();
        // Recreating stands for a configuration change such as a rotation; the pager index should
        // come back as 1.
        controller.recreate();
        idle();
        assertEquals("a rotation keeps the screen on My works", 1, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "fr")
    public void categoriesComeFromTheServerInTheDeviceLanguageWithEnglishFallback() throws Exception {
        HomeActivity home = launchHome();
        TabLayoutEx tabs = home.findViewById(R.id.header_tabs);
        // Under the French locale, tabs 0 and 1 carry French names while tab 3 falls back to its
        // English name.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Nouveautés", tabs.getTabAt(0).getText().toString());
        assertEquals("Animaux", tabs.getTabAt(1).getText().toString());
        assertEquals("Home", tabs.getTabAt(3).getText().toString());
    }

    /** On the start's screen, pages load by themselves until the rows fill it; scrolling reaches the rest. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gridPagesToTheEndRefreshesAndLocksBlockedPictures() throws Exception {
        grantStorage();
        HomeActivity home = launchHome();
        RecyclerView grid = grid(home, "latest");
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits until paging has stopped and the last item is not laid out, that is the rows reach
        // past the bottom of the 640dp screen; more than 4 + 1 items means a second page loaded by
        // itself.
        waitFor("pages until the rows fill the screen", () -> LoadingFooterHelper.getFooterViewState(grid) == LoadingFooter.State.Normal
                && grid.getLayoutManager().findViewByPosition(grid.getAdapter().getItemCount() - 1) == null);
        assertTrue(grid.getAdapter().getItemCount() > 4 + 1);
        grid.scrollToPosition(0);
        idle();
        // The card at position 2 shows the lock icon and the card at position 0 does not.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ic_block).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_block).getVisibility());
        // At most four scrolls to the end, each loading the next page of four, stopping once the
        // footer reports TheEnd.
        for (int i = 0; i < 4 && LoadingFooterHelper.getFooterViewState(grid) != LoadingFooter.State.TheEnd; i++) {
            grid.scrollBy(0, 100000);
            waitFor("the next page", () -> LoadingFooterHelper.getFooterViewState(grid) != LoadingFooter.State.Loading);
        }
        assertEquals(LoadingFooter.State.TheEnd, LoadingFooterHelper.getFooterViewState(grid));
        // Reaches the picture list inside FooterAdapter's innerAdapter by reflection; counting
        // distinct raw ids shows no page was added twice.
        Field inner = FooterAdapter.class.getDeclaredField("innerAdapter");
        inner.setAccessible(true);
        Object pictures = inner.get(grid.getAdapter());
        Field pics = pictures.getClass().getDeclaredField("pics");
        pics.setAccessible(true);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (com.mitadex.color.model.Pic pic : (java.util.List<com.mitadex.color.model.Pic>) pics.get(pictures)) {
            ids.add(pic.getRawId());
        }
        assertEquals(12, ids.size());
        assertEquals(12 + 1, grid.getAdapter().getItemCount());
        // The footer is the last row, at position 12 after the 12 pictures.
        View footer = grid.getLayoutManager().findViewByPosition(12);
        assertTrue("the footer spans both columns", ((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).isFullSpan());

        // The grid's parent is the SwipeRefreshLayout; its listener is called directly in place of
        // a pull-down gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh reloads from the first page, so after the success toast the count falls below
        // 13.
        waitFor("the refreshed list", () -> app().getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())
                && grid.getAdapter().getItemCount() < 12 + 1);
    }

    @Test
    public void failedLoadShowsTheRetryViewAndRetryLoads() throws Exception {
        // Start-up finishes with the network up; the network is taken down only before home opens.
        settle();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = launchHome();
        RecyclerView grid = grid(home, "nature");
        View page = (View) grid.getParent().getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.network_fail_layout).getVisibility());
        assertEquals(app().getString(R.string.network_error), ((TextView) page.findViewById(R.id.error_text)).getText().toString());
        page.findViewById(R.id.net_retry_btn).performClick();
        // A retry while still offline ends with the failure view shown again and the loading view
        // hidden.
        waitFor("the retry view after a failed retry", () -> page.findViewById(R.id.network_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.loading_container_ll).getVisibility());
        // Restoring a connected Wi-Fi network lets the second retry load the pictures and hide the
        // failure view.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        page.findViewById(R.id.net_retry_btn).performClick();
        waitFor("the pictures after retry", () -> grid.getAdapter().getItemCount() > 1);
        assertEquals(View.GONE, page.findViewById(R.id.network_fail_layout).getVisibility());
    }

    @Test
    public void aFailedNextPageShowsTheErrorFooterWhichRetriesWhenTapped() throws Exception {
        HomeActivity home = launchHome();
        RecyclerView grid = grid(home, "latest");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so the same one can be restored after the failure.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Scrolling to the end while offline makes the next-page load fail, leaving the first page
        // of 4 plus the footer.
        grid.scrollBy(0, 100000);
        waitFor("the error footer", () -> LoadingFooterHelper.getFooterViewState(grid) == LoadingFooter.State.NetWorkError);
        assertEquals(4 + 1, grid.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Tapping the error footer at position 4 retries and appends the second page, giving 8
        // pictures plus the footer.
        grid.scrollToPosition(4);
        idle();
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 8 + 1);
    }

    @Test
    public void tappingAFreePictureAsksForStorageThenDownloadsAndOpensIt() throws Exception {
        HomeActivity home = launchHome();
        RecyclerView grid = grid(home, "latest");
        // Without storage permission, tapping the free picture p02 asks for WRITE_EXTERNAL_STORAGE
        // first.
        clickCard(grid, 1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // A denial is fed back: the fragment tagged "j" is then shown and exactly one activity
        // with the permission-request action is started.
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("j"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(shadowOf(home).getNextStartedActivity() == null);

        // With the permission granted, the same tap downloads p02 and starts ColorActivity for it,
        // which is then built from that intent.
        grantStorage();
        clickCard(grid, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p02", open.getStringExtra("img_raw_id"));
        ColorActivity page = org.robolectric.Robolectric.buildActivity(ColorActivity.class, open).setup().get();
        ImageView picture = page.findViewById(R.id.photoview);
        // The picture counts as shown only once the view holds a FillerDrawable.
        waitFor("the picture", () -> picture.getDrawable() instanceof com.mitadex.filler.FillerDrawable);
        assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());
        assertTrue(com.mitadex.color.download.ColorResourceManager.getInstance().isColorResourceExist("p02"));
        assertTrue(server().getLogs().contains("download p02"));
    }

    @Test
    public void lockedPictureUnlocksWithARewardedVideo() throws Exception {
        grantStorage();
        HomeActivity home = launchHome();
        // The card at position 2 is the locked p03; tapping it shows the watch-video dialog.
        clickCard(grid(home, "latest"), 2);
        WatchVideoDialog dialog = new WatchVideoDialog(home);
        assertEquals(View.VISIBLE, dialog.view(R.id.play_iv).getVisibility());
        // A completed rewarded video opens p03 marked as coming from a successful video and
        // records the watch in RawDao.
        dialog.view(R.id.play_btn_container).performClick();
        waitFor(1000);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("p03", open.getStringExtra("img_raw_id"));
        assertEquals("from_success_reward_video", open.getStringExtra("color_from"));
        assertTrue(RawDao.getInstance(app()).hasWatchedRewardedAd("p03"));
    }

    @Test
    public void repeatedVideoFailuresSwitchToTheInterstitialAndVipOpensTheSubscription() throws Exception {
        grantStorage();
        // With rewarded loads made to fail, the first play attempt fails; the later attempts
        // decide which path opens the picture.
        MobileAds.failNextLoads(100);
        HomeActivity home = launchHome();
        clickCard(grid(home, "latest"), 2);
        WatchVideoDialog dialog = new WatchVideoDialog(home);
        dialog.view(R.id.play_btn_container).performClick();
        waitFor(1000);
        MobileAds.failNextLoads(0);
        dialog.view(R.id.play_btn_container).performClick();
        waitFor(2000);
        assertEquals(View.VISIBLE, dialog.view(R.id.play_iv).getVisibility());
        dialog.view(R.id.play_btn_container).performClick();
        waitFor(1000);
        Intent open = shadowOf(home).getNextStartedActivity();
        // Other activities may have been started along the way, so intents are skipped until the
        // one for p03.
        while (open != null && !"p03".equals(open.getStringExtra("img_raw_id"))) {
            open = shadowOf(home).getNextStartedActivity();
        }
        // After the failures the picture is opened as coming from a failed video.
        assertEquals("from_fail_reward_video", open.getStringExtra("color_from"));

        // The VIP button adds the fragment tagged "c".
        home.findViewById(R.id.vip_fab).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("c").isAdded());
    }

    /** The watch-video dialog of the home screen. */
    static class WatchVideoDialog {
        final androidx.fragment.app.DialogFragment fragment;

        /**
         * Fails the test right away unless the fragment tagged "e" exists and its dialog is
         * showing.
         */
        WatchVideoDialog(HomeActivity home) {
            fragment = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("e");
            assertTrue(fragment.getDialog().isShowing());
        }

        /**
         * Looks the view up in the dialog's window, which is separate from the activity's views.
         */
        View view(int id) {
            return fragment.getDialog().findViewById(id);
        }
    }

    /** Launches home with the rate prompt's thresholds met: five launches, installed two hours ago. */
    private static HomeActivity launchHomeDueForRating() throws Exception {
        // Five rate launches and an install date 2 * 60 * 60 * 1000 = 7,200,000 ms back meet the
        // rate prompt's thresholds.
        PreferenceUtils.setRateLaunchTimes(app(), 5);
        PreferenceUtils.putLong(app(), "rate_install_date", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        return launchHome();
    }

    @Test
    public void ratePromptShowsOnceItsThresholdsAreMet() throws Exception {
        HomeActivity home = launchHomeDueForRating();
        // The rate prompt is the dialog fragment tagged "b".
        androidx.fragment.app.DialogFragment rate = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("b");
        assertTrue(rate.getDialog().isShowing());
        // Liking twice, 100 ms apart, must still leave the prompt removed, open the store page
        // once and turn further prompts off.
        rate.getDialog().findViewById(R.id.like_it).performClick();
        waitFor(100);
        rate.getDialog().findViewById(R.id.like_it).performClick();
        waitFor(1000);
        assertFalse("a second like does not outlive the prompt", rate.isAdded());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.mitadex.color", store.getDataString());
        assertFalse(PreferenceUtils.isAgreeShowRateDialog(app()));
    }

    @Test
    public void rateDislikeMailsFeedbackAndCloseRemindsLater() throws Exception {
        HomeActivity home = launchHomeDueForRating();
        androidx.fragment.app.DialogFragment rate = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("b");
        // Closing only postpones: a remind interval is set while the prompt stays allowed.
        rate.getDialog().findViewById(R.id.close_dialog).performClick();
        assertTrue(PreferenceUtils.getRateRemindInterval(app()) > 0);
        assertTrue(PreferenceUtils.isAgreeShowRateDialog(app()));
        // The closed prompt is removed and a new one shown under the same tag, so the dislike path
        // starts from a fresh dialog.
        home.getSupportFragmentManager().beginTransaction().remove(rate).commitNow();
        new com.mitadex.color.fragments.RateUsDialogFragment().show(home.getSupportFragmentManager(), "b");
        idle();
        rate = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("b");
        rate.getDialog().findViewById(R.id.dislike).performClick();
        // Disliking starts a SENDTO intent for mailed feedback.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerOpensHelpWithPlayableGuidesPrivacyAndFeedback() throws Exception {
        HomeActivity home = launchHome();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Menu items are passed to the selection handler directly; each started activity is read
        // after 600 ms of looper time.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_private_policy));
        waitFor(600);
        Intent privacy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_feedback));
        waitFor(600);
        assertEquals("mailto", shadowOf(home).getNextStartedActivity().getData().getScheme());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_help));
        waitFor(600);
        HelpActivity help = nextActivity(HelpActivity.class);
        RecyclerView guides = help.findViewById(R.id.guide_rl);
        // The help list holds four guides; the first is checked for its play toggle.
        assertEquals(4, guides.getAdapter().getItemCount());
        View first = guides.findViewHolderForAdapterPosition(0).itemView;
        GifDrawable gif = (GifDrawable) ((ImageView) first.findViewById(R.id.guide_one)).getDrawable();
        assertFalse(gif.isPlaying());
        // Each click on the card toggles the GIF, and the play control is shown again while it is
        // paused.
        first.performClick();
        assertTrue(gif.isPlaying());
        first.performClick();
        assertFalse(gif.isPlaying());
        assertEquals(View.VISIBLE, first.findViewById(R.id.play_control).getVisibility());
    }
}
