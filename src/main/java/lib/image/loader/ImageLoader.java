package lib.image.loader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdk.state.RecycleState;

/**
 * Loads a picture from a URL on the network executor and sets it on the main looper. Each
 * request is used once: into() on a finished request throws.
 */
public class ImageLoader {

    public final Activity activity;
    public String url;
    public final RecycleState state = RecycleState.create();

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        state.ensureNotReleased();
        state.setRecycled(true);
        AppExecutors.getInstance().networkIO().execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                LogTool.e("图片加载失败：" + url, e);
            }
            Bitmap result = bitmap;
            MainLooper.getInstance().post(() -> {
                if (result != null && !ContextUtil.isDestroy(activity)) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }
}
