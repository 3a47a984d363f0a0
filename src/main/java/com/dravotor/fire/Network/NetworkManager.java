/*
 * Watches connectivity broadcasts for each registered observer and calls that observer's @Network
 * methods by reflection when the connection kind changes. register builds one receiver per
 * observer, and that receiver remembers the last kind it saw and forwards only differences. post
 * then picks the observer's annotated methods by the kind each one subscribes to. The static
 * receiver map is shared by every caller and keyed by observer, so unregister has to be given the
 * same observer object that was registered.
 */
package com.dravotor.fire.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravotor.fire.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls the @Network methods of each registered object when the connection changes. The state the
 * connection had at registration is not delivered.
 */
public class NetworkManager {
    /**
     * One receiver per observer, kept so unregister can find it; keys are matched by the
     * observer's equals and hashCode.
     */
    private static final Map<Object, BroadcastReceiver> mReceivers = new HashMap<>();

    public static void register(Context context, final Object observer) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // Seeded with the current kind, so a broadcast that reports the same kind, such as one
            // arriving right at registration, triggers nothing.
            private NetType mNetType = getNetType(context);

            @Override
            public void onReceive(Context context, Intent intent) {
                NetType netType = getNetType(context);
                // Repeated broadcasts for one kind, e.g. WIFI then WIFI again, are dropped here.
                if (netType != mNetType) {
                    mNetType = netType;
                    post(observer, netType);
                }
            }
        };
        mReceivers.put(observer, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context, Object observer) {
        BroadcastReceiver receiver = mReceivers.remove(observer);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private static void post(Object observer, NetType netType) {
        // getMethods returns only public methods, inherited ones included, so a private or
        // protected @Network method is never called.
        for (Method method : observer.getClass().getMethods()) {
            Network network = method.getAnnotation(Network.class);
            // For example, a WIFI method runs on WIFI and on NONE but not on MOBILE, and on NONE
            // every annotated method runs whatever its netType.
            if (network != null && (network.netType() == NetType.AUTO || network.netType() == netType || netType == NetType.NONE)) {
                try {
                    // Each annotated method must accept a single NetType argument; an exception
                    // thrown inside it arrives as InvocationTargetException and is only logged.
                    method.invoke(observer, netType);
                } catch (ReflectiveOperationException e) {
                    Utils.e("Network " + method.getName() + ": " + e);
                }
            }
        }
    }

    private static NetType getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
        // MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
