/*
 * Applies the app's web configuration to a register. It picks the config stored for the lifecycle,
 * falling back to "default", and lets it fill a fresh Delegate. It then registers the delegate's
 * websites as adapters and passes on its multipart setting.
 */
package me.zhouzhuo810.memorizewords.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhouzhuo810.memorizewords.website.AppConfig;

public final class ConfigRegister implements OnRegister {

    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
                mMap.put("default", new AppConfig());
    }

    @Override
    public void onRegister(Context context, String lifecycle, Register register) {
        WebConfig config = mMap.get(lifecycle);
        if (config == null) {
            config = mMap.get("default");
        }
        if (config != null) {
            // A new Delegate is made on each call, so websites from an earlier onRegister are not
            // carried over, while the single config instance built in the constructor is reused.
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);
            List<Website> websiteList = delegate.getWebsites();
            if (websiteList != null && !websiteList.isEmpty()) {
                for (Website website : websiteList) {
                    register.addAdapter(website);
                }
            }
            register.setMultipart(delegate.getMultipart());
        }
    }
}
