/*
 * Registers the single root route for PageController: GET "/" is bound to the index handler. The
 * framework reads the route table and the shared controller through the two overrides.
 */
package me.zhouzhuo810.memorizewords.website;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PageControllerAdapter extends MappingAdapter {

    private PageController mHost;
    /**
     * Insertion-ordered map that here holds exactly one route.
     */
    private Map<Mapping, RequestHandler> mMappingMap;

    public PageControllerAdapter() {
        mHost = new PageController();
        mMappingMap = new LinkedHashMap<>();

        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        // Only the bare "/" is matched; unlike the import routes, no alternate slash form is
        // added.
        path1.addRule("/");
        mapping1.setPath(path1);
        Method method1 = new Method();
        method1.addRule("GET");
        mapping1.setMethod(method1);
        Addition addition1 = new Addition();
        mMappingMap.put(mapping1, new PageControllerIndexHandler(mHost, mapping1, addition1, null));

    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected PageController getHost() {
        return mHost;
    }

}
