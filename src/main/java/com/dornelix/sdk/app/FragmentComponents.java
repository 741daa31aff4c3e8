package com.dornelix.sdk.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

/**
 * Describes a fragment to open: its class and its arguments. It is Parcelable so that activities
 * can carry it in their intents and build the fragment themselves.
 */
public class FragmentComponents implements Parcelable {

    private Class<? extends Fragment> mFragmentClass;
    private Bundle mArguments;

    public FragmentComponents() {
    }

    public FragmentComponents(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        mFragmentClass = fragmentClass;
        mArguments = arguments;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return mFragmentClass;
    }

    public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
        mFragmentClass = fragmentClass;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }

    /**
     * @return true when a fragment class is set, so that {@link #newFragment()} can build it.
     */
    public boolean isFragment() {
        return mFragmentClass != null;
    }

    /**
     * Creates the fragment through its public no-arg constructor and gives it a copy of the
     * arguments.
     * @return the new fragment, or null when no fragment class is set.
     */
    public Fragment newFragment() {
        if (mFragmentClass == null) {
            return null;
        }
        try {
            Fragment fragment = mFragmentClass.newInstance();
            if (mArguments != null) {
                fragment.setArguments(new Bundle(mArguments));
            }
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Can't instantiate " + mFragmentClass.getName(), e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mFragmentClass);
        dest.writeBundle(mArguments);
    }

    public static final Creator<FragmentComponents> CREATOR = new Creator<FragmentComponents>() {

        @Override
        @SuppressWarnings("unchecked")
        public FragmentComponents createFromParcel(Parcel source) {
            Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) source.readSerializable();
            return new FragmentComponents(fragmentClass, source.readBundle(FragmentComponents.class.getClassLoader()));
        }

        @Override
        public FragmentComponents[] newArray(int size) {
            return new FragmentComponents[size];
        }
    };
}
