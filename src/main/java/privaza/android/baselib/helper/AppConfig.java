package privaza.android.baselib.helper;

import java.util.ArrayList;

import privaza.android.baselib.model.ClientBasicInfo;

/**
 * Global settings of the running app, filled by CommonFunctions.loadAppConfig and the screens.
 */
public class AppConfig {

    /**
     * The one app and store configuration every part of the app reads and writes.
     */
    public static ClientBasicInfo config = new ClientBasicInfo();

    /**
     * Per-feature tab colours and badge.
     */
    public static ArrayList<Feature> features = new ArrayList<>();

    /**
     * The personalizer (Limespot) integration: on/off, its API address, access token and GUIDs.
     */
    public static class PersonalizerConfig {
        /**
         * These are process-wide statics, so they stay false or null until something sets them.
         */
        public static boolean enabled;
        public static String accessToken;
        public static String baseUrl;
        public static String containerGuid;
        public static String integrationPartyGuid;
    }

    /**
     * Debug-build switches.
     */
    public static class Debug {
        /**
         * This is false until set.
         */
        public static boolean enabled;
    }

    /**
     * A Feature is read-only here. Colours are kept as the strings given; nothing in this class
     * parses them.
     */
    public static class Feature {
        private String featureId;
        private String activeColor;
        private String inactiveColor;
        private String badgeBgColor;
        private String badgeText;

        public String getFeatureId() {
            return featureId;
        }

        public String getActiveColor() {
            return activeColor;
        }

        public String getInactiveColor() {
            return inactiveColor;
        }

        public String getBadgeBgColor() {
            return badgeBgColor;
        }

        public String getBadgeText() {
            return badgeText;
        }
    }
}
