// Stand-in for the Google Maps SDK's UiSettings: three on/off map controls; the stand-in draws no
// controls, so switching them does nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
