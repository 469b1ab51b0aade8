package com.dorbefen.locationmanager.data.sqlite;

/**
 * Stand-in for the location database's hidden-string decoder. By the project's rule on hidden
 * strings it decodes nothing: it returns its argument as given.
 */
final class StringDecoder {

    private StringDecoder() {
    }

    static String decode(String value) {
        return value;
    }
}
