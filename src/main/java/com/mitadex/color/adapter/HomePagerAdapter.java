/*
 * Builds the home screen's pages from an array of type codes: 0 gives a PhotosFragment and 1 a
 * MyWorksFragment, and FragmentPagerAdapter keeps each created fragment in the fragment manager.
 * The page count is the array's length, or zero for a null array.
 */
package com.mitadex.color.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitadex.color.feature.works.MyWorksFragment;
import com.mitadex.color.fragments.PhotosFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "a";

    private int[] types;


    public HomePagerAdapter(FragmentManager fm, int[] types) {
        super(fm);
        this.types = types;
    }

    @Override
    public Fragment getItem(int i) {
        Log.d(TAG, "getItem: ");
        Fragment fragment = null;
        // Any other type code leaves fragment null, and null is returned.
        switch (types[i]) {
            case 0:
                fragment = new PhotosFragment();
                break;
            case 1:
                fragment = new MyWorksFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.length;
    }

    /**
     * Both overrides delegate to the superclass unchanged.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
