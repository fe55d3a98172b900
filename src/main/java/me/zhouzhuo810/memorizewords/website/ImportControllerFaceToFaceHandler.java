/*
 * Handles the face-to-face export route. It requires a "bookId" query parameter, parses it as a
 * long, and returns the JSON text built by ImportController.faceToFace as the response body.
 */
package me.zhouzhuo810.memorizewords.website;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class ImportControllerFaceToFaceHandler extends MappingHandler {

    /**
     * The host is passed to super as well and cast to ImportController at call time.
     */
    private Object mHost;

    public ImportControllerFaceToFaceHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest httpRequest, HttpResponse httpResponse) throws Throwable {
        Context mContext = (Context) httpRequest.getAttribute("android.context");
        String mPath = httpRequest.getPath();
        HttpMethod mMethod = httpRequest.getMethod();
        Object object1 = httpRequest.getAttribute("http.message.converter");
        MessageConverter mConverter = null;
        if (object1 != null && object1 instanceof MessageConverter) {
            mConverter = (MessageConverter) object1;
        }
        MultipartRequest mMultipartRequest = null;
        if (httpRequest instanceof MultipartRequest) {
            mMultipartRequest = (MultipartRequest) httpRequest;
        }
        if (mMethod.allowBody()) {
            httpRequest.getBody();
        }
        getPathVariable(mPath);
        String param1 = httpRequest.getParameter("bookId");
        // A missing or empty value fails here with ParamMissingException, before any parsing.
        if (TextUtils.isEmpty(param1)) {
            throw new ParamMissingException("bookId");
        }
        Long val1 = null;
        try {
            // Long.valueOf accepts only a whole decimal number: "42" gives 42, while "abc" or
            // "4.2" throws NumberFormatException, which is rethrown as ParamValidateException.
            val1 = Long.valueOf(param1);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }
        // The boxed value is unboxed for faceToFace; an id that matches no book yields an empty
        // string, not an error.
        String result = ((ImportController) mHost).faceToFace(val1);
        // true makes the string the response body, so an unknown book gives an empty body.
        return new ObjectView(true, result);
    }

}
