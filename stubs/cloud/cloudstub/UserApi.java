// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's user service,
// http://www.camcloud.example/as/user/ (UserControllerManager) and the avatar upload at
// https://www.iconservice.example/as/user/SetUserImg (UserMessageActivity): the signed-in user's
// info, nickname, real name, password and avatar. All need a signed-in session.
package cloudstub;

import java.util.Map;

/**
 * Each route takes the account from the request's session and changes that account object in
 * place; setUserImg prefers a "Filedata" part over "filename" when both are sent.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        String at = "/as/user/";
        routes.put(at + "getUserInfo", q -> q.user() == null ? Reply.notSignedIn() : Reply.ok(q.user().info()));
        routes.put(at + "setNickName", q -> setField(q, "nickname"));
        routes.put(at + "setRealName", q -> setField(q, "real_name"));
        routes.put(at + "setPassword", UserApi::setPassword);
        routes.put(at + "SetUserImg", UserApi::setUserImg);
    }

    private static Reply setField(Request q, String param) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        String value = q.param(param);
        if (value == null || value.isEmpty()) {
            return Reply.missing(param);
        }
        if (param.equals("nickname")) {
            a.nickname = value;
            return Reply.ok("nickname changed", null);
        }
        a.realName = value;
        return Reply.ok("real name changed", null);
    }

    private static Reply setPassword(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        String missing = q.missing("old_pwd", "new_pwd");
        if (missing != null) {
            return Reply.missing(missing);
        }
        if (!a.password.equals(q.param("old_pwd"))) {
            return Reply.refuse("old password is wrong");
        }
        a.password = q.param("new_pwd");
        return Reply.ok("password changed", null);
    }

    /** The image comes as part "filename" (UserControllerManager) or "Filedata" (UserMessageActivity). */
    private static Reply setUserImg(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        Request.Part image = q.files.containsKey("Filedata") ? q.files.get("Filedata") : q.files.get("filename");
        if (image == null || image.bytes.length == 0) {
            return Reply.refuse("no image uploaded");
        }
        a.avatar = CloudState.store("/as/user/img/" + a.userId + "-", image);
        return Reply.ok("avatar saved", Json.obj("head_img", a.avatar));
    }
}
