// Stand-in for the ad service's Ad (not served here): only the member StartActivity calls.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
