package com.adsdk.android.ads.config;

/**
 * The SDK configuration handed to the app; it holds nothing beyond its type yet.
 */
public class PrilaRenConfigurationImpl {
}
