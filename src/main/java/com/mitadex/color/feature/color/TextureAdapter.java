/*
 * Lists textures in a two-column grid of square cards, loading each thumbnail with Glide and
 * marking the selected texture. The selected id starts from preferences; a tap waits for the
 * ripple, then passes the texture to TextureSelectListener, stores the new id in preferences, logs
 * it and rebinds all cards. A null entry in the list stands for no texture: it shows a fixed
 * image, is marked when the stored id is empty, and selecting it stores an empty id.
 */
package com.mitadex.color.feature.color;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.model.PageHelper;
import com.mitadex.color.model.Texture;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.TextureManager;

import java.util.List;

/**
 * 纹理列表适配器
 * Texture list adapter
 */

public class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final String TAG = "j";

    private Context context;
    private List<Texture> textures;
    private TextureSelectListener listener;
    /**
     * An empty string means the no-texture entry is selected; otherwise it is compared with each
     * texture's id in bind.
     */
    private String selectedTextureId;

    private int itemHeight;

    public TextureAdapter(Activity activity, List<Texture> textures, TextureSelectListener listener) {
        this.textures = textures;
        // Keeps the application context; the activity itself is used only once, to measure the
        // screen width.
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.selectedTextureId = PreferenceUtils.getLastTextureId(context);

        computeItemHeight(activity);
    }

    private void computeItemHeight(Activity activity) {
        int screenWidth = NetworkUtils.getScreenWidth(activity);
        int gridColumn = 2;
        // Each card's width is the screen width minus one card margin on both sides of each of the
        // 2 columns, split in two; e.g. 1080 px with an 8 px margin gives (1080 − 32) / 2 = 524.
        // The height is set to the same value so cards are square.
        int itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.card_margin) * gridColumn * 2) / gridColumn;
        itemHeight = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_texture, parent, false);
        return new TextureViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Texture texture = textures.get(position);
        TextureViewHolder itemViewHolder = (TextureViewHolder) holder;
        ViewGroup.LayoutParams params = itemViewHolder.thumbnailView.getLayoutParams();
        // Applied on every bind so each thumbnail gets the computed square height.
        params.height = itemHeight;
        itemViewHolder.thumbnailView.setLayoutParams(params);

        itemViewHolder.bind(texture);
    }

    @Override
    public int getItemCount() {
        return textures == null ? 0 : textures.size();
    }

    class TextureViewHolder extends RecyclerView.ViewHolder {
        public Texture texture;
        public CardView card;
        public ImageView thumbnailView;
        public ImageView selectedIndicator;

        public TextureViewHolder(View itemView) {
            super(itemView);
            this.card = (CardView) itemView;
            this.thumbnailView = itemView.findViewById(R.id.card_thumbnail);
            this.selectedIndicator = itemView.findViewById(R.id.item_selected_iv);
        }

        public void bind(final Texture texture) {
            this.texture = texture;
            // Thumbnails are kept out of Glide's memory cache, and the loading drawable shows
            // until each image arrives.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_img_loading);
            if (this.texture != null) {
                // A non-empty built-in URI for the id wins; an empty one means the preview path is
                // appended to PageHelper.BASE_URL and fetched remotely.
                String builtInUri = TextureManager.getInstance().getBuiltInTextureUri(this.texture.getId());
                if (!TextUtils.isEmpty(builtInUri)) {
                    // 内置纹理图片  Built-in texture image
                    Glide.with(itemView.getContext())
                            .load(builtInUri)
                            .apply(options)
                            .into(thumbnailView);
                } else {
                    // 远程纹理图片  Remote texture image
                    Glide.with(itemView.getContext())
                            .load(PageHelper.BASE_URL + texture.getPreviewUrl())
                            .apply(options)
                            .into(thumbnailView);
                }
            } else {
                Glide.with(itemView.getContext())
                        .load(R.drawable.ic_no_texture)
                        .into(thumbnailView);
            }

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Waits ripple_duration_fast before acting so the touch ripple can finish
                    // before the list refreshes.
                    card.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Without a listener the selection is neither stored nor logged.
                            if (listener != null) {
                                listener.onTextureSelected(texture);
                                // Reads the holder's currently bound texture; null maps to "",
                                // which bind treats as the no-texture entry being selected.
                                selectedTextureId = TextureViewHolder.this.texture == null ? "" : TextureViewHolder.this.texture.getId();
                                Analytics.logEventWithParams("texture_dialog_show", "texture_panel_item_select", TextUtils.isEmpty(selectedTextureId) ? "default" : selectedTextureId);
                                PreferenceUtils.setLastTextureId(context, selectedTextureId);
                                // Rebinds every card so the indicator moves to the new selection.
                                notifyDataSetChanged();
                            }
                        }
                    }, context.getResources().getInteger(R.integer.ripple_duration_fast));
                }
            });

            // The indicator is set both ways on every bind because holders are recycled; with an
            // empty id only the null entry shows it, otherwise only the texture whose id matches.
            if (TextUtils.isEmpty(selectedTextureId)) {
                selectedIndicator.setVisibility(View.GONE);
                if (this.texture == null) {
                    // 第一项默认空无 The first item defaults to empty
                    selectedIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.texture != null && this.texture.getId().equals(selectedTextureId)) {
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    selectedIndicator.setVisibility(View.GONE);
                }

            }
        }
    }
}
