/*
 * Holds state codes 0 to 4; only STATE_ZERO is final, so the other four are mutable statics that
 * the static block sets again.
 */
package app.ui.res;

public final class StateCodes {
    public static final int STATE_ZERO = 0;
    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;
    public static int STATE_FOUR = 4;

    static {
        new Utility();
        STATE_ONE = 1;
        STATE_TWO = 2;
        STATE_THREE = 3;
        STATE_FOUR = 4;
    }

    public static final class Utility {
        private Utility() {
        }
    }
}
