/*
 * Shows a scrollable help screen: a vertical list of cards, each with a title, a description and
 * an animated GIF loaded from the app's assets. start launches the screen, onCreate inflates the
 * layout, and setupViews wires the toolbar and the list. The inner GuideAdapter builds its fixed
 * list of guide items once, in its constructor, and binds each card. GIFs appear paused, and a tap
 * on a card toggles playback and the play overlay.
 */
package com.mitadex.color.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitadex.color.R;
import com.mitadex.color.model.GuideItem;
import com.mitadex.color.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class HelpActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GuideAdapter adapter;

    private static final String TAG=HelpActivity.class.getSimpleName();
    private Toolbar toolbar;

    /**
     * Launches this screen from any context. The intent carries no extras, since the guide content
     * is fixed in GuideAdapter.
     */
    public static void start(Context context) {
        Log.d(TAG, "startActivity: ");
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupViews();
    }

    /**
     * Must run after setContentView, because every view here is looked up in the inflated layout.
     * The adapter's constructor already loads all items, so the list is full on its first layout.
     */
    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.help));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        adapter = new GuideAdapter();
        recyclerView = findViewById(R.id.guide_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Closes the screen when the toolbar's up arrow (android.R.id.home) is pressed. True is
     * returned for every item, marking each one as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Holds the guide items built in loadItems and binds each one to a card. itemWidth is computed
     * once and reused for every bound image.
     */
    public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

        private List<GuideItem> items;
        private int itemWidth;   //image width

        public GuideAdapter() {
            items = new ArrayList<>();
            loadItems();
            // Images take 90% of the width reported by NetworkUtils.getScreenWidth. For 1080 px
            // this gives 972 px, and onBindViewHolder then makes the height (int) (0.8 * 972) =
            // 777 px.
            itemWidth = (int) (NetworkUtils.getScreenWidth(HelpActivity.this) * 0.9);
        }

        /**
         * Each item pairs a localized title and description with an asset path under guide/. The
         * add order, which is the on-screen order, is move and zoom, fill, brush, then undo and
         * redo, not the variables' numbering. A second call would append duplicates, because items
         * is not cleared.
         */
        public void loadItems() {
            GuideItem item1 = new GuideItem(getString(R.string.guide_move_and_zoom),
                    getString(R.string.guide_move_and_zoom_des), "guide/scale_guide.gif");
            GuideItem item2 = new GuideItem(getString(R.string.guide_color_with_fill),
                    getString(R.string.guide_color_with_fill_des), "guide/tap_color_guide.gif");
            GuideItem item3 = new GuideItem(getString(R.string.guide_undo_and_redo),
                    getString(R.string.guide_undo_and_redo_des), "guide/undo_guide.gif");
            GuideItem item4 = new GuideItem(getString(R.string.guide_color_with_brush),
                    getString(R.string.guide_color_with_brush_des), "guide/brush_guide.gif");
            items.add(item1);
            items.add(item2);
            items.add(item4);
            items.add(item3);
        }

        @Override
        public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recycler_item_guide, parent, false);
            return new GuideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final GuideViewHolder holder, int position) {
            final GuideItem item = items.get(position);
            holder.titleText.setText(item.title);
            holder.descriptionText.setText(item.description);

            // A new GifDrawable is decoded from the assets on every bind and stopped at once, so
            // each card shows a still image with the play overlay visible. The image is forced to
            // itemWidth by 0.8 times itemWidth and stretched with FIT_XY. If the asset cannot be
            // opened, the stack trace is printed and the image view keeps its current drawable.
            try {
                GifDrawable gifDrawable = new GifDrawable(getAssets(), item.path);
                gifDrawable.stop();
                holder.playControl.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams imgParams = holder.guideImage.getLayoutParams();
                imgParams.width = itemWidth;
                imgParams.height = (int) (0.8 * itemWidth);
                holder.guideImage.setLayoutParams(imgParams);
                holder.guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.guideImage.setImageDrawable(gifDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Toggles the GIF currently in the image view. A playing GIF is stopped and the
            // overlay shown again; a stopped one is started and the overlay hidden. The overlay
            // icon is set to the pause drawable on every tap, before either branch runs. A view
            // holding no GifDrawable ignores the tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.guideImage.getDrawable() instanceof GifDrawable) {
                        holder.playControl.setImageResource(R.drawable.ic_video_pause);
                        if (((GifDrawable) holder.guideImage.getDrawable()).isPlaying()) {
                            ((GifDrawable) holder.guideImage.getDrawable()).stop();
                            holder.playControl.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onClick: point2 stop");
                        } else {
                            holder.playControl.setVisibility(View.GONE);
                            ((GifDrawable) holder.guideImage.getDrawable()).start();
                            Log.d(TAG, "onClick: point3 start");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the card's views, looked up once by id in recycler_item_guide so that binding
         * does not search the layout again.
         */
        public class GuideViewHolder extends RecyclerView.ViewHolder {

            public ConstraintLayout container;
            public ImageView guideImage;
            public ImageView playControl;
            public TextView titleText;
            public TextView descriptionText;

            public GuideViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.guide_container_cl);
                guideImage = itemView.findViewById(R.id.guide_one);
                playControl = itemView.findViewById(R.id.play_control);
                titleText = itemView.findViewById(R.id.guide_title);
                descriptionText = itemView.findViewById(R.id.guide_description);
            }
        }
    }
}
