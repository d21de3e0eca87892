/*
 * Starts a new StringBuilder holding a copy of the given text.
 */
package support;

public final class StringBuilders {

    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }
}
