/*
 * An array adapter for strings that draws both the selected view and the dropdown rows in one
 * custom font loaded from the app assets.
 */
package ecommerce_270.android.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontArrayAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext is already set
     * here; the font is read once per adapter and shared by every row.
     */
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "default_font.ttf");

    public FontArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only when the resource layout's root is a TextView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(typeface);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTypeface(typeface);
        return textView;
    }
}
