/*
 * Reads a ServerFile and a licence key from the arguments. When both are present, it renders the
 * file's bytes in the layout's WebView with the file's MIME type. Otherwise it shows the
 * no-licence message tagged DLG_TAG_FINISH and leaves the WebView empty.
 */
package com.dornelix.sdk.app.ui.deprecated;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.app.R;
import com.dornelix.sdk.app.ui.activities.BaseActivity;
import com.dornelix.sdk.app.ui.fragments.BaseFragment;

/**
 * Shows the user's loan document ("UserFile", a ServerFile) when a licence key ("LicenseKey") is
 * given; without a key or a document it refuses and closes.
 *
 * @deprecated
 */
@Deprecated
public class SettingsAccountLoanFragment extends BaseFragment {

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_web_view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_loan_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments give a null file, so the test below short-circuits before args is
        // read.
        ServerFile file = args != null ? (ServerFile) args.getSerializable("UserFile") : null;
        // An empty licence key is refused like a missing one; only its presence is checked, not
        // its value.
        if (file == null || TextUtils.isEmpty(args.getString("LicenseKey"))) {
            // Returns before loading, so the WebView stays blank behind the message.
            showMessage(BaseActivity.DLG_TAG_FINISH, 0, R.string.settings_loan_no_licence);
            return;
        }
        ((WebView) view.findViewById(R.id.hk_webView)).loadDataWithBaseURL("", new String(file.getData()),
                file.getMime(), "UTF-8", "");
    }
}
