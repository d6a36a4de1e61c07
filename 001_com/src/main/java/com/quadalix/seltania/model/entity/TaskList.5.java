package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.Id;
import com.quadalix.SORM.annotations.Index;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import org.parceler.Parcel;

/**
 * The table name is CALENDARS; the column names keep the CAL_ prefix.
 */
@Entity(inheritance = true, requiresIncrementalSaveOnly = true, table = "CALENDARS")
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {
    @Id
    @Column(name = "PK")
    public long pk;

    /**
     * The id has a unique index; equals compares lists by this id.
     */
    @Index(name = "IDX_CAL_ID", unique = true)
    @Column(name = "CAL_ID")
    public String id = "";

    @Column(name = "CAL_COLOR_R")
    public int redColor;

    @Column(name = "CAL_COLOR_G")
    public int greenColor;

    @Column(name = "CAL_COLOR_B")
    public int blueColor;

    @Column(name = "CAL_NOTES")
    public String notes = "";

    @Column(name = "CAL_VINDEX")
    public int displayOrder = 0;

    /**
     * The default date is a fixed far-future timestamp in milliseconds.
     */
    @Column(name = "CAL_CREATION_DATE")
    public long creationDate = 6406192800000L;

    @Column(name = "CAL_PASSWORD")
    public String secret = "";

    @Column(name = "CAL_CALDAV_ID")
    public String caldavId = "";

    @Column(name = "CAL_CALDAV_ETAG")
    public String caldavETag = "";

    @Column(name = "CAL_CALDAV_SUPPORTS_NON_VTODOS")
    public boolean caldavSupportsOtherThanTodos = false;

    @Column(name = "CAL_CALDAV_OWNER_EMAIL")
    public String caldavOwnerEmail = "";

    @Column(name = "CAL_CALDAV_PUBLISHED_URL")
    public String caldavPublishedURL = "";

    @Column(name = "CAL_OUTLOOK_ID")
    public String outlookId = "";

    @Column(name = "CAL_SMART_RANGE_FROM", defaultValue = "0")
    public long smartRangeFrom = 0;

    @Column(name = "CAL_SMART_RANGE_TO", defaultValue = "0")
    public long smartRangeTo = 0;

    @Column(defaultValue = "0", name = "CAL_FOCUS_FILTER_STRING")
    public String focusFilterString = "0";

    @Index(name = "IDX_CAL_LIST_TYPE_INT")
    @Column(name = "CAL_LIST_TYPE_INT", defaultValue = "0")
    public int listType = 0;

    @Column(name = "CAL_CALDAV_AFTER_SYNC")
    public String calDAVETagAfterSync = "";

    @Column(name = "CAL_CALDAV_SYNC_TOKEN")
    public String calDAVSyncToken = "";

    @Column(name = "CAL_CALDAV_IMAGE_MANAGED_UID")
    public String calDAVImageManagedUID = "";

    @Column(name = "CAL_CALDAV_AUDIO_MANAGED_UID")
    public String calDAVAudioManagedUID = "";

    @Column(name = "CAL_LAST_USED_DATE")
    public long lastUsedDate = 6406192800000L;

    /**
     * These transient fields are not persisted or serialized and are reset when the object is
     * loaded.
     */
    private transient boolean didLoadCounters = false;

    private transient int cachedColor = -1;

    private transient int defaultListType = 0;

    public static String queryStringWhereClauseForSearchingTagsOrLocations(String mode, ArrayList<String> searchItems) {
        // Null or empty input or a null mode gives an empty string, so the caller can append the
        // result directly.
        if ((searchItems == null) || (searchItems.size() == 0) || (mode == null)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // This check is always true here, because empty input has already returned.
        if (searchItems.size() > 0) {
            builder.append(" (");
        }

        // Items form a small expression: "and"/"or" (in any case) and the parentheses pass through
        // as SQL operators and grouping, and every other item becomes one condition. Nothing is
        // added between two conditions, so the items must already hold the operators.
        for (String item : searchItems) {
            String t = item.trim();
            String ot = t.toLowerCase();

            if (t.length() == 0)
                continue;

            if (ot.compareTo("and") == 0) {
                builder.append(" AND ");
                continue;
            }

            if (ot.compareTo("or") == 0) {
                builder.append(" OR ");
                continue;
            }

            if (t.compareTo("(") == 0) {
                builder.append(" (");
                continue;
            }

            if (t.compareTo(")") == 0) {
                builder.append(") ");
                continue;
            }

            boolean notCondition = false;
            // A leading "!" negates the match; it is removed before the "?" and "~" checks, so
            // "!?" is treated the same as "?".
            if (t.startsWith("!")) {
                notCondition = true;
                t = t.substring(1);
            }

            String cond = "";

            // "?" means the task has any tag or location and "~" means it has none. For tags, one
            // fixed stored value also counts as none.
            if (t.startsWith("?")) {
                // Any mode other than "tags" is treated as locations.
                if (mode.compareTo("tags") == 0) {
                    cond = " (m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 AND lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    cond = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                }
            } else if (t.startsWith("~")) {
                if (mode.compareTo("tags") == 0) {
                    cond = " (m.TASK_TAGS IS NULL OR length(m.TASK_TAGS) = 0 OR lower(m.TASK_TAGS) LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    cond = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                }
            } else {
                if (mode.compareTo("tags") == 0) {
                    if (notCondition) {
                        // A negated tag must match neither at the start of the field nor after a
                        // separator, and the task must have tags, so untagged tasks are left out.
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_TAGS) NOT LIKE '%s%s%%' AND lower(m.TASK_TAGS) NOT LIKE '%%%s%s%s%%' AND (m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 AND lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%')) ", StringUtils.c(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.c(t), "_~|$$@$$|~_");
                    } else {
                        // A tag matches when it starts the stored field or comes right after a
                        // separator, followed in both cases by the entry marker.
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_TAGS) LIKE '%s%s%%' OR lower(m.TASK_TAGS) LIKE '%%%s%s%s%%') ", StringUtils.c(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.c(t), "_~|$$@$$|~_");
                    }
                } else {
                    if (notCondition) {
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_LOCATIONS) NOT LIKE '%s%s%%' AND lower(m.TASK_LOCATIONS) NOT LIKE '%%%s%s%s%%' AND (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0)) ", StringUtils.c(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.c(t), "_~|$$@$$|~_");
                    } else {
                        cond = String.format(Locale.getDefault(), " (lower(m.TASK_LOCATIONS) LIKE '%s%s%%' OR lower(m.TASK_LOCATIONS) LIKE '%%%s%s%s%%') ", StringUtils.c(t.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_", StringUtils.c(t), "_~|$$@$$|~_");
                    }
                }
            }

            if (cond.length() > 0) {
                builder.append(cond);
            }
        }

        if (searchItems.size() > 0) {
            builder.append(" )");
        }

        return builder.toString();
    }

    @Nullable
    public static String queryStringWhereClauseForUserSearchinStringFromString(String word, boolean showCompleteTasks) {
        if (TextUtils.isEmpty(word))
            return null;

        // A lone "*" matches every task.
        if ((word != null) && (word.compareTo("*") == 0))
            return "m.TASK_ID IS NOT NULL";

        StringBuilder queryString = new StringBuilder();
        StringBuilder queryStringForNotes = new StringBuilder();

        ArrayList<String> phrases = new ArrayList<String>();
        // Quoted phrases are pulled out first so their spaces survive the split below; each phrase
        // is then removed from the input, ignoring case, so its words are not searched again one
        // by one.
        if (word.contains("\"")) {
            int phraseFound;
            int indexFrom = 0;
            do {
                phraseFound = word.indexOf("\"", indexFrom);
                if (phraseFound != -1) {
                    indexFrom = phraseFound + 1;
                    phraseFound = word.indexOf("\"", indexFrom);
                    if (phraseFound != -1) {
                        // An empty pair of quotes is skipped and the search goes on after the
                        // closing quote, so no empty phrase is added.
                        if (indexFrom == phraseFound - 1) {
                            indexFrom = phraseFound + 1;
                            continue;
                        }

                        phrases.add("\"" + word.substring(indexFrom, phraseFound) + "\"");
                        indexFrom = phraseFound + 1;
                    }
                }
            } while (phraseFound != -1);

            for (String phrase : phrases) {
                String t = phrase.trim();
                if (t.length() == 0)
                    continue;

                // Pattern.quote stops regex characters in the phrase from being read as pattern
                // syntax when it is removed.
                word = word.replaceAll("(?i)" + Pattern.quote(t), "");
            }
        }

        // Splitting on single spaces can give empty strings; those are dropped by the zero-length
        // check inside the loop.
        Collections.addAll(phrases, word.split(" "));

        String sep = "";

        boolean notCondition = false;

        // Build the title and notes conditions for each search term.
        if (phrases.size() > 0) {
            int termCount = 0;
            boolean linkFound = false;

            for (String item : phrases) {
                boolean firstAndLast = false;
                boolean firstOnly = false;
                boolean lastOnly = false;
                String t = item.toLowerCase();
                // Only a quoted item longer than two characters has its quotes stripped and is
                // matched as a whole word, that is, bounded by spaces, newlines or the start or
                // end of the text.
                if ((t.length() > 2) && (t.startsWith("\"")) && (t.endsWith("\""))) {
                    firstAndLast = true;
                    t = t.substring(1, t.length() - 1);
                }

                String m = "LIKE";
                String o = "OR";
                // A leading "-" or "!" turns the term into an exclusion: each pattern uses NOT
                // LIKE and the patterns are joined with AND, so the word must be absent in every
                // position.
                if (t.startsWith("-") || t.startsWith("!")) {
                    t = t.substring(1);
                    m = "NOT LIKE";
                    o = "AND";
                    notCondition = true;
                }
                // The length check keeps a lone "*" as a literal term rather than stripping it to
                // an empty string. For example, "*ing" becomes a suffix match, "re*" a prefix
                // match and "*a*" a substring match.
                if ((t.startsWith("*")) && (t.length() > 1)) {
                    firstOnly = true;
                }
                if ((t.endsWith("*")) && (t.length() > 1)) {
                    lastOnly = true;
                }
                if (firstOnly) {
                    t = t.substring(1);
                }
                if (lastOnly) {
                    t = t.substring(0, t.length() - 1);
                }

                if (t.length() == 0) {
                    continue;
                }

                // Between terms a bare "or"/"and" links them; without a link word terms are joined with AND.
                if ((termCount > 0) && (!linkFound)) {
                    if (t.compareTo("or") == 0) {
                        sep = " OR ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                        linkFound = true;
                        continue;
                    } else if (t.compareTo("and") == 0) {
                        sep = " AND ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                        linkFound = true;
                        continue;
                    } else {
                        // A plain term that follows another term without a link word resets
                        // notCondition, so whether the final title/notes join is AND or OR depends
                        // on the term order, not just on whether any term was negated.
                        notCondition = false;
                        sep = " AND ";
                        queryString.append(sep);
                        queryStringForNotes.append(sep);
                    }
                }

                // The term is passed through StringUtils.c only after the link-word checks, so
                // "or" and "and" are compared before any change.
                t = StringUtils.c(t);

                queryString.append("(");
                queryStringForNotes.append("(");

                // An unquoted term with no wildcard is matched anywhere in the text, the same as
                // one wrapped in "*" on both sides.
                if ((!firstOnly) && (!lastOnly)) {
                    if (firstAndLast) {
                        queryString.append(String.format(" (m.TASK_TITLE %s '%% %s %%' %s m.TASK_TITLE %s '%% %s' %s m.TASK_TITLE %s '%s %%'  %s m.TASK_TITLE %s '%s' %s m.TASK_TITLE %s '%%\n%s\n%%' %s m.TASK_TITLE %s '%s\n%%' %s m.TASK_TITLE %s '%%\n%s' %s m.TASK_TITLE %s '%%\n%s %%')  ", m, t, o, m, t, o, m, t, o, m, t, o, m, t, o, m, t, o,
                                m, t, o, m, t));
                        queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%% %s %%' %s m.TASK_NOTES %s '%% %s' %s m.TASK_NOTES %s '%s %%'  %s m.TASK_NOTES %s '%s' %s m.TASK_NOTES %s '%%\n%s\n%%' %s m.TASK_NOTES %s '%s\n%%' %s m.TASK_NOTES %s '%%\n%s' %s m.TASK_NOTES %s '%%\n%s %%')  ", m, t, o, m, t, o, m, t, o, m, t, o, m, t, o, m, t, o,
                                m, t, o, m, t));
                    } else {
                        queryString.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", m, t));
                        queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", m, t));
                    }
                } else if ((firstOnly) && (!lastOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%%%s %%' %s m.TASK_TITLE %s '%%%s' %s m.TASK_TITLE %s '%%%s\n%%')  ", m, t, o, m, t, o, m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s %%' %s m.TASK_NOTES %s '%%%s' %s m.TASK_NOTES %s '%%%s\n%%')  ", m, t, o, m, t, o, m, t));
                } else if ((lastOnly) && (!firstOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%% %s%%' %s m.TASK_TITLE %s '%s%%' %s m.TASK_TITLE %s '%%\n%s%%')  ", m, t, o, m, t, o, m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%% %s%%' %s m.TASK_NOTES %s '%s%%' %s m.TASK_NOTES %s '%%\n%s%%')  ", m, t, o, m, t, o, m, t));
                } else if ((firstOnly) && (lastOnly)) {
                    queryString.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", m, t));
                    queryStringForNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", m, t));
                }
                queryString.append(") ");
                queryStringForNotes.append(") ");
                termCount++;
                linkFound = false;
            }
        }

        // A non-empty clause always starts with "(", so five characters or fewer means no term
        // produced a condition; null tells the caller there is nothing to filter on.
        if (queryString.length() <= 5)
            return null;

        // The title and notes clauses are joined with OR so a term may match either field, but
        // once any negated term sets notCondition they are joined with AND, so the exclusion must
        // hold in both fields.
        return String.format(" ((m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)) %s (m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)))", queryString, (!notCondition) ? "OR" : "AND", queryStringForNotes);
    }

    public static String queryStringWhereClauseIncludeTasksFromArray(List<String> taskIds) {
        if ((taskIds == null) || (taskIds.size() <= 0))
            return "";
        // The clause starts with OR so it can be added after an existing condition to include
        // these tasks as well.
        StringBuilder builder = new StringBuilder(" OR m.TASK_ID IN (");

        boolean notFirst = false;

        for (String taskId : taskIds) {
            if (notFirst)
                builder.append(", ");

            // Each id is quoted and any single quote is doubled for SQL. A null id becomes the
            // text 'null' through String.valueOf.
            builder.append("'" + String.valueOf(taskId).replace("'", "''") + "'");
            notFirst = true;
        }

        builder.append(") ");
        return builder.toString();
    }

    public boolean didLoadCounters() {
        return didLoadCounters;
    }

    public boolean doesCaldavSupportsOtherThanTodos() {
        return caldavSupportsOtherThanTodos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance never equals a TaskList even when
        // the ids match.
        if (o == null || TaskList.class != o.getClass()) return false;

        TaskList taskList = (TaskList) o;

        // Equality depends only on id, which has a unique index.
        return id.equals(taskList.id);

    }

    public int getBlueColor() {
        return blueColor;
    }

    /**
     * Text getters return "" in place of null, so callers need no null check.
     */
    public String getCalDAVAudioManagedUID() {
        return calDAVAudioManagedUID != null ? calDAVAudioManagedUID : "";
    }

    public String getCalDAVETagAfterSync() {
        return calDAVETagAfterSync != null ? calDAVETagAfterSync : "";
    }

    public String getCalDAVImageManagedUID() {
        return calDAVImageManagedUID != null ? calDAVImageManagedUID : "";
    }

    public String getCalDAVSyncToken() {
        return calDAVSyncToken != null ? calDAVSyncToken : "";
    }

    public String getCaldavETag() {
        return caldavETag != null ? caldavETag : "";
    }

    public String getCaldavId() {
        return caldavId != null ? caldavId : "";
    }

    public String getCaldavOwnerEmail() {
        return caldavOwnerEmail != null ? caldavOwnerEmail : "";
    }

    public String getCaldavPublishedURL() {
        return caldavPublishedURL != null ? caldavPublishedURL : "";
    }

    /**
     * The colour is cached on first use, so later changes to the colour fields are not seen. -1
     * marks "not computed", and it is also the value of opaque white, so white is computed again
     * on every call.
     */
    public int getColor() {
        if (cachedColor == -1) {
            cachedColor = Color.rgb(getRedColor(), getGreenColor(), getBlueColor());
        }

        return cachedColor;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public int getDefaultListType() {
        return defaultListType;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getDynDueTodayTaskCount(TodoDAO dao, boolean filtered) {
        return this.getDynDueTodayTaskCount(dao, false, filtered);
    }

    public int getDynNotDoneTaskCount(TodoDAO dao) {
        return this.getDynNotDoneTaskCount(dao, isInFocusMode());
    }

    public int getDynOverdueTaskCount(TodoDAO dao, boolean filtered) {
        return this.getDynOverdueTaskCount(dao, false, filtered);
    }

    public Drawable getEmptyListPlaceholderBackground(Context context) {
        return getEmptyListPlaceholderIconBackgroundDrawable(context, this);
    }

    public Drawable getEmptyListPlaceholderIcon(Context context) {
        return getEmptyListPlaceholderIcon(context, this);
    }

    public int getEmptyListPlaceholderSubtitleResource() {
        return getEmptyListPlaceholderSubtitleResource(this);
    }

    public int getEmptyListPlaceholderTitleResource() {
        return getEmptyListPlaceholderTitleResource(this);
    }

    public String getFocusFilterString() {
        return focusFilterString != null ? focusFilterString : "";
    }

    public int getGreenColor() {
        return greenColor;
    }

    public String getId() {
        // A temporary list with no id gets one on first read, so callers always see a non-empty id
        // for it.
        if (isTemporary() && (id == null || id.length() == 0)) {
            setId(StringUtils.a());
        }
        return id;
    }

    public long getLastUsedDate() {
        return lastUsedDate;
    }

    public int getListType() {
        return listType;
    }

    public String getNotes() {
        return notes != null ? notes : "";
    }

    public String getOutlookId() {
        return outlookId != null ? outlookId : "";
    }

    public long getPk() {
        return pk;
    }

    public int getRedColor() {
        return redColor;
    }

    public String getSecret() {
        return secret != null ? secret : "";
    }

    public long getSmartRangeFrom() {
        return smartRangeFrom;
    }

    public long getSmartRangeTo() {
        return smartRangeTo;
    }
}
