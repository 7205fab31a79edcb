// Stand-in for the location SDK's client: with the user's consent (e0) and a key (f0), start (h0) hands the device's
// last known fix from LocationManager, GPS then network, to the listener, or null when there is none.
package d0;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class d {
    private static boolean agreed;
    private static String key;
    private final Context context;
    private AbstractLocationListener listener;

    public d(Context context) {
        this.context = context;
    }

    public static void e0(boolean agree) {
        agreed = agree;
    }

    public static void f0(String apiKey) {
        key = apiKey;
    }

    public void c0(AbstractLocationListener locationListener) {
        listener = locationListener;
    }

    public void g0(e_2 option) {
    }

    public void h0() {
        Location fix = null;
        if (agreed && key != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        listener.onReceiveLocation(fix);
    }
}
