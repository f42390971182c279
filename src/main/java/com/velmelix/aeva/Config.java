package com.velmelix.aeva;

/**
 * Build settings: environment, server addresses and service keys.
 * The servers are the replacement in stubs/server, on this machine.
 */
public final class Config {

    public enum Environment {
        DEVELOPMENT
    }

    public static final Environment ENV = Environment.DEVELOPMENT;

    public static final boolean LOG_ENABLED = true;
    public static final boolean ACRA_ENABLED = false;
    public static final boolean ENABLE_FACEBOOK_MESSAGING = false;

    /** Port of the replacement server (stubs/server). */
    public static final int SERVER_PORT = 8089;
    /** Ends with a slash: WSUrl appends its paths to it. */
    public static final String WEB_SERVICE_URL = "http://localhost:" + SERVER_PORT + "/vector/";
    /** WSUrl appends paths that start with a slash. */
    public static final String PR_WEB_SERVICE_URL = "http://localhost:" + SERVER_PORT + "/pr";

    public static final String SENDER_ID = "";
    public static final String FLURRY_KEY = "";
    public static final String HOCKEY_APP_KEY = "";
    public static final String GOOGLE_APP_NAME = "Aeva";

    private Config() {
    }
}
