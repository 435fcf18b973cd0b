package com.estimote.proximity_sdk.api;

/**
 * Stand-in for the Estimote Proximity SDK (not served by any registry): the app id and token of Estimote Cloud.
 */
public class EstimoteCloudCredentials {

    private final String appId;
    private final String appToken;

    public EstimoteCloudCredentials(String appId, String appToken) {
        this.appId = appId;
        this.appToken = appToken;
    }

    @Override
    public String toString() {
        return "EstimoteCloudCredentials(appId=" + appId + ", appToken=" + appToken + ")";
    }
}
