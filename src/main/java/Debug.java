/**
 * Compile-time switches; as static final booleans, disabled code behind them can be dropped from
 * the build.
 */
class Debug
    {
        /**
         * Prints
         */
        static final boolean PRINTS_ENABLED = false;
        static final boolean SKIP_MENU = false;
        /**
         * Profiler
         */
        static final boolean PROFILE_ON = false; // turn this off to get rid of the profiler quickly
        /**
         * Layout numbers for the on-screen profiler, used only when PROFILE_ON is true.
         */
        static final int PROFILE_MAXPROFILENUM = 14;
        static final int PROFILE_WINDOW_SPAN = 2;
        static final int PROFILE_POS_X = 5;

        static final int PROFILE_POS_Y = 50;
        static final int PROFILE_POS_Y_GAP = 1;
        static final int PROFILE_POS_BAR_HEIGHT = 4;
    }
