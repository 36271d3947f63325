/*
 * Extends the Instamojo application class, adding nothing beyond calling its startup.
 */
package brinovex.com.prime.utils;

import com.instamojo.android.InstamojoApplication;

public class AppState extends InstamojoApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
