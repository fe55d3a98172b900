/*
 * Gives callers a local file for an audio URL, downloading it once into the voice cache folder and
 * recording the URL-to-file mapping in CacheDao. cacheFile answers at once on a cache hit and
 * through the OkGo callback otherwise, passing the listener the file path.
 */
package me.zhouzhuo810.memorizewords.utils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.UUID;

import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.CacheDao;

public abstract class MyAudioCacheUtil {


    /**
     * 获取Url对应的缓存文件
     *
     * @param url url
     * @return 缓存文件
     */
    public static File getCacheFile(String url) {

        return CacheDao.getCacheFile(url);
    }

    /**
     * On a hit the listener runs synchronously with the absolute path. On a miss it runs later,
     * and never if the download fails.
     */
    public static void cacheFile(String url, CacheListener cacheListener) {
        File file = getCacheFile(url);
        if (file != null) {
            if (cacheListener != null) {
                cacheListener.onCached(url, file.getAbsolutePath());
            }
        } else {
            // A random lowercase UUID names the file, so file names do not depend on the URL. The
            // mapping is stored only after a successful download.
            String fileName = UUID.randomUUID().toString().toLowerCase();
            OkGo.get(url).execute(new FileCallback(Cons.WORD_VOICE_CACHE_PATH, fileName) {
                @Override
                public void onSuccess(Response response) {
                    CacheDao.addCache(url, fileName);
                    if (cacheListener != null) {
                        cacheListener.onCached(url, Cons.WORD_VOICE_CACHE_PATH + File.separator + fileName);
                    }
                }

                @Override
                public void onError(Response response) {
                    // Only an error whose message contains the no-address text gets a toast asking
                    // the user to check the network. Other failures stay silent.
                    super.onError(response);
                    if (response != null) {
                        Throwable throwable = response.getException();
                        if (throwable != null) {
                            String msg = throwable.getLocalizedMessage();
                            if (msg != null && msg.contains("No address associated with")) {
                                ToastUtil.showToast("发音异常，请检查手机是否联网。");
                            }
                        }
                    }
                }
            });
        }
    }

    public interface CacheListener {
        void onCached(String url, String path);
    }
}
