/*
 * Builds AndServer's routing table for ImportController: one shared controller instance and a
 * handler per route, with GET for the face-to-face export and POST for the Excel and CSV uploads.
 * getMappingMap and getHost hand these to the framework, which matches incoming requests against
 * the mappings.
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

public final class ImportControllerAdapter extends MappingAdapter {

    private ImportController mHost;
    /**
     * LinkedHashMap keeps the routes in registration order when the framework iterates them.
     */
    private Map<Mapping, RequestHandler> mMappingMap;

    public ImportControllerAdapter() {
        mHost = new ImportController();
        mMappingMap = new LinkedHashMap<>();

        Mapping mapping1 = new Mapping();
        Path path1 = new Path();
        // Both the slash and no-slash forms are registered so either URL reaches the same handler.
        path1.addRule("/import/faceToFace/");
        path1.addRule("/import/faceToFace");
        mapping1.setPath(path1);
        Method method1 = new Method();
        method1.addRule("GET");
        mapping1.setMethod(method1);
        Addition addition1 = new Addition();
        mMappingMap.put(mapping1, new ImportControllerFaceToFaceHandler(mHost, mapping1, addition1, null));

        Mapping mapping2 = new Mapping();
        Path path2 = new Path();
        path2.addRule("/import/excel");
        path2.addRule("/import/excel/");
        mapping2.setPath(path2);
        Method method2 = new Method();
        method2.addRule("POST");
        mapping2.setMethod(method2);
        Addition addition2 = new Addition();
        // The "/import/excel" route is served by the Upload handler, which calls
        // ImportController.upload and so the Excel importer.
        mMappingMap.put(mapping2, new ImportControllerUploadHandler(mHost, mapping2, addition2, null));

        Mapping mapping3 = new Mapping();
        Path path3 = new Path();
        path3.addRule("/import/csv");
        path3.addRule("/import/csv/");
        mapping3.setPath(path3);
        Method method3 = new Method();
        method3.addRule("POST");
        mapping3.setMethod(method3);
        Addition addition3 = new Addition();
        // CSV uploads go to the Csv handler and from there to ImportController.csv.
        mMappingMap.put(mapping3, new ImportControllerCsvHandler(mHost, mapping3, addition3, null));

    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected ImportController getHost() {
        return mHost;
    }

}
