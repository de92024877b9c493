/*
 * Prepares a finished picture for saving and sharing: it decodes the picture, shows it, and,
 * unless the user is unlocked, draws a watermark on a copy. The steps chain through RxJava, each
 * doing its work on the IO scheduler and starting the next from the main thread: loadImage,
 * composeWatermark, scaleImages, prepareShare, then the share-file writes. Bitmaps and progress
 * states are fields shared between these steps. requestSave and runWhenReady may arrive before the
 * chain reaches them; the request is then stored and acted on when the matching step finishes.
 * isUnlocked is checked again at each step to choose between the plain and watermarked image.
 */
package com.mitadex.color.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mitadex.color.R;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.model.Work;
import com.mitadex.color.utils.ResourceDownloader;
import com.mitadex.color.utils.ShareUtils;
import com.mitadex.color.utils.StorageUtils;
import com.mitadex.color.utils.WatermarkUtils;
import com.mitadex.filler.FillerDataManager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class SharePresenterImpl implements ShareContract.SharePresenter {

  private static final String TAG = "d";
  private Context context;
  private io.reactivex.disposables.CompositeDisposable disposables;
  private ShareContract.ShareView view;

  // left at its default value of 0
  private static int STATE_IDLE;
  private static int STATE_LOADING = 1;

  private static int STATE_WATERMARK_DONE = 2;
  private static int STATE_PLAIN_IDLE = 3;
  private static int STATE_PLAIN_LOADING = 4;
  private static int STATE_PLAIN_DONE = 5;

  /**
   * Progress of writing the plain share file. Only STATE_PLAIN_IDLE and STATE_PLAIN_DONE are ever
   * assigned.
   */
  private int plainState = STATE_PLAIN_IDLE;
  /**
   * Progress of writing the watermarked share file: STATE_IDLE until that write succeeds, then
   * STATE_WATERMARK_DONE.
   */
  private int watermarkState = STATE_IDLE;

  /**
   * Original with the watermark drawn on, set on the IO thread by composeWatermark. It stays null
   * when the user is unlocked at that point.
   */
  private Bitmap composedBitmap;
  /**
   * Decoded picture from loadImage; every other bitmap field is either this one or derived from
   * it.
   */
  private Bitmap originBitmap;
  /**
   * watermarkBitmap and plainBitmap are the sources of the share files. Both are set in
   * scaleImages, and runWhenReady checks them to tell how far the chain has got.
   */
  private Bitmap watermarkBitmap;
  private Bitmap plainBitmap;
  /**
   * Set by requestSave when the composed image does not exist yet; composeWatermark's success
   * handler performs the save.
   */
  private boolean saveRequested;
  private boolean unlocked;
  /**
   * A single pending callback. A newer runWhenReady call replaces it, and it is not cleared after
   * it runs.
   */
  private Callback readyCallback;


  interface Callback {
    void onReady();
  }

  public SharePresenterImpl(Context context, ShareContract.ShareView view) {
    this.context = context;
    this.view = view;
    disposables = new io.reactivex.disposables.CompositeDisposable();
  }

  /**
   * Decodes the picture of rawId, shows it and starts composeWatermark. A decode error closes the
   * view.
   */
  public void loadImage(final String rawId) {
    // The decode runs on the IO scheduler. Because RxJava 2 emitters reject null, a null decode
    // result reaches the error consumer as a NullPointerException.
    Observable.create(
        new ObservableOnSubscribe<Bitmap>() {
          @Override
          public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
            originBitmap = decodeBitmap(rawId);
            emitter.onNext(originBitmap);
            emitter.onComplete();
          }
        }
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<Bitmap>() {
              @Override
              public void accept(Bitmap bitmap) throws Exception {
                if (view != null) {
                  // Reads the field, which holds the same bitmap the emitter passed in.
                  view.showBitmap(originBitmap);
                }
                composeWatermark();
              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                view.close();
              }
            }
        );

  }

  /**
   * Returns the first hit from three sources in order: an in-memory bitmap from FillerDataManager,
   * the output file of a saved Work with that id, then the raw file path for the id. decodeFile
   * returns null when the file is missing or cannot be decoded.
   */
  private Bitmap decodeBitmap(String rawId) {
    Bitmap bitmap = FillerDataManager.getInstance().getWorkBitmap(rawId);
    if (bitmap != null) {
      return bitmap;
    }
    Work work = WorkRepository.getInstance().findWork(rawId);
    if (work != null) {
      return BitmapFactory.decodeFile(work.getOutputPicPath());
    }
    return BitmapFactory.decodeFile(ResourceDownloader.getRawPath(context, rawId));
  }

  /**
   * Runs the callback at once if the share file for the current mode is written; otherwise stores
   * it for that write's success handler. Unlocked mode waits on the plain file, locked mode on the
   * watermarked one. Example: locked, watermarkBitmap set but watermarkState still STATE_IDLE, so
   * the callback is stored and later run by saveWatermarkShare.
   */
  public void runWhenReady(Callback callback) {
    if (isUnlocked()) {
      if (plainBitmap == null) {
        readyCallback = callback;
        return;
      }
      if (plainState != STATE_PLAIN_DONE) {
        readyCallback = callback;
        return;
      }
      callback.onReady();
      return;
    }

    if (watermarkBitmap == null) {
      readyCallback = callback;
      return;
    }
    if (watermarkState != STATE_WATERMARK_DONE) {
      readyCallback = callback;
      return;
    }
    callback.onReady();

  }

  private void composeWatermark() {
    // Unlocked users skip the watermark and go straight to scaleImages.
    if (isUnlocked()) {
      scaleImages();
      return;
    }
    Observable.create(
        new ObservableOnSubscribe<Boolean>() {
          @Override
          public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
            Log.d(TAG, "composeBitmap: start");
            Bitmap watermark = BitmapFactory
                .decodeResource(context.getResources(),
                    R.drawable.ic_watermark);
            // The result is kept for saveToAlbum and scaleImages.
            composedBitmap = WatermarkUtils
                .createWatermarkBitmap(context, originBitmap,
                    watermark, 32, 32);
            Log.d(TAG, "composeBitmap: done");
            emitter.onNext(true);
            emitter.onComplete();
          }
        }
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<Boolean>() {
              @Override
              public void accept(Boolean result) throws Exception {
                // A save requested before the composed image existed is carried out here, before
                // the share files are prepared.
                if (saveRequested) {
                  saveToAlbum();
                }
                scaleImages();

              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, "composeBitmap error ");
                // Any failure while composing closes the view.
                view.close();
              }
            }
        );
  }

  /**
   * Only assigns references, with no resizing. plainBitmap gets the original, and watermarkBitmap
   * gets the composed image when locked and it exists. Afterwards prepareShare runs on the main
   * thread.
   */
  private void scaleImages() {
    Log.d(TAG, "compressedScale start");
    Observable.create(
        new ObservableOnSubscribe<Boolean>() {
          @Override
          public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
            plainBitmap = originBitmap;
            Log.d(TAG, "compress origin bitmap done");

            // If the user became unlocked after composing, watermarkBitmap stays null and only the
            // plain file is prepared.
            if (!isUnlocked() && composedBitmap != null) {
              watermarkBitmap = composedBitmap;
              Log.d(TAG, "compress compose bitmap done");
            }
            Log.d(TAG, "compressedScale done");
            emitter.onNext(true);
          }
        }
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<Boolean>() {
              @Override
              public void accept(Boolean result) throws Exception {
                prepareShare();
              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, "compressedScale error ");
              }
            }
        );
  }

  public void requestSave() {
    // Saves at once if the user is unlocked or the composed image is ready; otherwise the request
    // waits for composeWatermark.
    if (isUnlocked() || composedBitmap != null) {
      saveToAlbum();
      return;
    }
    saveRequested = true;
  }

  public void unlock() {
    // From here on isUnlocked is true, so later steps take the plain path. Steps already finished
    // are not redone.
    unlocked = true;
  }

  private void saveToAlbum() {
    Log.d(TAG, "saveImgToAlbum: ");
    Observable.create(
        new ObservableOnSubscribe<Boolean>() {
          @Override
          public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
            String path = ResourceDownloader.getPictureFilePath(context);
            // Unlocked users get the original without watermark; others get the composed image.
            Bitmap bitmap = isUnlocked() ? originBitmap : composedBitmap;
            emitter.onNext(StorageUtils.saveBitmap(context,bitmap, path));
          }
        }
    ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            new Consumer<Boolean>() {
              @Override
              public void accept(Boolean result) throws Exception {
                // The view receives the boolean StorageUtils returned. Exceptions while saving
                // only reach the log.
                view.onSaveFinished(result);

              }
            },
            new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                Log.d(TAG, "saveImgToAlbum error ");
              }
            }
        );
  }

  @Override
  public void unsubscribe() {

  }

  @Override
  public void subscribe() {

  }

  public boolean isUnlocked() {
    // Evaluated on every call rather than cached, so an unlock or VIP change mid-chain alters
    // which image later steps use.
    return unlocked || AdManager.getInstance().isVip();
  }

  private void prepareShare() {
    // Unlocked users get only the plain share file written; locked users get both.
    if (isUnlocked()) {
      savePlainShare();
    } else {
      saveWatermarkShare();
      savePlainShare();
    }
  }

  private void saveWatermarkShare() {
    // Skips the write once it has succeeded, because watermarkState is then STATE_WATERMARK_DONE.
    if (watermarkState == STATE_IDLE) {
      Observable.create(
          new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
              StorageUtils.saveBitmap(watermarkBitmap, ShareUtils.getSharePath(context, false));
              Log.d(TAG, "saveShareImg with watermark done");
              emitter.onNext(true);
            }
          }
      ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(
              new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                  // Marks the file ready. A stored callback then runs only in locked mode, the
                  // mode whose runWhenReady waits on this file.
                  watermarkState = STATE_WATERMARK_DONE;
                  if (readyCallback != null && !isUnlocked()) {
                    readyCallback.onReady();
                  }
                }
              },
              new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  Log.d(TAG, "saveShareImgWithWatermark error ");
                }
              }
          );
    }
  }

  private void savePlainShare() {
    Log.d(TAG, "saveShareImg start");
    // Skips the write once it has succeeded, because plainState is then STATE_PLAIN_DONE.
    if (plainState == STATE_PLAIN_IDLE) {
      Observable.create(
          new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
              StorageUtils.saveBitmap(plainBitmap, ShareUtils.getSharePath(context, true));
              Log.d(TAG, "saveShareImg without watermark done");
              emitter.onNext(true);
            }
          }
      ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(
              new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                  plainState = STATE_PLAIN_DONE;
                  // Mirror of the watermark case: here a stored callback runs only in unlocked
                  // mode.
                  if (readyCallback != null && isUnlocked()) {
                    readyCallback.onReady();
                  }
                }
              },
              new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                  Log.d(TAG, "saveShareImgWithoutWatermark error");

                }
              }
          );

    }
  }
}
