package com.telranix.ai.data;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Resolves strings in the language picked in settings ("language": "system" or a code such as
 * zh/ja/de/fr/es/it/en). Safe to call from any thread.
 */
public final class LocaleHelper {

    private LocaleHelper() {}

    /** A context whose resources use the chosen language; "system" keeps the context as it is. */
    public static Context wrap(Context context) {
        String lang = new PrefsManager(context).getLanguage();
        if ("system".equals(lang) || lang.trim().isEmpty()) return context;
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(lang));
        return context.createConfigurationContext(config);
    }

    /** getString in the chosen language; format arguments are applied only when given. */
    public static String getString(Context context, int resId, Object... formatArgs) {
        Context c = wrap(context);
        if (formatArgs == null || formatArgs.length == 0) return c.getString(resId);
        return c.getString(resId, formatArgs);
    }

    /** True when the effective language (the system one for "system") is Chinese. */
    public static boolean isChinese(Context context) {
        return "zh".equals(new PrefsManager(context).getEffectiveLanguage());
    }
}
