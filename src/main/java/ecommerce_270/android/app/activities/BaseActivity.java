package ecommerce_270.android.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import ecommerce_270.android.app.AppService;
import ecommerce_270.android.app.utils.AppLogger;

import privaza.android.baselib.helper.CommonFunctions;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * The screens' common base: a toolbar above the content as the action bar, and the bound
 * AppService that every request goes to. Replies come back to the Messenger a screen passes.
 */
public class BaseActivity extends Activity {

    protected Toolbar toolbar;
    protected ImageView toolbarIcon;
    protected CommonFunctions appHelper;
    protected NetworkStatusChecker networkHelper;
    protected SharedPreferences preferences;
    private Messenger service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            BaseActivity.this.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** The preview lookup's "trial over" broadcast (PreviewActivity, on 402): its text is shown. */
    private final BroadcastReceiver freeTrialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("error_msg"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = CommonFunctions.getInstance(getApplicationContext());
        networkHelper = NetworkStatusChecker.getInstance(getApplicationContext());
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        bindService(new Intent(this, AppService.class), connection, Context.BIND_AUTO_CREATE);
        registerReceiver(freeTrialReceiver, new IntentFilter("custom.intent.action.FreeTrial"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbarIcon = new ImageView(this);
        toolbar.addView(toolbarIcon);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getLayoutInflater().inflate(layoutResID, root, true);
        super.setContentView(root);
        setActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(freeTrialReceiver);
        unbindService(connection);
        super.onDestroy();
    }

    /** Called once the service is bound; requests may be sent from here on. */
    protected void onServiceConnected(ComponentName name, IBinder binder) {
    }

    /** Sends a request to the service; the reply goes to replyTo. Dropped while unbound. */
    public void sendToService(int what, Bundle data, Messenger replyTo) {
        if (service == null) {
            AppLogger.log("Service not bound, request " + what + " dropped");
            return;
        }
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            AppLogger.log("Request " + what + " not sent: " + e);
        }
    }

    public void sendToService(int what, Bundle data) {
        sendToService(what, data, null);
    }

    public void sendRequest(int what, Bundle data) {
        sendToService(what, data);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void logEvent(String name, String value) {
        AppLogger.log(name + ": " + value);
    }

    public void setToolbarTitle(CharSequence title) {
        // through the activity's title, which the action bar shows (and re-applies after onCreate)
        setTitle(title);
    }
}
