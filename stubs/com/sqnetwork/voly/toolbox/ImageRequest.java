// Stand-in for the maker's network module (com.sqnetwork.voly), written from its callers: a GET
// whose answer is decoded as a Bitmap in the given config. A maximum of 0 leaves that side free;
// otherwise the image is scaled down to fit, keeping its proportions unless the scale type is
// FIT_XY. An answer that does not decode ends as ParseError.
package com.sqnetwork.voly.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.sqnetwork.voly.NetworkResponse;
import com.sqnetwork.voly.ParseError;
import com.sqnetwork.voly.Request;
import com.sqnetwork.voly.Response;

public class ImageRequest extends Request<Bitmap> {

    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final ScaleType mScaleType;
    private final Bitmap.Config mConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mScaleType = scaleType;
        mConfig = config;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return Response.error(new ParseError());
        }
        int targetWidth = mMaxWidth > 0 ? Math.min(mMaxWidth, width) : width;
        int targetHeight = mMaxHeight > 0 ? Math.min(mMaxHeight, height) : height;
        if (mScaleType != ScaleType.FIT_XY) {
            double ratio = Math.min((double) targetWidth / width, (double) targetHeight / height);
            targetWidth = Math.max(1, (int) (width * ratio));
            targetHeight = Math.max(1, (int) (height * ratio));
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = mConfig;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError());
        }
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        return Response.success(bitmap);
    }

    @Override
    protected void deliverResponse(NetworkResponse response, Bitmap result) {
        if (mListener != null) {
            mListener.onResponse(response, result);
        }
    }
}
