/*
 * Loads textures for a view: the texture list comes from the API, and a texture bitmap comes from
 * app assets, a local cache file or a download. The constructor at once loads the texture whose id
 * was last saved in preferences, so the view can receive showBitmap while the presenter is still
 * being built. Network and download work runs on the io scheduler and delivers results on the main
 * thread. Those subscriptions go into a CompositeDisposable that unsubscribe clears, which cancels
 * pending work but still accepts later loads.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.color.model.PageHelper;
import com.mitadex.color.model.Texture;
import com.mitadex.color.model.TextureList;
import com.mitadex.color.network.ApiClient;
import com.mitadex.color.utils.FileDownloader;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.StorageUtils;
import com.mitadex.color.utils.TextureManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;

public class TexturePresenterImpl implements TextureContract.TexturePresenter {
    private static final String TAG="b";

    private io.reactivex.disposables.CompositeDisposable disposables;
    private Context context;
    private TextureContract.TextureView view;

    public TexturePresenterImpl(Context context,TextureContract.TextureView view){
        this.context=context;
        this.view=view;
        // Must be created before loadLastTexture, because a download started there adds its
        // subscription to this set.
        disposables=new io.reactivex.disposables.CompositeDisposable();

        loadLastTexture();
    }

    private void loadLastTexture(){
        String lastId= PreferenceUtils.getLastTextureId(context);
        // No saved id means the constructor shows nothing.
        if(TextUtils.isEmpty(lastId))return;

        Texture texture= TextureManager.getInstance().getTexture(lastId);
        // An id unknown to TextureManager gets a Texture built from the id alone. For example, id
        // "x" gives /thumbs/textures/x-raw.png, fetched from under BASE_URL.
        if(texture==null){
            String url=String.format("/thumbs/textures/%s-raw.png",lastId);
            texture=new Texture(lastId,url);
        }

        loadTextureBitmap(texture);
    }

    /**
     * On error 0 the list replaces the TextureManager cache before the view shows it. Any other
     * answer, or a network error, goes to the view's showErrorMessage.
     */
    public void loadTextures(){
        ApiClient.getService().getTextures().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<TextureList>() {
                    @Override
                    public void onNext(TextureList textures) {
                        handleList(textures);
                    }

                    // Called only from onNext, on the main thread because of observeOn.
                    public void handleList(TextureList textureList){
                        Log.d(TAG, "onNext: "+textureList);
                        if(textureList.error==0){
                            TextureManager.getInstance().updateTextures(textureList.data);
                            view.showTextures(textureList.data);
                        }else{//请求失败
                            view.showErrorMessage(textureList.message);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the subscription lets unsubscribe cancel a request that is still
                        // in flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: "+e.getMessage());
                        view.showErrorMessage(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void loadTextureBitmap(final Texture texture){
        Log.d(TAG, "getTextureBitmap: start");
        // A built-in texture is read from assets/textures/<id> and is never copied to disk. The
        // decodeStream result goes to the view as it is, and an exception is printed before the
        // method returns.
        if(texture!=null && texture.isBuiltIn()){//是内置贴图
            //从asset中读取
            try (InputStream in = context.getAssets().open("textures/" + texture.getId())) {
                view.showBitmap(BitmapFactory.decodeStream(in));
                Log.d(TAG, "getTextureBitmap: from local");
            }catch (Throwable e){
                e.printStackTrace();
            }
            return;
        }

        // Other textures are cached as StorageUtils.getBaseDir + "textures/" + id. For example, id
        // "x" maps to <base>textures/x.
        String texturePath= StorageUtils.getBaseDir(context)+"textures";
        final File dir=new File(texturePath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        // From here on, texture must be non-null, because getId is called on it.
        final File f=new File(texturePath+"/"+texture.getId());
        // A missing cache file starts a download. An existing file is decoded and shown right
        // away.
        if(!f.exists()) {
            //如果文件不存在
            disposables.add(Observable.create(new io.reactivex.ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(io.reactivex.ObservableEmitter<Boolean> e) {
                    // Emits the downloader's Boolean result once, given the full URL, the target
                    // directory and the file name.
                    e.onNext(FileDownloader.download(PageHelper.BASE_URL +texture.getUrl(), dir.getAbsolutePath(),f.getName()));
                }
            }).subscribeOn(Schedulers.io())
                    .map(new Function<Boolean, Bitmap>() {
                        @Override
                        public Bitmap apply(Boolean result) throws Exception {
                            // A null or false result becomes an error, so a failed download is
                            // never decoded.
                            if(null==result || !result){
                                throw new Exception("Fail download texture");
                            }

                            try {
                                // If decodeFile returns null, RxJava's map rejects the null value,
                                // and the failure reaches the error consumer.
                                return BitmapFactory.decodeFile(f.getAbsolutePath());
                            }catch (Exception exception){
                                throw new Exception("Fail decode texture bitmap");
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            Log.d(TAG, "accept: ");
                            view.showBitmap(bitmap);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Download and decode errors are only logged. The view receives
                            // neither showBitmap nor showErrorMessage.
                            Log.d(TAG, "accept: throwable:"+throwable.getMessage());
                        }
                    }));
        }else{
            // The cached file is decoded on the calling thread, and any throwable is dropped
            // without logging.
            try {
                //文件已经存在
                view.showBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            }catch (Throwable throwable){}
        }
        // On the download path this logs before the bitmap arrives, so "end" marks the method's
        // return, not the load.
        Log.d(TAG, "getTextureBitmap: end");
    }

    @Override
    public void subscribe() {

    }

    /**
     * Only unsubscribe touches disposables; subscribe does nothing.
     */
    @Override
    public void unsubscribe() {
        if(disposables!=null){
            disposables.clear();
        }
    }
}
