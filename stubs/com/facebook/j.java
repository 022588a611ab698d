// Stands in for the Facebook SDK class the code calls as com.facebook.j; a() is its "is the SDK
// initialised" check. The SDK is never initialised here, so it answers false.
package com.facebook;

public class j {

    public static boolean a() {
        return false;
    }
}
