package ecommerce_270.android.app.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ecommerce_270.android.app.R;
import ecommerce_270.android.app.adapters.CategoryListAdapter;

/**
 * Lists the subcategories of the category it is given, titled with the category's name. A
 * category without subcategories shows its products, as ProductActivity does.
 */
public class SubCategoryActivity extends ProductActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When listsProducts holds, the screen stays as super.onCreate left it, and none of the
        // subcategory views are set up.
        if (listsProducts()) {
            return;
        }
        setContentView(R.layout.sub_category);
        setToolbarTitle(getIntent().getStringExtra(getString(R.string.title)));
        RecyclerView list = findViewById(R.id.sub_category_recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CategoryListAdapter(this, category.getSubCategories()));
    }

    @Override
    protected boolean listsProducts() {
        // This reads category, which super.onCreate must already have set. A null list and an
        // empty list both mean no subcategories.
        return category.getSubCategories() == null || category.getSubCategories().isEmpty();
    }
}
