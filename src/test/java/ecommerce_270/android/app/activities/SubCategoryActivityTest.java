/*
 * Builds a category tree in memory, opens SubCategoryActivity on it, and clicks each of the five
 * children in turn to see which screen each opens and what the intent carries. In this tree, Women
 * has a child and opens another SubCategoryActivity. Sale has parent -1 and opens ProductActivity
 * with its id. Shoes has parent 1 and no children and opens SubCategoryActivity. The product row
 * opens ProductDetailsActivity with a ProductModel, and the webview row opens its tags URL with
 * ACTION_VIEW.
 */
package ecommerce_270.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce_270.android.app.R;
import privaza.android.baselib.helper.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.ProductModel;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The handle is the lowercased name. The tags field holds the address that a webview category
     * opens.
     */
    private static CategoryModel category(String id, String name, String type, String parentId, String tags) {
        CategoryModel category = new CategoryModel();
        category.setCategory_id(id);
        category.setCategory_name(name);
        category.setCategoryType(type);
        category.setParent_id(parentId);
        category.setHandle(name.toLowerCase());
        category.setTags(tags);
        return category;
    }

    @Test
    public void eachKindOfCategoryOpensItsScreen() {
        AppConfig.config = new ClientBasicInfo();
        CategoryModel parent = category("1", "Shop", "category", "-1", "");
        ArrayList<CategoryModel> children = new ArrayList<>();
        CategoryModel withChildren = category("2", "Women", "category", "1", "");
        // Gives Women one child, Dresses, so started[0] can be checked to carry Women's
        // subcategories.
        withChildren.setSubCategories(new ArrayList<CategoryModel>());
        withChildren.getSubCategories().add(category("7", "Dresses", "category", "2", ""));
        children.add(withChildren);
        children.add(category("3", "Sale", "category", "-1", ""));
        children.add(category("4", "Shoes", "category", "1", ""));
        children.add(category("1001", "Classic Tee", "product", "1", ""));
        children.add(category("5", "Blog", "webview", "1", "https://blog.example/news"));
        parent.setSubCategories(children);

        SubCategoryActivity activity = Robolectric.buildActivity(SubCategoryActivity.class,
                new Intent(app, SubCategoryActivity.class).putExtra(app.getString(R.string.title), "Shop")
                        .putExtra(app.getString(R.string.categorymodel), parent)).setup().get();
        RecyclerView list = activity.findViewById(R.id.sub_category_recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Women", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txtListHeader)).getText().toString());

        // The null entry is for the webview row: its intent names no component, only an action and
        // data.
        String[] opens = {SubCategoryActivity.class.getName(), ProductActivity.class.getName(),
                SubCategoryActivity.class.getName(), ProductDetailsActivity.class.getName(), null};
        Intent[] started = new Intent[opens.length];
        for (int i = 0; i < opens.length; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity takes started intents in order, so started[i] belongs to the
            // click on row i.
            started[i] = shadowOf(activity).getNextStartedActivity();
            // When the intent has no component the class name is compared as null instead of being
            // dereferenced.
            assertEquals(opens[i], started[i].getComponent() == null ? null : started[i].getComponent().getClassName());
        }
        assertEquals("Dresses", ((CategoryModel) started[0].getSerializableExtra(app.getString(R.string.categorymodel)))
                .getSubCategories().get(0).getCategory_name());
        assertEquals("3", started[1].getStringExtra("ID"));
        assertEquals("1001", ((ProductModel) started[3].getSerializableExtra("TAG")).getProduct_id());
        assertEquals(Intent.ACTION_VIEW, started[4].getAction());
        // The tags address is opened with browsingOnApp=true appended as a query parameter.
        assertEquals("https://blog.example/news?browsingOnApp=true", started[4].getDataString());
    }
}
