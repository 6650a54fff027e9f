package com.galtenor.assetsonly.util;

/**
 * Switch that turns the background receiver off; off (not disabled) by default.
 */
public class Switches {

    /**
     * false means the receiver runs. Only an assignment of true turns it off.
     */
    public static boolean disabled = false;

    public static boolean isDisabled() {
        return disabled;
    }
}
