/*
 * Shows a toolbar search field that opens already expanded, with an empty fragment beneath it, and
 * hands the submitted text back to whoever opened the screen. init calls initToolbar, then
 * initSearchView, then initFragment. That order matters because the search setup inflates its menu
 * into the toolbar found in the first step. A submitted query finishes the screen with RESULT_OK
 * and the text in the "code" extra. Collapsing the field finishes it with no result set.
 */
package com.priletor.saas.driver.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.ui.BaseActivity;
import com.priletor.saas.driver.ui.BaseFragment;

public class AddTransportActivity extends BaseActivity {

    private Toolbar toolbar;
    private SearchView mSearchView;

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The caller gets the outcome in its onActivityResult under request code 18.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AddTransportActivity.class), 18);
    }

    private void initSearchView() {
        toolbar.inflateMenu(R.menu.menu_activity_search);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The field is expanded before the listener below is attached, so this opening expansion
        // does not reach it.
        item.expandActionView();
        // Collapsing the search field closes the screen
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning false refuses the collapse, since the screen is finishing anyway.
                AddTransportActivity.this.finish();
                return false;
            }
        });
        // The cast only holds if the menu resource declares a SearchView as this item's action
        // view.
        mSearchView = (SearchView) item.getActionView();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitCode(query);
                // Returning false leaves SearchView free to run its own default submit handling
                // after the result is set.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void initFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, new SearchRequestFragment()).commit();
    }

    /**
     * The empty placeholder under the search field. FragmentTransaction.add refuses anonymous
     * fragment classes, so it is a public static one.
     */
    public static class SearchRequestFragment extends BaseFragment {
        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_searchrequest, container, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initToolbar();
        initSearchView();
        initFragment();
    }

    public void submitCode(String code) {
        // Focus is dropped from the field before the result is sent back and the screen closes.
        mSearchView.clearFocus();
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
