/*
 * Shows the categories from CategoryManager as tabs over a ViewPager and records the selected
 * category's slug on AppEx. The view is inflated once and reused. setupViews runs from
 * onActivityCreated, after the view exists, and its page-change listener keeps the current
 * category in step with swiping. The fragment stays registered on the default EventBus from
 * onCreate to onDestroy, and each MessageEvent refreshes every child TagPageFragment.
 */
package com.mitadex.color.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mitadex.color.AppEx;
import com.mitadex.color.R;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.adapter.CategoryPagerAdapter;
import com.mitadex.color.events.MessageEvent;
import com.mitadex.color.feature.category.CategoryManager;
import com.mitadex.color.feature.category.TagPageFragment;
import com.mitadex.color.model.Category;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.view.TabLayoutEx;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhotosFragment extends Fragment {
    private static final String TAG = "a";
    private View rootView;
    private CategoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayoutEx tabLayout;
    private HomeActivity homeActivity;

    private List<Category> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so the check guards a
        // repeated onCreate on one instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view. Later calls reuse the cached view and take it off its
        // old parent, because Android throws when a view that already has a parent is added again.
        // removeAllViews clears every child of that parent, not only this view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        tabLayout = rootView.findViewById(R.id.header_tabs);
        // The cast requires a HomeActivity host; any other host throws ClassCastException here.
        homeActivity = (HomeActivity) getActivity();
        viewPager = rootView.findViewById(R.id.photos_viewpager);
        // The list must be non-empty, because categories.get below throws
        // IndexOutOfBoundsException on an empty list.
        categories = CategoryManager.getInstance(getContext()).getCategories();
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        // The page is chosen before the listener below is attached, so the current category is
        // set for this starting page here.
        int defaultPage = getInitialPage();
        viewPager.setCurrentItem(defaultPage);
        // Reading getCurrentItem rather than defaultPage keeps the index valid with a single
        // category, since ViewPager clamps page 1 to 0.
        AppEx.getInstance().setCurrentCategory(categories.get(viewPager.getCurrentItem()).getSlug());

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The size check keeps a position beyond the list from being indexed.
                if (categories != null && categories.size() > position) {
                    Log.d(TAG, "onPageSelected: " + categories.get(position).getSlug());
                    AppEx.getInstance().setCurrentCategory(categories.get(position).getSlug());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    // start on the second tab during the first launches
    private int getInitialPage() {
        // A launch count of 0, 1 or 2 gives page 1; a count of 3 or more gives page 0.
        return PreferenceUtils.getRateLaunchTimes(getContext()) < 3 ? 1 : 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // homeActivity is set only in setupViews, so a hint that arrives before
            // onActivityCreated leaves the toolbar alone.
            if (homeActivity != null) {
                homeActivity.hideToolbarElevation();
                homeActivity.getToolbar().setTitle(getString(R.string.pages));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread. The message text is not read, and any
     * MessageEvent triggers the refresh. An exception from one page ends the loop and is
     * swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        try {
            List<Fragment> tabs = getChildFragmentManager().getFragments();
            if (tabs != null && tabs.size() > 0) {
                for (Fragment fr : tabs) {
                    if (fr instanceof TagPageFragment) {
                        ((TagPageFragment) fr).refresh();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the bus drops its reference to the
        // fragment when it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
