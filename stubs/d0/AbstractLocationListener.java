// Stand-in for the location SDK's listener type: gets the device's fix, or null when there is none.
package d0;

import android.location.Location;

public abstract class AbstractLocationListener {
    public abstract void onReceiveLocation(Location location);
}
