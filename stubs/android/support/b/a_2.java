// Stands in for the custom tabs library's CustomTabsIntent (called as android.support.b.a_2) and
// its Builder (a_2.a_3). There are no custom tabs here: the URL opens with a plain ACTION_VIEW
// intent, so the toolbar colour, title, close icon and menu item settings have nothing to style.
package android.support.b;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class a_2 {

    private final Intent intent;

    private a_2(Intent intent) {
        this.intent = intent;
    }

    /** Opens uri in whatever app views it. */
    public void a(Context context, Uri uri) {
        intent.setData(uri);
        context.startActivity(intent);
    }

    /** The builder (CustomTabsIntent.Builder). */
    public static class a_3 {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /** Toolbar colour. */
        public a_3 a(int color) {
            return this;
        }

        /** Show the page title. */
        public a_3 a(boolean showTitle) {
            return this;
        }

        /** Close button icon. */
        public a_3 a(Bitmap icon) {
            return this;
        }

        /** Default menu item. */
        public a_3 a() {
            return this;
        }

        /** Builds the intent. */
        public a_2 b() {
            return new a_2(intent);
        }
    }
}
