/*
 * Plain holder of the header theme. Unlike the other models it is not Serializable, so it cannot
 * be put into a Bundle as Serializable. Four colour strings can be set and read back, while the
 * logo settings sit in a nested AppLogoModel that can only be set.
 */
package privaza.android.baselib.model;

/**
 * Header colours of the app theme and how the logo is shown in the title.
 */
public class ThemeModel {

    /**
     * Colours are stored as raw strings, and turning them into colour values is left to the
     * reader.
     */
    private String bg_color;
    private String secondary_bg_color;
    private String text_color;
    private String icon_color;
    private AppLogoModel appLogoModel;

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getSecondary_bg_color() {
        return secondary_bg_color;
    }

    public void setSecondary_bg_color(String secondary_bg_color) {
        this.secondary_bg_color = secondary_bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public void setAppLogoModel(AppLogoModel appLogoModel) {
        this.appLogoModel = appLogoModel;
    }

    /**
     * Static nested class, so it needs no ThemeModel instance; all its fields are write-only here.
     */
    public static class AppLogoModel {

        private boolean show;
        private String logo_path;
        private String type;
        private String position;

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setLogo_path(String logo_path) {
            this.logo_path = logo_path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPosition(String position) {
            this.position = position;
        }
    }
}
