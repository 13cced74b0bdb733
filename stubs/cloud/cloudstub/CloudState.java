// Part of the cloud server stand-in (stubs/cloud): everything the stand-in cloud keeps (accounts,
// sessions, captchas, password-reset mails, devices, feedback, stored files, the app version
// record, the platform host) and the small API tests use to read and set it. The stand-in's
// routes and these methods all run under the lock of this class.
package cloudstub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudState {

    /** A cloud account. The password is the MD5 hex the app sends. */
    public static class Account {
        public final String userId;
        public final String userName;
        public String password;
        public String email = "";
        public String nickname = "";
        public String realName = "";
        public String phone = "";
        /** The URL of the uploaded avatar, empty when none. */
        public String avatar = "";

        Account(String userId, String userName, String password) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
        }

        /** The user info object of getUserInfo, login, WxLogin and FbLogin. */
        Map<String, Object> info() {
            return Json.obj("user_id", userId, "email_addr", email, "email_check", email.isEmpty() ? "0" : "1",
                    "phone_number", phone, "real_name", realName, "nickname", nickname, "user_img", avatar);
        }
    }

    /** A PHP-style session named by the PHPSESSID cookie. */
    public static class Session {
        public final String id;
        /** The signed-in user, null until login, reAuthority, WxLogin or FbLogin. */
        public Account user;
        /** The text of the last captcha drawn for this session, null when none is pending. */
        public String captcha;

        Session(String id) {
            this.id = id;
        }
    }

    /** The password-reset mail the cloud would send: to whom, the code it carries, its reset session. */
    public static class ResetMail {
        public final String email;
        public final String code;
        public final String sessionId;

        ResetMail(String email, String code, String sessionId) {
            this.email = email;
            this.code = code;
            this.sessionId = sessionId;
        }
    }

    /** A camera known to the cloud. */
    public static class Device {
        public final String id;
        public String name;
        public String model = "";
        /** The device's own (local) account, the one it was bound with. */
        public String localUser = "";
        public String localPwd = "";
        /** The account it is bound to, null when none. */
        public Account owner;
        public boolean online;
        /** Listed by the testDevice calls (the cloud's demo cameras). */
        public boolean demo;
        // Its kind, channels, cloud storage, group and sharing (GroupApi).
        /** "IPC", "DVR" or "NVR"; detailType "IPC_5" is a fisheye IPC. */
        public String type = "IPC";
        public String detailType = "";
        public boolean useS3;
        public int channelSum = 1;
        /** Channel names by channel number (0 up); unnamed channels are "CH" + (number + 1). */
        public final Map<Integer, String> channelNames = new HashMap<>();
        /** The owner's group it is in: "1" is every account's default group. */
        public String cateId = "1";
        /** The accounts it is shared with besides its owner. */
        public final List<Account> sharedWith = new ArrayList<>();

        public Device(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A device group of an account. */
    public static class Group {
        public final String id;
        public final String name;
        public final Account owner;

        Group(String id, String name, Account owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    /** The app version the cloud offers. */
    public static class VersionRecord {
        public final String name;
        public final String log;
        public final String downloadLink;
        /** "1" = forced update. */
        public final String strategy;

        VersionRecord(String name, String log, String downloadLink, String strategy) {
            this.name = name;
            this.log = log;
            this.downloadLink = downloadLink;
            this.strategy = strategy;
        }
    }

    /** One feedback message, with its picture's URL in pic when one was sent. The user is null when none was signed in. */
    public static class Feedback {
        public final Account user;
        public final String message;
        public final String pic;
        public final String info;

        Feedback(Account user, String message, String pic, String info) {
            this.user = user;
            this.message = message;
            this.pic = pic;
            this.info = info;
        }
    }

    /** A file the cloud serves back: avatars, pictures, APKs, recordings. */
    public static class StoredFile {
        public final String type;
        public final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Sign-in service tokens ("wx:" or "fb:" + token) to the account they created. */
    static final Map<String, Account> tokens = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    /** The last reset mail, by user name. */
    static final Map<String, ResetMail> mails = new HashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    /** Device groups by id; the default group "1" of each account is not stored. */
    static final Map<String, Group> groups = new LinkedHashMap<>();
    static final List<Feedback> feedback = new ArrayList<>();
    /** Stored files by URL path; served on every host name. */
    static final Map<String, StoredFile> files = new HashMap<>();
    static VersionRecord version;
    static String platformHost;
    private static int lastUserId;
    private static int lastFileId;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        reset();
    }

    private CloudState() {
    }

    /** Forgets everything; the platform host goes back to "localhost". */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        sessions.clear();
        mails.clear();
        devices.clear();
        groups.clear();
        feedback.clear();
        files.clear();
        version = null;
        platformHost = "localhost";
        lastUserId = 0;
        lastFileId = 0;
    }

    /** Registers an account as signupAdd does, from a plain password. */
    public static synchronized Account addAccount(String userName, String password) {
        return newAccount(userName, md5(password));
    }

    public static synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    /** The text of the captcha last drawn for the session, null when none is pending. */
    public static synchronized String captcha(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.captcha;
    }

    /** The last password-reset mail sent for the user name, null when none is pending. */
    public static synchronized ResetMail lastResetMail(String userName) {
        return mails.get(userName);
    }

    /** Publishes an app version; its APK is served at the download link it returns. */
    public static synchronized VersionRecord setVersion(String name, String log, byte[] apk, String strategy) {
        String path = "/download/NOVIcamKIT-" + name + ".apk";
        files.put(path, new StoredFile("application/vnd.android.package-archive", apk));
        version = new VersionRecord(name, log, "http://update.example" + path, strategy);
        return version;
    }

    public static synchronized Device addDevice(Device device) {
        devices.put(device.id, device);
        return device;
    }

    /** A device group the account made, as the cloud's own pages would. */
    public static synchronized Group addGroup(Account owner, String name) {
        Group g = new Group(String.valueOf(groups.size() + 2), name, owner);
        groups.put(g.id, g);
        return g;
    }

    public static synchronized Device device(String id) {
        return devices.get(id);
    }

    public static synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Stores a file at a URL path (e.g. an event picture) and returns the path. */
    public static synchronized String putFile(String path, String type, byte[] bytes) {
        files.put(path, new StoredFile(type, bytes));
        return path;
    }

    /** The file stored at a URL (any host) or URL path, null when none. */
    public static synchronized StoredFile file(String url) {
        return files.get(url.replaceFirst("^https?://[^/]+", ""));
    }

    /** The host getUserServerIP answers; it must resolve to this machine. */
    public static synchronized void setPlatformHost(String host) {
        platformHost = host;
    }

    static Account newAccount(String userName, String md5Password) {
        Account a = new Account(String.valueOf(++lastUserId), userName, md5Password);
        if (userName.contains("@")) {
            a.email = userName;
        }
        accounts.put(userName, a);
        return a;
    }

    static Session session(String id) {
        return sessions.computeIfAbsent(id, Session::new);
    }

    /** Stores an upload under prefix + a new number + its extension and returns the URL it is served at. */
    static String store(String prefix, Request.Part part) {
        String name = part.filename == null ? "" : part.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpeg";
        String path = prefix + (++lastFileId) + ext;
        files.put(path, new StoredFile(part.type != null ? part.type : "image/jpeg", part.bytes));
        return "http://www.camcloud.example" + path;
    }

    static String randomId() {
        byte[] b = new byte[13];
        RANDOM.nextBytes(b);
        return new java.math.BigInteger(1, b).toString(36);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
