// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's account service,
// http://www.service.example/as/account/ (AccountManager): platform host, captcha, sign-up,
// login, re-authorisation, WeChat and Facebook sign-in, password-reset mail and reset.
package cloudstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        String at = "/as/account/";
        routes.put(at + "getUserServerIP", q -> Reply.ok(CloudState.platformHost));
        routes.put(at + "getCaptcha", AccountApi::getCaptcha);
        routes.put(at + "checkUsername", AccountApi::checkUsername);
        routes.put(at + "signupAdd", AccountApi::signupAdd);
        routes.put(at + "login", q -> signIn(q, false));
        routes.put(at + "reAuthority", q -> signIn(q, true));
        routes.put(at + "WxLogin", q -> serviceSignIn(q, "wx", "refresh_token"));
        routes.put(at + "FbLogin", q -> serviceSignIn(q, "fb", "token"));
        routes.put(at + "sendForgetPwdMail", AccountApi::sendForgetPwdMail);
        routes.put(at + "resetPwd", AccountApi::resetPwd);
    }

    /** Draws a new captcha for the session named by the "Cookie" form field. */
    private static Reply getCaptcha(Request q) throws IOException {
        String sid = q.param("Cookie");
        if (sid == null || sid.isEmpty()) {
            return Reply.missing("Cookie");
        }
        CloudState.Session session = CloudState.session(sid.replaceFirst("^PHPSESSID=", ""));
        session.captcha = CloudState.randomDigits(4);
        return Reply.bytes("image/png", draw(session.captcha));
    }

    private static Reply checkUsername(Request q) {
        String name = q.param("user_name");
        if (name == null || name.isEmpty()) {
            return Reply.missing("user_name");
        }
        return CloudState.accounts.containsKey(name) ? Reply.refuse("user name already registered")
                : Reply.ok("user name is free", null);
    }

    private static Reply signupAdd(Request q) {
        String missing = q.missing("user_name", "password", "captcha");
        if (missing != null) {
            return Reply.missing(missing);
        }
        // A captcha answers one try only.
        String captcha = q.session.captcha;
        q.session.captcha = null;
        if (captcha == null || !captcha.equalsIgnoreCase(q.param("captcha"))) {
            return Reply.refuse("wrong captcha");
        }
        if (CloudState.accounts.containsKey(q.param("user_name"))) {
            return Reply.refuse("user name already registered");
        }
        CloudState.newAccount(q.param("user_name"), q.param("password"));
        return Reply.ok("signed up", null);
    }

    /** login answers the user info, reAuthority the session id; both tie the session to the user. */
    private static Reply signIn(Request q, boolean answerSession) {
        String missing = q.missing("user_name", "password");
        if (missing != null) {
            return Reply.missing(missing);
        }
        CloudState.Account a = CloudState.accounts.get(q.param("user_name"));
        if (a == null) {
            return Reply.refuse("user does not exist");
        }
        if (!a.password.equals(q.param("password"))) {
            return Reply.refuse("wrong password");
        }
        q.session.user = a;
        return Reply.ok(answerSession ? q.session.id : a.info());
    }

    /** A sign-in service token: one not seen before creates its account. */
    private static Reply serviceSignIn(Request q, String service, String param) {
        String token = q.param(param);
        if (token == null || token.isEmpty()) {
            return Reply.missing(param);
        }
        CloudState.Account a = CloudState.tokens.get(service + ":" + token);
        if (a == null) {
            a = CloudState.newAccount(service + "_" + CloudState.randomId(), "");
            CloudState.tokens.put(service + ":" + token, a);
        }
        q.session.user = a;
        return Reply.ok(a.info());
    }

    /** "Sends" the reset mail: it is kept where a test can read it (CloudState.lastResetMail). */
    private static Reply sendForgetPwdMail(Request q) {
        String name = q.param("user_name");
        if (name == null || name.isEmpty()) {
            return Reply.missing("user_name");
        }
        CloudState.Account a = CloudState.accounts.get(name);
        if (a == null) {
            return Reply.refuse("user does not exist");
        }
        if (a.email.isEmpty()) {
            return Reply.refuse("no email address on this account");
        }
        CloudState.ResetMail mail = new CloudState.ResetMail(a.email, CloudState.randomDigits(6), CloudState.randomId());
        CloudState.mails.put(name, mail);
        return Reply.ok("mail sent", Json.obj("email_addr", mail.email, "session_id", mail.sessionId));
    }

    private static Reply resetPwd(Request q) {
        String missing = q.missing("user_name", "password", "code", "session_id");
        if (missing != null) {
            return Reply.missing(missing);
        }
        String name = q.param("user_name");
        CloudState.ResetMail mail = CloudState.mails.get(name);
        CloudState.Account a = CloudState.accounts.get(name);
        if (mail == null || a == null || !mail.sessionId.equals(q.param("session_id"))) {
            return Reply.refuse("no such password reset; send the mail again");
        }
        if (!mail.code.equals(q.param("code"))) {
            return Reply.refuse("wrong verification code");
        }
        a.password = q.param("password");
        CloudState.mails.remove(name);
        return Reply.ok("password reset", null);
    }

    /** Seven-segment digits on a light ground, as a PNG; no fonts needed. */
    private static byte[] draw(String digits) throws IOException {
        // Segments a to g (bit 0 to 6) lit for each digit.
        int[] lit = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x203060));
        int w = 14, h = 28, t = 3;
        for (int i = 0; i < digits.length(); i++) {
            int bits = lit[digits.charAt(i) - '0'], x = 8 + i * 22, y = 6;
            int[][] segments = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) != 0) {
                    g.fillRect(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
