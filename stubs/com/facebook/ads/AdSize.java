// Stand-in for Audience Network's AdSize, an ad service that can't be had here.
package com.facebook.ads;

/**
 * Only one size, unlike the library's AdSize.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
