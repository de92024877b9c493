/*
 * Declares the view and presenter interfaces of the share screen; the presenter adds nothing
 * beyond what Callback declares.
 */
package com.mitadex.color.feature.share;

import android.graphics.Bitmap;

import com.mitadex.color.base.Callback;

public interface ShareContract {

    interface ShareView{
        void showBitmap(Bitmap bitmap);

        void close();

        void onSaveFinished(boolean success);

    }

    interface SharePresenter extends Callback{
    }
}
