/*
 * Relays every network-change broadcast to all listeners held in a static map keyed by string.
 * Registering under an existing key replaces the old listener, and removing a key drops it.
 * Listeners receive no details of the new network state.
 */
package mobi.raltator.movie.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.raltator.framwork.utils.L;

/**
 * 网络状态变化监听
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The map is static, so every receiver instance notifies the same listeners.
     */
    static Map<String, OnNetworkChangeListener> networkChangeListeners = new HashMap<String, OnNetworkChangeListener>();
    public static void addNetowrkListener(String key, OnNetworkChangeListener onNetworkChangeListener){
        networkChangeListeners.put(key, onNetworkChangeListener);
    }

    public static void removeNetowrkListener(String key){
        networkChangeListeners.remove(key);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Iterator<Map.Entry<String, OnNetworkChangeListener>> iter = networkChangeListeners.entrySet().iterator();
        L.d("network changed");
        while(iter.hasNext()) {
            Map.Entry<String, OnNetworkChangeListener> entry = iter.next();
            OnNetworkChangeListener listener = entry.getValue();
            listener.onChange();
        }
    }

    public static interface OnNetworkChangeListener{
        void onChange();
    }

}
