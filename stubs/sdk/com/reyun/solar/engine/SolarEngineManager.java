/* Stand-in for the SolarEngine SDK's SolarEngineManager (not served on Maven Central); only the members this app calls, plus what a run can read back. */
package com.reyun.solar.engine;

import android.content.Context;
import android.text.TextUtils;

import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends nothing anywhere. It keeps what it is told, for a run to read back: the super properties
 * and every event model tracked, in order.
 */
public class SolarEngineManager {

    private static final int INIT_OK = 0;
    private static final int INIT_NO_CONTEXT = 1;
    private static final int INIT_NO_APP_KEY = 2;

    private static final SolarEngineManager INSTANCE = new SolarEngineManager();

    /** Every event model passed to a track method, in call order (whether or not initialized). */
    public final List<Object> trackedEvents = new CopyOnWriteArrayList<>();

    /** The super properties set through setSuperProperties, by key. */
    public final Map<String, String> superProperties = new ConcurrentHashMap<>();

    private SolarEngineManager() {
    }

    public static SolarEngineManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in has nothing to prepare; initialize alone decides the outcome. */
    public void preInit(Context context, String appKey) {
    }

    /** Keeps the property; a null key or value is ignored. */
    public void setSuperProperties(Context context, String key, String value) {
        if (key != null && value != null) {
            superProperties.put(key, value);
        }
    }

    /** Answers the callback at once: 0 when there is a context and a non-empty app key. */
    public void initialize(Context context, String appKey, SolarEngineConfig config,
                           OnInitializationCallback callback) {
        int result;
        if (context == null) {
            result = INIT_NO_CONTEXT;
        } else if (TextUtils.isEmpty(appKey)) {
            result = INIT_NO_APP_KEY;
        } else {
            result = INIT_OK;
        }
        if (callback != null) {
            callback.onInitializationCompleted(result);
        }
    }

    public void trackAppRegister(SERegisterEventModel model) {
        trackedEvents.add(model);
    }

    public void trackAppLogin(SELoginEventModel model) {
        trackedEvents.add(model);
    }

    public void trackPurchase(SEPurchaseEventModel model) {
        trackedEvents.add(model);
    }

    public void track(SECustomEventModel model) {
        trackedEvents.add(model);
    }
}
