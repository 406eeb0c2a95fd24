/*
 * Fetches a bitmap from a URL on a background thread and hands it to a
 * ResourceModel.getImageCallback on the main thread, calling onNoImage when nothing was decoded.
 */
package com.lorbero.weblib.data.resource.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ImgDownload extends AsyncTask<Integer, Void, Bitmap> {
    private String url;
    private ResourceModel.getImageCallback callback;
    private Bitmap data = null;

    public ImgDownload(String str, ResourceModel.getImageCallback callback)
    {
        this.url = str;
        this.callback = callback;

    }


    @Override
    protected Bitmap doInBackground(Integer... integers) {
        try {
            URL murl = new URL(url);
            InputStream bitmap_data = murl.openStream();
            try {
                data = BitmapFactory.decodeStream(bitmap_data);
            } finally {
                bitmap_data.close();
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap here covers both a failed connection and a stream that BitmapFactory could
        // not decode.
        if(bitmap != null)
        {
            callback.onImageLoaded(bitmap);
        }else
        {
            callback.onNoImage();
        }

    }
}
