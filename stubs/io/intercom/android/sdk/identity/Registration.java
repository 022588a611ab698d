// Stands in for the Intercom SDK's Registration: the identity (user id, email) a user is
// registered with. There is no Intercom service here to register it with (see Intercom), so the
// identity is not kept.
package io.intercom.android.sdk.identity;

public class Registration {

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        return this;
    }

    public Registration withEmail(String email) {
        return this;
    }
}
