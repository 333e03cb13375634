/*
 * Holds environment names and picks service base URLs from the region and environment stored in
 * CommonCapabilities. Each domain getter first picks the CN or international host set by
 * isRegionCN, then matches the environment by asking whether "test" or "sandbox" starts with it.
 * Any environment that matches neither, including staging, qa, dev and sandgov, gets the
 * production host.
 */
package com.bellefen.fcsdk.sdk.common;

public class ServerConstant {
    public final static String ENV_PRODUCTION = "prod";
    public final static String ENV_SANDBOX = "sandbox";
    public final static String ENV_STAGING = "staging";
    public final static String ENV_TEST = "test";
    public final static String ENV_SAND_GOV = "sandgov";
    public final static String ENV_QA = "qa";
    public final static String ENV_DEV = "dev";

    public final static String N_SUFFIX = "orp.ahc.";
    public final static String K_SUFFIX = "XuCYyAm1";

    private static final String LANGUAGE_CDN_SERVER_CN = "https://i18n-cdn.cn.example/";
    private static final String LANGUAGE_CDN_SERVER_AP = "https://i18n-cdn.intl.example/";

    /**
     * Lists four of the seven names; test, qa and dev are not included.
     */
    public final static String[] ENVIRONMENTS = {ENV_PRODUCTION, ENV_SANDBOX, ENV_STAGING, ENV_SAND_GOV};

    /**
     * Depends only on region; the environment does not change the CDN host.
     */
    public static String getLanguageCDNServerDomain() {
        String server = LANGUAGE_CDN_SERVER_AP;
        if (CommonCapabilities.getInstance().isRegionCN()) {
            server = LANGUAGE_CDN_SERVER_CN;
        }
        return server;
    }

    /**
     * @return Request Queue Server Domain
     */
    @Deprecated
    public static String getRequestQueueServerDomain() {
        // A null environment makes startsWith throw NullPointerException.
        String env = CommonCapabilities.getInstance().getFcEnv();
        String prodUrl;
        if (CommonCapabilities.getInstance().isRegionCN()) {
            prodUrl = "https://queue.cn.example";
            // The test check runs first. The match is by prefix in reverse, so "tes" maps to test
            // hosts, while "testing" fails both checks and gets production.
            if (ENV_TEST.startsWith(env)) {
                return "https://queue-qa.cn-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://queue-sbx.cn.example";
            } else {
                return prodUrl;
            }
        } else {
            prodUrl = "https://queue.intl.example";
            if (ENV_TEST.startsWith(env)) {
                return "https://queue-qa.intl-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://queue-sbx.intl.example";
            } else {
                return prodUrl;
            }
        }
    }

    /**
     * @return Common Service Domain
     */
    public static String getCommonServiceDomain() {
        // Same rule as above: for example "sand" and "sandbox" give the sandbox host, while
        // "staging" gives production.
        String env = CommonCapabilities.getInstance().getFcEnv();
        String prodUrl;

        if (CommonCapabilities.getInstance().isRegionCN()) {
            prodUrl = "https://platform.cn.example";
            if (ENV_TEST.startsWith(env)) {
                return "https://platform-qa.cn-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://platform-sbx.cn.example";
            } else {
                return prodUrl;
            }
        } else {
            prodUrl = "https://platform.intl.example";
            if (ENV_TEST.startsWith(env)) {
                return "https://platform-qa.intl-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://platform-sbx.intl.example";
            } else {
                return prodUrl;
            }
        }
    }

    /**
     * Customer Support Center
     *
     * @return Customer Domain
     */
    public static String getCustomerServiceDomain() {
        // Uses the same region-then-environment mapping as the other getters, with support hosts.
        String env = CommonCapabilities.getInstance().getFcEnv();
        String prodUrl;

        if (CommonCapabilities.getInstance().isRegionCN()) {
            prodUrl = "https://support.cn.example";
            if (ENV_TEST.startsWith(env)) {
                return "https://support-qa.cn-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://support-sbx.cn.example";
            } else {
                return prodUrl;
            }
        } else {
            prodUrl = "https://support.intl.example";
            if (ENV_TEST.startsWith(env)) {
                return "https://support-qa.intl-dev.example";
            } else if (ENV_SANDBOX.startsWith(env)) {
                return "https://support-sbx.intl.example";
            } else {
                return prodUrl;
            }
        }
    }
}
