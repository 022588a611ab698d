/*
 * Once the service connects, asks it for the account page (request 17, sending the view type under
 * "ID") and loads the URL from a successful reply into the WebView. The messenger is created in
 * onCreate, before any connection can use it.
 */
package ecommerce_270.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ecommerce_270.android.app.R;

/**
 * The customer's order tracking: request 17 returns the shop's account page (get_url), which
 * is shown in a WebView.
 */
public class TrackOrderActivity extends BaseActivity {

    private WebView webView;
    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_order);
        webView = findViewById(R.id.track_order_webview);
        // links and redirects of the account page stay in this screen
        webView.setWebViewClient(new WebViewClient());
        // Must exist before onServiceConnected, which passes it as the reply target.
        messenger = new Messenger(new MessageHandler());
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // The title is set on connection, together with the request, not in onCreate.
        setToolbarTitle(getString(R.string.thank_you_track_order));
        Bundle bundle = new Bundle();
        bundle.putString("ID", getString(R.string.get_view_type));
        sendToService(17, bundle, messenger);
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A missing status reads as false, so a failed reply leaves the WebView blank.
            if (msg.what == 17 && data.getBoolean("REQUEST_STATUS")) {
                // The URL is stored under the key named by the get_url string resource.
                webView.loadUrl(data.getString(getString(R.string.get_url)));
            }
        }
    }
}
