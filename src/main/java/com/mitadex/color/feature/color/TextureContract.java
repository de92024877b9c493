/*
 * Pairs a view that shows textures, a bitmap or an error with a presenter that adds nothing to
 * Callback.
 */
package com.mitadex.color.feature.color;

import android.graphics.Bitmap;

import com.mitadex.color.base.Callback;
import com.mitadex.color.model.Texture;

import java.util.List;

public interface TextureContract {
    interface TextureView {

        void showTextures(List<Texture> textures);

        void showBitmap(Bitmap bitmap);

        void showErrorMessage(String error);
    }

    interface TexturePresenter extends Callback {

    }
}
