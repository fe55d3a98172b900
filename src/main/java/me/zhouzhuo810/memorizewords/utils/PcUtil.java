/*
 * Sends the selected book to a PC client over HTTP. The current book is checked on the calling
 * thread; the JSON body is then built and posted on a background executor. Each outcome ends as a
 * toast rather than a return value: a missing book, a non-success HTTP code, or a thrown
 * exception.
 */
package me.zhouzhuo810.memorizewords.utils;

import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.thread.AsyncExecutor;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.website.ImportController;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 电脑端工具类
 */
public abstract class PcUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Posts the current book with its words, in the face-to-face JSON form, to the import address
     * that the PC client shows as a QR code. The request runs off the main thread; the outcome is
     * toasted.
     */
    public static void postWords(final String url) {
        // The book is read before the switch to the worker thread, so the post carries the book
        // that was selected when the call was made.
        final BookTable book = BookDao.curBook();
        if (book == null) {
            ToastUtil.showToast("请先选择词库～");
            return;
        }
        ToastUtil.showToast("正在发送《" + book.name + "》到电脑端...");
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is built for each send, with a 10 s connect timeout and a 60 s
                    // read timeout.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder()
                            .url(url.trim())
                            .post(RequestBody.create(new ImportController().faceToFace(book.id), JSON))
                            .build();
                    // try-with-resources closes the response, releasing the connection whatever
                    // the status code.
                    try (Response response = client.newCall(request).execute()) {
                        ToastUtil.showToast(response.isSuccessful() ? "发送成功～" : "发送失败～，错误码：" + response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast("发送失败～，错误信息：" + e.getLocalizedMessage());
                }
            }
        });
    }
}
