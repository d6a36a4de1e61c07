/*
 * Packs tags into one string and reads them back: each tag becomes title, type number, meta and
 * title again joined by fieldSeparator, and tags are joined by itemSeparator. The parse methods
 * split on itemSeparator and fill a new Tag per piece through fillTag, while the title-only
 * variants split a comma-space list. Methods that reuse the shared buffer are static synchronized,
 * so they serialize on the class.
 */
package com.quadalix.seltania.util;

import android.text.TextUtils;

import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TagsUtil {
    public static final String itemSeparator = "_+$$|$$+_";
    public static final String fieldSeparator = "_~|$$@$$|~_";

    /**
     * Cleared at the start of each use; only joinTagTitles and formatTags write it.
     */
    private static final StringBuilder buffer = new StringBuilder();

    /**
     * Reads the first three fields in order; the second must parse as an integer, and a string
     * lacking it makes nextToken return null, so Integer.parseInt throws.
     */
    public static Tag fillTag(Tag tag, String tagString) {
        if (tag != null && tagString != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(tagString, Arrays.asList(fieldSeparator));
            tag.setTitle(tokenizer.nextToken());
            tag.setType(TagType.fromType(Integer.parseInt(tokenizer.nextToken())));
            tag.setMeta(tokenizer.nextToken());
        }

        return tag;
    }

    public static String formatTag(Tag tag) {
        if (tag == null)
            return "";

        // Example: title Work, type 2 and null meta give Work, sep, 2, sep, empty, sep, Work;
        // fillTag ignores the trailing title copy. The tag's type must not be null.
        return String.format("%s%s%s%s%s%s%s",
                tag.getTitle() == null ? "": tag.getTitle(),
                fieldSeparator,
                Integer.valueOf(tag.getType().getType()),
                fieldSeparator,
                tag.getMeta() == null ? "": tag.getMeta(),
                fieldSeparator,
                tag.getTitle());
    }

    public synchronized static String joinTagTitles(String tags, String separator) {
        if (TextUtils.isEmpty(tags))
            return "";

        // Reset the shared buffer, since it still holds text from the previous call.
        buffer.delete(0, buffer.length());

        boolean firstFound = true;

        PowerStringTokenizer tokenizer = new PowerStringTokenizer(tags, Arrays.asList(itemSeparator));

        while (tokenizer.hasMoreTokens()) {
            // The separator goes only between titles, never before the first.
            if (! firstFound)
                buffer.append(separator);

            Tag tag = new Tag();
            fillTag(tag, tokenizer.nextToken());
            buffer.append(tag.getTitle());
            firstFound = false;
        }

        return  buffer.toString();
    }

    public static synchronized String formatTags(Collection tags) {
        if (tags == null)
            return "";

        List ts = new ArrayList(tags);

        buffer.delete(0, buffer.length());

        for (Iterator iterator = ts.iterator(); iterator.hasNext(); ) {
            Tag tag = (Tag) iterator.next();
            buffer.append(formatTag(tag));
            // itemSeparator goes between entries, never after the last one.
            if (iterator.hasNext())
                buffer.append(itemSeparator);
        }

        return buffer.toString();
    }

    /**
     * Null input gives an empty list; so does an empty string, which yields no tokens.
     */
    public static synchronized List parseTags(String tags) {
        List retval = new ArrayList();

        if (tags != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(tags, Arrays.asList(itemSeparator));

            while (tokenizer.hasMoreTokens()) {
                String nextToken = tokenizer.nextToken();
                Tag tag = new Tag();
                fillTag(tag, nextToken);
                retval.add(tag);
            }
        }

        return retval;
    }

    /**
     * Keeps only the text before the first fieldSeparator as the title and marks the tag as TEXT.
     */
    public static Tag fillTagTitle(Tag tag, String tagTitle) {
        if (tag != null && tagTitle != null) {
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(tagTitle, Arrays.asList(fieldSeparator));
            tag.setTitle(tokenizer.nextToken());
            tag.setType(TagType.TEXT);
        }

        return tag;
    }

    public static synchronized List parseTagTitles(String tags) {
        List retval = new ArrayList();

        if (tags != null && !TextUtils.isEmpty(tags)) {
            // Titles here are separated by comma and space, the form toTitleList produces through
            // joinTagTitles.
            PowerStringTokenizer tokenizer = new PowerStringTokenizer(tags, Arrays.asList(", "));

            while (tokenizer.hasMoreTokens()) {
                String nextToken = tokenizer.nextToken();
                Tag tag = new Tag();
                fillTagTitle(tag, nextToken);
                retval.add(tag);
            }
        }

        return retval;
    }

    public static synchronized String toTitleList(String tags)
    {
        return joinTagTitles(tags, ", ");
    }

    public static synchronized int countTags(String tagTitles) {
        if (TextUtils.isEmpty(tagTitles)) return 0;

        // Counts item-separated entries; a trailing itemSeparator adds no empty entry.
        return new PowerStringTokenizer(tagTitles, Arrays.asList(itemSeparator)).countTokens();
    }
}
