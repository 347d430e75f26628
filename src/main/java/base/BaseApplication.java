package base;

import android.app.Application;
import android.content.Context;

/** The application base; it keeps the application context for readers that are given none. */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once here; getContext returns null before the application has been created.
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
