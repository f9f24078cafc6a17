package com.adsdk.oxadjustplugin;

/**
 * What OxAdjustPlugin may hand Adjust's answers to; nothing sets one yet.
 */
public interface Callback {
}
