/*
 * Keeps the current user's session token, login email and password, profile names and phone, and
 * two login flags, as one mutable holder whose setters accept any value.
 */
package com.priviria.android.bean;

/**
 * The current user; token is null until a login succeeds. The names and tel start empty, so a
 * login that did not fetch them still gives text.
 */
public class UserBean {
    private String token;
    /**
     * email and password start null, so a screen reading them before any login must handle null.
     */
    private String email;
    private String password;
    private String firstname = "";
    private String lastname = "";
    private String tel = "";
    /**
     * Both flags start false; nothing here ties logined to token, so a caller that sets one must
     * set the other itself.
     */
    private boolean autoLogin;
    private boolean logined;

    public UserBean() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }
}
