/*
 * Abstract base that adds no members to BaseAdRequest.
 */
package com.adsdk.core;

public abstract class AdControllerBase extends BaseAdRequest {

}
