package ecommerce_270.android.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import ecommerce_270.android.app.activities.BaseActivity;
import ecommerce_270.android.app.adapters.CategoryListAdapter;
import ecommerce_270.android.app.utils.AppLogger;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;

/**
 * The loaded app's main menu, opened on its start feature: the "feature_json" extra is one
 * features_json entry, whose feature_name titles the screen. It lists the shop's categories
 * (request 4).
 */
public class MainMenuTypeThree extends BaseActivity {

    private static final int CATEGORY_REQUEST = 4;

    private RecyclerView categoryList;
    private final Messenger messenger = new Messenger(new ResponseHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        categoryList = findViewById(R.id.main_menu_recyclerView);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        String featureJson = getIntent().getStringExtra("feature_json");
        if (!TextUtils.isEmpty(featureJson)) {
            try {
                setToolbarTitle(new JSONObject(featureJson).getString("feature_name"));
            } catch (Exception e) {
                AppLogger.log("Main menu: " + e);
            }
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder binder) {
        sendToService(CATEGORY_REQUEST, new Bundle(), messenger);
    }

    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (msg.what == CATEGORY_REQUEST && data.getBoolean("REQUEST_STATUS")) {
                ArrayList<CategoryModel> categories =
                        (ArrayList<CategoryModel>) data.getSerializable(getString(R.string.list));
                if (categories != null) {
                    categoryList.setAdapter(new CategoryListAdapter(MainMenuTypeThree.this, categories));
                }
            }
        }
    }
}
