/*
 * Robolectric UI tests for saved works and sharing: the My Works list, the work menu's continue,
 * share, delete and recolour actions, the share screen's share, fb_share and save buttons,
 * removing the watermark with a rewarded video, and the subscription dialog. saveWork colours one
 * spot and stops the colouring screen so that a work is written, and most tests start from it. The
 * other helpers find views, fragments and listeners, some through reflection on private fields.
 * Tests wait with waitFor or idle between clicks and assertions because saving, loading and dialog
 * results arrive after the click.
 */
package com.mitadex.color;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.feature.share.ShareFragment;
import com.mitadex.color.feature.works.WorkEditMenuFragment;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.utils.FileUtils;
import com.mitadex.color.utils.ResourceDownloader;
import com.mitadex.filler.ColorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorksShareTest extends AppTest {

    /** Colours the middle of the picture and leaves the colouring screen, which saves the work. */
    static void saveWork(String rawId) throws Exception {
        ColorActivity page = openColorPage(rawId);
        View picture = page.findViewById(R.id.photoview);
        // A tap in the middle of the photo view colours a region; the 500 ms wait lets the fill
        // finish before the screen stops.
        touch(picture, picture.getWidth() / 2f, picture.getHeight() / 2f);
        waitFor(500);
        pageController.pause().stop();
        // The wait needs both the work file on disk and the repository entry before the activity
        // is destroyed.
        waitFor("the saved " + rawId, () -> new File(ResourceDownloader.getWorkPath(app(), rawId)).exists()
                && WorkRepository.getInstance().findWork(rawId) != null);
        pageController.destroy();
        Thread.sleep(20);
    }

    /**
     * Switches to the My Works tab and returns the recycler from the last MyWorksFragment among
     * the attached fragments.
     */
    private static RecyclerView myWorks(HomeActivity home) {
        home.findViewById(R.id.bottom_tab_my_works).performClick();
        idle();
        View list = null;
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.mitadex.color.feature.works.MyWorksFragment) {
                list = fragment.getView();
            }
        }
        return list.findViewById(R.id.page_list_recycler_view);
    }

    private static void pullToRefresh(RecyclerView list) throws Exception {
        // The list's parent must be a SwipeRefreshLayout or the cast fails; its private listener
        // is called directly, as a pull gesture would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static ShareActivity openWorkMenu(String rawId) throws Exception {
        // Opens the share activity for a saved work; with only work_id it must show
        // WorkEditMenuFragment, which holds the menu actions.
        Intent intent = new Intent(app(), ShareActivity.class).putExtra("work_id", rawId);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertTrue(share.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WorkEditMenuFragment);
        return share;
    }

    private static ShareFragment shareFragment(ShareActivity share) {
        // Casts whatever fills the content frame, so it is valid only once the share screen is
        // showing.
        return (ShareFragment) share.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void myWorksListsSavedWorksNewestFirstAndATapOpensTheWorkMenu() throws Exception {
        grantStorage();
        // A p05 folder with an empty work file and an info file holding only "{" is a broken work;
        // the list must skip it, so the empty view still shows.
        File unreadable = new File(ResourceDownloader.getUnzipDir(app(), "p05"));
        unreadable.mkdirs();
        assertTrue(new File(unreadable, "work").createNewFile());
        java.nio.file.Files.write(new File(unreadable, "info").toPath(), "{".getBytes());
        HomeActivity home = launchHome();
        RecyclerView list = myWorks(home);
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.empty_view);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);

        saveWork("p02");
        saveWork("p04");
        // Refreshing is done once the refresh_success toast appears; p04, saved last, is at
        // position 0, so the newest work comes first.
        pullToRefresh(list);
        waitFor("the refreshed works", () -> app().getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        // Tapping the top item starts the share activity with its work_id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(500);
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("p04", menu.getStringExtra("work_id"));
    }

    @Test
    public void workMenuContinuesRecoloursSharesAndDeletesWithConfirmation() throws Exception {
        grantStorage();
        saveWork("p02");
        ShareActivity menu = openWorkMenu("p02");
        // Continue starts the colouring screen and finishes the menu.
        menu.findViewById(R.id.action_continue).performClick();
        waitFor(500);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(ColorActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        menu = openWorkMenu("p02");
        menu.findViewById(R.id.action_share).performClick();
        waitFor(500);
        View shared = shareFragment(menu).getView().findViewById(R.id.share_view);
        // The shown height is 55% of the screen height, truncated to int; a screen 800 pixels tall
        // gives 440.
        int shownHeight = (int) (com.mitadex.color.utils.NetworkUtils.getScreenHeight(menu) * 0.55d);
        waitFor("the work on the share screen, at 55% of its height", () -> shared.getLayoutParams().height == shownHeight);

        menu = openWorkMenu("p02");
        // Delete asks first in a dialog tagged "a"; confirming removes the repository entry and
        // the unzip folder and finishes the menu.
        menu.findViewById(R.id.action_delete).performClick();
        idle();
        MaterialDialog confirm = (MaterialDialog) ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("a")).getDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(WorkRepository.getInstance().findWork("p02"));
        assertFalse(new File(ResourceDownloader.getUnzipDir(app(), "p02")).exists());
        assertTrue(menu.isFinishing());

        saveWork("p04");
        menu = openWorkMenu("p04");
        // Recolour drops the work record and its file, then reopens colouring with img_raw_id p04.
        menu.findViewById(R.id.action_recolor).performClick();
        waitFor(500);
        assertNull(WorkRepository.getInstance().findWork("p04"));
        assertFalse(new File(ResourceDownloader.getWorkPath(app(), "p04")).exists());
        assertEquals("p04", shadowOf(menu).getNextStartedActivity().getStringExtra("img_raw_id"));
    }

    @Test
    public void shareScreenSharesSavesAndNeedsFacebookForFacebook() throws Exception {
        grantStorage();
        ColorActivity page = openColorPage("p02");
        View picture = page.findViewById(R.id.photoview);
        touch(picture, picture.getWidth() / 2f, picture.getHeight() / 2f);
        waitFor(500);
        // Publishing from the colouring screen produces the share intent, and the share screen
        // starts with the watermark shown.
        page.findViewById(R.id.action_publish).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        pageController.pause().stop();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShareFragment fragment = shareFragment(share);
        View screen = fragment.getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark_container_ll).getVisibility());

        screen.findViewById(R.id.share).performClick();
        waitFor("the share intent", () -> {
            Intent next = shadowOf(share).peekNextStartedActivity();
            return next != null && Intent.ACTION_SEND.equals(next.getAction());
        });
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("share_watermark.png"));

        // With no such app installed, fb_share only shows the app_not_installed toast.
        screen.findViewById(R.id.fb_share).performClick();
        assertEquals(app().getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());

        // Saving writes exactly one file into the album folder.
        screen.findViewById(R.id.save_img).performClick();
        File album = new File(FileUtils.getRootPath(app()) + "mitadex");
        waitFor("the saved picture", () -> album.list() != null && album.list().length == 1);

        waitFor(1000);
        // A plain file in place of the album folder makes the next save fail; the waiting dialog,
        // read from its private field, then shows saving_failed.
        album.listFiles()[0].delete();
        album.delete();
        assertTrue(album.createNewFile());
        screen.findViewById(R.id.save_img).performClick();
        waitFor(1000);
        Field waiting = ShareFragment.class.getDeclaredField("waitingDialog");
        waiting.setAccessible(true);
        MaterialDialog progress = ((com.mitadex.color.feature.share.WaitingDialogFragment) waiting.get(fragment)).getProgressDialog();
        assertEquals(app().getString(R.string.saving_failed), progress.getContentView().getText().toString());
    }

    @Test
    public void rewardedVideoRemovesTheWatermarkAndSharingUsesThePlainImage() throws Exception {
        grantStorage();
        launchHome();
        saveWork("p02");
        // share_from marks the screen as opened from the share page.
        Intent intent = new Intent(app(), ShareActivity.class).putExtra("work_id", "p02").putExtra("share_from", "go_to_share_page");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        waitFor(500);
        View screen = shareFragment(share).getView();
        // Closing the watermark opens the dialog tagged "a", and playing the rewarded video from
        // it hides the watermark.
        screen.findViewById(R.id.watermark_close_iv).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("a");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.play_btn_container).performClick();
        waitFor(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.watermark_container_ll).getVisibility());
        // Without the watermark, sharing streams share.png instead of the watermarked file.
        screen.findViewById(R.id.share).performClick();
        waitFor("the share intent", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/share.png"));
    }

    @Test
    public void subscriptionDialogShowsPricesAndACancelledPurchaseLeavesTheUserFree() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.vip_fab).performClick();
        waitFor(500);
        // The subscription dialog is tagged "c" and shows the weekly and yearly prices; the trial
        // button formats free_7_trail with "3".
        DialogFragment vip = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("c");
        assertEquals("$1.99 / Week", ((TextView) vip.getDialog().findViewById(R.id.weekSubTv)).getText().toString());
        assertEquals("$29.99 / Year", ((TextView) vip.getDialog().findViewById(R.id.yearlySubTv)).getText().toString());
        assertEquals(String.format(app().getString(R.string.free_7_trail), "3"),
                ((TextView) vip.getDialog().findViewById(R.id.free_trial_btn)).getText().toString());
        // Without a successful purchase, the trial leaves the user free and the VIP button
        // visible.
        vip.getDialog().findViewById(R.id.free_trial_btn).performClick();
        waitFor(500);
        assertFalse(AdManager.getInstance().isVip());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vip_fab).getVisibility());

        // Once the next purchase is set to succeed, a monthly subscription makes the user VIP.
        BillingClient.setNextPurchaseSucceeds(true);
        home.showVipDialog();
        waitFor(500);
        vip.getDialog().findViewById(R.id.monthlySubContainer).performClick();
        waitFor(500);
        assertTrue(AdManager.getInstance().isVip());
    }
}
