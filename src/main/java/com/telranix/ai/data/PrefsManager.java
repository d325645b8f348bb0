/*
 * Reads the app's settings from the default shared preferences and turns each stored value into a
 * usable one, applying fallbacks, clamping and normalisation. The API key and base URL are
 * resolved in pairs: a non-blank user key is used with the user's base URL, and otherwise the
 * built-in key from DeviceSecurity is used with the fixed default host. The reply-language
 * instruction is built from two switches on the same effective language, so the language line and
 * the style guide are always in the same language. Refresh timing and feature toggles are exposed
 * as typed values derived from the stored strings and booleans.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.telranix.ai.security.DeviceSecurity;

import java.util.Locale;

public class PrefsManager {
    private final SharedPreferences prefs;
    /**
     * Stores the application context rather than the one passed in, so a short-lived caller such
     * as an Activity is not held; it is used only for the built-in key lookup.
     */
    private final Context appContext;

    public PrefsManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appContext = context.getApplicationContext();
    }

    public String getClaudeApiKey() {
        String v = prefs.getString("claude_api_key", "");
        return v != null ? v : "";
    }

    public String getClaudeBaseUrl() {
        String v = prefs.getString("claude_base_url", "");
        String base = v == null ? "" : v;
        // A missing, empty or whitespace-only value falls back to the default host; any other
        // value is returned untrimmed.
        if (base.trim().isEmpty()) return "https://api.anthropic.com/";
        // Makes the value always end in a slash, so "host/v1" becomes "host/v1/" while "host/v1/"
        // is left unchanged.
        if (!base.endsWith("/")) base = base + "/";
        return base;
    }

    public String getClaudeModel() {
        String m = prefs.getString("claude_model", "");
        if (m == null) m = "";
        // A blank setting selects the built-in default model name; a non-blank name is returned as
        // stored, without trimming.
        return m.trim().isEmpty() ? "claude-haiku-4-5" : m;
    }

    public int getClaudeMaxTokens() {
        // The limit is stored as a string, so it has to be parsed here.
        String raw = prefs.getString("claude_max_tokens", "1024");
        String v = raw != null ? raw : "1024";
        int t;
        try {
            // Input with surrounding spaces, such as " 512", fails to parse and falls back to 1024
            // like any other bad input.
            t = Integer.parseInt(v);
        } catch (Exception e) {
            t = 1024;
        }
        // Clamps the result to the range 64 to 4096, so "20" gives 64, "9000" gives 4096 and "abc"
        // gives 1024.
        if (t < 64) t = 64;
        if (t > 4096) t = 4096;
        return t;
    }

    /**
     * 未填写自己的 Key 且内置 Key 可用时为 true。
     */
    public boolean isUsingBuiltinKey() {
        // A whitespace-only user key counts as empty, and the built-in key only applies when
        // DeviceSecurity reports that one exists.
        return getClaudeApiKey().trim().isEmpty() && DeviceSecurity.hasClaudeKey();
    }

    /**
     * 实际生效的 Key：用户自填优先，否则使用内置 Key。
     */
    public String getEffectiveClaudeApiKey() {
        // The user key is trimmed before it is checked and returned, so stray spaces are never
        // sent.
        String user = getClaudeApiKey().trim();
        if (!user.isEmpty()) return user;
        return DeviceSecurity.getClaudeKey(appContext);
    }

    /**
     * 实际生效的接口地址：走内置 Key 时强制官方地址；
     * 用户自填时用用户配置的地址。
     */
    public String getEffectiveClaudeBaseUrl() {
        // Uses the built-in key together with the fixed default host and ignores any custom base
        // URL. When neither a user key nor a built-in key exists, the configured base URL is
        // returned.
        if (isUsingBuiltinKey()) {
            return "https://api.anthropic.com/";
        }
        return getClaudeBaseUrl();
    }

    public boolean isAiEnabled() {
        // Defaults to enabled when the preference has never been written.
        return prefs.getBoolean("ai_enabled", true);
    }

    public String getLanguage() {
        String loaded = prefs.getString("language", "system");
        return loaded != null ? loaded : "system";
    }

    /**
     * 把 "system" 解析成实际语言代码,其余原样返回。
     */
    public String getEffectiveLanguage() {
        String lang = getLanguage();
        // Locale.getDefault().getLanguage() gives a bare language code, so a zh-CN device resolves
        // to "zh", and the switches below then pick Chinese.
        return "system".equals(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    /**
     * AI 回复语言指令:显式指定目标语言 + 写作风格指南（去 AI 腔）。
     */
    public String getAiLanguageInstruction() {
        // The two parts are joined by a single newline. A code that neither switch lists, such as
        // "ko", falls back to English in both parts.
        return languageLine() + "\n" + styleGuide();
    }

    private String languageLine() {
        // Only these seven codes have their own line; every other value, including an empty one,
        // gets the English line.
        switch (getEffectiveLanguage()) {
            case "zh": return "请用简体中文回答。";
            case "ja": return "日本語で答えてください。";
            case "de": return "Bitte auf Deutsch antworten.";
            case "fr": return "Réponds en français.";
            case "es": return "Responde en español.";
            case "it": return "Rispondi in italiano.";
            case "en": return "Please respond in English.";
            default: return "Please respond in English.";
        }
    }

    /**
     * 去 AI 腔风格指南,按当前生效语言给出同一语种的文体指令。
     */
    private String styleGuide() {
        // Must list the same codes as languageLine so that the two halves of the instruction never
        // mix languages.
        switch (getEffectiveLanguage()) {
            case "zh":
                return "像一个真人专家那样作答,别有 AI 腔。去掉空洞开场和正确却没信息量的废话,删掉机械连接词、过度工整的排比、重复的总结、虚假的情绪升华和教科书式表达。句子长短交错、有停顿节奏,先说重点,立场明确,允许克制的不完美。不要堆砌网络热词、不要刻意口语化、不要编造细节或数据里没有的事实。";
            case "ja":
                return "AI っぽくならず、切れ味のある人間の専門家として答えること。空虚な前置きや、正しいが中身のない言葉は省く。機械的な接続詞、整いすぎた並列、繰り返しの要約、わざとらしい感情の盛り上げ、教科書調は排除する。文の長短とリズムに変化をつけ、要点を先に述べ、立場を明確にし、抑制のきいた不完全さは許容する。流行語を並べず、無理な口語化をせず、データにない事実や細部を作らないこと。";
            case "de":
                return "Schreib wie ein kluger menschlicher Experte, nicht wie eine KI. Lass hohle Einleitungen und richtige, aber leere Floskeln weg. Streiche mechanische Übergangswörter, zu glatte Aufzählungen, wiederholende Zusammenfassungen, falsches Pathos und Lehrbuchton. Variiere Satzlänge und Rhythmus, nenne das Wichtigste zuerst, beziehe klar Stellung und lass eine zurückhaltende Unvollkommenheit zu. Häufe keine Schlagwörter an, erzwinge keine Umgangssprache und erfinde keine Details oder Fakten, die nicht in den Daten stehen.";
            case "fr":
                return "Écris comme un expert humain et pertinent, pas comme une IA. Évite les introductions creuses et le remplissage juste mais vide. Supprime les connecteurs mécaniques, les énumérations trop lisses, les résumés répétitifs, l'emphase émotionnelle factice et le ton scolaire. Varie la longueur et le rythme des phrases, dis d'abord l'essentiel, prends une position claire et accepte une imperfection maîtrisée. N'accumule pas les mots à la mode, ne force pas le langage familier et n'invente pas de détails ou de faits absents des données.";
            case "es":
                return "Escribe como un experto humano y perspicaz, no como una IA. Evita las introducciones huecas y el relleno correcto pero vacío. Elimina los conectores mecánicos, las enumeraciones demasiado pulidas, los resúmenes repetitivos, la falsa emoción y el tono de manual. Varía la longitud y el ritmo de las frases, di primero lo que importa, toma una postura clara y permite una imperfección contenida. No amontones palabras de moda, no fuerces el tono coloquial ni inventes detalles o datos que no tengas.";
            case "it":
                return "Scrivi come un esperto umano e incisivo, non come un'IA. Evita le aperture vuote e il riempitivo corretto ma privo di contenuto. Elimina i connettivi meccanici, gli elenchi troppo levigati, i riassunti ripetitivi, l'enfasi emotiva finta e il tono da manuale. Varia la lunghezza e il ritmo delle frasi, di' prima ciò che conta, prendi una posizione chiara e concedi un'imperfezione misurata. Non accumulare parole alla moda, non forzare il tono colloquiale né inventare dettagli o dati che non hai.";
            case "en":
            default:
                return "Write like a sharp human expert, not an AI. Skip hollow openers and correct-but-empty filler. Cut mechanical connectors, over-tidy parallel lists, repetitive recaps, fake emotional uplift and textbook phrasing. Vary sentence length and rhythm, lead with the point that matters, take a clear stance, and let it be a little imperfect. Don't stuff buzzwords, don't force slang, and don't invent details or facts you don't have.";
        }
    }

    /**
     * 实时刷新间隔（毫秒），按秒存储；无法解析时按 2 秒，0 或负数即关闭。
     */
    public long getRefreshIntervalMs() {
        String raw = prefs.getString("refresh_interval", "2");
        String v = raw != null ? raw : "2";
        long sec;
        try {
            sec = Long.parseLong(v);
        } catch (Exception e) {
            sec = 2;
        }
        // A stored value of "5" gives 5000 ms, while "0" or "-3" both give 0.
        return sec > 0 ? sec * 1000L : 0L;
    }

    public boolean isRealtimeRefreshEnabled() {
        // Disabled exactly when the interval resolves to 0, which means a value of zero or less
        // was stored.
        return getRefreshIntervalMs() > 0;
    }

    /**
     * 是否展示广告，始终开启。
     */
    public boolean isAdsEnabled() {
        return true;
    }
}
