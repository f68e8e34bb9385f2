/*
 * Keeps app-wide state: the Application object stores itself in a static when created, so any code
 * can reach it through getInstance and read or set the logged-in user.
 */
package com.ralvazo.easyhome;

import android.app.Application;

import com.ralvazo.easyhome.model.User;

public class Applicationc extends Application {
    private static Applicationc instance;

    /** The worker logged in now, or null. */
    private User loginUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        instance = this;
    }

    public static Applicationc getInstance() {
        return instance;
    }

    public User getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }
}
