/*
 * Stand-in for the app's ad service (not the real one): it reads the AllData settings it is
 * initialised with, logs every call it gets under the tag "AdsStandIn", reports itself ready at
 * once, and loads or shows no ads.
 */
package d.c.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static final String TAG = "AdsStandIn";
    private static c_2 instance;

    /** Told when the service is ready (a) or has a message (d). */
    public interface b_2 {
        void a();

        void d(String message);
    }

    public static c_2 b() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(String allData, Context context, b_2 listener) throws JSONException {
        Log.i(TAG, "init " + new JSONObject(allData));
        listener.a();
    }

    public void loadAd(String unit) {
        Log.i(TAG, "loadAd " + unit);
    }

    public void showAd(String unit) {
        Log.i(TAG, "showAd " + unit);
    }
}
