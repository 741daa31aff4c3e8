/*
 * Shows the server's terms of use in a WebView and, when opened for a new version, lets the user
 * accept them. onViewCreated puts the screen in its loading state, wires the accept button and
 * requests the terms with the fragment itself as callback. Success and failure both end in
 * onLoadCompleted, which hides the progress view, shows the content and shows the accept button
 * only when the arguments carry REASON_NEW_VERSION. Accepting records the agreement on the server
 * when a user is active and then finishes with RESULT_OK; with no active user it finishes at once.
 */
package com.dornelix.sdk.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.dornelix.sdk.api.BaseHonkioApi;
import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.ServerFile;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;
import com.dornelix.sdk.app.R;

public class TermsOfUseFragment extends BaseFragment implements RequestCallback<ServerFile> {

    /**
     * Arguments key for an int reason; a missing key reads as REASON_NO.
     */
    public static final String EXTRA_REASON = "reason";
    
    public static final int REASON_NO = 0;
    /**
     * The only reason that makes the accept button visible.
     */
    public static final int REASON_NEW_VERSION = 1;

    private WebView mWebView;
    
    private View mProgressView;
    private View mAcceptBtn;
    private View mContentView;

    @Override
    protected int getDefaultLayoutId() {
        return R.layout.hk_fragment_terms_of_use;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.terms_of_use_title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mProgressView = view.findViewById(R.id.hk_progress);
        // Loading state: progress shown, with content and accept button hidden until
        // onLoadCompleted.
        mProgressView.setVisibility(View.VISIBLE);
        
        mAcceptBtn = view.findViewById(R.id.hk_btnAccept);
        mAcceptBtn.setVisibility(View.GONE);
        
        mWebView = ((WebView)view.findViewById(R.id.hk_webView));
        mContentView = view.findViewById(R.id.hk_content);
        mContentView.setVisibility(View.GONE);

        View btnAccept = view.findViewById(R.id.hk_btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after the fragment is detached do nothing.
                if (isAdded()) {
                    if (HonkioApi.getActiveUser() != null) {
                        showProgressDialog();
                        HonkioApi.userTouAgree(0, new RequestCallback<User>() {
                            
                            @Override
                            public boolean onError(RpError error) {
                                dismissProgressDialog();
                                // The fallback message appears only when the fragment's own
                                // onError did not handle the error; this callback reports the
                                // error as handled either way.
                                if (isAdded() && !TermsOfUseFragment.this.onError(error)) {
                                    showMessage(null, R.string.terms_of_use_title, R.string.terms_of_use_version_update_failed);
                                }
                                return true;
                            }
                            
                            @Override
                            public boolean onComplete(Response<User> response) {
                                // A response arriving after detach is treated as handled and
                                // ignored.
                                boolean result = true;
                                if (isAdded()) {
                                    if (response.isStatusAccept()) {
                                        onTouAccept();
                                    } else {
                                        result = onError(response.getAnyError());
                                    }
                                }
                                return result;
                            }
                        });
                    } else {
                        // Without an active user, nothing is sent to the server before finishing.
                        onTouAccept();
                    }
                }
            }
        });
        // The result arrives in onComplete or onError below, which both use the views looked up
        // above.
        BaseHonkioApi.serverGetToU(0, this);
    }
    
    @Override
    public boolean onComplete(Response<ServerFile> response) {
        boolean result = false;
        if (response.isStatusAccept()) {
            mWebView.getSettings();
            // Loads the returned bytes as the page, with the server's MIME type and empty base and
            // history URLs.
            mWebView.loadDataWithBaseURL("", 
                    new String(response.getResult().getData()),
                    response.getResult().getMime(), 
                    "UTF-8", 
                    "");
            mWebView.setVisibility(View.VISIBLE);
            onLoadCompleted();
            result = true;
        } else {
            result = onError(response.getAnyError());
        }
        return result;
    }
    
    @Override
    public boolean onError(RpError error) {
        // The content area is revealed on failure too, so the accept button still appears for
        // REASON_NEW_VERSION even though no terms were loaded.
        onLoadCompleted();
        return super.onError(error);
    }
    
    private void onTouAccept() {
        // A callback landing after detach does not finish.
        if (isAdded()) {
            finish(Activity.RESULT_OK);
        }
    }
    
    private void onLoadCompleted() {
        mProgressView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        // Any reason other than REASON_NEW_VERSION, including unknown values, hides the button.
        switch(getReason()) {
        case REASON_NEW_VERSION:
            mAcceptBtn.setVisibility(View.VISIBLE);
            break;
        default:
            mAcceptBtn.setVisibility(View.GONE);
            break;
        }
    }
    
    private int getReason() {
        // With no arguments at all, the reason stays REASON_NO.
        Bundle extras = getArguments();
        int reason = REASON_NO;
        if (extras != null) {
            reason = extras.getInt(EXTRA_REASON, reason);
        }
        return reason;
    }

}
