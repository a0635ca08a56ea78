// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), written from its callers in App and
// MapsActivity. Init and tags do nothing but log.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {
    private static final String TAG = "OneSignal";

    private OneSignal() {
    }

    public enum LOG_LEVEL {
        VERBOSE, NONE
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        Log.d(TAG, "setLogLevel " + logCatLevel + ", " + visualLevel);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        Log.d(TAG, "tag " + key + " = " + value);
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption inFocusDisplayOption;
        private boolean flag;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            inFocusDisplayOption = option;
            return this;
        }

        /** A flag the caller sets; only logged. */
        public Builder a(boolean value) {
            flag = value;
            return this;
        }

        public void init() {
            Log.d(TAG, "init " + context.getPackageName() + " inFocusDisplaying=" + inFocusDisplayOption
                    + " flag=" + flag);
        }
    }
}
