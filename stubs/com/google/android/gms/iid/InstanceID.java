// Stands in for Google Play services' InstanceID (GCM push tokens): with no Play services on this
// machine no token can be had, so getToken fails with an IOException.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String senderId, String scope, Bundle options) throws IOException {
        throw new IOException("Google Play services are missing: no " + scope + " token for sender " + senderId);
    }
}
