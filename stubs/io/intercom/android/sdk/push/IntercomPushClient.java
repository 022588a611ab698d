// Stands in for the Intercom SDK's IntercomPushClient: there is no Intercom service here to send
// a push token to, so nothing is sent.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {

    public void sendTokenToIntercom(Application application, String token) {
    }
}
