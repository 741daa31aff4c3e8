package com.dornelix.sdk.app.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornelix.sdk.api.HonkioApi;
import com.dornelix.sdk.api.model.entity.Identity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The OAuth 2 sign-in (authorization code grant) in a WebView. It opens the server info's
 * authorize URL for the client id in "OAuth2Fragment.CLIENT_ID" (the app info's OAuth identity
 * when none is given: the launcher's arguments are made before the app info is first loaded).
 * When the page redirects to {@link #REDIRECT_URI} with a code, the code is traded for an access
 * token at the server info's token URL with the client id and secret (off the main thread) and
 * the token goes to {@link OAuth2Callbacks#onTokenGet}; a redirect without a code (the user
 * refused) or a failed trade goes to {@link OAuth2Callbacks#onAuthorisationNotAllowed}. The
 * callbacks are the parent fragment's, else the activity's.
 */
public class OAuthWebFragment extends Fragment {

    private static final String ARG_CLIENT_ID = "OAuth2Fragment.CLIENT_ID";
    private static final String ARG_CLIENT_SECRET = "OAuth2Fragment.CLIENT_SECRET";

    /**
     * Where the sign-in page sends the browser back with the code (or an error); not loaded.
     */
    private static final String REDIRECT_URI = "oauth2://callback";

    public interface OAuth2Callbacks {

        void onAuthorisationNotAllowed();

        void onTokenGet(String tokenDetails);
    }

    private String mClientId;
    private String mClientSecret;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Identity identity = HonkioApi.getAppInfo() != null ? HonkioApi.getAppInfo().getOauthIdentity() : null;
        mClientId = args.getString(ARG_CLIENT_ID, identity != null ? identity.getId() : null);
        mClientSecret = args.getString(ARG_CLIENT_SECRET, identity != null ? identity.getPassword() : null);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url).getQueryParameter("code"));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(Uri.parse(HonkioApi.getServerInfo().getOAuthAuthorizeUrl()).buildUpon()
                .appendQueryParameter("client_id", mClientId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("response_type", "code")
                .build().toString());
        return webView;
    }

    private void onRedirect(final String code) {
        if (code == null) {
            getCallbacks().onAuthorisationNotAllowed();
            return;
        }
        final String tokenUrl = HonkioApi.getServerInfo().getOAuthTokenUrl();
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                String token = null;
                try {
                    token = requestToken(tokenUrl, code);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                final String result = token;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            if (result != null) {
                                getCallbacks().onTokenGet(result);
                            } else {
                                getCallbacks().onAuthorisationNotAllowed();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private String requestToken(String tokenUrl, String code) throws IOException, JSONException {
        String form = "grant_type=authorization_code"
                + "&code=" + Uri.encode(code)
                + "&client_id=" + Uri.encode(mClientId)
                + "&client_secret=" + Uri.encode(mClientSecret)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
        HttpURLConnection connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8")).getString("access_token");
        } finally {
            connection.disconnect();
        }
    }

    private OAuth2Callbacks getCallbacks() {
        return getParentFragment() instanceof OAuth2Callbacks
                ? (OAuth2Callbacks) getParentFragment() : (OAuth2Callbacks) getActivity();
    }
}
