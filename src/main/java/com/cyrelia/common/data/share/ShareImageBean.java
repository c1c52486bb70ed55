/*
 * Holds one image to share in any of several forms: a bitmap, URL, Uri, raw resource id or file
 * path. getImageFile turns it into a file, trying the path first, then the in-memory bitmap, then
 * the resource id. The bitmap and resource cases are written as PNG files under share_img in the
 * external cache directory. The URL setter fills mImage from inside a Runnable posted to
 * ThreadHelper rather than on the calling line. getImage can therefore still be null right after
 * it is called.
 */
package com.cyrelia.common.data.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sq.sdk.tool.util.ThreadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareImageBean implements IShareMedia
{
    public Bitmap mImage;
    public String mImageUrl;
    public Uri mImageUri;
    public int mResId;
    public String mResPath;

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public Uri getImageUri()
    {
        return mImageUri;
    }

    public void setImageUri(Uri mImageUri)
    {
        this.mImageUri = mImageUri;
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    public void setImage(Bitmap mImage)
    {
        this.mImage = mImage;
    }

    /**
     * Decodes the raw resource on the calling thread into mImage; the parameter shadows the mResId
     * field, so getResId and getImageFile's resource branch are not affected.
     */
    public void setImage(Context context, int mResId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and drops alpha, halving memory against ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(mResId);
        try {
            this.mImage = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
    @Deprecated
    public void setImage(Context context, String url)
    {
        // A one-element array lets the anonymous Runnable store its result, since captured locals
        // must be effectively final.
        final Bitmap[] bitmap = new Bitmap[1];
        // mImage is only set once this Runnable runs; an IOException prints the trace and leaves
        // mImage unchanged.
        ThreadHelper.getInstance().postThread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL myFileUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;


                    InputStream is = conn.getInputStream();
                    bitmap[0] = BitmapFactory.decodeStream(is, null, options);
                    ShareImageBean.this.mImage = bitmap[0];
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getResId()
    {
        return mResId;
    }

    public void setResId(int mResId)
    {
        this.mResId = mResId;
    }

    public void setImagePath(String path){
        this.mResPath = path;
    }

    public String getImagePath(){
        return this.mResPath;
    }

    @Override
    public int category() {
        return 0;
    }

    /**
     * May return null when saveBitmap fails, but the decoded bitmap is recycled in either case
     * because only the file is needed afterwards.
     */
    private File saveImageToExternalCacheDir(Context context, int resId) {
        Bitmap bmp = readBitMap(context, resId);
        File file = null;
        try {
            file = saveBitmap(context,bmp);
        }finally {
            bmp.recycle();
        }
        return file;
    }

    private Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Order decides the result: with both a path "a.png" and a bitmap set, File("a.png") is
     * returned unchecked and no file is written. Each call that reaches the bitmap or resource
     * branch writes a new file.
     */
    public File getImageFile(Context context) {

        if (getImagePath() != null)
            return new File(getImagePath());
        else if (getImage() != null)
            return saveBitmap(context,getImage());
        else if (getResId() != 0)
            return saveImageToExternalCacheDir(context,getResId());
        else
            return null;
}

    /**
     * Names the file by the current time in milliseconds, e.g. 1234567890123.png, so two saves in
     * the same millisecond share one file and the second overwrites the first. Returns null
     * without external storage or if writing throws IOException.
     */
    private File saveBitmap(Context context, Bitmap bitmap){
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir is null when shared storage is unavailable.
        if (cacheDir == null) {
            return null;
        }
        String filePath = cacheDir.getPath();
        File dirFile = new File(filePath,"share_img");
        // mkdir creates only this last level, which is enough because cacheDir already exists.
        if (!dirFile.exists()){
            dirFile.mkdir();
        }
        String fileName = System.currentTimeMillis()+".png";
        File imgFile = new File(dirFile,fileName);
        FileOutputStream fileOutputStream = null;
        try{
            fileOutputStream = new FileOutputStream(imgFile);
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG,80,fileOutputStream);
            fileOutputStream.flush();
        }catch (IOException e){
            // A null return tells getImageFile's caller that nothing usable was written.
            imgFile = null;
        }finally {
            if (fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return imgFile;
    }

}
