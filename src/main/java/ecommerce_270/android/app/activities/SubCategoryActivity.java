package ecommerce_270.android.app.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ecommerce_270.android.app.R;
import ecommerce_270.android.app.adapters.CategoryListAdapter;

import java.util.ArrayList;

import privaza.android.baselib.model.CategoryModel;

/** Lists the subcategories of the category it is given, titled with the category's name. */
public class SubCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_category);
        setToolbarTitle(getIntent().getStringExtra(getString(R.string.title)));
        CategoryModel category = (CategoryModel) getIntent().getSerializableExtra(getString(R.string.categorymodel));
        ArrayList<CategoryModel> subCategories = category.getSubCategories() != null
                ? category.getSubCategories() : new ArrayList<CategoryModel>();
        RecyclerView list = findViewById(R.id.sub_category_recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CategoryListAdapter(this, subCategories));
    }
}
