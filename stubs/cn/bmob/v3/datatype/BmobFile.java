// Stand-in for the Bmob backend SDK (in-process): a file column value (name, group, URL) and its image loading.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BmobFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String filename;
    private String group;
    private String url;

    /** A local file not uploaded yet: it has a name, no group and no URL. */
    public BmobFile(File file) {
        this.filename = file.getName();
    }

    public BmobFile(String fileName, String group, String url) {
        this.filename = fileName;
        this.group = group;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public String getGroup() {
        return group;
    }

    public String getUrl() {
        return url;
    }

    /** Fetches the URL on a worker thread and shows the decoded picture; a failure leaves the view as it is. */
    public void loadImage(Context context, final ImageView view) {
        final String address = url;
        if (address == null || view == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(address);
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    private static Bitmap fetch(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
