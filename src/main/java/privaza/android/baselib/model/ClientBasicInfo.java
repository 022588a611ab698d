/*
 * Plain holder of per-app settings: identifiers, display text, image paths, feature flags, theme
 * and image configuration, and currency settings. Each field has a getter and a setter that store
 * and return the value as given, with no validation.
 */
package privaza.android.baselib.model;

import android.graphics.Bitmap;

public class ClientBasicInfo {
    private String app_id;
    private String name;
    private String client_id;
    private String app_key;
    private String menu_type;
    private String currency_format;
    /**
     * This is the only field with an initializer, so its getter returns "" before any set; every
     * other String starts as null.
     */
    private String currency_separator_format="";
    private String powered_by_text;
    private String logo_path;
    private String splash_path;
    private String app_download_text;
    private String app_download_link;
    private String ga_trackingId;
    private String menu_name;
    private String start_feature;
    private String platform;
    /**
     * Like the other boolean flags, this is false until set.
     */
    private boolean is_free_trial_expired;
    private boolean is_preview_app;
    private String intercom_user_id;
    private String email;
    private boolean is_myaccount_webview;
    private boolean is_dependant_product_options;
    private String myshopify_domain;
    /**
     * Object fields are kept and returned by reference, so changes made through a returned
     * ThemeModel, Bitmap, CurrencyModel or ImageConfigModel change this instance's state.
     */
    private ThemeModel headerThemeModel;
    private String code_version;
    private boolean is_deep_linking_enable;
    private String android_pay_key;
    private Bitmap logoBitmap;
    /**
     * A plain String kept apart from selectedCurrency and store_currency_format; setting one never
     * updates the others.
     */
    private String currency;
    private CurrencyModel selectedCurrency;
    private String store_currency_format;
    private ImageConfigModel imageConfigModel;


    public String getClient_id() {
        return client_id;
    }

    /**
     * Setters accept null and empty values unchanged; callers that read these fields must handle
     * both.
     */
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    public String getIntercom_user_id() {
        return intercom_user_id;
    }

    public void setIntercom_user_id(String intercom_user_id) {
        this.intercom_user_id = intercom_user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boolean getters take the field's own name, e.g. is_preview_app(), not the isX bean form.
     */
    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    /**
     * Stays "" unless it is explicitly set, and may become null only through the setter.
     */
    public String getCurrency_separator_format() {
        return currency_separator_format;
    }

    public void setCurrency_separator_format(String currency_separator_format) {
        this.currency_separator_format = currency_separator_format;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getPowered_by_text() {
        return powered_by_text;
    }

    public void setPowered_by_text(String powered_by_text) {
        this.powered_by_text = powered_by_text;
    }

    public String getApp_download_link() {
        return app_download_link;
    }

    public void setApp_download_link(String app_download_link) {
        this.app_download_link = app_download_link;
    }

    public String getApp_download_text() {
        return app_download_text;
    }

    public void setApp_download_text(String app_download_text) {
        this.app_download_text = app_download_text;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public void setSplash_path(String splash_path) {
        this.splash_path = splash_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getGa_trackingId() {
        return ga_trackingId;
    }

    public void setGa_trackingId(String ga_trackingId) {
        this.ga_trackingId = ga_trackingId;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public void setIs_myaccount_webview(boolean is_myaccount_webview) {
        this.is_myaccount_webview = is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public void setIs_dependant_product_options(boolean is_dependant_product_options) {
        this.is_dependant_product_options = is_dependant_product_options;
    }

    public ThemeModel getHeaderThemeModel() {
        return headerThemeModel;
    }

    public void setHeaderThemeModel(ThemeModel headerThemeModel) {
        this.headerThemeModel = headerThemeModel;
    }

    public String getCode_version() {
        return code_version;
    }

    public void setCode_version(String code_version) {
        this.code_version = code_version;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public void setIs_deep_linking_enable(boolean is_deep_linking_enable) {
        this.is_deep_linking_enable = is_deep_linking_enable;
    }

    public String getAndroid_pay_key() {
        return android_pay_key;
    }

    public void setAndroid_pay_key(String android_pay_key) {
        this.android_pay_key = android_pay_key;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }

    /**
     * Returns the same instance that was set, so rate updates made on it are visible to every
     * holder of that object.
     */
    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    /**
     * Null is accepted, and getSelectedCurrency then returns null.
     */
    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public String getStore_currency_format() {
        return store_currency_format;
    }

    public void setStore_currency_format(String store_currency_format) {
        this.store_currency_format = store_currency_format;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }
}
