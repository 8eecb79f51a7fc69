// Stand-in for Audience Network's AdError, an ad service that can't be had here: the stand-in
// ads only ever report "No fill".
package com.facebook.ads;

/**
 * Unlike the library's AdError, no error code or message here.
 */
public class AdError {
}
