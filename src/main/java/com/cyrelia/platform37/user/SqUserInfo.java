package com.cyrelia.platform37.user;

/**
 * Immutable; all three values are stored as given without validation.
 */
public final class SqUserInfo {
    public final String uid;
    public final String accountType;
    public final String token;

    /**
     * @param uid         渠道账号id
     * @param accountType 渠道账号类型{@link com.cyrelia.platform37.user.SqAccountType}
     */
    @Deprecated
    public SqUserInfo(String uid, String accountType) {
        // The deprecated form stores an empty token, not null.
        this(uid, accountType, "");
    }

    /**
     * @param uid 渠道账号id
     * @param accountType 渠道账号类型{@link com.cyrelia.platform37.user.SqAccountType}
     * @param token 用户id token 信息
     */
    public SqUserInfo(String uid, String accountType, String token) {
        this.uid = uid;
        this.accountType = accountType;
        this.token = token;
    }
}
