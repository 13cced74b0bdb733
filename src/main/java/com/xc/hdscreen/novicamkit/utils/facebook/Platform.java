/*
 * Holds a context for login platforms; init, showWait and hideWait are empty hooks here.
 */
package com.xc.hdscreen.novicamkit.utils.facebook;

import android.content.Context;

public class Platform {
    public Context context;

    public Platform(Context context) {
        this.context = context;

        init();
    }

    private void init() {


    }

    public void showWait() {

    }

    public void hideWait() {
    }
}
