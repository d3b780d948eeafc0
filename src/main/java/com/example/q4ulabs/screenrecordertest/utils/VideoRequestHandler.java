package com.example.q4ulabs.screenrecordertest.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Lets Picasso load "video:path" requests as the thumbnail of the video file at that path.
 */
public class VideoRequestHandler extends RequestHandler {
    public static final String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_VIDEO.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) {
        // Everything after "video:" is the path exactly as the caller joined it, undecoded.
        String path = data.uri.toString().substring(SCHEME_VIDEO.length() + 1);
        Bitmap bitmap = Utility.getVideoThumbnail(path, null);
        // No frame could be read: a null result makes Picasso report the load as failed.
        return bitmap == null ? null : new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
