// Stand-in for android-gif-drawable's GifDrawable (its native library can't load on this host):
// the frames are decoded with Glide's gifdecoder and played by scheduling the drawable itself.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every frame is decoded when the drawable is built and kept as its own bitmap, unlike the
 * library, which decodes frames natively into one buffer while playing.
 */
public class GifDrawable extends Drawable implements Runnable {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int frameIndex;
    private boolean playing;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] data = readAll(assets.open(assetName));
        StandardGifDecoder decoder = new StandardGifDecoder(new FreshBitmaps());
        decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) throw new IOException("Broken GIF frame " + i + " in " + assetName);
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            delays.add(Math.max(20, decoder.getDelay(i)));
        }
        if (frames.isEmpty()) throw new IOException("No GIF frames in " + assetName);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (playing) return;
        playing = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(frameIndex));
    }

    public void stop() {
        playing = false;
        unscheduleSelf(this);
    }

    @Override
    public void run() {
        if (!playing) return;
        // The frame index wraps around forever, so this stub ignores the GIF's loop count, unlike
        // the library, which stops after that many loops.
        frameIndex = (frameIndex + 1) % frames.size();
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(frameIndex));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frames.get(frameIndex), null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.get(0).getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.get(0).getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static class FreshBitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
