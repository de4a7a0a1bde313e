package com.garnetix.engine.controller;

/**
 * Hosts of the SDK's servers. The API is reached at api. / test. (backup apib. / testb.) under
 * apiDomain, the pay pages at pay. / test. under domain (see AccountController.getBaseUrl and
 * PaymentActivity).
 */
public final class EngineConfig {

    /** Domain of the SDK's API server. */
    public static String apiDomain = "gamesdk.example";

    /** Domain of the pay site. */
    public static String domain = "gamesdk.example";

    /** When set, requests go to the backup API host. */
    public static boolean useBackupHost = false;

    /** Set once a request has been moved to the backup API host after repeated failures. */
    public static boolean hostSwitched = false;

    private EngineConfig() {
    }
}
