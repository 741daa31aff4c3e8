/*
 * Part of the stand-in for the platform's API server (see ApiServer): the web pages it serves
 * beside the API, a plain stand-in for the OAuth sign-in and for the card verification.
 */
package com.dornelix.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * GET /oauth/authorize, POST /oauth/token (see {@link ApiServer} for the contract), GET
 * /verify/&lt;payment id&gt; (a page with a card number form) and GET
 * /verify/&lt;payment id&gt;/confirm?number=&lt;card number&gt; (verifies the card: the account
 * becomes signed, its number the card's last four digits, its description the masked card
 * number, and the payment is accepted).
 */
final class WebPages {

    private static final String TEST_CARD = "4111111111111111";

    private WebPages() {
    }

    static void serve(JSONObject state, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        Call call = new Call(state, new JSONObject());
        try {
            if ("GET".equals(method) && "/oauth/authorize".equals(path)) {
                authorize(call, exchange, query);
            } else if ("POST".equals(method) && "/oauth/token".equals(path)) {
                token(call, exchange, params(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else if ("GET".equals(method) && path.startsWith("/verify/")) {
                verify(call, exchange, path.substring("/verify/".length()), query);
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.getMessage());
        }
    }

    private static void authorize(Call call, HttpExchange exchange, Map<String, String> query)
            throws IOException, JSONException {
        String redirect = query.get("redirect_uri");
        // A response_type other than "code" gets a 400 JSON error here. RFC 6749 instead redirects
        // to a valid redirect_uri with error=unsupported_response_type.
        if (app(call, query.get("client_id")) == null || redirect == null || !"code".equals(query.get("response_type"))) {
            send(exchange, 400, "application/json", new JSONObject().put("error", "invalid_request").toString());
            return;
        }
        // No sign-in page is shown, unlike an OAuth 2.0 authorization server, which authenticates
        // the user first. A code is issued at once for the user named by login_hint (or user),
        // matched by id or by login ignoring case. With no hint, the first user in the state is
        // used.
        String wanted = query.containsKey("login_hint") ? query.get("login_hint") : query.get("user");
        JSONObject user = null;
        for (JSONObject candidate : call.all("users")) {
            if (user == null && (wanted == null || wanted.equals(candidate.optString("id"))
                    || wanted.equalsIgnoreCase(candidate.optString("login")))) {
                user = candidate;
            }
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?");
        if (user == null) {
            location += "error=access_denied";
        } else {
            String code = UUID.randomUUID().toString();
            if (!call.state.has("oauth_codes")) {
                call.state.put("oauth_codes", new JSONObject());
            }
            // Codes stay in the state until exchanged and never expire. RFC 6749 recommends a
            // lifetime of at most ten minutes.
            call.state.getJSONObject("oauth_codes").put(code, new JSONObject().put("user", user.optString("id"))
                    .put("client_id", query.get("client_id")).put("redirect_uri", redirect));
            location += "code=" + URLEncoder.encode(code, "UTF-8");
        }
        if (query.get("state") != null) {
            location += "&state=" + URLEncoder.encode(query.get("state"), "UTF-8");
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private static void token(Call call, HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        JSONObject app = app(call, form.get("client_id"));
        JSONObject codes = call.state.optJSONObject("oauth_codes");
        JSONObject grant = codes != null && form.get("code") != null ? codes.optJSONObject(form.get("code")) : null;
        String error = null;
        // The client secret is read only from the form body. HTTP Basic client authentication,
        // which RFC 6749 requires servers to support, is not read.
        if (app == null || !app.optString("oauth_secret").equals(form.get("client_secret"))) {
            error = "invalid_client";
        } else if (!"authorization_code".equals(form.get("grant_type"))) {
            error = "unsupported_grant_type";
        } else if (grant == null || !grant.optString("client_id").equals(form.get("client_id"))
                || !grant.optString("redirect_uri").equals(form.get("redirect_uri"))) {
            error = "invalid_grant";
        }
        if (error != null) {
            send(exchange, 400, "application/json", new JSONObject().put("error", error).toString());
            return;
        }
        codes.remove(form.get("code"));
        JSONObject user = call.record("users", grant.optString("user"));
        send(exchange, 200, "application/json", new JSONObject().put("access_token", user.optString("token"))
                .put("token_type", "bearer").toString());
    }

    private static void verify(Call call, HttpExchange exchange, String rest, Map<String, String> query)
            throws IOException, JSONException {
        boolean confirm = rest.endsWith("/confirm");
        String id = confirm ? rest.substring(0, rest.length() - "/confirm".length()) : rest;
        JSONObject transaction = call.record("transactions", id);
        if (transaction == null || !transaction.optBoolean("verify")) {
            send(exchange, 404, "text/html", page("No card to verify", "<p>Nothing waits for verification here.</p>"));
            return;
        }
        if (!confirm) {
            send(exchange, 200, "text/html", page("Verify your card",
                    "<form method=\"get\" action=\"/verify/" + id + "/confirm\">"
                            + "<p>Card number <input name=\"number\" value=\"" + TEST_CARD + "\"></p>"
                            + "<p><input type=\"submit\" value=\"Verify card\"></p></form>"));
            return;
        }
        String number = query.get("number") != null ? query.get("number").replaceAll("[ -]", "") : TEST_CARD;
        if (!number.matches("[0-9]{12,19}")) {
            send(exchange, 400, "text/html", page("Invalid card number", "<p>Enter 12 to 19 digits.</p>"));
            return;
        }
        String lastFour = number.substring(number.length() - 4);
        JSONObject user = call.record("users", transaction.optString("user"));
        for (int i = 0; user != null && i < user.getJSONArray("accounts").length(); i++) {
            JSONObject account = user.getJSONArray("accounts").getJSONObject(i);
            if (account.optString("type").equals(transaction.optString("account_type"))
                    && account.optString("number").equals(transaction.optString("account_number"))) {
                account.put("signed", true).put("number", lastFour)
                        .put("description", number.substring(0, 6) + "******" + lastFour);
            }
        }
        transaction.put("verify", false).put("status", "accept").put("account_number", lastFour);
        send(exchange, 200, "text/html", page("Card verified", "<p>Your card ending " + lastFour + " is verified.</p>"));
    }

    private static JSONObject app(Call call, String clientId) {
        for (JSONObject app : call.all("apps")) {
            if (app.optString("oauth_id").equals(clientId)) {
                return app;
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    /**
     * The parameters of a query string or form body.
     */
    private static Map<String, String> params(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : encoded != null && !encoded.isEmpty() ? encoded.split("&") : new String[0]) {
            int at = pair.indexOf('=');
            params.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                    at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
