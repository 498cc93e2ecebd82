/*
 * Holds this wrapper's version, returned by GHome.getGHomeSDKVersion.
 */
package com.velrizo.sdk;

public class Version {
    public static final String VERSION = "5.0.0.19";
}
