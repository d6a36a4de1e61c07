/*
 * Converts tags between Tag objects and a flat string in which fieldSeparator joins one tag's
 * fields and tagSeparator joins whole tags. It also turns user-typed text into tag titles.
 * serializeTags and serializeTag write that form, and parseTags and populateTag read it back.
 * countTags, getTagTitles and joinTagTitles read straight from the string. Free text is cleaned by
 * normalizeSearchTerm before tagFromTitle, tagsFromTitles and resolveTags build Tag objects from
 * it. The static StringBuilder is reused by the builder-based methods, which are all static
 * synchronized and so take the class lock one at a time.
 */
package com.quadalix.seltania.v2.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadalix.seltania.model.entity.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagsUtil {
    /**
     * Two fixed multi-character delimiters: fieldSeparator joins the eight fields of one tag, and
     * tagSeparator joins whole serialized tags.
     */
    public static final String tagSeparator = "_+$$|$$+_";
    public static final String fieldSeparator = "_~|$$@$$|~_";

    /**
     * Cleared at the start of each use and shared across calls. Every method that touches it is
     * static synchronized on TagsUtil, which keeps two callers from writing into it at once.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder();

    @NonNull
    public static synchronized String toDisplayString(Collection<Tag> tags, boolean includeTagsString) {

        // A null collection still yields the prefix when asked. An empty collection gives the same
        // result through the loop, "tags: " or "".
        if (tags == null)
            return (includeTagsString) ? "tags: " : "";

        // The copy gives a fixed order; the comma goes by position, so never after the last tag.
        List<Tag> theTags = new ArrayList<>(tags);

        sharedBuilder.delete(0, sharedBuilder.length());

        if (includeTagsString)
            sharedBuilder.append("tags: ");

        for (int i = 0; i < theTags.size(); i++) {
            Tag aTag = theTags.get(i);
            sharedBuilder.append(aTag.getTitle());

            if (i < (theTags.size() - 1))
                sharedBuilder.append(", ");
        }
        return sharedBuilder.toString();
    }

    /**
     * Counts the tagSeparator-delimited entries in a serialized string; null or empty gives 0.
     */
    public static synchronized int countTags(String serializedTags) {
        if (TextUtils.isEmpty(serializedTags)) return 0;

        String[] theTags = StringUtils.splitTokens(serializedTags, tagSeparator);

        if (theTags == null) return 0;

        // A trailing empty token is not counted. serializeTags leaves one when its last tag is
        // skipped, so for example tokens ["a", "b", ""] count as 2.
        return (TextUtils.isEmpty(theTags[(theTags.length - 1)])) ? theTags.length - 1 : theTags.length;
    }

	public synchronized static String toCommaList(String serializedTags) {
		return joinTagTitles(serializedTags, ", ");
	}

    /**
     * Unlike parseTags, this returns null rather than an empty list for empty input. For every
     * other entry it keeps only the first field, the title.
     */
    public synchronized static List<String> getTagTitles(@NonNull String serializedTags) {

        if (TextUtils.isEmpty(serializedTags)) return null;

        String[] theSerializedTags = StringUtils.splitTokens(serializedTags, tagSeparator);

        List<String> ret = new ArrayList<>(theSerializedTags.length);
        for (String x : theSerializedTags) {
            String[] theComponents = StringUtils.splitTokens(x, fieldSeparator);
            if ((theComponents != null) && (theComponents.length > 0)) {
                ret.add(theComponents[0]);
            }
        }
        return ret;
    }

    /**
     * Commas and line breaks become spaces, then remaining commas, '!', '(' and ')' are removed.
     * Each "  " to " " pass is a single pass over the string, so a run of four spaces becomes two.
     */
    static public String cleanTitle(@NonNull String dirtyTitle) {
        return dirtyTitle.replaceAll(",", " ").
                replaceAll("\r\n", " ").
                replaceAll("\n", " ").
                replaceAll("  ", " ").
                replaceAll("[,!()]", "").
                trim();
    }

    /**
     * Turns ',', '?', '~', " AND " and line breaks into spaces and strips '!', '(' and ')', then
     * trims. The double-space pass runs twice because the removals can leave new pairs.
     */
    static public String normalizeSearchTerm(@NonNull String dirtySearchTerm) {
        if (dirtySearchTerm == null) return null;

        return dirtySearchTerm.replaceAll(",", " ").
                replaceAll("\\?", " ").
                replaceAll("~", " ").
                replaceAll(" AND ", " ").
                replaceAll(" OR ", "").
                replaceAll("\r\n", " ").
                replaceAll("\n", " ").
                replaceAll("  ", " ").
                replaceAll("[,!()]", "").
                replaceAll("  ", " ").
                trim();
    }

    /**
     * Never returns null. Empty entries are dropped, and each other entry fills a new Tag through
     * populateTag.
     */
    @NonNull
    public synchronized static List<Tag> parseTags(String serializedTags) {
        List<Tag> ret = new ArrayList<>();
        if (TextUtils.isEmpty(serializedTags)) return ret;
        String[] theSerializedTags = StringUtils.splitTokens(serializedTags, TagsUtil.tagSeparator);
        if (theSerializedTags == null) return ret;

        for (String aSerializedTag : theSerializedTags) {
            if (!TextUtils.isEmpty(aSerializedTag))
                ret.add(populateTag(new Tag(), aSerializedTag));
        }
        return ret;
    }

    @Nullable
    static public Tag tagFromTitle(@NonNull String title) {
        // Returns null when nothing is left after normalizing; for example, "(?)" becomes "" and
        // gives no tag.
        title = TagsUtil.normalizeSearchTerm(title);

        if (TextUtils.isEmpty(title)) return null;
        Tag ret = new Tag();
        ret.setTitle(title);
        return ret;
    }

    /**
     * Splits the query on the given separator, normalizes each title and reuses an existing tag
     * whose title matches ignoring case. Otherwise it builds a new unsaved Tag. Returns an empty
     * list, never null, for empty input.
     */
    public static List<Tag> resolveTags(String tagsQueryString, Collection<Tag> existingTags, String separator) {
        if (TextUtils.isEmpty(tagsQueryString)) return new ArrayList<>();

        List<Tag> ret = new ArrayList<>();

        // Only a leading "tags:" is stripped, so "tags: a, b" is handled the same as "a, b".
        String queryString = (tagsQueryString.startsWith("tags:")) ? tagsQueryString.replaceFirst("tags:", "").trim() : tagsQueryString;
        List<String> processed = new ArrayList<>();
        String[] theTitles = StringUtils.splitTokens(queryString, separator);

        if (theTitles != null)
            for (String aTitle : theTitles) {
                aTitle = TagsUtil.normalizeSearchTerm(aTitle);

                if (aTitle.length() == 0) continue;
                // matching is case-insensitive, a new tag keeps the original case
                String lowerTitle = aTitle.toLowerCase();
                Tag existingTag = null;

                if (existingTags != null)
                    for (Tag aTag : existingTags)
                        if (aTag.getTitle().equalsIgnoreCase(lowerTitle)) {
                            existingTag = aTag;
                            break;
                        }

                // A new title is created only once per call. With no existing tags, "Work, work"
                // yields a single new tag "Work", because the second occurrence finds its
                // lower-case form in processed and adds nothing. An existing tag that matches
                // twice is added twice.
                if ((existingTag == null) && (!processed.contains(lowerTitle))) {
                    processed.add(lowerTitle);
                    existingTag = new Tag();
                    // Delta tracking is switched off and initializing is set while the title is
                    // assigned, then both are restored.
                    existingTag.setSkipTrackingDeltaChanges(true);
                    existingTag.setInitializing(true);
                    existingTag.setTitle(aTitle);
                    existingTag.setInitializing(false);
                    existingTag.setSkipTrackingDeltaChanges(false);
                }

                if (existingTag != null)
                    ret.add(existingTag);
            }
        return ret;
    }

    @NonNull
    public synchronized static String serializeTags(Collection<Tag> tags) {
        // Returns "" for null or empty input. Otherwise it joins serializeTag output with
        // tagSeparator in iteration order.
        if ((tags == null) || (tags.size() == 0)) return "";
        List<Tag> theTags = new ArrayList<>(tags);

        sharedBuilder.delete(0, sharedBuilder.length());

        for (int i = 0; i < theTags.size(); i++) {
            Tag aTag = theTags.get(i);
            // Tags titled null, "", "?", "~" or a zero-width joiner are left out. Because the
            // separator depends on the index, skipping the last tag leaves a trailing
            // tagSeparator, for example [A, "?"] gives A's fields followed by tagSeparator.
            if ((aTag.getTitle() == null) || (aTag.getTitle().length() <= 0) || aTag.getTitle().equals("?") ||
                    aTag.getTitle().equals("~") || aTag.getTitle().equals("\u200D"))
                continue;

            sharedBuilder.append(serializeTag(aTag));
            if (i < (theTags.size() - 1))
                sharedBuilder.append(tagSeparator);
        }

        return sharedBuilder.toString();
    }

    @NonNull
    public static String serializeTag(Tag aTag) {
        if (aTag == null) return "";
        return String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                (aTag.getTitle() == null) ? "" : aTag.getTitle(),
                fieldSeparator,
                0,
                fieldSeparator,
                (aTag.getMeta() == null) ? "" : aTag.getMeta(),
                fieldSeparator,
                String.valueOf(aTag.getPk()),
                fieldSeparator,
                (aTag.getId() == null) ? "" : aTag.getId(),
                fieldSeparator,
                (TextUtils.isEmpty(aTag.getTagGroupID())) ? "" : aTag.getTagGroupID(),
                fieldSeparator,
                (TextUtils.isEmpty(aTag.getTagGroupName())) ? "" : aTag.getTagGroupName(),
                fieldSeparator,
                (aTag.isHeld() ? "1" : "0"));
    }


    public static Tag populateTag(Tag tag, String serializedTag) {
        if ((tag == null) || (TextUtils.isEmpty(serializedTag))) return tag;
        String[] aComponents = StringUtils.splitTokens(serializedTag, fieldSeparator);
        if (aComponents == null) return tag;
        int tagsLength = aComponents.length;


        // An entry that splits into fewer than two components sets no title. Each later field is
        // read only if the entry is long enough to hold it, so shorter strings leave the tag's
        // other fields as they were.
        if (aComponents.length >= 2) tag.setTitle(aComponents[0]);
        // fields 1 and 3 are not read back
        if (aComponents.length > 2) tag.setMeta(aComponents[2]);
        if (aComponents.length > 4) tag.setId(aComponents[4]);

        if (aComponents.length > 5) tag.setTagGroupID(aComponents[5]);
        if (aComponents.length > 6) tag.setTagGroupName(aComponents[6]);
        if (aComponents.length > 7) {
            try {
                // Only the text "1" marks the tag as held. Any other number, or text that does not
                // parse, sets held to false.
                tag.setHeld(Integer.parseInt(aComponents[7]) == 1);
            } catch (Exception ex) {
                tag.setHeld(false);
            }
        }
        return tag;
    }

    /**
     * Splits on plain commas rather than tagSeparator and builds each tag with tagFromTitle. Blank
     * pieces are dropped and repeats are not merged, so "a, a" yields two tags.
     */
    public synchronized static List<Tag> tagsFromTitles(String queryString) {
        List<Tag> ret = new ArrayList<>();
        if (TextUtils.isEmpty(queryString)) return ret;

        String[] theTitles = StringUtils.splitTokens(queryString, ",");
        if (theTitles != null) {
            Tag newTag;
            for (String aTitle : theTitles) {
                newTag = tagFromTitle(aTitle);
                if (newTag != null) ret.add(newTag);
            }
        }
        return ret;
    }

    /**
     * Writes the separator before every entry except the first, so each split token, even an empty
     * one, adds one title slot.
     */
    public synchronized static String joinTagTitles(String serializedTags, String separator) {
        if (TextUtils.isEmpty(serializedTags)) return "";

        boolean shouldWriteSeparator = false;

        sharedBuilder.delete(0, sharedBuilder.length());
        String[] theSerializedTags = StringUtils.splitTokens(serializedTags, tagSeparator);

        if (theSerializedTags != null)
            for (String anEntry : theSerializedTags) {
                if (shouldWriteSeparator)
                    sharedBuilder.append(separator);

                shouldWriteSeparator = true;

                Tag aTag = populateTag(new Tag(), anEntry);
                sharedBuilder.append(aTag.getTitle());
            }
        return sharedBuilder.toString();
    }
}
