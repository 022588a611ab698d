package ecommerce.plobalapps.shopify.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.helper.ErrorReportTask;

/**
 * Sends a loader's reply to the Messenger its request came with; a reply that can't be sent is
 * reported under the loader's class name.
 */
final class Reply {

    private Reply() {
    }

    static void send(Context context, Messenger messenger, int what, Bundle data, Object loader) {
        try {
            // Message.obtain with no target handler, because the Messenger delivers it.
            Message message = Message.obtain(null, what);
            message.setData(data);
            messenger.send(message);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", loader.getClass().getSimpleName()).execute();
        }
    }
}
