/*
 * Defines the persisted calendar entity, mapped to the CALENDARS table with an archived flag. Its
 * static helpers build SQL WHERE fragments as plain strings for task searches. One turns tag or
 * location keyword tokens into LIKE conditions, passing AND, OR and parentheses through. Another
 * maps group names to IN or NOT IN lists of calendar ids, and a third appends an OR on task ids.
 * The fragments use the aliases m and b, so the caller's query must define both; the three
 * builders return an empty string for null or empty input.
 */
package com.quadalix.seltania.model.entity;
import android.text.TextUtils;
import com.quadalix.SORM.annotations.Column;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class Calendar extends AbstractSyncableObject implements Serializable {
    /**
     * The column default of 0 and the field initialiser of false agree, so a new calendar starts
     * out not archived.
     */
    @Column(name = "CAL_IS_ARCHIVED", defaultValue = "0")
    public boolean isArchived = false;

    /**
     * Tokens "and" or "or" (in any case), "(" and ")" are copied in as SQL operators and grouping,
     * and every other token becomes a condition. A searchIn of "tags" targets m.TASK_TAGS, and any
     * other value targets m.TASK_LOCATIONS. For example, ["work","or","!home"] with "tags" gives "
     * ( (LIKE…work…) OR (NOT LIKE…home…) )".
     */
    public static String queryStringWhereClauseForSearchingTagsOrLocations(String searchIn, ArrayList<String> tagsOrLocations) {
        String s = "";
        StringBuilder where = new StringBuilder();
        // A null searchIn returns "" even when keywords are present.
        if (tagsOrLocations != null && tagsOrLocations.size() != 0 && searchIn != null) {

            if (tagsOrLocations.size() > 0) {
                where.append(" (");
            }
            for (String keyword : tagsOrLocations) {
                String trimmedKeyword = keyword.trim();
                String lowerCaseKeyword = trimmedKeyword.toLowerCase();
                // Blank tokens are skipped, but the outer parentheses are still written, so a list
                // of only blanks yields " ( )".
                if (trimmedKeyword.length() == 0)
                    continue;
                if (lowerCaseKeyword.compareTo("and") == 0)
                    where.append(" AND ");
                else if (lowerCaseKeyword.compareTo("or") == 0)
                    where.append(" OR ");
                else if (trimmedKeyword.compareTo("(") == 0)
                    where.append(" (");
                else if (trimmedKeyword.compareTo(")") == 0)
                    where.append(") ");
                else {
                    // The leading "!" is stripped for every token, but the flag only changes the
                    // plain-keyword branches; "?" and "~" ignore it.
                    boolean negation = trimmedKeyword.startsWith("!");
                    if (negation)
                        trimmedKeyword = trimmedKeyword.substring(1);

                    // A token starting with "?" matches tasks whose column has a value; for tags,
                    // values matching the fixed LIKE pattern below also count as having none.
                    if (trimmedKeyword.startsWith("?")) {
                        if (searchIn.compareTo("tags") == 0)
                            where.append(" (m.TASK_TAGS IS NOT NULL AND length(m.TASK_TAGS) > 0 " +
                                    "AND lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ");
                        else
                            where.append(" (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ");
                    } else if (trimmedKeyword.startsWith("~")) {
                        // A token starting with "~" is the inverse of "?": the column is null,
                        // empty or, for tags, matches that same fixed pattern.
                        if (searchIn.compareTo("tags") == 0)
                            where.append(" (m.TASK_TAGS IS NULL OR length(m.TASK_TAGS) = 0 OR " +
                                    "lower(m.TASK_TAGS) LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ");
                        else
                            where.append(" (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ");
                    } else {
                        // For a plain keyword there are two patterns. The first matches a column
                        // starting with the lower-cased keyword passed through StringUtils.a,
                        // followed by the first separator. The second matches the keyword anywhere
                        // after the second separator and before the first. In the format string
                        // "%%" becomes a literal "%" wildcard.
                        if (searchIn.compareTo("tags") == 0)
                            if (negation)
                                where.append(String.format(" (lower(m.TASK_TAGS) NOT LIKE '%s%s%%' AND " +
                                        "lower(m.TASK_TAGS) NOT LIKE '%%%s%s%s%%' AND (m.TASK_TAGS IS NOT NULL AND " +
                                        "length(m.TASK_TAGS) > 0 AND " +
                                        "lower(m.TASK_TAGS) NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%')) ",
                                        com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_",
                                        com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword), "_~|$$@$$|~_"));
                            else
                                where.append(String.format(" (lower(m.TASK_TAGS) LIKE '%s%s%%' OR " +
                                        "lower(m.TASK_TAGS) LIKE '%%%s%s%s%%') ",
                                        com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_",
                                        com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword), "_~|$$@$$|~_"));
                        else if (negation)
                            where.append(String.format(" (lower(m.TASK_LOCATIONS) NOT LIKE '%s%s%%' AND " +
                                    "lower(m.TASK_LOCATIONS) NOT LIKE '%%%s%s%s%%' AND " +
                                    "(m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0)) ",
                                    com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_",
                                    com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword), "_~|$$@$$|~_"));
                        else
                            where.append(String.format(" (lower(m.TASK_LOCATIONS) LIKE '%s%s%%' OR " +
                                    "lower(m.TASK_LOCATIONS) LIKE '%%%s%s%s%%') ",
                                    com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword.toLowerCase()), "_~|$$@$$|~_", "_+$$|$$+_",
                                    com.quadalix.seltania.v2.utils.StringUtils.a(trimmedKeyword), "_~|$$@$$|~_"));
                    }
                }

            }
            // Closes the parenthesis opened before the loop, so the whole fragment combines as one
            // unit with the caller's other conditions.
            if (tagsOrLocations.size() > 0) {
                where.append(" )");
            }
            s = where.toString();

        }
        return s;
    }

    /**
     * Names are matched case-insensitively against the groups returned by
     * A2DOApplication.a().a(true, false), and unknown names are ignored. Each matched group
     * becomes a test on b.CAL_ID against that group's calendars. Smart, hidden and archived
     * calendars are left out, as are those for which SystemListUtils.i returns true. Output order
     * follows the group list, not the input order.
     */
    public static String queryStringWhereClauseForSearchingGroupsFromParsedKeywords(ArrayList<String> groups) {
        String s = "";
        StringBuilder where = new StringBuilder();
        if (groups != null && groups.size() != 0) {

            if (groups.size() > 0) {
                where.append(" (");
            }

            // Once any name is negated, every join between group conditions becomes AND instead of
            // OR.
            boolean bUseAnd = false;

            // Keys are lower-cased and stripped of "!", so duplicates collapse. If "work" and
            // "!work" both appear, the later one decides the negation.
            HashMap<String, Boolean> groupsHash = new HashMap<>();
            for (String keyword : groups) {
                String trimmedKeyword = keyword.trim().toLowerCase();
                if (trimmedKeyword.length() == 0)
                    continue;

                boolean negation = trimmedKeyword.startsWith("!");
                if (negation) {
                    trimmedKeyword = trimmedKeyword.substring(1);
                    bUseAnd = true;
                }

                groupsHash.put(trimmedKeyword, negation);
            }

            ArrayList<String> keywords = new ArrayList();
            for (Object keyString : Arrays.asList(groupsHash.keySet().toArray())) {
                keywords.add((String) keyString);
            }

            List<CalendarGroup> groupsArray = A2DOApplication.a().a(true, false);
            // Counts the conditions already written, so a separator goes only between conditions.
            int lastkeywordIndex = 0;

            for (CalendarGroup calendarGroup : groupsArray) {
                if (keywords.contains(calendarGroup.getGroupName().toLowerCase())) {
                    ArrayList<String> calendarsInCurrentGroup = new ArrayList();
                    for (Calendar calendar : A2DOApplication.a().a(calendarGroup.getId(), groupsArray)) {
                        if (calendar.isSmartCalendar() || calendar.isHidden()
                                || calendar.isArchived() || SystemListUtils.i(calendar))
                            continue;

                        // Ids are wrapped in single quotes so they compare as SQL string literals.
                        calendarsInCurrentGroup.add(("'" + calendar.getId() + "'"));
                    }

                    if (lastkeywordIndex > 0) {
                        where.append(bUseAnd ? " AND " : " OR ");
                    }

                    if (groupsHash.get(calendarGroup.getGroupName().toLowerCase())) {
                        where.append(" (b.CAL_ID NOT IN (" + TextUtils.join(", ", calendarsInCurrentGroup) + ")) ");
                    } else {
                        where.append(" (b.CAL_ID IN (" + TextUtils.join(", ", calendarsInCurrentGroup) + ")) ");
                    }
                    lastkeywordIndex++;
                }
            }

            if (groups.size() > 0) {
                where.append(" )");

                // When no group matched, only " ( )" was written; resetting it makes the method
                // return "".
                if (where.toString().compareTo(" ( )") == 0)
                    where = new StringBuilder();
            }
            s = where.toString();
        }

        return s;
    }

    /**
     * The result starts with " OR ", so it can only be appended after an existing condition. For
     * example, ["a","b"] gives " OR m.TASK_ID IN ('a', 'b') ".
     */
    public static String queryStringWhereClauseIncludeTasksFromArray(List<String> arrayOfTasks) {
        String s = "";
        if (arrayOfTasks != null && arrayOfTasks.size() > 0) {
            StringBuilder whereClause = new StringBuilder(" OR m.TASK_ID IN (");
            // Despite its name, this flag becomes true after the first id, which puts ", " before
            // every later id.
            boolean first = false;
            for (String taskId : arrayOfTasks) {
                if (first) {
                    whereClause.append(", ");
                }
                whereClause.append("'" + taskId + "'");
                first = true;
            }
            whereClause.append(") ");
            s = whereClause.toString();
        }
        return s;
    }

    /**
     * Takes a weighted brightness of the colour on a 0–255 scale and compares it with a threshold:
     * 115 in the priority dimension window, 180 elsewhere. Grey (128,128,128) gives 128, so it is
     * dark normally but not in that window.
     */
    public static boolean isColorDark(int red, int green, int blue, boolean inPriorityDimensionWindow) {
        return (red * 299.0F + green * 587.0F + blue * 114.0F) / 1000.0F < (inPriorityDimensionWindow ? 115.0F : 180.0F);
    }

}
