/*
 * Configures the shared universal-image-loader singleton and loads images into ImageViews through
 * it. init must run before any show call, since show hands every request to
 * ImageLoader.getInstance() with the shared options. Loading, empty-URI and failed loads all show
 * the default zone drawable.
 */
package com.brilanix.comm;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brilanix.R;

import java.io.File;
import java.io.IOException;

/**
 * 基于 android-universal-image-loader 的图片加载封装，支持内存和磁盘缓存。
 */

public class ImageLoaderHelper2 {
    private static int DEFULT_IMAGE_RESOURCE = R.drawable.default_zone;
    /**
     * Built once at class load from DEFULT_IMAGE_RESOURCE. The same options are the loader's
     * defaults and are passed on every show call.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showStubImage(DEFULT_IMAGE_RESOURCE)
            .showImageForEmptyUri(DEFULT_IMAGE_RESOURCE)
            .showImageOnFail(DEFULT_IMAGE_RESOURCE).cacheInMemory()
            .cacheOnDisc().build();

    public static void init(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // The LRU cache holds 3 * 1024 * 1024 = 3,145,728 bytes. The disc limit is 50 * 1024 *
        // 1024 = 52,428,800 bytes or 50 files, whichever comes first. Threads run at
        // NORM_PRIORITY - 2 = 3, below the UI thread.
        DiskCache discCache = null;
        try {
            discCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 50);
        } catch (IOException e) {
            // left null, the builder makes its own disc cache with the same limits
            e.printStackTrace();
        }
        // Six worker threads take queued loads in FIFO order. Only one decoded size per URI is
        // kept in memory, decoded images in memory are capped at 480x800, and disc files are named
        // by an MD5 hash of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPoolSize(6)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(3 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .memoryCacheExtraOptions(480, 800)
                .discCache(discCache)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(50)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .defaultDisplayImageOptions(mOptions)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void show(ImageView imgView, String imgUrl) {
        show(imgView, imgUrl, R.drawable.default_zone);
    }

    public static void show(ImageView imgView, String imgUrl,
            int defultImgSource) {
        if (imgUrl != null && !imgUrl.equals("")) {
            ImageLoader.getInstance().displayImage(imgUrl, imgView, mOptions);
        } else {
            ImageLoader.getInstance().displayImage(
                    "drawable://" + defultImgSource, imgView, mOptions);
        }
    }

}
