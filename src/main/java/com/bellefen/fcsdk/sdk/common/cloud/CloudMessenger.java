/*
 * Connects the cloud phone and the micro client by broadcasts that the cloud platform relays. init
 * registers one receiver for ACTION_RECEIVE, which parses the message extra and passes it to every
 * listener; sendMessage broadcasts JSON under ACTION_SEND. init must run before sendMessage,
 * because sendMessage uses the stored context. The cloud mode is read from the shared settings
 * each time it is asked for.
 */
package com.bellefen.fcsdk.sdk.common.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries cloud messages through the cloud platform, which relays broadcasts between the game on
 * the cloud phone and the micro client: messages leave as {@link #ACTION_SEND} broadcasts and
 * arrive as {@link #ACTION_RECEIVE} broadcasts, the message JSON in {@link #EXTRA_MESSAGE}.
 * Whether this app runs as either side is the setting "cloudMode": "cloud" or "micro".
 */
public final class CloudMessenger {
    public static final String ACTION_SEND = "com.bellefen.fcsdk.cloud.SEND";
    public static final String ACTION_RECEIVE = "com.bellefen.fcsdk.cloud.RECEIVE";
    public static final String EXTRA_MESSAGE = "message";

    private static final CloudMessenger instance = new CloudMessenger();

    /**
     * CopyOnWriteArrayList lets listeners be added while a broadcast is being delivered, without
     * disturbing the loop that is running.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    public interface MessageListener {
        void onMessage(CloudMessage message);
    }

    public static CloudMessenger getInstance() {
        return instance;
    }

    /** Listens to the platform's broadcasts; the application calls it once. */
    public void init(Context context) {
        // Stores the application context, which lives as long as the process, so the receiver and
        // sendMessage do not hold an Activity.
        this.context = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    // A missing or invalid extra makes parsing throw; the catch logs it and drops
                    // the message. An exception thrown by a listener also skips the listeners
                    // after it for that message.
                    CloudMessage message = CloudMessage.fromJson(intent.getStringExtra(EXTRA_MESSAGE));
                    for (MessageListener listener : listeners) {
                        listener.onMessage(message);
                    }
                } catch (Exception e) {
                    FCLog.e("Bad cloud message: " + e.getMessage());
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        // From Android 13 the exported flag must be given so that broadcasts from other apps, such
        // as the platform, can reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    public boolean isCloudRunning(Context context) {
        // Both checks read "cloudMode" from the settings, so at most one of them is true, and
        // neither is true when the key is absent.
        return "cloud".equals(CommonCapabilities.getInstance().getSettings().optString("cloudMode"));
    }

    public boolean isMicroClientRunning(Context context) {
        return "micro".equals(CommonCapabilities.getInstance().getSettings().optString("cloudMode"));
    }

    public void sendMessage(String json) {
        context.sendBroadcast(new Intent(ACTION_SEND).putExtra(EXTRA_MESSAGE, json));
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }
}
