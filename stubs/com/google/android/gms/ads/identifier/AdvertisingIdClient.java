/*
 * Stand-in for Google Play services' AdvertisingIdClient (device service, not on this device):
 * the advertising id would come from the Play services app. Called on the main thread it throws
 * IllegalStateException (the lookup blocks); without Play services (the case here) it throws
 * GooglePlayServicesNotAvailableException; with the package present there is still no id
 * service to bind here, so it throws IOException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public final class AdvertisingIdClient {

    /** An advertising id as the Play services app would hand it out. */
    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo blocks and must not be called on the main thread");
        }
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        throw new IOException("no advertising id service can be bound here");
    }
}
