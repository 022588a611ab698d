package ecommerce.plobalapps.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import timber.log.Timber;

import java.net.URI;

/**
 * Utility class for image URLs.
 *
 */
@SuppressWarnings("PMD.AvoidUsingOctalValues")
public final class ImageUtility {

    /**
     * Takes an image URL and returns the modified URL which should point to the
     * modified image size
     *
     * @param source
     *            the original image URL
     * @param width
     *            desired image width
     * @param height
     *            desired image height
     * @param unique
     *            extra suffix appended after the dimensions, such as a crop mode
     * @param density
     *			  density modifier
     * @return the new image URL
     */
    public static String getSizedImageUrl(final String source, final int width, final int height, String unique, String density) {
        // Stays null when the source is null or the URL cannot be parsed.
        String result = null;

        if (source != null) {
            try {

                String imageReqStr = source;
                // Strips every "_large" size marker so the new size suffix is not stacked on top
                // of it.
                if(imageReqStr.contains("_large")) {
                    imageReqStr = imageReqStr.replace("_large", "");
                }

                final URI uri = new URI(imageReqStr);
                String path = uri.getPath();

                // Construct the new path
                final String suffix = getImageSuffixForDimensions(width, height);
                // The last dot in the path is taken as the extension start, so only the file name
                // extension is kept after the suffix.
                int dotIndex = path.lastIndexOf('.');

                String updatedSuffix = suffix;

                if(!TextUtils.isEmpty(unique)) {
                    updatedSuffix = updatedSuffix + "_" + unique;
                }

                if(!TextUtils.isEmpty(density)) {
                    updatedSuffix = updatedSuffix + "@" + density;
                }

                if (-1 == dotIndex) { // no dot found
                    path += updatedSuffix;
                } else { // dot found, insert the size there
                    path = path.substring(0, dotIndex) + updatedSuffix + path.substring(dotIndex);
                }

                // Replace path
                result = Uri.parse(imageReqStr).buildUpon().path(path).toString();


            } catch (Exception e) {
                Timber.v(e, "Getting sized image URL");
            }
        }

        return result;
    }

    /**
     * Returns the suffix to add or replace in the URL to indicate new size
     *
     * @param width
     *            desired width
     * @param height
     *            desired height
     * @return the suffix of the image with appropriate size
     */
    public static String getImageSuffixForDimensions(final int width, final int height) {
        // e.g. 300 by 450 gives "_300x450".
        return "_" + width + "x" + height;
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private ImageUtility(){
    }

}
