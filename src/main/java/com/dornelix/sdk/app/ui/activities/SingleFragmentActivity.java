/*
 * Builds an intent that carries a FragmentComponents parcel and an optional title. On creation it
 * adds the fragment that parcel describes to the content view and sets the activity title. The
 * fragment is made only when android.R.id.content holds none yet, so after recreation the restored
 * fragment is reused. The title is worked out again on every creation.
 */
package com.dornelix.sdk.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * Hosts the one fragment described by the FragmentComponents of its intent. The title is the one
 * given to {@link #newIntent(Context, String, Class, Bundle)}, else the fragment's own.
 */
public class SingleFragmentActivity extends BaseActivity {

    private static final String EXTRA_FRAGMENT_COMPONENTS = "SingleFragmentActivity.EXTRA_FRAGMENT_COMPONENTS";
    private static final String EXTRA_TITLE = "SingleFragmentActivity.EXTRA_TITLE";

    public static Intent newIntent(Context context, FragmentComponents components) {
        return new Intent(context, SingleFragmentActivity.class).putExtra(EXTRA_FRAGMENT_COMPONENTS, components);
    }

    /**
     * Wraps the class and arguments in a new FragmentComponents; a null title gives no title extra
     * value, so the fragment's own title is used.
     */
    public static Intent newIntent(Context context, String title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        return newIntent(context, new FragmentComponents(fragmentClass, arguments)).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after super.onCreate, no fragment is added and no
        // title is set.
        if (isFinishing()) {
            return; // left for the initialization screen
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only a fresh start finds no fragment here, and then the intent must carry the components
        // extra, since its newFragment() builds the page.
        if (fragment == null) {
            FragmentComponents components = getIntent().getParcelableExtra(EXTRA_FRAGMENT_COMPONENTS);
            fragment = components.newFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // An explicit title wins, and a BaseFragment supplies one otherwise; any other fragment
        // leaves the activity's current title.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null && fragment instanceof BaseFragment) {
            title = ((BaseFragment) fragment).getTitle(this);
        }
        if (title != null) {
            setTitle(title);
        }
    }
}
