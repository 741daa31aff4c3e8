package com.dornelix.sdk.api;

import android.content.Context;

import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.model.process.PinReason;
import com.dornelix.sdk.api.model.process.user.UserLoginProcessModel;
import com.dornelix.sdk.api.web.callback.RequestCallback;
import com.dornelix.sdk.api.web.callback.SimpleCallback;
import com.dornelix.sdk.api.web.error.RpError;
import com.dornelix.sdk.api.web.response.Response;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Logs a user in as the app does: a token from the stand-in's OAuth pages, then the login model
 * with a new PIN.
 */
public abstract class UserApiTestSupport extends ApiTestSupport {
    protected static final String PIN = "1234";
    private static final String REDIRECT = "mepay://oauth";

    /** A login model that records the PIN reasons it asks for. */
    public static class LoginModel extends UserLoginProcessModel {
        public Integer pinReason;

        public LoginModel(RequestCallback<User> callback) {
            super(callback);
        }

        @Override
        public void onRequestPin(Context context, int reason) {
            pinReason = reason;
        }
    }

    /** One request: sends it with the callback. */
    public interface Request<T> {
        void send(Result<T> callback);
    }

    /** Sends a request and waits for its answer; fails on an error. */
    public static <T> Response<T> call(Request<T> request) throws Exception {
        Result<T> result = new Result<>();
        request.send(result);
        if (result.await().error != null) fail("error " + result.error.code);
        return result.response;
    }

    /** The user as the server has it now. */
    public static User userGet() throws Exception {
        return call((Result<User> cb) -> HonkioApi.userGet(0, cb)).getResult();
    }

    /** Starts the API and loads the server, app and main shop data. */
    protected void startApi() throws Exception {
        initApi();
        final RpError[] error = {null};
        final boolean[] done = {false};
        HonkioApi.loadServerData(0, new SimpleCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public boolean onError(RpError e) {
                error[0] = e;
                return true;
            }
        });
        waitFor(() -> done[0] || error[0] != null);
        assertNull(error[0]);
    }

    /** The access token that the token URL gives for the user the authorize URL picks. */
    protected String oauthToken(String login) throws Exception {
        Identity client = HonkioApi.getAppInfo().getOauthIdentity();
        HttpURLConnection authorize = (HttpURLConnection) new URL(HonkioApi.getServerInfo().getOAuthAuthorizeUrl()
                + "?response_type=code&client_id=" + enc(client.getId()) + "&redirect_uri=" + enc(REDIRECT)
                + "&login_hint=" + enc(login)).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        String code = URLDecoder.decode(location.substring(location.indexOf("code=") + 5), "UTF-8");
        HttpURLConnection token = (HttpURLConnection) new URL(HonkioApi.getServerInfo().getOAuthTokenUrl()).openConnection();
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=authorization_code&code=" + enc(code) + "&client_id="
                + enc(client.getId()) + "&client_secret=" + enc(client.getPassword()) + "&redirect_uri="
                + enc(REDIRECT)).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = token.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("access_token");
        }
    }

    /** Starts the API and logs the user in with an OAuth token and the new PIN {@link #PIN}. */
    protected User login(String login) throws Exception {
        startApi();
        Result<User> result = new Result<>();
        LoginModel model = new LoginModel(result);
        model.loginWithOAuthToken(app, oauthToken(login), 0);
        waitFor(() -> model.pinReason != null || result.error != null);
        model.onPinEntered(app, PIN, null, PinReason.NEW);
        if (result.await().error != null) fail("error " + result.error.code);
        return result.response.getResult();
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
