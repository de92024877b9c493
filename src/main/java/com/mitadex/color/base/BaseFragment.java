/*
 * Empty fragment base class with no behaviour of its own.
 */
package com.mitadex.color.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
