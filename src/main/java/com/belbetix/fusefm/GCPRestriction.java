package com.belbetix.fusefm;

/**
 * MainActivity calls GCPRestriction.main() first thing in onCreate and ignores what it does. Nothing in the code
 * says what it restricts, so it holds the one member called and checks nothing.
 */
public class GCPRestriction {

    public static void main() {
    }
}
