package com.lorbero.weblib.retrofit;

import android.support.annotation.Nullable;

import com.lorbero.weblib.data.resource.upload.UploadObserver;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The body of one file part. While it is written it reports the bytes sent so far to the
 * observer, if there is one. It runs on the thread that sends the request.
 */
public class UploadRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 8 * 1024;

    private final File mFile;
    private final UploadObserver mObserver;

    public UploadRequestBody(File file, @Nullable UploadObserver observer) {
        this.mFile = file;
        this.mObserver = observer;
    }

    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(mFile.getName());
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(mFile)) {
            long read;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                if (mObserver != null) {
                    mObserver.onProgressChange(written, total);
                }
            }
        }
    }
}
