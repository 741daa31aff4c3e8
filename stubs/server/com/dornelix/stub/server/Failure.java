/*
 * Part of the stand-in for the platform's API server (see ApiServer): the error answers it gives.
 */
package com.dornelix.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error answer: {"status": "error", "description", "error": {"code", "sub_code", "description"}};
 * the sub code is the code's first item (code * 1000 + 1).
 */
class Failure extends Exception {

    static final int UNKNOWN_COMMAND = 1;
    static final int UNKNOWN_APP = 2;
    static final int BAD_HASH = 3;
    static final int BAD_REQUEST = 4;
    static final int UNKNOWN_SHOP = 14;
    static final int NOT_FOUND = 15;
    static final int LOGIN_FAILED = 1006;
    static final int WRONG_PASSWORD = 1007;

    final int code;

    Failure(int code, String description) {
        super(description);
        this.code = code;
    }

    static Failure badRequest(String description) {
        return new Failure(BAD_REQUEST, description);
    }

    static Failure notFound(String what, String id) {
        return new Failure(NOT_FOUND, what + " " + id + " not found");
    }

    JSONObject toJson() {
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("sub_code", code * 1000 + 1);
            error.put("description", getMessage());
            JSONObject json = new JSONObject();
            json.put("status", "error");
            json.put("description", getMessage());
            json.put("error", error);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
