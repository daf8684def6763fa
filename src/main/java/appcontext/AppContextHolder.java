package appcontext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import core.GameReadyEvent;

/**
 * The app-wide registry: the application and its context, the current activity, the services
 * registered by class, and the one event bus.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();

    private Application application;
    private Context context;
    private Activity activity;
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static AppContextHolder getInstance() {
        return instance;
    }

    public synchronized void setApplication(Application application) {
        this.application = application;
    }

    public synchronized Application getApplication() {
        return application;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    /** Registers a service under its class; null removes it. */
    public synchronized <T> void register(Class<T> type, T service) {
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    public synchronized <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void onGameReady(GameReadyEvent event) {
        register(GameReadyEvent.class, event);
    }

    /** Drops the activity and every registered service; the application and its context stay. */
    public synchronized void shutdown() {
        services.clear();
        activity = null;
    }
}
