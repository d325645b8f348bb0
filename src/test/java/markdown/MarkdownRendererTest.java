/*
 * Robolectric tests for MarkdownRenderer.render, which takes an accent color and Markdown text and
 * returns styled text. Each test compares the plain string the markup leaves behind with the spans
 * laid over it.
 */
package markdown;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Markdown the AI answers and local summaries are written in, as the analysis pages show it. */
@RunWith(RobolectricTestRunner.class)
public class MarkdownRendererTest {

    private static final int ACCENT = 0xFF1565C0;

    /**
     * Lists the text under each span of one kind, in the order getSpans gives them; StyleSpans
     * that are not bold are skipped, so italic spans never appear.
     */
    private static String styled(Spanned s, Class<?> kind) {
        StringBuilder out = new StringBuilder();
        for (Object span : s.getSpans(0, s.length(), kind)) {
            if (span instanceof StyleSpan && ((StyleSpan) span).getStyle() != Typeface.BOLD) continue;
            out.append('[').append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append(']');
        }
        return out.toString();
    }

    @Test
    public void blocksHeadingsBulletsAndRules() {
        Spanned s = (Spanned) MarkdownRenderer.render(ACCENT,
                "## Battery analysis\n### Key figures\n- **Battery**: 15%, low\n  * nested\n+ plus\n---\n#not a heading\n-not a bullet");
        // "-", "*" and "+" all become "• " with leading spaces kept, "---" becomes a 12-character
        // rule, and a mark with no space after it stays literal.
        assertEquals("Battery analysis\nKey figures\n• Battery: 15%, low\n  • nested\n• plus\n────────────\n"
                + "#not a heading\n-not a bullet", s.toString());
        assertEquals("[Battery analysis][Key figures][Battery]", styled(s, StyleSpan.class));
        RelativeSizeSpan[] sizes = s.getSpans(0, s.length(), RelativeSizeSpan.class);
        assertEquals(1.2f, sizes[0].getSizeChange(), 0f); // ##
        assertEquals(1.1f, sizes[1].getSizeChange(), 0f); // ### and deeper
        // The accent color goes on the heading text, the bullet marks and the rule, but not on the
        // bullet text.
        assertEquals("[Battery analysis][Key figures][• ][Battery][• ][• ][────────────]",
                styled(s, ForegroundColorSpan.class));
        // The first character belongs to the ## heading, so the accent color passed in is the one
        // applied.
        assertEquals(ACCENT, s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void inlineCodeLinksAndUnclosedMarks() {
        Spanned s = (Spanned) MarkdownRenderer.render(ACCENT,
                "Run `adb shell` or see [the guide](https://example.com/g). **unclosed and `lone and [x](");
        // The unclosed bold, backtick and link marks are left exactly as typed.
        assertEquals("Run adb shell or see the guide. **unclosed and `lone and [x](", s.toString());
        assertEquals("[adb shell]", styled(s, BackgroundColorSpan.class));
        URLSpan link = s.getSpans(0, s.length(), URLSpan.class)[0];
        assertEquals("https://example.com/g", link.getURL());
        assertEquals("the guide", s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
        // The unclosed ** adds no StyleSpan, and the text has no closed bold.
        assertEquals(0, s.getSpans(0, s.length(), StyleSpan.class).length);
        // A null input renders as empty text.
        assertEquals("", MarkdownRenderer.render(ACCENT, null).toString());
    }
}
