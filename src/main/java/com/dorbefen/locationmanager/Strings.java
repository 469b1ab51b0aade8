package com.dorbefen.locationmanager;

/**
 * Stand-in for the project's hidden-string decoders. By the project's rule on hidden strings it
 * decodes nothing: each method returns its argument as given.
 */
final class Strings {

    private Strings() {
    }

    static final class Decoder {
        private Decoder() {
        }

        static String decode(String value) {
            return value;
        }
    }

    static final class TSGeofence {
        private TSGeofence() {
        }

        static String decode(String value) {
            return value;
        }
    }
}
