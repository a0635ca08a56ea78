// Stand-in for the Google Maps SDK's PatternItem: one element of a stroke pattern (Dot, Gap).
package com.google.android.gms.maps.model;

public class PatternItem {
}
