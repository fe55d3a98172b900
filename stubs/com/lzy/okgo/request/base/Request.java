// Stand-in for the OkGo HTTP library: a request that runs on OkHttp and reports to its callback.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    private final String url;
    private Object tag;

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public void execute(AbsCallback<? extends T> callback) {
        run(callback);
    }

    @SuppressWarnings("unchecked")
    private <C> void run(AbsCallback<C> callback) {
        callback.onStart((Request<C, ? extends Request>) (Request) this);
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            OkGo.getInstance().getDelivery().post(() -> callback.onError(Response.error(e)));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkGo.getInstance().getDelivery().post(() -> callback.onError(Response.error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    // Every non-2xx status fails here before convertResponse; OkGo itself fails
                    // only 404 and 500 or above and passes other codes to convertResponse.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + r.message());
                    }
                    C body = callback.convertResponse(r);
                    OkGo.getInstance().getDelivery().post(() -> callback.onSuccess(Response.success(body)));
                } catch (Throwable e) {
                    OkGo.getInstance().getDelivery().post(() -> callback.onError(Response.error(e)));
                }
            }
        });
    }
}
