/* Stand-in for bundler-parceler (not served): stores @Parcel objects in a Bundle through the
 * served org.parceler Parcels (wrap on put, unwrap on get). */
package in.workarounds.bundler.parceler;

import android.os.Bundle;
import android.os.Parcelable;

import org.parceler.Parcels;

public class ParcelerSerializer {

    public void put(String key, Object value, Bundle bundle) {
        bundle.putParcelable(key, Parcels.wrap(value));
    }

    public <T> T get(String key, Bundle bundle) {
        Parcelable wrapped = bundle.getParcelable(key);
        return wrapped == null ? null : Parcels.unwrap(wrapped);
    }
}
