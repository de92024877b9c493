/*
 * Presents TextureAdapter's grid in a full-screen bottom sheet that opens fully expanded and hides
 * without a collapsed state. A loading view fills the screen until setTextures delivers a
 * non-empty list, which is stored behind a leading null entry meaning no texture. The hosting
 * ColorActivity acts as the adapter's TextureSelectListener, and both the close button and hide
 * move the sheet to the hidden state while that activity is still running.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.model.Texture;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.filler.ColorActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 纹理选择板
 * Texture selection board
 */

public class TextureBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "k";

    private View contentView;
    private RecyclerView recyclerView;
    private TextureAdapter adapter;
    private ColorActivity activity;
    private BottomSheetBehavior behavior;
    private BottomSheetDialog dialog;
    private LinearLayout loadingView;
    /**
     * Shared with the adapter by reference; setTextures edits this list in place so the adapter
     * sees the new items.
     */
    private List<Texture> textures = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 允许全屏 Allow full screen
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contentView = View.inflate(getContext(), R.layout.bottom_sheet_textures, null);
        loadingView = contentView.findViewById(R.id.loading_ll);
        // The loading view is made as tall as the screen so the sheet opens at full height before
        // any data arrives.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingView.getLayoutParams();
        params.height = NetworkUtils.getScreenHeight(getActivity());
        loadingView.setLayoutParams(params);
        loadingView.setVisibility(View.VISIBLE);

        recyclerView = contentView.findViewById(R.id.textures_recycler_view);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        if (getActivity() instanceof ColorActivity) {
            activity = (ColorActivity) getActivity();
        }

        // The content view has a parent only after setContentView above, so this lookup must come
        // after it.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        // With peek height 0 and the collapsed state skipped, the sheet is either expanded or
        // hidden, and dragging it down hides it.
        behavior.setPeekHeight(0);
        behavior.setSkipCollapsed(true);


        // ColorActivity is passed as both activity and listener, so it implements
        // TextureSelectListener.
        adapter = new TextureAdapter(activity, textures, activity);
        recyclerView.setAdapter(adapter);


        contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay lets the close button's ripple play before the sheet hides.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        }
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
            }
        });

        return dialog;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Analytics.logKeyValueEvent("texture_dialog_show", "texture_panel_show");
        }
    }

    /**
     * Must run after onCreateDialog, since loadingView and adapter are created there. A null or
     * empty list leaves the loading view and current items as they are; otherwise a null is put
     * first, so 3 textures become 4 items with the no-texture entry on top.
     */
    public void setTextures(List<Texture> textures) {
        Log.d(TAG, "bbsetData: ");
        if (textures != null && textures.size() > 0) {
            loadingView.setVisibility(View.GONE);
            this.textures.clear();
            this.textures.add(null);
            this.textures.addAll(textures);
            adapter.notifyDataSetChanged();
        }
    }

    public void hide() {
        // Same guard as the close button: the state is not changed when the host is not a
        // ColorActivity or is finishing.
        if (activity != null && !activity.isFinishing()) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Expands the sheet each time the fragment starts, since the collapsed state is skipped
        // and the peek height is 0.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
