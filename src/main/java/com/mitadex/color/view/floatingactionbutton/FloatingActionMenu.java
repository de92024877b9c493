package com.mitadex.color.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitadex.color.R;

/**
 * A menu button with the items declared inside it in the layout stacked above it. The items show
 * only while the menu is open; a disabled menu does not open, and its dimmed button's taps still
 * reach the button's click listener.
 */
public class FloatingActionMenu extends LinearLayout {
    private ImageView menuButton;
    private boolean opened;
    private OnMenuToggleListener toggleListener;

    public interface OnMenuToggleListener {
        void onMenuToggle(boolean opened);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuButton = new FloatingActionButton(getContext(), null);
        menuButton.setImageResource(R.drawable.ic_fill_pure_color_selected);
        int size = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
        addView(menuButton, new LayoutParams(size, size));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        showItems(false);
    }

    public ImageView getMenuButton() {
        return menuButton;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
    }

    public void toggleMenu() {
        if (opened) {
            close(true);
        } else if (isEnabled()) {
            opened = true;
            showItems(true);
            if (toggleListener != null) toggleListener.onMenuToggle(true);
        }
    }

    /**
     * The menu closes at once either way: this menu does not animate.
     */
    public void close(boolean animate) {
        if (!opened) return;
        opened = false;
        showItems(false);
        if (toggleListener != null) toggleListener.onMenuToggle(false);
    }

    public void setMenuEnabled(boolean enabled) {
        setEnabled(enabled);
        menuButton.setAlpha(enabled ? 1f : 0.3f);
        if (!enabled) close(false);
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}
