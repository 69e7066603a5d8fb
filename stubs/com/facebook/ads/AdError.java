// Stand-in for the ad service's AdError (no served version fits; see the README): handed to the listener when an ad fails.
package com.facebook.ads;

public class AdError {
}
