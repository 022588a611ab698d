/*
 * Holds integer identifier constants, grouped into two nested classes, with no state or behaviour.
 */
package privaza.android.uncaughtexception;

public final class UncaughtExceptionResources {
    public static final class ButtonErrorIds {
        /**
         * These are compile-time constants, so callers inline the values and must be recompiled if
         * they change.
         */
        public static final int button= 2131361926;
        public static final int error= 2131362074;
    }
    public static final class ExceptionHandleIds {
        public static final int exception_handle= 2131492964;
    }
}
