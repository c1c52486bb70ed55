/*
 * Immutable bundle of six int values, set once in the constructor, that LoginUIResRepo stores per
 * LoginType for the login, simple login and bind views.
 */
package com.cyrelia.login.ui;

public class LoginUIRes {
    public final int loginIcon;
    public final int loginText;

    public final int simpleLoginIcon;

    public final int bindIcon;
    public final int bindText;
    public final int touristBindIcon;

    public LoginUIRes(
            int loginIcon,
            int loginText,
            int simpleLoginIcon,
            int bindIcon,
            int bindText,
            int touristBindIcon
    ) {
        this.loginIcon = loginIcon;
        this.loginText = loginText;
        this.simpleLoginIcon = simpleLoginIcon;
        this.bindIcon = bindIcon;
        this.bindText = bindText;
        this.touristBindIcon = touristBindIcon;
    }
}
