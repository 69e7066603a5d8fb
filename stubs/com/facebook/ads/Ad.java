// Stand-in for the ad service's Ad (no served version fits; see the README): only the member StartActivity calls.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
