/*
 * Fetches images and resources over HTTP on background threads. loadImageInto downloads an image
 * and decodes it at a quarter of its width and height. Then, on the UI thread, it clears the
 * loading flag in AdSettings, hides the progress bar and shows the bitmap. preloadImage checks for
 * internet and, only when access is available, has cacheImage pass the downloaded stream to
 * ResourceExtractor.writeArchive instead of decoding it.
 */
package com.dallero.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ads.network.HttpHelper;
import com.dallero.sdk.ads.network.InternetChecker;
import com.dallero.sdk.ads.network.ResultCallback;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.ResourceExtractor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads and displays ad images. Also downloads a resource
 * and hands its stream to ResourceExtractor.
 */
public class ImageDownloader {

    /**
     * Does nothing further when the stream cannot be opened; the task result is always null.
     */
    private static void cacheImage(final Context context, final String imgUrl) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                InputStream stream = HttpHelper.openGetStream(context, imgUrl);
                if (stream == null) return null;
                ResourceExtractor.writeArchive(context, stream);
                return null;
            }
        }.execute();
    }

    public static void preloadImage(final Context context, final String imgUrl) {
        InternetChecker.checkInternet(context, new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == ErrorCodes.CODE_HAS_INTERNET_ACCESS)
                    cacheImage(context, imgUrl);
            }
        });
    }

    /**
     * The progress bar may be null. The loading flag is cleared and the bar hidden even when the
     * download or decode fails, while the image view is only updated and enabled when a bitmap was
     * decoded.
     */
    public static void loadImageInto(final Context context, final String imgUrl,
                                     final ImageView imageView, boolean keepAlive,
                                     final ProgressBar progressBar, boolean isLoadedFirstTime) {
        final boolean[] isLoadedLocal = {isLoadedFirstTime};
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                InputStream stream = HttpHelper.openGetStream(context, imgUrl);
                if (stream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 keeps every fourth pixel in each dimension, so a 1200x800
                    // image decodes to 300x200, a sixteenth of the pixels.
                    options.inSampleSize = 4;
                    try {
                        return BitmapFactory.decodeStream(stream, null, options);
                    } finally {
                        // The finally block closes the stream whether decodeStream returned a
                        // bitmap, returned null or threw; a close failure is logged rather than
                        // propagated.
                        try {
                            stream.close();
                        } catch (IOException e) {
                            LogUtils.logException(context, e);
                        }
                    }
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                AdSettings.setImageLoading(context, false);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setEnabled(true);
                    isLoadedLocal[0] = true;
                }
            }
        }.execute();
    }
}
