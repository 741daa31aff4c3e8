package com.dornelix.sdk.app.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;
import com.dornelix.sdk.app.utils.ApiLogTracker;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one log record ({@link #ARG_LOG_RECORD}) whole: level, time and message.
 */
public class SettingsLogFragment extends BaseFragment {

    /**
     * ApiLogTracker.Record to show.
     */
    public static final String ARG_LOG_RECORD = "SettingsLogFragment.ARG_LOG_RECORD";

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_log;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_log_record);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ApiLogTracker.Record record = (ApiLogTracker.Record) getArguments().getSerializable(ARG_LOG_RECORD);
        SimpleDateFormat dateFormat = new SimpleDateFormat(" (yyyy-MM-dd HH:mm:ss)", Locale.ENGLISH);
        setTextIfExists(R.id.hk_txtTitle, record.level + dateFormat.format(record.time));
        setTextIfExists(R.id.hk_txtMessage, record.message);
    }
}
