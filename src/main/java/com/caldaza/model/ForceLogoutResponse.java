package com.caldaza.model;

/** The game server's answer to the force-logout check: {@code {"data":{"isAuth":true}}}. */
public class ForceLogoutResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isAuth;

        public boolean isIsAuth() {
            return isAuth;
        }
    }
}
