/*
 * Checks how getSizedImageUrl builds a sized image URL. A "_WxH" suffix goes before the extension
 * and any query is kept, or the suffix is appended when there is no extension. A "_large" marker
 * is dropped, and crop and density follow the size. A null or unparsable source gives null.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilityTest {

    @Test
    public void suffixGoesBeforeTheExtension() {
        assertEquals("https://cdn.example/files/shirt_300x450.jpg?v=2",
                ImageUtility.getSizedImageUrl("https://cdn.example/files/shirt.jpg?v=2", 300, 450, null, null));
    }

    @Test
    public void suffixIsAppendedWithoutExtension() {
        assertEquals("https://cdn.example/files/shirt_100x100",
                ImageUtility.getSizedImageUrl("https://cdn.example/files/shirt", 100, 100, "", ""));
    }

    @Test
    public void largeMarkerIsRemovedAndCropAndDensityFollowTheSize() {
        // "shirt_large.png" at 200x300 with "center" and "2x" becomes
        // "shirt_200x300_center%402x.png", where the "@" before the density comes out encoded as
        // %40.
        assertEquals("https://cdn.example/files/shirt_200x300_center%402x.png",
                ImageUtility.getSizedImageUrl("https://cdn.example/files/shirt_large.png", 200, 300, "center", "2x"));
    }

    @Test
    public void nullOrUnparsableSourceGivesNull() {
        assertNull(ImageUtility.getSizedImageUrl(null, 10, 10, null, null));
        // The space in the host makes this URL unparsable.
        assertNull(ImageUtility.getSizedImageUrl("http://bad host/a b.jpg", 10, 10, null, null));
    }
}
