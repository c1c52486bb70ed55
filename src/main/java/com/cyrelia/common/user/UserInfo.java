/*
 * Models a logged-in user of one of four kinds (standard, guest, third-party, PGS) and converts it
 * to and from JSON. Each subclass adds its own fields on top of the base toJson output and has a
 * private parser. The static fromJson reads the "type" code and passes the whole string to the
 * matching parser, which parses it again. Parse failures give null instead of an exception.
 * getUname and getNickName read the display fields from whichever subclass they are given.
 */
package com.cyrelia.common.user;

import android.annotation.SuppressLint;

import com.cyrelia.common.base.LoginType;

import org.json.JSONObject;

public abstract class UserInfo implements IUserInfo{
    public final String uid;
    public final String token;
    public final LoginType type;

    /**
     * Any exception from put is swallowed, so a partly filled object can come back; a null type,
     * for example, leaves out "type" because the NullPointerException is caught.
     */
    JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(KEY_UID, uid);
            jo.put(KEY_TOKEN, token);
            jo.put(KEY_TYPE, type.code);
        } catch (Exception e) {
        }
        return jo;
    }

    /**
     * Its output is the input format that the static fromJson expects.
     */
    String toJsonString() {
        return toJson().toString();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Calls name(), so the shown name depends on the subclass rule.
        return String.format("User(%s): uid=%s, name=%s", type.name, uid, name());
    }

    public abstract String name();

    /**
     * Dispatch order is STANDARD, GUEST, third-party, then PGS. A type matching none of them, a
     * missing or non-integer "type", or a failing subclass parser all give null. For example, JSON
     * whose "type" is the GUEST code is handed to GuestUserInfo.fromJson_.
     */
    static UserInfo fromJson(String json) {
        if (json == null || json.isEmpty()) { return null; }
        UserInfo user = null;
        try {
            final JSONObject jo = new JSONObject(json);
            final LoginType type = LoginType.get(jo.getInt(KEY_TYPE));
            if (LoginType.STANDARD.equals(type)) {
                user = SelfUserInfo.fromJson_(json);
            } else if (LoginType.GUEST.equals(type)) {
                user = GuestUserInfo.fromJson_(json);
            } else if (type.isThird()) {
                user = ThirdUserInfo.fromJson_(json);
            } else if (LoginType.PGS.equals(type)) {
                user = PgsUserInfo.fromJson_(json);
            }
        } catch (Exception e) {
        }
        return user;
    }

    public UserInfo(LoginType type, String uid, String token) {
        this.type = type;
        this.uid = uid;
        this.token = token;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getType() {
        return type.name;
    }

    /**
     * Unlike the other subclasses, the concrete login type is passed in, so one class covers every
     * third-party type.
     */
    public static class ThirdUserInfo extends UserInfo {
        public String nickname;
        public String avatar;

        public ThirdUserInfo(LoginType type, String uid, String token) {
            super(type, uid, token);
        }

        @Override
        public String name() {
            // A null nickname becomes "" so toString and display code never get null.
            return nickname == null ? "" : nickname;
        }

        @Override
        JSONObject toJson() {
            final JSONObject jo = super.toJson();
            try {
                jo.put(KEY_NICKNAME, nickname);
                jo.put(KEY_AVATAR, avatar);
            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * Parses in two stages: uid, token and type are required, and if any is missing the result
         * is null. Nickname and avatar are optional.
         */
        private static UserInfo fromJson_(String json) {
            if (json == null || json.isEmpty()) { return null; }
            ThirdUserInfo user = null;
            final JSONObject jo;
            try {
                jo = new JSONObject(json);
                final String uid = jo.getString(KEY_UID);
                final String token = jo.getString(KEY_TOKEN);
                final LoginType type = LoginType.get(jo.getInt(KEY_TYPE));
                user = new ThirdUserInfo(type, uid, token);
            } catch (Exception e) {
                return user;
            }
            try {
                // optString gives "" for a missing key, and org.json put with a null value drops
                // the key, so a null nickname reads back as "".
                user.nickname = jo.optString(KEY_NICKNAME);
                user.avatar = jo.optString(KEY_AVATAR);
            } catch (Exception e) {
            }
            return user;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("User(%s): uid=%s, nickname=%s", type.name, uid, nickname);
        }
    }

    /**
     * Standard account login; the login type is fixed to STANDARD by the constructor.
     */
    public static class SelfUserInfo extends UserInfo {
        public final String uname;
        public final String hashedPwd;

        public SelfUserInfo(String uid, String token, String uname, String hashedPwd) {
            super(LoginType.STANDARD, uid, token);
            this.uname = uname;
            this.hashedPwd = hashedPwd;
        }

        @Override
        public String name() {
            return uname;
        }

        @Override
        JSONObject toJson() {
            final JSONObject jo = super.toJson();
            try {
                jo.put(KEY_UNAME, uname);
                jo.put(KEY_HASHED_PWD, hashedPwd);
            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * All four keys are required; if any one is missing the result is null rather than a
         * partial user.
         */
        private static UserInfo fromJson_(String json) {
            if (json == null || json.isEmpty()) { return null; }
            try {
                final JSONObject jo = new JSONObject(json);
                final String uid = jo.getString(KEY_UID);
                final String token = jo.getString(KEY_TOKEN);
                final String uname = jo.getString(KEY_UNAME);
                final String hashedPwd = jo.getString(KEY_HASHED_PWD);
                return new SelfUserInfo(uid, token, uname, hashedPwd);
            } catch (Exception e) {
                return null;
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("User(%s): uid=%s, uname=%s", type.name, uid, uname);
        }
    }

    /**
     * Same shape as SelfUserInfo but fixed to GUEST; its "uname" and "hashedPwd" keys match those
     * used by GuestAccount.
     */
    public static class GuestUserInfo extends UserInfo {
        public final String uname;
        public final String hashedPwd;

        public GuestUserInfo(String uid, String token, String uname, String hashedPwd) {
            super(LoginType.GUEST, uid, token);
            this.uname = uname;
            this.hashedPwd = hashedPwd;
        }

        @Override
        public String name() {
            return uname;
        }

        @Override
        JSONObject toJson() {
            final JSONObject jo = super.toJson();
            try {
                jo.put(KEY_UNAME, uname);
                jo.put(KEY_HASHED_PWD, hashedPwd);
            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * All four keys are required; if any one is missing the result is null.
         */
        private static UserInfo fromJson_(String json) {
            if (json == null || json.isEmpty()) { return null; }
            try {
                final JSONObject jo = new JSONObject(json);
                final String uid = jo.getString(KEY_UID);
                final String token = jo.getString(KEY_TOKEN);
                final String uname = jo.getString(KEY_UNAME);
                final String hashedPwd = jo.getString(KEY_HASHED_PWD);
                return new GuestUserInfo(uid, token, uname, hashedPwd);
            } catch (Exception e) {
                return null;
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("User(%s): uid=%s, uname=%s", type.name, uid, uname);
        }
    }

    public static class PgsUserInfo extends UserInfo {
        /**
         * Holds the type of the account bound to the PGS login, stored separately from "type",
         * which is always the PGS code here.
         */
        private static final String KEY_BING_TYPE = "bindType";

        public final LoginType bindType;
        public String uname;
        public String nickname;

        public PgsUserInfo(String uid, String token, LoginType bindType) {
            super(LoginType.PGS, uid, token);
            this.bindType = bindType;
        }

        @Override
        public String name() {
            // Nickname wins over username, and "" is returned when both are null or empty.
            if (nickname != null && !nickname.isEmpty()) {
                return nickname;
            } else if (uname != null && !uname.isEmpty()) {
                return uname;
            } else {
                return "";
            }
        }

        @Override
        JSONObject toJson() {
            final JSONObject jo = super.toJson();
            try {
                jo.put(KEY_BING_TYPE, bindType.code);
                jo.put(KEY_UNAME, uname);
                jo.put(KEY_NICKNAME, nickname);
            } catch (Exception e) {
            }
            return jo;
        }

        /**
         * The PGS type comes from the constructor, not from the JSON. Only uid, token and bindType
         * are required, and failing those gives null. Username and nickname are optional and
         * default to "".
         */
        private static UserInfo fromJson_(String json) {
            if (json == null || json.isEmpty()) { return null; }
            UserInfo user = null;
            final JSONObject jo;
            try {
                jo = new JSONObject(json);
                final String uid = jo.getString(KEY_UID);
                final String token = jo.getString(KEY_TOKEN);
                final LoginType bindType = LoginType.get(jo.getInt(KEY_BING_TYPE));
                user = new PgsUserInfo(uid, token, bindType);
            } catch (Exception e) {
                return user;
            }
            try {
                ((PgsUserInfo)user).uname = jo.optString(KEY_UNAME);
                ((PgsUserInfo)user).nickname = jo.optString(KEY_NICKNAME);
            } catch (Exception e) {
            }
            return user;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("User(%s): uid=%s, name=%s, bindType=%s", type.name, uid, name(), bindType.name);
        }
    }

    /**
     * Self and guest users always yield their username. A PGS user yields one only when bound to a
     * standard account, and every other case, null included, yields null.
     */
    public static String getUname(UserInfo userInfo) {
        if (userInfo instanceof SelfUserInfo) {
            return ((SelfUserInfo) userInfo).uname;
        } else if (userInfo instanceof GuestUserInfo) {
            return ((GuestUserInfo) userInfo).uname;
        } else if (userInfo instanceof PgsUserInfo) {
            if (LoginType.STANDARD.equals(((PgsUserInfo) userInfo).bindType)) {
                return ((PgsUserInfo) userInfo).uname;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only third-party and PGS users have a nickname. Others, and null, give null.
     */
    public static String getNickName(UserInfo userInfo) {
        if (userInfo instanceof ThirdUserInfo) {
            return ((ThirdUserInfo) userInfo).nickname;
        } else if (userInfo instanceof PgsUserInfo) {
            return ((PgsUserInfo) userInfo).nickname;
        } else {
            return null;
        }
    }

    /**
     * Shared by every subclass, so all stored user kinds use the same field names in their JSON.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TYPE = "type";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_HASHED_PWD = "hashedPwd";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR = "avatar";
}
