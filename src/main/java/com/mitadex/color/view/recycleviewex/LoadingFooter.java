/*
 * A LinearLayout holding a spinner and a label, both centred; setState is the one place that shows
 * or hides them and picks the text, and the constructor ends with it so a new footer is blank. Any
 * state but NetWorkError removes the click listener, so a retry listener must be set after
 * setState(NetWorkError), as LoadingFooterHelper does.
 */
package com.mitadex.color.view.recycleviewex;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitadex.color.R;

/**
 * The row under a paged list: empty, loading, the end of the list, or a network error to tap.
 */
public class LoadingFooter extends LinearLayout {
    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One padding value from the resources is used on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.color_bottom_action_padding);
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // The spinner shows only while Loading.
        progressBar.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        switch (state) {
            case Loading:
                textView.setText(R.string.loading);
                break;
            case TheEnd:
                textView.setText(R.string.the_end);
                break;
            case NetWorkError:
                textView.setText(R.string.footer_network_error);
                break;
            default:
                // Normal clears the text; the label is also hidden below.
                textView.setText(null);
        }
        textView.setVisibility(state == State.Normal ? View.GONE : View.VISIBLE);
        // Dropping the listener here stops a retry tap from firing once the footer has left the
        // error state.
        if (state != State.NetWorkError) {
            setOnClickListener(null);
        }
    }
}
