// Stand-in for the ad SDK's error (the SDK is not served).
package com.google.android.gms.ads;

public class AdError {
}
