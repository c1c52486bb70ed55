/*
 * Immutable pair of an account type and a nickname, both set once by the constructor.
 */
package com.cyrelia.platform37.user;

public class SqAccountBindInfo {
    public final String accountType;
    public final String nickName;

    public SqAccountBindInfo(String accountType, String nickName) {
        this.accountType = accountType;
        this.nickName = nickName;
    }
}
