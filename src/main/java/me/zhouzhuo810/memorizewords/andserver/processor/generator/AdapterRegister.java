/*
 * Supplies the embedded web server's handler adapters per lifecycle key. The constructor files two
 * controller adapters under "default", and onRegister hands the register the list stored for the
 * requested lifecycle plus the default ones. As only "default" is ever filled, the same two
 * adapters get registered whatever lifecycle is passed.
 */
package me.zhouzhuo810.memorizewords.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhouzhuo810.memorizewords.website.ImportControllerAdapter;
import me.zhouzhuo810.memorizewords.website.PageControllerAdapter;

public final class AdapterRegister implements OnRegister {

    /**
     * Lifecycle key to adapter list, filled once in the constructor and read on each onRegister.
     */
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
                List<HandlerAdapter> adapterList0 = new ArrayList<>();
                adapterList0.add(new ImportControllerAdapter());
                adapterList0.add(new PageControllerAdapter());
                mMap.put("default", adapterList0);
    }

    @Override
    public void onRegister(Context context, String lifecycle, Register register) {
        List<HandlerAdapter> adapterList = mMap.get(lifecycle);
        if (adapterList == null) {
            adapterList = new ArrayList<>();
        }
        List<HandlerAdapter> defaultAdapterList = mMap.get("default");
        // The identity check stops the default list being appended to itself for lifecycle
        // "default", which would register each adapter twice; e.g. lifecycle "x" gets a new empty
        // list plus both defaults, so two adapters are registered.
        if (defaultAdapterList != null && defaultAdapterList != adapterList && !defaultAdapterList.isEmpty()) {
            adapterList.addAll(defaultAdapterList);
        }
        if (!adapterList.isEmpty()) {
            for (HandlerAdapter adapter : adapterList) {
                register.addAdapter(adapter);
            }
        }
    }
}
