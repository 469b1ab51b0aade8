package com.dorbefen.locationmanager;

/**
 * Stand-in for one of the project's hidden-string decoders. By the project's rule on hidden strings
 * it decodes nothing: it returns its argument as given.
 */
final class StringDecryptor {

    private StringDecryptor() {
    }

    static String decrypt(String value) {
        return value;
    }
}
