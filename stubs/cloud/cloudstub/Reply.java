// Part of the cloud server stand-in (stubs/cloud): one reply of the stand-in cloud, either the
// cloud's JSON {code, msg, data} (code 0 = success) or the bytes of a stored file or image.
package cloudstub;

import java.nio.charset.StandardCharsets;

final class Reply {
    /** A refusal: bad input, wrong password, unknown name... the msg says which. */
    static final int REFUSED = 1;
    /** The call needs a signed-in user and the session has none. */
    static final int NOT_SIGNED_IN = 2;

    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply json(int status, int code, String msg, Object data) {
        String text = Json.write(Json.obj("code", code, "msg", msg, "data", data));
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(String msg, Object data) {
        return json(200, 0, msg, data);
    }

    static Reply ok(Object data) {
        return ok("ok", data);
    }

    static Reply refuse(String msg) {
        return json(200, REFUSED, msg, null);
    }

    static Reply missing(String param) {
        return refuse("missing parameter " + param);
    }

    static Reply notSignedIn() {
        return json(200, NOT_SIGNED_IN, "not signed in", null);
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }
}
