package ecommerce_270.android.app;

import android.os.Bundle;
import android.text.TextUtils;

import ecommerce_270.android.app.activities.BaseActivity;
import ecommerce_270.android.app.utils.AppLogger;

import org.json.JSONObject;

/**
 * The loaded app's main menu, opened on its start feature: the "feature_json" extra is one
 * features_json entry, whose feature_name titles the screen.
 */
public class MainMenuTypeThree extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        String featureJson = getIntent().getStringExtra("feature_json");
        if (!TextUtils.isEmpty(featureJson)) {
            try {
                setToolbarTitle(new JSONObject(featureJson).getString("feature_name"));
            } catch (Exception e) {
                AppLogger.log("Main menu: " + e);
            }
        }
    }
}
