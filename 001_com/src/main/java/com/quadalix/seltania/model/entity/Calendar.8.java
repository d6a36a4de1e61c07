/*
 * Turns a list of search-preset tokens into one parenthesized SQL WHERE fragment for the task
 * query. Each token is trimmed, lowercased and matched in turn. The connector tokens "and", "or",
 * "(" and ")" are copied as SQL operators. Every other token becomes a fixed condition over the
 * m.* task columns and the COLUMN_DYNAMIC_* columns, and a leading "!" negates it. Date tokens
 * take their bounds from System.currentTimeMillis() through TimeUtils and the Task query helpers,
 * so the same tokens give different SQL at different times. Many tokens also overwrite the
 * caller's doneFilter list, and the last such token in the list decides what it holds.
 */
package com.quadalix.seltania.model.entity;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.model.types.ActionType;
import com.quadalix.seltania.model.types.Priority;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.parceler.Parcel;

@Entity(inheritance = true, table = "CALENDARS", requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class Calendar extends AbstractSyncableObject implements Serializable {

    // Builds an SQL WHERE fragment from preset search tokens such as "and", "(", "!proj" or "duetoday".
    public static String queryStringWhereClauseForSearchingPresetsFromTypeSearchString(ArrayList<String> tokens, List<String> availableTags, ArrayList<Boolean> doneFilter, Calendar calendar, java.util.Calendar calendarObject) {
        // A null or empty token list returns the empty string before doneFilter is touched. Any
        // non-empty list yields at least the outer pair, even when every token is blank or
        // unknown: for example ["  "] gives " ( )".
        if ((tokens == null) || (tokens.size() == 0)) return "";

        // The clause is built by plain appending in token order, so the caller's token order alone
        // decides how conditions, connectors and nested parentheses fit together.
        StringBuilder whereClause = new StringBuilder();

        if (tokens.size() > 0) {
            // This opening " (" pairs with the " )" appended after the loop, so the whole fragment
            // binds as a single term when the caller joins it to other conditions with AND or OR.
            whereClause.append(" (");
        }

        // Worked example: ["proj", "and", "!starred"] gives " ( m.TASK_TYPE = 'PROJECT'  AND
        // m.TASK_STARRED != 1  )". This follows because an enum constant's name() is its declared
        // identifier.
        for (String token : tokens) {
            // Trimming and lowercasing make matching insensitive to case and surrounding spaces,
            // so "  DueToday " matches "duetoday". The lowered text is also what is looked up in
            // availableTags, so a tag entry stored with capital letters can never be equal to it.
            String tokenLower = token.trim().toLowerCase();
            // Blank tokens are skipped without appending anything, so they leave the neighbouring
            // connectors exactly as the caller placed them.
            if (tokenLower.length() == 0) continue;

            // compareTo(...) == 0 acts as plain string equality here. The connectors are appended
            // with spaces on both sides so they never run into the neighbouring condition text.
            if (tokenLower.compareTo("and") == 0) {
                whereClause.append(" AND ");
            } else if (tokenLower.compareTo("or") == 0) {
                whereClause.append(" OR ");
            } else if (tokenLower.compareTo("(") == 0) {
                // "(" and ")" open and close nested groups inside the outer pair. Whether they
                // balance depends entirely on the token list.
                whereClause.append(" (");
            } else if (tokenLower.compareTo(")") == 0) {
                whereClause.append(") ");
            } else {
                // A single leading "!" negates the condition and is stripped once. So "!!proj"
                // leaves "!proj", which matches no keyword and adds nothing unless availableTags
                // happens to contain "!proj".
                boolean isNot = tokenLower.startsWith("!");
                if (isNot) tokenLower = tokenLower.substring(1);

                // prefix holds the condition for this token. It stays "" when no branch matches,
                // and then nothing is appended for the token.
                String prefix = "";
                // Tag names are checked before every keyword, so a tag called "proj" or "today"
                // takes this branch instead of the keyword's. The appended condition is the same
                // whichever tag matched.
                if (availableTags != null && availableTags.contains(tokenLower)) {
                    prefix = " m.TASK_UID NOT NULL ";
                } else if (tokenLower.compareTo("proj") == 0) {
                    if (isNot) {
                        prefix = " m.TASK_TYPE != '" + TaskType.PROJECT.name() + "' ";
                    } else {
                        prefix = " m.TASK_TYPE = '" + TaskType.PROJECT.name() + "' ";
                    }
                } else if (tokenLower.compareTo("chck") == 0) {
                    if (isNot) {
                        prefix = " m.TASK_TYPE != '" + TaskType.CHECKLIST.name() + "' ";
                    } else {
                        prefix = " m.TASK_TYPE = '" + TaskType.CHECKLIST.name() + "' ";
                    }
                } else if (tokenLower.compareTo("capturedmail") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_OUTLOOK_ID IS NULL OR length(m.TASK_OUTLOOK_ID) < 1) ";
                    } else {
                        prefix = " (m.TASK_OUTLOOK_ID IS NOT NULL AND length(m.TASK_OUTLOOK_ID) >= 1) ";
                    }
                } else if (tokenLower.compareTo("call") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.ENTERED_CALL + "' AND m.TASK_ACTION_TYPE != '" + ActionType.CALL + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.ENTERED_CALL + "' OR m.TASK_ACTION_TYPE = '" + ActionType.CALL + "') ";
                    }
                } else if (tokenLower.compareTo("sms") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.ENTERED_SMS + "' AND m.TASK_ACTION_TYPE != '" + ActionType.SMS + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.ENTERED_SMS + "' OR m.TASK_ACTION_TYPE = '" + ActionType.SMS + "') ";
                    }
                } else if (tokenLower.compareTo("email") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.ENTERED_MAIL + "' AND m.TASK_ACTION_TYPE != '" + ActionType.EMAIL + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.ENTERED_MAIL + "' OR m.TASK_ACTION_TYPE = '" + ActionType.EMAIL + "') ";
                    }
                } else if (tokenLower.compareTo("browse") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.ENTERED_WWW + "' AND m.TASK_ACTION_TYPE != '" + ActionType.WWW + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.ENTERED_WWW + "' OR m.TASK_ACTION_TYPE = '" + ActionType.WWW + "') ";
                    }
                } else if (tokenLower.compareTo("visit") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.ENTERED_VISIT + "' AND m.TASK_ACTION_TYPE != '" + ActionType.VISIT + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.ENTERED_VISIT + "' OR m.TASK_ACTION_TYPE = '" + ActionType.VISIT + "') ";
                    }
                } else if (tokenLower.compareTo("google") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE != '" + ActionType.GOOGLE + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE = '" + ActionType.GOOGLE + "') ";
                    }
                } else if (tokenLower.compareTo("action") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_ACTION_TYPE IS NULL OR m.TASK_ACTION_TYPE = '" + ActionType.NONE + "') ";
                    } else {
                        prefix = " (m.TASK_ACTION_TYPE IS NOT NULL AND m.TASK_ACTION_TYPE != '" + ActionType.NONE + "') ";
                    }
                } else if (tokenLower.compareTo("audio") == 0) {
                    if (isNot) {
                        prefix = " m.TASK_HAS_AUDIO != 1 ";
                    } else {
                        prefix = " m.TASK_HAS_AUDIO = 1 ";
                    }
                } else if (tokenLower.compareTo("pict") == 0) {
                    if (isNot) {
                        prefix = " m.TASK_HAS_IMAGE != 1 ";
                    } else {
                        prefix = " m.TASK_HAS_IMAGE = 1 ";
                    }
                } else if (tokenLower.compareTo("repeat") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_RECURRENCE IS NULL OR m.TASK_RECURRENCE = '0') ";
                    } else {
                        prefix = " m.TASK_RECURRENCE != '0' ";
                    }
                } else if (tokenLower.compareTo("overdue") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(System.currentTimeMillis()));
                    } else {
                        prefix = " (" + Task.queryStringForOverdueBeforeDateAndTime(System.currentTimeMillis()) + ") ";
                    }
                    // doneFilter acts as an out-parameter: it is cleared and given one value, so
                    // only the last token that sets it counts. A null list simply skips this step.
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("tasksoverdue") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(System.currentTimeMillis()));
                    } else {
                        prefix = String.format(" (%s)", Task.queryStringForOverdueBeforeDateAndTime(System.currentTimeMillis()));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(false);
                    }
                } else if (tokenLower.compareTo("hiprio") == 0) {
                    if (isNot) {
                        prefix = String.format(" m.TASK_PRIORITY != '%s' ", Priority.P3.name());
                    } else {
                        prefix = String.format(" m.TASK_PRIORITY = '%s' ", Priority.P3.name());
                    }
                } else if (tokenLower.compareTo("medprio") == 0) {
                    if (isNot) {
                        prefix = String.format(" m.TASK_PRIORITY != '%s' ", Priority.P2.name());
                    } else {
                        prefix = String.format(" m.TASK_PRIORITY = '%s' ", Priority.P2.name());
                    }
                } else if (tokenLower.compareTo("lowprio") == 0) {
                    if (isNot) {
                        prefix = String.format(" m.TASK_PRIORITY != '%s' ", Priority.P1.name());
                    } else {
                        prefix = String.format(" m.TASK_PRIORITY = '%s' ", Priority.P1.name());
                    }
                } else if (tokenLower.compareTo("task") == 0) {
                    if (isNot) {
                        prefix = " (NOT (m.TASK_TYPE = '" + TaskType.TODO.name() + "' AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6))) ";
                    } else {
                        prefix = " (m.TASK_TYPE = '" + TaskType.TODO.name() + "' AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6)) ";
                    }
                } else if (tokenLower.compareTo("today") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("tomorrow") == 0) {
                    // tomorrowTS is computed once and passed as both the lower and the upper
                    // argument, so the helper gets identical bounds for this token.
                    long tomorrowTS = TimeUtils.b(TimeUtils.a(1L, 0, 0, 0, System.currentTimeMillis()), true);
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("thisweek") == 0) {
                    // Example: if TimeUtils.e() returns 2 and TimeUtils.c(false) returns 5, then
                    // firstDayOfWeek = 1, rel = 4 and sub = (4 - 1 + 7) % 7 = 3. The + 7 keeps the
                    // dividend positive in the usual case, because Java's % keeps the dividend's
                    // sign: rel = 0 with firstDayOfWeek = 1 gives 6, not -1.
                    int firstDayOfWeek = TimeUtils.e() - 1;
                    int rel = TimeUtils.c(false) - 1;
                    int sub = (rel - firstDayOfWeek + 7) % 7;
                    // sub is 0 when rel equals firstDayOfWeek, and it is then raised to 7, so
                    // TimeUtils.a is never called with 0 from this branch.
                    if (sub == 0) sub = 7;
                    // Both bounds pass through TimeUtils.r, one taken from now and one from
                    // TimeUtils.a(sub). The eight %d slots receive this same pair four times, in
                    // start-then-end order.
                    long startTSSinceDay = TimeUtils.r(System.currentTimeMillis());
                    long endTSSinceDay = TimeUtils.r(TimeUtils.a(sub));

                    // This token writes its own SQL over COLUMN_DYNAMIC_CHILD_DUEDATE,
                    // COLUMN_DYNAMIC_CHILD_STARTDATE and m.TASK_START_DATE, with inclusive bounds,
                    // instead of calling the Task helper. It leaves doneFilter unchanged.
                    if (isNot) {
                        prefix = String.format(" (NOT (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)))  ", startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay);
                    } else {
                        prefix = String.format(" (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d))  ", startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay, startTSSinceDay, endTSSinceDay);
                    }
                } else if (tokenLower.compareTo("duetoday") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("duetomorrow") == 0) {
                    long tomorrowTS = TimeUtils.b(TimeUtils.a(1L, 0, 0, 0, System.currentTimeMillis()), true);
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("duethisweek") == 0) {
                    int firstDayOfWeek = TimeUtils.e() - 1;
                    int rel = TimeUtils.c(false) - 1;
                    int sub = (rel - firstDayOfWeek + 7) % 7;
                    if (sub == 0) sub = 7;
                    long weekEndTS = TimeUtils.b(TimeUtils.a(sub), true);

                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, false, false, false, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("starttoday") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("starttomorrow") == 0) {
                    long tomorrowTS = TimeUtils.b(TimeUtils.a(1L, 0, 0, 0, System.currentTimeMillis()), true);
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("startthisweek") == 0) {
                    int firstDayOfWeek = TimeUtils.e() - 1;
                    int rel = TimeUtils.c(false) - 1;
                    int sub = (rel - firstDayOfWeek + 7) % 7;
                    if (sub == 0) sub = 7;
                    long weekEndTS = TimeUtils.b(TimeUtils.a(sub), true);

                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, false, false, true, true, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                } else if (tokenLower.compareTo("anytoday") == 0) {
                    if (isNot) {
                        prefix = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), System.currentTimeMillis(), A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("anytomorrow") == 0) {
                    long tomorrowTS = TimeUtils.b(TimeUtils.a(1L, 0, 0, 0, System.currentTimeMillis()), true);
                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(tomorrowTS, tomorrowTS, A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("anythisweek") == 0) {
                    int firstDayOfWeek = TimeUtils.e() - 1;
                    int rel = TimeUtils.c(false) - 1;
                    int sub = (rel - firstDayOfWeek + 7) % 7;
                    if (sub == 0) sub = 7;
                    long weekEndTS = TimeUtils.b(TimeUtils.a(sub), true);

                    if (isNot) {
                        prefix = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    } else {
                        prefix = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(System.currentTimeMillis(), weekEndTS, A2DOApplication.b().F(), false, true, false, false, false, SystemListUtils.g(calendar) && A2DOApplication.b().J(), false));
                    }
                } else if (tokenLower.compareTo("donetoday") == 0) {
                    long now = System.currentTimeMillis();
                    long startTSSinceDay = TimeUtils.r(now);
                    long endTSSinceDay = TimeUtils.f(now);
                    if (isNot) {
                        prefix = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startTSSinceDay, endTSSinceDay);
                    } else {
                        prefix = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startTSSinceDay, endTSSinceDay);
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("doneyesterday") == 0) {
                    // The bounds come from TimeUtils.r and TimeUtils.f applied to TimeUtils.a(-1)
                    // rather than to now.
                    long yesterday = TimeUtils.a(-1);
                    long startTSSinceDay = TimeUtils.r(yesterday);
                    long endTSSinceDay = TimeUtils.f(yesterday);
                    if (isNot) {
                        prefix = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startTSSinceDay, endTSSinceDay);
                    } else {
                        prefix = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startTSSinceDay, endTSSinceDay);
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("donethisweek") == 0) {
                    int firstDayOfWeek = TimeUtils.e() - 1;
                    int rel = TimeUtils.c(false) - 1;
                    int sub = (rel - firstDayOfWeek + 7) % 7;
                    if (sub == 0) sub = 7;
                    // The range ends at TimeUtils.f of the current time. With sub = 7, a(-7 + sub)
                    // becomes a(0).
                    long startTSSinceDay = TimeUtils.r(TimeUtils.a(-7 + sub));
                    long endTSSinceDay = TimeUtils.f(System.currentTimeMillis());
                    if (isNot) {
                        prefix = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startTSSinceDay, endTSSinceDay);
                    } else {
                        prefix = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startTSSinceDay, endTSSinceDay);
                    }
                    if (doneFilter != null) {
                        doneFilter.clear();
                        doneFilter.add(true);
                    }
                } else if (tokenLower.compareTo("note") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_NOTES IS NULL OR length(m.TASK_NOTES) = 0) ";
                    } else {
                        prefix = " (m.TASK_NOTES IS NOT NULL AND length(m.TASK_NOTES) > 0) ";
                    }
                } else if (tokenLower.compareTo("prio") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_PRIORITY != '" + Priority.P1.name() + "' AND m.TASK_PRIORITY != '" + Priority.P2.name() + "' AND m.TASK_PRIORITY != '" + Priority.P3.name() + "')";
                    } else {
                        prefix = " (m.TASK_PRIORITY == '" + Priority.P1.name() + "' OR m.TASK_PRIORITY == '" + Priority.P2.name() + "' OR m.TASK_PRIORITY == '" + Priority.P3.name() + "')";
                    }
                } else if (tokenLower.compareTo("noprio") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_PRIORITY == '" + Priority.P1.name() + "' OR m.TASK_PRIORITY == '" + Priority.P2.name() + "' OR m.TASK_PRIORITY == '" + Priority.P3.name() + "')";
                    } else {
                        prefix = " (m.TASK_PRIORITY != '" + Priority.P1.name() + "' AND m.TASK_PRIORITY != '" + Priority.P2.name() + "' AND m.TASK_PRIORITY != '" + Priority.P3.name() + "')";
                    }
                } else if (tokenLower.compareTo("due") == 0) {
                    if (isNot) {
                        prefix = String.format(" ( NOT ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) AND m.TASK_DONE != 1)) ", 120, 120, 120);
                    } else {
                        prefix = String.format(" ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) AND m.TASK_DONE != 1) ", 120, 120, 120);
                    }
                } else if (tokenLower.compareTo("subtasks") == 0) {
                    if (isNot) {
                        prefix = " (NOT (m.TASK_TYPE = '" + TaskType.TODO.name() + "' AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6))) ";
                    } else {
                        prefix = " (m.TASK_TYPE = '" + TaskType.TODO.name() + "' AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6)) ";
                    }
                } else if (tokenLower.compareTo("alltasks") == 0) {
                    prefix = " (m.TASK_TYPE = '" + TaskType.TODO.name() + "' OR m.TASK_TYPE = '" + TaskType.PROJECT.name() + "' OR m.TASK_TYPE = '" + TaskType.CHECKLIST.name() + "') ";
                } else if (tokenLower.compareTo("starred") == 0) {
                    if (isNot) {
                        prefix = " m.TASK_STARRED != 1 ";
                    } else {
                        prefix = " m.TASK_STARRED = 1 ";
                    }
                } else if (tokenLower.compareTo("alarms") == 0) {
                    // Relies on the COLUMN_DYNAMIC_TASK_ALARMS_COUNT column, which the surrounding
                    // query has to provide.
                    if (isNot) {
                        prefix = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT = 0 ";
                    } else {
                        prefix = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT > 0 ";
                    }
                } else if (tokenLower.compareTo("nodue") == 0) {
                    if (isNot) {
                        prefix = String.format(" ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) AND m.TASK_DONE != 1) ", 120, 120, 120);
                    } else {
                        prefix = " (((COLUMN_DYNAMIC_CHILD_DUEDATE = 0 OR COLUMN_DYNAMIC_CHILD_DUEDATE = 6406192800000) OR (m.TASK_DUE_DATE = 0 OR m.TASK_DUE_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE IS NULL OR COLUMN_DYNAMIC_PARENT_TASK_TYPE != '" + TaskType.CHECKLIST.name() + "')) ";
                    }
                } else if (tokenLower.compareTo("start") == 0) {
                    if (!isNot) {
                        prefix = String.format(" ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) AND m.TASK_DONE != 1) ", 120, 120, 120);
                    } else {
                        prefix = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE IS NULL OR COLUMN_DYNAMIC_PARENT_TASK_TYPE != '" + TaskType.CHECKLIST.name() + "')) ";
                    }
                } else if (tokenLower.compareTo("nostart") == 0) {
                    if (isNot) {
                        prefix = String.format(" ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) AND m.TASK_DONE != 1) ", 120, 120, 120);
                    } else {
                        prefix = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE IS NULL OR COLUMN_DYNAMIC_PARENT_TASK_TYPE != '" + TaskType.CHECKLIST.name() + "')) ";
                    }
                } else if (tokenLower.compareTo("anytag") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS  LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                    } else {
                        prefix = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                    }
                } else if (tokenLower.compareTo("notag") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                    } else {
                        prefix = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                    }
                } else if (tokenLower.compareTo("anylocation") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                    } else {
                        prefix = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                    }
                } else if (tokenLower.compareTo("nolocation") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                    } else {
                        prefix = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                    }
                } else if (tokenLower.compareTo("duration") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_DURATION = 0) ";
                    } else {
                        prefix = " (m.TASK_DURATION != 0) ";
                    }
                } else if (tokenLower.compareTo("inprogress") == 0) {
                    // The TimeUtils.r(now) terms cancel out, so inASec equals the clock reading
                    // plus 1000 ms. For example, now = 5,000,000 gives 5,001,000, give or take the
                    // few milliseconds between the three clock reads.
                    long inASec = (System.currentTimeMillis() - TimeUtils.r(System.currentTimeMillis())) + 1000L + TimeUtils.r(System.currentTimeMillis());

                    if (isNot) {
                        // Matches undone rows whose child start, own start or
                        // COLUMN_DYNAMIC_DURATION_DATE lies between 120 and inASec. The last case
                        // also needs COLUMN_DYNAMIC_DUE_DATE_TIME to be other than 6406192800000
                        // and at least inASec. The seven arguments fill the slots in the order
                        // 120, inASec, 120, inASec, 120, inASec, inASec.
                        prefix = String.format(" (NOT (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d) OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1))", 120, inASec, 120, inASec, 120, inASec, inASec);
                    } else {
                        prefix = String.format(" (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d) OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1)", 120, inASec, 120, inASec, 120, inASec, inASec);
                    }
                } else if (tokenLower.compareTo("paused") == 0) {
                    // The plain form needs either the task's or its parent's held flag to be 1.
                    // The negated form needs both to be 0, so rows with NULL flags match neither
                    // form.
                    if (isNot) {
                        prefix = " (COLUMN_DYNAMIC_IS_TASK_HELD = 0 AND COLUMN_DYNAMIC_IS_PARENT_HELD = 0) ";
                    } else {
                        prefix = " (COLUMN_DYNAMIC_IS_TASK_HELD = 1 OR COLUMN_DYNAMIC_IS_PARENT_HELD = 1) ";
                    }
                } else if (tokenLower.compareTo("scheduled") == 0) {
                    // One nowTS fills all three slots, and the tests are strict, so a start date
                    // exactly equal to now does not count as scheduled.
                    long nowTS = System.currentTimeMillis();

                    if (isNot) {
                        prefix = String.format(" (NOT ((((COLUMN_DYNAMIC_CHILD_STARTDATE > %d AND m.TASK_START_DATE > %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE > %d AND m.TASK_START_DATE != 6406192800000))) AND m.TASK_DONE != 1)) ", nowTS, nowTS, nowTS);
                    } else {
                        prefix = String.format(" ((((COLUMN_DYNAMIC_CHILD_STARTDATE > %d AND m.TASK_START_DATE > %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE > %d AND m.TASK_START_DATE != 6406192800000))) AND m.TASK_DONE != 1) ", nowTS, nowTS, nowTS);
                    }
                } else if (tokenLower.compareTo("emptyproj") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_TYPE = '" + TaskType.PROJECT.name() + "' AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                    } else {
                        prefix = " (m.TASK_TYPE = '" + TaskType.PROJECT.name() + "' AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                    }
                } else if (tokenLower.compareTo("emptychck") == 0) {
                    if (isNot) {
                        prefix = " (m.TASK_TYPE = '" + TaskType.CHECKLIST.name() + "' AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                    } else {
                        prefix = " (m.TASK_TYPE = '" + TaskType.CHECKLIST.name() + "' AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                    }
                }else {
                    prefix = "";
                }

                // Every condition carries its own leading and trailing spaces, so appending it
                // right after a connector or parenthesis keeps the SQL tokens apart.
                if (prefix.length() > 0) whereClause.append(prefix);
            }
        }

        if (tokens.size() > 0) {
            // Closes the group opened before the loop.
            whereClause.append(" )");
        }

        // The token text itself is never copied into the SQL; only fixed fragments, enum names,
        // numbers and the Task helpers' output are. The result starts with a space and refers to
        // m.* and COLUMN_DYNAMIC_* names, so the caller must embed it in a query that aliases the
        // task table as m and defines those columns.
        return whereClause.toString();
    }
}
