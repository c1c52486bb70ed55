/*
 * Read-only accessors for a user's id, token and login-type name.
 */
package com.cyrelia.common.user;

public interface IUserInfo {
    String getUid();
    String getToken();
    String getType();
}
