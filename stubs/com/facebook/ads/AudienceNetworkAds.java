// Stand-in for Audience Network's initializer, an ad service that can't be had here: there is
// nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Empty body; the library's initialize starts its SDK.
     */
    public static void initialize(Context context) {
    }
}
