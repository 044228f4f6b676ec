/**
 * Adds one constant on top of the inherited DefaultDevice settings.
 */
class Device extends DefaultDevice
    {
        static final int SOFTKEY_OFFSET = 22;
    }
