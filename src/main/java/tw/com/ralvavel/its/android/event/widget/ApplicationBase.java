package tw.com.ralvavel.its.android.event.widget;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the utilities that have none of their own.
 */
public class ApplicationBase extends Application {
    public static Context AppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = getApplicationContext();
    }
}
