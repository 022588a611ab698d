// Stands in for the Intercom SDK's client: there is no Intercom service here, so registering a
// user, showing the launcher and handling a push message change nothing visible.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility { VISIBLE }

    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    public void handlePushMessage() {
    }
}
