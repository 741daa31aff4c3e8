package com.dornelix.sdk.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dornelix.sdk.app.FragmentComponents;
import com.dornelix.sdk.app.R;

/**
 * Pages of fragments in a ViewPager (id hk_pager in the layout), with a title for each page.
 * Subclasses may supply their own pages and titles by overriding {@link #getFragmentComponents()}
 * and {@link #getTitles()}, which are read once in onCreate.
 */
public class PagerActivity extends BaseActivity {

    private static final String EXTRA_SELECTED_PAGE = "PagerActivity.EXTRA_SELECTED_PAGE";
    private static final String EXTRA_PAGES = "PagerActivity.EXTRA_PAGES";
    private static final String EXTRA_TITLES = "PagerActivity.EXTRA_TITLES";

    private ViewPager mViewPager;
    private PagesAdapter mAdapter;

    /**
     * @param selectedPage title of the page shown first; null or an unknown title shows the first
     * @param pages the pages, in order
     * @param titles the page titles, in the same order
     */
    public static Intent newIntent(Context context, String selectedPage, FragmentComponents[] pages, String[] titles) {
        return new Intent(context, PagerActivity.class)
                .putExtra(EXTRA_SELECTED_PAGE, selectedPage)
                .putExtra(EXTRA_PAGES, pages)
                .putExtra(EXTRA_TITLES, titles);
    }

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_activity_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.hk_pager);
        mAdapter = new PagesAdapter(getSupportFragmentManager(), getFragmentComponents(), getTitles());
        mViewPager.setAdapter(mAdapter);
        if (savedInstanceState == null) {
            String selectedPage = getIntent().getStringExtra(EXTRA_SELECTED_PAGE);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (selectedPage != null && TextUtils.equals(selectedPage, mAdapter.getPageTitle(i))) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    protected FragmentComponents[] getFragmentComponents() {
        Parcelable[] pages = getIntent().getParcelableArrayExtra(EXTRA_PAGES);
        FragmentComponents[] components = new FragmentComponents[pages != null ? pages.length : 0];
        for (int i = 0; i < components.length; i++) {
            components[i] = (FragmentComponents) pages[i];
        }
        return components;
    }

    protected String[] getTitles() {
        return getIntent().getStringArrayExtra(EXTRA_TITLES);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public PagesAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * @return position of the first page from startPos whose fragment class is cls or a subclass
     * of it, or -1.
     */
    public int findFragment(Class<?> cls, int startPos) {
        for (int i = startPos; i < mAdapter.mPages.length; i++) {
            Class<?> pageClass = mAdapter.mPages[i].getFragmentClass();
            if (pageClass != null && cls.isAssignableFrom(pageClass)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the page fragments, so {@link #getItem(int)} returns the fragment shown at a position.
     */
    public class PagesAdapter extends FragmentPagerAdapter {

        private final FragmentComponents[] mPages;
        private final String[] mTitles;
        private final Fragment[] mFragments;

        PagesAdapter(FragmentManager fm, FragmentComponents[] pages, String[] titles) {
            super(fm);
            mPages = pages;
            mTitles = titles;
            mFragments = new Fragment[pages.length];
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments[position] == null) {
                // A page restored after recreation is already in the fragment manager, under the
                // tag FragmentPagerAdapter gives it.
                mFragments[position] = getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.hk_pager + ":" + position);
            }
            if (mFragments[position] == null) {
                mFragments[position] = mPages[position].newFragment();
            }
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mPages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles != null && position < mTitles.length ? mTitles[position] : null;
        }
    }
}
