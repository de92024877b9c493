/*
 * Keeps the texture catalogue as a lazy singleton. Creating it first lists the bundled files in
 * the textures asset folder, then requests the remote list on the io scheduler and handles the
 * answer on the main thread. There, updateTextures rebuilds the id map and the ordered list and
 * flags entries whose id matches a bundled file name. Until that answer arrives getTexture returns
 * null, and a failed or error response leaves the previous data in place.
 */
package com.mitadex.color.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.color.AppEx;
import com.mitadex.color.model.Texture;
import com.mitadex.color.model.TextureList;
import com.mitadex.color.network.ApiClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureManager {

    private static final String TAG = "o";

    private static TextureManager instance;
    private HashMap<String, Texture> textureMap = new HashMap<>();
    /**
     * Keyed by asset file name; a remote texture counts as built-in when its id equals one of
     * these names.
     */
    private HashMap<String, Texture> builtInTextures = new HashMap<>();
    private List<Texture> textureList = new ArrayList<>();

    /**
     * Field initializers run before the constructor body, so this context is ready when the
     * constructor loads textures.
     */
    private Context appContext = AppEx.getInstance().getApplicationContext();

    private TextureManager() {
        loadRemoteTextures();
    }

    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }


    private void loadLocalTextures() {
        AssetManager assetManager = appContext.getAssets();
        String[] items = null;
        try {
            items = assetManager.list("textures");
            // An empty or missing folder keeps the built-in set as it was.
            if (items != null && items.length > 0) {
                if (builtInTextures.size() > 0) {
                    builtInTextures.clear();
                }
                for (int i = 0; i < items.length; i++) {
                    Log.d(TAG, "loadLocalTextures: item :" + items[i]);
                    Texture texture = new Texture(items[i]);
                    texture.setBuiltIn(true);
                    builtInTextures.put(items[i], texture);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String getBuiltInTextureUri(String fileName) {
        if (builtInTextures != null && builtInTextures.containsKey(fileName)) {
            return "file:///android_asset/textures/" + fileName;
        } else {
            return null;
        }
    }

    private void loadRemoteTextures() {
        loadLocalTextures();
        ApiClient.getService().getTextures()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TextureList>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(TextureList textureList) {
                        handleTextureList(textureList);
                    }

                    private void handleTextureList(TextureList colorTextures) {
                        Log.d(TAG, "onNext: " + colorTextures);
                        // Only error code 0 updates the catalogue; other codes are logged and
                        // ignored.
                        if (colorTextures.error == 0) {
                            updateTextures(colorTextures.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public Texture getTexture(String texId) {
        if (TextUtils.isEmpty(texId)) {
            return null;
        } else {
            return textureMap.get(texId);
        }
    }

    public void updateTextures(List<Texture> colorTextures) {
        // A null or empty list returns early, so it never wipes the current catalogue.
        if (colorTextures == null || colorTextures.size() == 0) {
            return;
        }
        // Both collections are cleared and refilled together; the list keeps server order, and a
        // repeated id leaves the later texture in the map but both in the list.
        textureList.clear();
        textureMap.clear();

        for (Texture texture: colorTextures) {
            textureMap.put(texture.getId(), texture);
            if (builtInTextures.containsKey(texture.getId())) {
                // This sets the flag on the caller's Texture objects themselves.
                texture.setBuiltIn(true);
            }
            textureList.add(texture);
        }

    }

}
