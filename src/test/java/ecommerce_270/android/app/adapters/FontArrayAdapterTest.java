/*
 * Checks under Robolectric that FontArrayAdapter puts its strings into both list rows and
 * drop-down rows and gives each of them the one typeface it holds. The platform's
 * simple_list_item_1 layout has a TextView as its root, so each returned view can be cast and its
 * text and typeface read directly.
 */
package ecommerce_270.android.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontArrayAdapterTest {

    @Test
    public void rowsAndDropDownRowsShowTheStringsInTheAssetFont() {
        Context context = RuntimeEnvironment.getApplication();
        FontArrayAdapter adapter = new FontArrayAdapter(context, android.R.layout.simple_list_item_1,
                Arrays.asList("Small", "Large"));
        FrameLayout parent = new FrameLayout(context);

        // Position 1 for the row and 0 for the drop-down show that each view takes its own item,
        // not the first one.
        TextView row = (TextView) adapter.getView(1, null, parent);
        TextView dropDown = (TextView) adapter.getDropDownView(0, null, parent);

        assertEquals("Large", row.getText().toString());
        assertEquals("Small", dropDown.getText().toString());
        assertNotNull(adapter.typeface);
        // Not Typeface.DEFAULT, so the adapter's typeface is a loaded font and not the system
        // fallback.
        assertNotSame(Typeface.DEFAULT, adapter.typeface);
        assertSame(adapter.typeface, row.getTypeface());
        assertSame(adapter.typeface, dropDown.getTypeface());
    }
}
