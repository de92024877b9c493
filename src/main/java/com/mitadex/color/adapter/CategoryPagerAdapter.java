/*
 * Supplies one TagPageFragment per category to a ViewPager. FragmentStatePagerAdapter destroys
 * pages far from the current one, saves their state and rebuilds them through getItem. The
 * category list is kept by reference, a null list yields zero pages, and each page title is its
 * category's title.
 */
package com.mitadex.color.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mitadex.color.feature.category.TagPageFragment;
import com.mitadex.color.model.Category;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "b";

    private List<Category> categories;

    public CategoryPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int i) {
        Log.d(TAG, "getItem: ");
        return TagPageFragment.newInstance(categories.get(i));
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getTitle();
    }

    /**
     * These two overrides only log before delegating to the superclass.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem: ");
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem: ");
        super.destroyItem(container, position, object);
    }
}
