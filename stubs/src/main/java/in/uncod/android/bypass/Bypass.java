/* Stand-in for bypass (not served; the original renders through native code): turns markdown
 * into styled text in plain Java. Blocks: # headings, *, - and + bullets, numbered items,
 * > quotes, ``` code blocks; inline: `code`, ![images](src), [links](url), ***bold italic***,
 * **bold**, *italic* (also with _), ~~strike~~. Tables are not laid out (with or without
 * parseTables): their rows stay lines of text. */
package in.uncod.android.bypass;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bypass {

    public interface ImageGetter {
        Drawable getDrawable(String source);
    }

    public static class Options {
        boolean parseTables = true;

        public Options setParseTables(boolean parseTables) {
            this.parseTables = parseTables;
            return this;
        }
    }

    private static final Pattern HEADING = Pattern.compile("^(#{1,6})\\s+(.*?)\\s*#*$");
    private static final Pattern BULLET = Pattern.compile("^\\s*[*+-]\\s+(.*)$");
    private static final Pattern NUMBERED = Pattern.compile("^\\s*(\\d+\\.)\\s+(.*)$");
    private static final Pattern QUOTE = Pattern.compile("^>\\s?(.*)$");
    private static final float[] HEADING_SIZES = {2f, 1.5f, 1.25f, 1.1f, 1f, 0.9f};

    /* Checked in this order where two start at the same place. */
    private static final Pattern[] INLINE = {
            Pattern.compile("`([^`]+)`"),
            Pattern.compile("!\\[([^\\]]*)\\]\\(([^)\\s]+)[^)]*\\)"),
            Pattern.compile("\\[([^\\]]+)\\]\\(([^)\\s]+)[^)]*\\)"),
            Pattern.compile("(\\*\\*\\*|___)(.+?)\\1"),
            Pattern.compile("(\\*\\*|__)(.+?)\\1"),
            Pattern.compile("([*_])(.+?)\\1"),
            Pattern.compile("~~(.+?)~~"),
    };

    private final Options options;

    public Bypass(Context context, Options options) {
        // The context is ignored here; the library uses it to size indents and rules for the
        // display.
        this.options = options;
    }

    public CharSequence markdownToSpannable(String markdown, ImageGetter imageGetter) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        boolean inCode = false;
        for (String line : markdown.split("\n", -1)) {
            if (line.trim().startsWith("```")) {
                inCode = !inCode;
                continue;
            }
            if (out.length() > 0)
                out.append('\n');
            int start = out.length();
            Matcher m;
            if (inCode) {
                out.append(line);
                span(out, new TypefaceSpan("monospace"), start);
            } else if ((m = HEADING.matcher(line)).matches()) {
                appendInline(out, m.group(2), imageGetter);
                span(out, new StyleSpan(Typeface.BOLD), start);
                span(out, new RelativeSizeSpan(HEADING_SIZES[m.group(1).length() - 1]), start);
            } else if ((m = BULLET.matcher(line)).matches()) {
                appendInline(out, m.group(1), imageGetter);
                span(out, new BulletSpan(), start);
            } else if ((m = NUMBERED.matcher(line)).matches()) {
                out.append(m.group(1)).append(' ');
                appendInline(out, m.group(2), imageGetter);
            } else if ((m = QUOTE.matcher(line)).matches()) {
                appendInline(out, m.group(1), imageGetter);
                span(out, new QuoteSpan(), start);
            } else {
                // A rule line such as --- stays plain text here, while the library draws it as a
                // horizontal line.
                appendInline(out, line, imageGetter);
            }
        }
        return out;
    }

    private void appendInline(SpannableStringBuilder out, String text, ImageGetter imageGetter) {
        int pos = 0;
        while (pos < text.length()) {
            Matcher first = null;
            int kind = -1;
            for (int i = 0; i < INLINE.length; i++) {
                Matcher m = INLINE[i].matcher(text);
                if (m.find(pos) && (first == null || m.start() < first.start())) {
                    first = m;
                    kind = i;
                }
            }
            if (first == null) {
                out.append(text.substring(pos));
                return;
            }
            out.append(text, pos, first.start());
            int start = out.length();
            switch (kind) {
                case 0:
                    out.append(first.group(1));
                    span(out, new TypefaceSpan("monospace"), start);
                    break;
                case 1:
                    Drawable image = imageGetter == null ? null : imageGetter.getDrawable(first.group(2));
                    if (image != null) {
                        out.append('\uFFFC');
                        span(out, new ImageSpan(image, first.group(2)), start);
                    } else {
                        out.append(first.group(1));
                    }
                    break;
                case 2:
                    appendInline(out, first.group(1), imageGetter);
                    span(out, new URLSpan(first.group(2)), start);
                    break;
                case 3:
                    appendInline(out, first.group(2), imageGetter);
                    span(out, new StyleSpan(Typeface.BOLD_ITALIC), start);
                    break;
                case 4:
                    appendInline(out, first.group(2), imageGetter);
                    span(out, new StyleSpan(Typeface.BOLD), start);
                    break;
                case 5:
                    appendInline(out, first.group(2), imageGetter);
                    span(out, new StyleSpan(Typeface.ITALIC), start);
                    break;
                default:
                    appendInline(out, first.group(1), imageGetter);
                    span(out, new StrikethroughSpan(), start);
            }
            pos = first.end();
        }
    }

    private static void span(SpannableStringBuilder out, Object span, int start) {
        out.setSpan(span, start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
