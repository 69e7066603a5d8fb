// Stand-in for the ad service's AdError (not served here): handed to the listener when an ad fails.
package com.facebook.ads;

public class AdError {
}
