/*
 * Turns a small Markdown subset into one styled CharSequence, one input line at a time. render
 * sorts each line into heading, horizontal rule, bullet or plain text, and sends its text through
 * appendInline for bold, code and link spans. Every span starts at the builder length noted before
 * that piece's text was appended, so spans never reach into earlier lines. Line breaks go only
 * between lines, so the output has as many lines as the input.
 */
package markdown;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

/**
 * Renders the small Markdown subset the AI answers and local summaries use: headings (#..######),
 * **bold**, bullets (-, *, +), `inline code`, [links](url) and --- rules. Headings, bold text,
 * bullet marks and code take the accent colour; everything else is kept as plain text.
 */
public final class MarkdownRenderer {

    private MarkdownRenderer() {}

    /**
     * A null input gives an empty builder, not null. The split limit of -1 keeps trailing empty
     * strings, so "a\n" gives two lines and its final newline survives.
     */
    public static CharSequence render(int accentColor, String markdown) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (markdown == null) {
            return out;
        }
        String[] lines = markdown.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String trimmed = line.trim();
            // Start of this line's output; the heading and rule spans below cover from here to the
            // end of what the line appended.
            int start = out.length();
            int level = headingLevel(trimmed);
            if (level > 0) {
                // substring(level) drops the hash marks and trim drops the space after them, so
                // "## Tips" yields "Tips" at size 1.2; levels 3 to 6 all share 1.1.
                appendInline(out, trimmed.substring(level).trim(), accentColor);
                span(out, new StyleSpan(Typeface.BOLD), start);
                span(out, new ForegroundColorSpan(accentColor), start);
                span(out, new RelativeSizeSpan(level == 1 ? 1.3f : level == 2 ? 1.2f : 1.1f), start);
            } else if (trimmed.matches("(-{3,}|\\*{3,}|_{3,})")) {
                out.append("────────────");
                span(out, new ForegroundColorSpan(accentColor), start);
            } else if (trimmed.length() > 1 && "-*+".indexOf(trimmed.charAt(0)) >= 0
                    && trimmed.charAt(1) == ' ') {
                // Nested bullets keep their indent.
                int indent = line.indexOf(trimmed.charAt(0));
                for (int k = 0; k < indent; k++) {
                    out.append(' ');
                }
                out.append("• ");
                // The colour span covers only the two characters of "• ", not the item text.
                span(out, new ForegroundColorSpan(accentColor), out.length() - 2);
                appendInline(out, trimmed.substring(2), accentColor);
            } else {
                // Plain lines keep their original leading and trailing spaces.
                appendInline(out, line, accentColor);
            }
            if (i < lines.length - 1) {
                out.append('\n');
            }
        }
        return out;
    }

    /** 1-6 for "# " .. "###### ", else 0. */
    private static int headingLevel(String line) {
        int n = 0;
        while (n < line.length() && line.charAt(n) == '#') {
            n++;
        }
        // A run of 1 to 6 '#' must be followed by a space. "#tag", "#" alone and seven hashes all
        // return 0 and are rendered as plain text.
        return n >= 1 && n <= 6 && n < line.length() && line.charAt(n) == ' ' ? n : 0;
    }

    /** Appends one line's text, turning **bold**, `code` and [text](url) into spans. */
    private static void appendInline(SpannableStringBuilder out, String text, int accentColor) {
        // Scans left to right; a marker without a non-empty closing partner is copied literally
        // one character at a time, so "****" or a lone backtick stays as typed.
        int i = 0;
        while (i < text.length()) {
            int start = out.length();
            if (text.startsWith("**", i)) {
                int end = text.indexOf("**", i + 2);
                if (end > i + 2) {
                    // Text between the asterisks is appended raw, so code or links nested inside
                    // bold are not styled.
                    out.append(text, i + 2, end);
                    span(out, new StyleSpan(Typeface.BOLD), start);
                    span(out, new ForegroundColorSpan(accentColor), start);
                    i = end + 2;
                    continue;
                }
            } else if (text.charAt(i) == '`') {
                int end = text.indexOf('`', i + 1);
                if (end > i + 1) {
                    out.append(text, i + 1, end);
                    span(out, new TypefaceSpan("monospace"), start);
                    span(out, new ForegroundColorSpan(accentColor), start);
                    // Keeps the accent's RGB and replaces its alpha byte with 0x1A, giving a faint
                    // tint of the same colour behind the code.
                    span(out, new BackgroundColorSpan(accentColor & 0x00FFFFFF | 0x1A000000), start);
                    i = end + 1;
                    continue;
                }
            } else if (text.charAt(i) == '[') {
                int close = text.indexOf("](", i + 1);
                int end = close < 0 ? -1 : text.indexOf(')', close + 2);
                // Needs non-empty link text and a non-empty target: "[a](b)" appends "a" with a
                // URLSpan to "b", while "[](b)" or "[a]()" stay literal.
                if (close > i + 1 && end > close + 2) {
                    out.append(text, i + 1, close);
                    span(out, new URLSpan(text.substring(close + 2, end)), start);
                    i = end + 1;
                    continue;
                }
            }
            out.append(text.charAt(i));
            i++;
        }
    }

    private static void span(SpannableStringBuilder out, Object what, int start) {
        // Skips zero-length spans, such as a heading whose text is empty. EXCLUSIVE_EXCLUSIVE
        // keeps a span from growing as later text is appended to the same builder.
        if (out.length() > start) {
            out.setSpan(what, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
