package com.mitadex.color.feature.color;

import com.mitadex.color.model.Texture;

/**
 * 纹理选择接口  Texture selection interface
 */

public interface TextureSelectListener {
    /**
     * Receives the picked texture. Null means the no-texture entry.
     */
    void onTextureSelected(Texture texture);

}
