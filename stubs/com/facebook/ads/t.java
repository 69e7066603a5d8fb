// Stand-in for the ad service's ad listener (not served here).
package com.facebook.ads;

public interface t {
    /** The ad loaded. */
    void a(Ad ad);

    /** The ad failed to load. */
    void a(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);
}
