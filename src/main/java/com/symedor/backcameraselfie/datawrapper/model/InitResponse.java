/*
 * Gson target for init.json, fetched by BaseScreen.fetchInitData and cached in
 * AppConfig.initResponse.
 */
package com.symedor.backcameraselfie.datawrapper.model;

/**
 * The server's init data: the account's privacy policy URL and whether the user is in the EEA.
 */
public class InitResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Account account;
        /**
         * A missing value reads as false, so BaseScreen then treats the user as outside the EEA
         * and sets consent without a form.
         */
        private boolean isEEA;

        public Account getAccount() {
            return account;
        }

        public boolean isEEA() {
            return isEEA;
        }
    }

    public static class Account {
        private String urlPp;

        public String getUrlPp() {
            return urlPp;
        }
    }
}
