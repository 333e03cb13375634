/*
 * Works out the store server's base URL once and caches it in a lazily created singleton. A custom
 * domain from CommonCapabilities wins when it contains an http or https URL. Otherwise one of six
 * built-in hosts is chosen by environment, region and sandbox flag. In both cases a region path
 * suffix is appended.
 */
package com.bellefen.store.common.utils;

import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: Api for server
 */
public class StoreBaseApi {

    private static final String DOMAIN_AP_PROD = "https://api.region-ap.example";
    private static final String DOMAIN_AP_SAND = "https://api-sand.region-ap.example";
    private static final String DOMAIN_AP_TEST = "https://api-test.region-ap-dev.example";

    private static final String DOMAIN_CN_PROD = "https://api.region-cn.example";
    private static final String DOMAIN_CN_SAND = "https://api-sand.region-cn.example";
    private static final String DOMAIN_CN_TEST = "https://api-test.region-cn-dev.example";

    private static final String REGION_CN = "cn";
    private static final String ENV_STAGE = "stage";
    private static final String ENDPOINT_SUFFIX_CN = "/cn";
    private static final String ENDPOINT_SUFFIX_TW = "/tw";

    private static StoreBaseApi mInstance;
    /**
     * Cached result. Once it is non-empty, it is returned without consulting CommonCapabilities
     * again, so later changes to region, environment or custom domain have no effect.
     */
    private String mFCStoreDomain;

    private StoreBaseApi() {
    }

    public static StoreBaseApi getInstance() {
        if (mInstance == null) {
            mInstance = new StoreBaseApi();
        }

        return mInstance;
    }


    public String getFCStoreDomain() {
        if (TextUtils.isEmpty(mFCStoreDomain)) {
            String customDomain = CommonCapabilities.getInstance().getStoreDomain();
            // The custom domain is only trimmed, then gets the same suffix as the built-in hosts.
            // For the cn region that is the domain followed by /cn.
            if (isHttpUrl(customDomain)) {
                mFCStoreDomain = customDomain.trim() + getEndPointSuffix();
            }

            if (TextUtils.isEmpty(mFCStoreDomain)) {
                mFCStoreDomain = getDomain() + getEndPointSuffix();
            }
        }
        return mFCStoreDomain;
    }

    private String getDomain() {
        // Only the value stage, matched case-insensitively, selects the test hosts. Any other
        // value, null included, falls to the sandbox or production branch.
        if (ENV_STAGE.equalsIgnoreCase(getStoreEnv())) {
            // test
            if (REGION_CN.equalsIgnoreCase(getStoreRegion())) {
                return DOMAIN_CN_TEST;
            } else {
                return DOMAIN_AP_TEST;
            }
        } else {
            // sandbox prod
            if (REGION_CN.equalsIgnoreCase(getStoreRegion())) {
                return isSandbox() ? DOMAIN_CN_SAND : DOMAIN_CN_PROD;
            } else {
                return isSandbox() ? DOMAIN_AP_SAND : DOMAIN_AP_PROD;
            }
        }
    }

    private String getEndPointSuffix() {
        // Any region other than cn, including null, gets the /tw suffix.
        return REGION_CN.equalsIgnoreCase(getStoreRegion()) ? ENDPOINT_SUFFIX_CN : ENDPOINT_SUFFIX_TW;
    }

    private String getStoreEnv() {
        return CommonCapabilities.getInstance().getStoreEnv();
    }

    private String getStoreRegion() {
        return CommonCapabilities.getInstance().getStoreRegion();
    }

    private boolean isSandbox() {
        return CommonCapabilities.getInstance().isStoreSandbox();
    }

    private boolean isHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String regex = "https?://[-\\w+&@#/%?=~|!:,.;]+[-\\w+&@#/%=~|]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            // find() accepts the string if any part of it matches, so the pattern need not cover
            // the whole value.
            return matcher.find();
        }
        return false;
    }
}
