/*
 * Downloads the media file picked in a VastModel to the activity's cache directory as placementId
 * + ".mp4" on an AsyncTask worker, then points the model at the local copy. Callers must set the
 * public vastModel, activity, placementId and delegate fields before execute(), because
 * doInBackground and the callbacks read them without checks. doInBackground streams the body while
 * publishing pairs of bytes so far and total bytes, and onProgressUpdate turns each pair into a
 * percentage for the delegate. onPostExecute then either rewrites the media URL to the file path,
 * saves the model with Tools.saveObjToFile and calls onFinish, or reports onError.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoDownloader extends AsyncTask<Void, Long, Boolean> {

    public VastModel vastModel = null;
    private String TAG = "DeemaSDKLog:VideoDownloader";
    private File mediaFile = null;

    @SuppressLint("StaticFieldLeak")
    public Activity activity = null;
    public String placementId;
    public VideoDownloaderAsyncResponse delegate = null;

    /**
     * Only the context used for saving is held weakly. If it has been collected, contextRef.get()
     * returns null and that null is passed to saveObjToFile.
     */
    private WeakReference<Context> contextRef;

    public VideoDownloader(Context contextRef) {

        this.contextRef = new WeakReference<>(contextRef);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The 100-second connect, write and read timeouts are much longer than OkHttp's 10-second
        // defaults, which allows slow transfers of large files.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(vastModel.getPickedMediaFileURL())
                .get()
                .build();

        Call call = okHttpClient.newCall(request);

        try {
            Response response = call.execute();

            // Both 200 and 201 are treated as a usable response.
            if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_CREATED) {

                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    VastLog.i(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                InputStream inputStream = null;
                OutputStream output = null;


                try {
                    inputStream = response.body().byteStream();

                    byte[] buff = new byte[4096];
                    long downloaded = 0;
                    // The final check compares the bytes read against this value. A 1,000,000-byte
                    // body with a matching header returns true, while a server that sends no
                    // length gives -1, and the task then reports failure.
                    long target = response.body().contentLength();

                    // The file name depends only on placementId, so two downloads for the same
                    // placement write to the same file.
                    mediaFile = new File(activity.getCacheDir(), placementId + ".mp4");
                    output = new FileOutputStream(mediaFile);

                    // This first update makes the delegate start at 0%.
                    publishProgress(0L, target);

                    while (true) {

                        int readed = inputStream.read(buff);
                        if (readed == -1) {
                            break;
                        }
                        //write buff
                        output.write(buff, 0, readed);

                        downloaded += readed;
                        publishProgress(downloaded, target);
                        // Cancellation is checked after each 4096-byte chunk is written. On
                        // cancel, the delegate's onError runs here on the worker thread, and
                        // AsyncTask skips onPostExecute for cancelled tasks.
                        if (isCancelled()) {
                            VastLog.e(TAG, "Error while downloading video");
                            delegate.onError("Error while downloading video");
                            return false;
                        }
                    }
                    output.flush();
                    output.close();
                    return downloaded == target;
                } catch (IOException ex) {
                    VastLog.e(TAG, ex.getMessage());
                    // An IOException during the transfer returns false. The finally still closes
                    // both streams, and an IOException thrown by close itself falls to the outer
                    // catch.
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }
            } else {
                // This fixed message is logged for every status other than 200 or 201, whatever
                // the actual code was.
                VastLog.e(TAG, "Error while downloading video _ 404 Not Found");
                response.close();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            VastLog.e(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // For example, 1024 of 4096 gives 0.25 * 100 = 25. The int cast truncates, so 4095 of 4096
        // reports 99 until the last chunk arrives.
        int p = (int) ((((float) values[0] / values[1])) * 100);
        delegate.updateProgress(p);
        VastLog.i(TAG, "Downloading video for cache progress: " + Arrays.toString(values));
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        super.onPostExecute(successful);
        // Success requires the file to exist and the background result to be true. Every other
        // outcome produces a single generic onError.
        if (mediaFile != null && mediaFile.exists() && successful) {
            VastLog.d(TAG, "Downloading video for cache completed");
            // From here on, the model's media URL is a local absolute path, and that path is what
            // gets saved under "vObj.tmp" plus the placement id.
            vastModel.setPickedMediaFileURL(mediaFile.getAbsolutePath());
            Tools.saveObjToFile(contextRef.get(), vastModel, "vObj.tmp" + placementId);
            delegate.onFinish();
        } else {
            delegate.onError("Downloading video failed");
        }
    }
}
