/*
 * Loads cover bitmaps for an audio item in three forms, plain, blurred and round, by decoding the
 * local file path held in its cover URL, and caches them in memory. Each form is keyed by the path
 * plus a type suffix. An item with no path, or whose file cannot be decoded, gets a bundled
 * default cover, which is itself cached under a null key for each type. Cache size is counted in
 * kilobytes and capped at one eighth of the heap limit.
 */
package com.selrito.audioplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

/**
 * 封面加载类
 */
public class CoverLoader {

    private static final String KEY_NULL = "null";
    private LruCache<String, Bitmap> mCoverCache;

    private CoverLoader() {
        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 32768 KB of
        // bitmaps.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024); // KB
        int cacheMemory = maxMemory / 8; // KB
        mCoverCache = new LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are measured in KB to match the KB limit above, so a bitmap under 1 KB
                // counts as 0.
                return value.getAllocationByteCount() / 1024;
            }
        };
    }

    private static class SingletonHolder {
        static CoverLoader instance = new CoverLoader();
    }

    public static CoverLoader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 获取普通封面（磁盘）
     */
    public Bitmap loadThumbnail(AudioBean data) {
        return loadCover(data, Type.THUMBNAIL);
    }

    /**
     * 获取模糊封面（磁盘）
     */
    public Bitmap loadBlur(AudioBean data) {
        return loadCover(data, Type.BLUR);
    }

    /**
     * 获取圆形封面（磁盘）
     */
    public Bitmap loadRound(AudioBean data) {
        return loadCover(data, Type.ROUND);
    }

    private Bitmap loadCover(AudioBean data, Type type) {
        String key = getKey(data, type);
        if (TextUtils.isEmpty(key)) {
            // Defaults are cached per type, e.g. under "null#BLUR", so each default is decoded
            // again only after it has been evicted.
            Bitmap bitmap = mCoverCache.get(KEY_NULL + type.value);
            if (bitmap != null) {
                return bitmap;
            }
            Bitmap defaultCover = getDefaultCover(type);
            mCoverCache.put(KEY_NULL + type.value, defaultCover);
            return defaultCover;
        }
        Bitmap bitmap = mCoverCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // A non-null result is cached under the path key, e.g. "/sdcard/a.jpg#ROUND". A null
        // result recurses once with null data and ends in the default branch above.
        Bitmap result = loadCoverByType(data, type);
        if (result != null) {
            mCoverCache.put(key, result);
            return result;
        } else {
            //数据存在,但是图片不存在直接返回默认图片
            return loadCover(null, type);
        }
    }

    private String getKey(AudioBean data, Type type) {
        if (data == null) {
            return null;
        }
        if (!TextUtils.isEmpty(data.getCoverImgUrl())) {
            return data.getCoverImgUrl().concat(type.value);
        }
        return null;
    }

    /**
     * 获取默认封面
     */
    private Bitmap getDefaultCover(Type type) {
        switch (type) {
            case BLUR:
                return BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.default_cover);
            case ROUND:
                Bitmap bitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.default_cover);
                // Round covers are scaled to half the screen width on both sides, e.g. 540 by 540
                // on a 1080-pixel-wide screen.
                return ImageUtils.compressByScale(bitmap, ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenWidth() / 2);
            default:
                return BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.default_cover);
        }
    }

    private Bitmap loadCoverByType(AudioBean data, Type type) {
        //如果图片不存在，loadCoverFromFile 返回的是 null
        Bitmap bitmap = loadCoverFromFile(data.getCoverImgUrl());
        // THUMBNAIL has no case here, so it returns the decoded bitmap unchanged.
        switch (type) {
            case BLUR:
                // Blurs the decoded bitmap with scale 1 and radius 20.
                return ImageUtils.fastBlur(bitmap, 1f, 20f);
            case ROUND:
                bitmap = ImageUtils.compressByScale(bitmap, ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenWidth() / 2);
                // Rounding runs after scaling, so the circle is cut from the half-width square.
                bitmap = ImageUtils.toRound(bitmap);
        }
        return bitmap;
    }

    /**
     * 获取本地封面
     */
    private Bitmap loadCoverFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, which keeps cached
        // covers smaller.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    private enum Type {
        THUMBNAIL(""), BLUR("#BLUR"), ROUND("#ROUND");

        private String value;

        Type(String value) {
            this.value = value;
        }
    }

}
