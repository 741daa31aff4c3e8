/*
 * Stand-in for the platform's API server, which cannot be had here: it serves the client's
 * commands over HTTP on 127.0.0.1 from an in-memory state seeded from data.json.
 */
package com.dornelix.stub.server;

import com.dornelix.sdk.api.web.protocol.json.JsonRequestBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The API server stand-in. Every POST body is one JSON request (see JsonRequestBuilder); the
 * answer is one JSON object {"status", payload..., "hash"} signed with the request's secret (shop
 * password + app password). Checks, in this order: the app ("identity_client"), the shop
 * ("shop"), the hash, the command, the login ("login_identity"/"login_password").
 * <p>
 * A login holds when the password is the user's password or one of the last one-time passwords
 * the server handed out to that user ("otps" in the user record; each consumerget hands out one).
 * <p>
 * Beside the API it serves plain pages ({@link WebPages}): the card verification (the "url" of a
 * pending "creditcardverify" payment) and the OAuth sign-in, whose URLs serverinfo gives as
 * "oauth_authorize_url" and "oauth_token_url", and appinfo the client identity as
 * "oauth_identity" (id = client_id, password = client_secret):
 * <ol>
 * <li>GET /oauth/authorize?client_id=&lt;id&gt;&amp;redirect_uri=&lt;any URI&gt;&amp;response_type=code
 * [&amp;state=&lt;s&gt;][&amp;login_hint=&lt;user id or login&gt; (or user=...)] answers 302 with
 * Location: &lt;redirect_uri&gt;?code=&lt;code&gt;[&amp;state=&lt;s&gt;]; there is no sign-in page: the
 * user is the one named by login_hint/user, else the data file's first user (anna). An unknown
 * user redirects with error=access_denied instead of a code; a wrong client_id, a missing
 * redirect_uri or another response_type answers 400 {"error": "invalid_request"}.</li>
 * <li>POST /oauth/token with the form fields (application/x-www-form-urlencoded) client_id,
 * client_secret, code, grant_type=authorization_code and the same redirect_uri answers 200
 * {"access_token": &lt;the user's token&gt;, "token_type": "bearer"}; each code works once. Else
 * 400 {"error": "invalid_client" | "unsupported_grant_type" | "invalid_grant"}.</li>
 * <li>The access token logs in by consumerget with "access_token" and no login
 * (HonkioApi.userLoginWithOAuthToken).</li>
 * </ol>
 */
public class ApiServer {

    /**
     * The seed data, relative to the repository root.
     */
    public static final File DEFAULT_DATA = new File("stubs/server/com/dornelix/stub/server/data.json");

    /**
     * What a command does with the request; it returns the payload (status "accept" unless it
     * sets one).
     */
    interface Command {
        JSONObject run(Call call) throws Failure, JSONException;
    }

    private final File mDataFile;
    private final Map<String, Command> mCommands = new HashMap<String, Command>();
    private HttpServer mHttpServer;
    private JSONObject mState;
    private String mBaseUrl;

    public ApiServer(File dataFile) {
        mDataFile = dataFile;
        InfoCommands.register(mCommands);
        ShopCommands.register(mCommands);
        ScheduleCommands.register(mCommands);
        AssetCommands.register(mCommands);
        UserCommands.register(mCommands);
        MerchantCommands.register(mCommands);
    }

    /**
     * Loads the data file (its "{server}" marks become this server's base URL) and starts
     * listening on 127.0.0.1; port 0 takes a free port.
     */
    public synchronized void start(int port) throws IOException {
        String data = new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8);
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
        try {
            mState = new JSONObject(data.replace("{server}", mBaseUrl));
        } catch (JSONException e) {
            stop();
            throw new IOException("Bad data file " + mDataFile, e);
        }
        mHttpServer.createContext("/", this::serve);
        mHttpServer.start();
    }

    public synchronized void stop() {
        if (mHttpServer != null) {
            mHttpServer.stop(0);
            mHttpServer = null;
        }
    }

    /**
     * The URL the client posts its requests to.
     */
    public String getUrl() {
        return mBaseUrl + "/";
    }

    /**
     * The live state (records as in data.json, changed by the commands).
     */
    public JSONObject state() {
        return mState;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/oauth/") || path.startsWith("/verify/")) {
            synchronized (this) {
                WebPages.serve(mState, exchange);
            }
            return;
        }
        byte[] answer;
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            answer = answer(body).getBytes(StandardCharsets.UTF_8);
        } else {
            code = 405;
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /**
     * Answers one request body.
     */
    synchronized String answer(String body) {
        String secret = "";
        JSONObject reply;
        try {
            JSONObject request;
            try {
                request = new JSONObject(body);
            } catch (JSONException e) {
                throw Failure.badRequest("The request is not a JSON object");
            }
            Call call = new Call(mState, request);
            String appPassword = call.app().optString("password", "");
            // The answer about an unknown shop is signed with the app password alone.
            secret = appPassword;
            secret = call.shopPassword() + appPassword;
            if (!secret.isEmpty() && !JsonRequestBuilder.hash(request, secret).equals(request.optString("hash"))) {
                throw new Failure(Failure.BAD_HASH, "Invalid hash");
            }
            Command command = mCommands.get(request.optString("command"));
            if (command == null) {
                throw new Failure(Failure.UNKNOWN_COMMAND, "Unknown command " + request.optString("command"));
            }
            call.login();
            reply = command.run(call);
            if (!reply.has("status")) {
                reply.put("status", "accept");
            }
        } catch (Failure failure) {
            reply = failure.toJson();
        } catch (JSONException e) {
            reply = new Failure(Failure.BAD_REQUEST, e.getMessage()).toJson();
        }
        try {
            if (!secret.isEmpty()) {
                reply.put("hash", JsonRequestBuilder.hash(reply, secret));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
