/*
 * Returns the default locale's language code, such as en, read anew on each call.
 */
package app.common;

import java.util.Locale;

public final class LanguageUtil {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
