/*
 * Owns one AndServer web server bound to the device's Wi-Fi address on port 8888. The constructor
 * checks Wi-Fi and the local address, ties shutdown to the owner's destroy event, and builds the
 * server. startServer then starts it, or re-announces it if it is already running; each
 * announcement is a ServerOpenEvent on the default EventBus. If a check fails, no server is built
 * and start and stop do nothing.
 */
package me.zhouzhuo810.memorizewords.website;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.utils.NetworkUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.data.event.ServerOpenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * AndServer管理
 */
public class ServerManager {

    /**
     * Null until initServer runs, and it stays null when the Wi-Fi or address check fails.
     */
    private Server mServer;

    public ServerManager(Context context) {
        if (!NetworkUtil.isWifiConnected()) {
            ToastUtil.showToast("请连接WIFI后重新打开本页面");
            return;
        }
        InetAddress localIPAddress = NetworkUtil.getLocalIPAddress();
        if (localIPAddress == null) {
            ToastUtil.showToast("IP地址获取失败，请重试");
            return;
        }

        // Shutdown on destroy is wired up only when the context is a LifecycleOwner; otherwise
        // only stopServer shuts the server down.
        if (context instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) context;
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    switch (event) {
                        case ON_DESTROY:
                            if (mServer != null) {
                                // The observer reads the field when the event arrives, so it sees
                                // the server built after registration.
                                mServer.shutdown();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        initServer(context, localIPAddress);
    }

    private void initServer(Context context, InetAddress address) {
        // The server is built once; a second call keeps the existing server.
        if (mServer == null) {
            mServer = AndServer.webServer(context)
                    .inetAddress(address)
                    .port(8888)
                    .timeout(10, TimeUnit.SECONDS)
                    .listener(new Server.ServerListener() {
                        @Override
                        public void onStarted() {
                            // Runs after startup succeeds and posts the bound host address and
                            // port for listeners.
                            InetAddress inetAddress = mServer.getInetAddress();
                            int port = mServer.getPort();
                            EventBus.getDefault().post(new ServerOpenEvent(inetAddress.getHostAddress(), port));
                        }

                        @Override
                        public void onStopped() {
                        }

                        @Override
                        public void onException(Exception e) {
                            // Server errors are only shown as a toast with the exception's
                            // message.
                            ToastUtil.showToast(e.getLocalizedMessage());
                        }
                    })
                    .build();
        }
    }

    /**
     * Start server.
     */
    public void startServer() {
        if (mServer == null) return;
        // When the server is already running, the open event is posted again, so a listener gets
        // the address without a restart.
        if (mServer.isRunning()) {
            InetAddress inetAddress = mServer.getInetAddress();
            int port = mServer.getPort();
            EventBus.getDefault().post(new ServerOpenEvent(inetAddress.getHostAddress(), port));
        } else {
            // The open event is posted later from onStarted, not here.
            mServer.startup();
        }
    }

    /**
     * Stop server.
     */
    public void stopServer() {
        if (mServer == null) return;
        if (mServer.isRunning()) {
            mServer.shutdown();
        } else {
            // Stopping a server that is not running only logs a warning.
            Log.w("AndServer", "The server has not started yet.");
        }
    }

}
