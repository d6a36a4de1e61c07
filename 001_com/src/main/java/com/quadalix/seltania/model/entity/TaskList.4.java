package com.quadalix.seltania.model.entity;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.parceler.Parcel;

@Parcel(converter = ListParcelConverter .class )
@Entity(table= "CALENDARS",inheritance = true, requiresIncrementalSaveOnly = true)
public class TaskList extends AbstractSyncableObject implements Serializable {

    //Go through search filter

    public static String queryStringWhereClauseForSearchingPresetsFromTypeSearchString(
            ArrayList<String> searchText,
            List<String> matchedPresets,
            ArrayList<Boolean> searchHasDateFlagHolder,
            TaskList searchList ) {
        // A null or empty token list yields an empty string rather than " ( )", so callers can
        // test the result's length to decide whether any search clause exists.
        if (searchText == null) return "";
        if (searchText.size() == 0) return "";

        // The result is one parenthesised boolean expression over the "m." task alias and the
        // COLUMN_DYNAMIC_* columns. It is meant to be spliced into a larger WHERE clause that
        // defines them.
        StringBuilder buildQuery = new StringBuilder();

        if (searchText.size() > 0)
            buildQuery.append(" (");

        // Tokens are appended in input order with no implied connective, so the caller must place
        // "and" / "or" tokens between conditions. Two condition tokens in a row produce two
        // adjacent SQL expressions.
        for (int index = 0; index < searchText.size();index++) {
            String token = searchText.get(index);
            String tokenLC = token.trim().toLowerCase();

            // Blank tokens are skipped, so a list of only blanks still returns " ( )". Each token
            // is trimmed and lower-cased before matching, so "Proj" and " proj " both match
            // "proj".
            if (tokenLC.length() == 0) continue;

            if (tokenLC.compareTo("and") == 0) {
                buildQuery.append(" AND ");
                continue;
            }

            if (tokenLC.compareTo("or") == 0) {
                buildQuery.append(" OR ");
                continue;
            }

            // User parentheses are copied straight through, so their balance depends on the input.
            // The outer pair added before and after the loop only wraps the whole expression.
            if (tokenLC.compareTo("(") == 0) {
                buildQuery.append(" (");
                continue;
            }

            if (tokenLC.compareTo(")") == 0) {
                buildQuery.append(") ");
                continue;
            }

            // A leading "!" negates the keyword, for example "!proj" becomes TASK_TYPE_INT != 2.
            // It is stripped after trimming, so "! proj" leaves " proj", which matches nothing and
            // adds no condition.
            boolean reverse = false;
            if (tokenLC.startsWith("!")) {
                reverse = true;
                tokenLC = tokenLC.substring(1);
            }

            // This default stays in place only where a branch assigns nothing: "!prio" and plain
            // "noprio". It excludes priorities 1 to 3.
            String tokenRest = " (m.TASK_PRIORITY_INT != 1 AND m.TASK_PRIORITY_INT != 2 AND m.TASK_PRIORITY_INT != 3)";
            // Preset names are checked before every keyword, so a preset called "today" shadows
            // the built-in one. The "!" prefix has no effect here, because TASK_ID NOT NULL
            // matches every row either way.
            if ((matchedPresets != null) && (matchedPresets.contains(tokenLC)))
                tokenRest = " m.TASK_ID NOT NULL ";
            else if (tokenLC.compareTo("proj") == 0)
                if (reverse) {
                    tokenRest = " m.TASK_TYPE_INT != 2 ";
                } else {
                    tokenRest = " m.TASK_TYPE_INT = 2 ";
                }
            else if (tokenLC.compareTo("chck") == 0)
                if (reverse) {
                    tokenRest = " m.TASK_TYPE_INT != 1 ";
                } else {
                    tokenRest = " m.TASK_TYPE_INT = 1 ";
                }
            else if (tokenLC.compareTo("capturedmail") == 0)
                if (reverse)
                    tokenRest = " (m.TASK_OUTLOOK_ID IS NULL OR length(m.TASK_OUTLOOK_ID) < 1) ";
                else
                    tokenRest = " (m.TASK_OUTLOOK_ID IS NOT NULL AND length(m.TASK_OUTLOOK_ID) >= 1) ";
            else if (tokenLC.compareTo("call") == 0) {
                // Each action keyword matches two TASK_ACTION_TYPE_INT codes. The negated form
                // uses AND of two "!=" tests so that neither code matches.
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 5 AND m.TASK_ACTION_TYPE_INT != 0) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 5 OR m.TASK_ACTION_TYPE_INT = 0) ";
                }
            } else if (tokenLC.compareTo("sms") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 6 AND m.TASK_ACTION_TYPE_INT != 1) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 6 OR m.TASK_ACTION_TYPE_INT = 1) ";
                }
            } else if (tokenLC.compareTo("email") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 7 AND m.TASK_ACTION_TYPE_INT != 2) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 7 OR m.TASK_ACTION_TYPE_INT = 2) ";
                }
            } else if (tokenLC.compareTo("browse") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 9 AND m.TASK_ACTION_TYPE_INT != 4) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 9 OR m.TASK_ACTION_TYPE_INT = 4) ";
                }
            } else if (tokenLC.compareTo("visit") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 8 AND m.TASK_ACTION_TYPE_INT != 3) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 8 OR m.TASK_ACTION_TYPE_INT = 3) ";
                }
            } else if (tokenLC.compareTo("google") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT != 10) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_TYPE_INT = 10) ";
                }
            } else if (tokenLC.compareTo("action") == 0) {
                if (reverse) {
                    // "action" tests TASK_ACTION_VALUE against -1 rather than the action type, so
                    // a task counts as having an action whenever the value differs from -1.
                    tokenRest = " (m.TASK_ACTION_VALUE = -1) ";
                } else {
                    tokenRest = " (m.TASK_ACTION_VALUE != -1) ";
                }
            } else if (tokenLC.compareTo("audio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_HAS_AUDIO != 1 ";
                } else {
                    tokenRest = " m.TASK_HAS_AUDIO = 1 ";
                }
            } else if (tokenLC.compareTo("pict") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_HAS_IMAGE != 1 ";
                } else {
                    tokenRest = " m.TASK_HAS_IMAGE = 1 ";
                }
            } else if (tokenLC.compareTo("repeat") == 0) {
                if (reverse) {
                    // The negated form also accepts NULL, because "!=" on a NULL recurrence is not
                    // true in SQL and the positive test alone would miss those rows.
                    tokenRest = " (m.TASK_RECURRENCE IS NULL OR m.TASK_RECURRENCE = '0') ";
                } else {
                    tokenRest = " m.TASK_RECURRENCE != '0' ";
                }
            } else if (tokenLC.compareTo("overdue") == 0) {

                // Each call to TimeUtils.f() is made separately for the positive and negated
                // forms. Only the form that survives the reverse check reaches the query.
                tokenRest = " (" + Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.f()) + ") ";
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.f()));

                // The holder is cleared before each add, so it keeps only one flag. If several
                // date tokens appear, the last one decides the value the caller reads back.
                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("tasksoverdue") == 0) {
                tokenRest = String.format(" (%s)", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.f()));

                if (reverse) {
                    tokenRest = String.format(" (NOT (%s))", Task.queryStringForOverdueBeforeDateAndTime(TimeUtils.f()));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    // "tasksoverdue" builds the same clause as "overdue" but stores false instead
                    // of true in the holder.
                    searchHasDateFlagHolder.add(false);
                }
            } else if (tokenLC.compareTo("hiprio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 3";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 3";
                }
            } else if (tokenLC.compareTo("medprio") == 0) {

                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 2";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 2";
                }
            } else if (tokenLC.compareTo("lowprio") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_PRIORITY_INT != 1";
                } else {
                    tokenRest = " m.TASK_PRIORITY_INT = 1";
                }
            } else if (tokenLC.compareTo("task") == 0) {
                if (reverse) {
                    // A TASK_PARENT of six characters or fewer, or NULL, counts as top-level.
                    // "subtasks" uses the complementary test (length > 6), so the two keywords
                    // split type-0 rows between them.
                    tokenRest = " (NOT (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6))) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NULL OR length(m.TASK_PARENT) <= 6)) ";
                }
            } else if (tokenLC.compareTo("today") == 0) {
                // The ninth argument depends on both the search list and an application-wide
                // setting. The same expression is repeated in every due/start/any branch, so a
                // change here must be mirrored in all of them.
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(),
                        false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(),
                            false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("tomorrow") == 0) {

                // The same timestamp is passed as both range bounds, so the window is the single
                // day that TimeUtils.b returns for this value.
                long timestamp = TimeUtils.b(TimeUtils.a(1, 0, 0, 0, TimeUtils.f()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("thisweek") == 0) {
                int firstDay = TimeUtils.g();
                int l1 = TimeUtils.h();

                // This is wrap-around day arithmetic in the range 0..6. For example, g()=2 and
                // h()=5 give (5-2+7)%7 = 3, and g()=5, h()=2 give (2-5+7)%7 = 4.
                int diff = (l1 - firstDay + 7) % 7;
                // Equal values would give 0. Forcing 7 keeps the range at least seven days long
                // instead of empty.
                if (diff == 0) diff = 7;

                long start = TimeUtils.g(TimeUtils.f());
                long end = TimeUtils.f(TimeUtils.c(diff));

                if (reverse) {
                    // Locale.ENGLISH keeps %d output as plain ASCII digits, so the SQL stays
                    // numeric under any device locale. The same reasoning applies to every
                    // Locale.ENGLISH format below.
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) " +
                            "OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)))  ", start, end, start, end, start, end, start, end);
                } else {
                    tokenRest = String.format(Locale.ENGLISH, " (((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE <= %d) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)) " +
                            "OR (COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d) " +
                            "OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d))  ", start, end, start, end, start, end, start, end);
                }

            } else if (tokenLC.compareTo("duetoday") == 0) {
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("duetomorrow") == 0) {
                long timestamp = TimeUtils.b(TimeUtils.a(1, 0, 0, 0, TimeUtils.f()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }

            } else if (tokenLC.compareTo("duethisweek") == 0) {
                int firstDay = TimeUtils.g();
                int l1 = TimeUtils.h();

                int diff = (l1 - firstDay + 7) % 7;
                if (diff == 0) diff = 7;

                // The range runs from TimeUtils.f() to this end value. The start-of-week bound is
                // therefore not included; only "thisweek" starts from TimeUtils.g(TimeUtils.f()).
                long end = TimeUtils.b(TimeUtils.c(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, false, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("starttoday") == 0) {
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("starttomorrow") == 0) {
                long timestamp = TimeUtils.b(TimeUtils.a(1, 0, 0, 0, TimeUtils.f()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }

            } else if (tokenLC.compareTo("startthisweek") == 0) {
                int firstDay = TimeUtils.g();
                int l1 = TimeUtils.h();

                int diff = (l1 - firstDay + 7) % 7;
                if (diff == 0) diff = 7;

                long end = TimeUtils.b(TimeUtils.c(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, true, true, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
            } else if (tokenLC.compareTo("anytoday") == 0) {
                tokenRest = String.format(" (%s) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), A2DOApplication.M().x(), false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse) {
                    tokenRest = String.format(" (NOT (%s)) ", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), TimeUtils.f(), A2DOApplication.M().x(), false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                }

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("anytomorrow") == 0) {

                long timestamp = TimeUtils.b(TimeUtils.a(1, 0, 0, 0, TimeUtils.f()), true);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(timestamp, timestamp, false, false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("anythisweek") == 0) {
                int firstDay = TimeUtils.g();
                int l1 = TimeUtils.h();

                int diff = (l1 - firstDay + 7) % 7;
                if (diff == 0) diff = 7;

                long end = TimeUtils.b(TimeUtils.c(diff), false);
                tokenRest = String.format(" (%s)", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
                if (reverse)
                    tokenRest = String.format(" (NOT (%s))", Task.queryWhereClauseForDueOrStartFromDate(TimeUtils.f(), end, false, false, true, false, false, false, SystemListUtils.i(searchList) && A2DOApplication.M().S0(), false));
            } else if (tokenLC.compareTo("donetoday") == 0) {

                long now = TimeUtils.f();
                long startD = TimeUtils.g(now);
                long endD = TimeUtils.f(now);

                // A done date alone is not enough; TASK_DONE must also be 1, so tasks that were
                // reopened drop out.
                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startD, endD);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startD, endD);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("doneyesterday") == 0) {

                // TimeUtils.c(-1) is fed to the same g/f pair used for "donetoday", so both ranges
                // are built the same way and differ only in the base value.
                long yesterday = TimeUtils.c(-1);
                long startD = TimeUtils.g(yesterday);
                long endD = TimeUtils.f(yesterday);

                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", startD, endD);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", startD, endD);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("donethisweek") == 0) {
                int firstDay = TimeUtils.g();
                int l1 = TimeUtils.h();

                int diff = (l1 - firstDay + 7) % 7;
                if (diff == 0) diff = 7;
                // Shifting by -7 turns the 1..7 result into -6..0, so the range reaches backwards
                // into past days and ends with today's TimeUtils.f(TimeUtils.f()). For example,
                // diff 3 becomes -4.
                diff = diff - 7;

                long start = TimeUtils.g(TimeUtils.c(diff));
                long end = TimeUtils.f(TimeUtils.f());

                tokenRest = String.format(Locale.ENGLISH, " (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1) ", start, end);
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (m.TASK_DONE_DATE >= %d AND m.TASK_DONE_DATE <= %d AND m.TASK_DONE = 1)) ", start, end);

                if (searchHasDateFlagHolder != null) {
                    searchHasDateFlagHolder.clear();
                    searchHasDateFlagHolder.add(true);
                }
            } else if (tokenLC.compareTo("note") == 0) {
                // NULL and zero-length notes are both treated as empty, in both directions.
                if (reverse)
                    tokenRest = " (m.TASK_NOTES IS NULL OR length(m.TASK_NOTES) = 0) ";
                else
                    tokenRest = " (m.TASK_NOTES IS NOT NULL AND length(m.TASK_NOTES) > 0) ";
            } else if (tokenLC.compareTo("prio") == 0) {
                if (!reverse)
                    tokenRest = " (m.TASK_PRIORITY_INT = 1 OR m.TASK_PRIORITY_INT = 2 OR m.TASK_PRIORITY_INT = 3)";
            } else if (tokenLC.compareTo("noprio") == 0) {
                if (reverse)
                    tokenRest = " (m.TASK_PRIORITY_INT == 1 OR m.TASK_PRIORITY_INT = 2 OR m.TASK_PRIORITY_INT = 3)";
            } else if (tokenLC.compareTo("due") == 0) {
                // The " AND m.TASK_DONE != 1" filter is dropped when SystemListUtils.d(searchList)
                // holds, so completed tasks can match in that list.
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.d(searchList))
                    str = "";
                // This pairs a child due-date test with the task's own due date and rejects the
                // fixed 6406192800000 value on both. The three %d slots all receive 120.
                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = String.format(Locale.ENGLISH, " ( NOT ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ")) ", 120, 120, 120);
            } else if (tokenLC.compareTo("subtasks") == 0) {
                if (reverse)
                    tokenRest = " (NOT (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6))) ";
                else
                    tokenRest = " (m.TASK_TYPE_INT = 0 AND (m.TASK_PARENT IS NOT NULL AND length(m.TASK_PARENT) > 6)) ";
            } else if (tokenLC.compareTo("alltasks") == 0) {
                // "alltasks" ignores "!" and always matches type 0, 1 or 2.
                tokenRest = " (m.TASK_TYPE_INT = 0 OR m.TASK_TYPE_INT = 2 OR m.TASK_TYPE_INT = 1) ";
            } else if (tokenLC.compareTo("starred") == 0) {
                if (reverse) {
                    tokenRest = " m.TASK_STARRED != 1 ";
                } else {
                    tokenRest = " m.TASK_STARRED = 1 ";
                }
            } else if (tokenLC.compareTo("alarms") == 0) {
                if (reverse) {
                    // COLUMN_DYNAMIC_TASK_ALARMS_COUNT must be supplied by the outer query, and
                    // the same holds for the other COLUMN_DYNAMIC_* columns.
                    tokenRest = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT = 0 ";
                } else {
                    tokenRest = " COLUMN_DYNAMIC_TASK_ALARMS_COUNT > 0 ";
                }
            } else if (tokenLC.compareTo("nodue") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.d(searchList))
                    str = "";
                // The positive form treats 0 or 6406192800000 as having no due date. It also
                // excludes rows whose COLUMN_DYNAMIC_PARENT_TASK_TYPE is 1.
                if (!reverse)
                    tokenRest = String.format(" (((COLUMN_DYNAMIC_CHILD_DUEDATE = 0 OR COLUMN_DYNAMIC_CHILD_DUEDATE = 6406192800000) OR (m.TASK_DUE_DATE = 0 OR m.TASK_DUE_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ");
                else
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_DUEDATE >= %d AND m.TASK_DUE_DATE >= %d AND COLUMN_DYNAMIC_CHILD_DUEDATE != 6406192800000 AND m.TASK_DUE_DATE != 6406192800000) OR (m.TASK_DUE_DATE >= %d AND m.TASK_DUE_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
            } else if (tokenLC.compareTo("start") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.d(searchList))
                    str = "";
                // Here "!start" reuses the clause that "nostart" builds without "!", and
                // "!nostart" reuses the positive "start" clause.
                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ";
            } else if (tokenLC.compareTo("nostart") == 0) {
                String str = " AND m.TASK_DONE != 1 ";
                if (SystemListUtils.d(searchList))
                    str = "";
                if (reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND m.TASK_START_DATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE != 6406192800000))) " + str + ") ", 120, 120, 120);
                else
                    tokenRest = " (((COLUMN_DYNAMIC_CHILD_STARTDATE = 0 OR COLUMN_DYNAMIC_CHILD_STARTDATE = 6406192800000) OR (m.TASK_START_DATE = 0 OR m.TASK_START_DATE = 6406192800000)) AND (COLUMN_DYNAMIC_PARENT_TASK_TYPE != 1)) ";
            } else if (tokenLC.compareTo("anytag") == 0) {
                if (reverse) {
                    // This string goes into the query without passing through String.format, so
                    // "%%" reaches SQL as two LIKE wildcards. These act like a single trailing
                    // "%".
                    tokenRest = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS  LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    tokenRest = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                }
            } else if (tokenLC.compareTo("notag") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_TAGS  IS NOT NULL AND length(m.TASK_TAGS ) > 0 AND m.TASK_TAGS  NOT LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                } else {
                    tokenRest = " (m.TASK_TAGS  IS NULL OR length(m.TASK_TAGS ) = 0 OR m.TASK_TAGS LIKE '_~|$$@$$|~_0_~|$$@$$|~_(null)_~|$$@$$|~_-3%%') ";
                }
            } else if (tokenLC.compareTo("anylocation") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                } else {
                    tokenRest = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                }
            } else if (tokenLC.compareTo("nolocation") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_LOCATIONS IS NOT NULL AND length(m.TASK_LOCATIONS) > 0) ";
                } else {
                    tokenRest = " (m.TASK_LOCATIONS IS NULL OR length(m.TASK_LOCATIONS) = 0) ";
                }
            } else if (tokenLC.compareTo("duration") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_DURATION = 0) ";
                } else {
                    tokenRest = " (m.TASK_DURATION != 0) ";
                }
            } else if (tokenLC.compareTo("inprogress") == 0) {
                // now - g(f()) + 1000 added back to g(f()) makes end equal f() + 1000. For
                // example, with f() = 50000 and g(f()) = 20000, now = 31000 and end = 51000.
                long now = TimeUtils.f() - TimeUtils.g(TimeUtils.f()) + 1000L;
                long end = TimeUtils.g(TimeUtils.f()) + now;
                // The lower bound 120 matches the literal used by the due/start keywords.
                // Completed tasks are always excluded here, whether or not the search list passes
                // SystemListUtils.d.
                tokenRest = String.format(Locale.ENGLISH, " (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)" +
                        " OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)" +
                        " OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME" +
                        " != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1)", 120L, end, 120L, end, 120L, end, end);
                if (reverse) {
                    tokenRest = String.format(Locale.ENGLISH, " (NOT (((COLUMN_DYNAMIC_CHILD_STARTDATE >= %d AND COLUMN_DYNAMIC_CHILD_STARTDATE <= %d)" +
                            " OR (m.TASK_START_DATE >= %d AND m.TASK_START_DATE <= %d)" +
                            " OR (COLUMN_DYNAMIC_DURATION_DATE >= %d AND COLUMN_DYNAMIC_DURATION_DATE <= %d AND COLUMN_DYNAMIC_DUE_DATE_TIME" +
                            " != 6406192800000 AND COLUMN_DYNAMIC_DUE_DATE_TIME >= %d)) AND m.TASK_DONE != 1))", 120L, end, 120L, end, 120L, end, end);
                }
            } else if (tokenLC.compareTo("paused") == 0) {
                if (reverse) {
                    // A task counts as paused if either it or its parent is held. The negated form
                    // therefore requires both flags to be 0.
                    tokenRest = " (COLUMN_DYNAMIC_IS_TASK_HELD = 0 AND COLUMN_DYNAMIC_IS_PARENT_HELD = 0) ";
                } else {
                    tokenRest = " (COLUMN_DYNAMIC_IS_TASK_HELD = 1 OR COLUMN_DYNAMIC_IS_PARENT_HELD = 1) ";
                }
            } else if (tokenLC.compareTo("scheduled") == 0) {
                long now = TimeUtils.f();

                // %1$d refers to the first argument every time, so the second and third "now"
                // arguments are never read. A strict greater-than keeps tasks starting exactly at
                // "now" out of the result.
                if (!reverse)
                    tokenRest = String.format(Locale.ENGLISH, " ((" +
                            "(" +
                            "(COLUMN_DYNAMIC_CHILD_STARTDATE > %1$d AND m.TASK_START_DATE > %1$d " +
                            "AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) " +
                            "OR (m.TASK_START_DATE > %1$d AND m.TASK_START_DATE != 6406192800000))" +
                            ") AND m.TASK_DONE != 1) ", now, now, now);
                else
                    tokenRest = String.format(Locale.ENGLISH,
                            " (NOT ((" +
                                    "(" +
                                    "(COLUMN_DYNAMIC_CHILD_STARTDATE > %1$d AND m.TASK_START_DATE > %1$d " +
                                    "AND COLUMN_DYNAMIC_CHILD_STARTDATE != 6406192800000 AND m.TASK_START_DATE != 6406192800000) " +
                                    "OR (m.TASK_START_DATE > %1$d AND m.TASK_START_DATE != 6406192800000))" +
                                    ") AND m.TASK_DONE != 1))" + " ", now, now, now);
            } else if (tokenLC.compareTo("emptyproj") == 0) {
                if (reverse) {
                    // The negated form still requires a project type, so "!emptyproj" matches
                    // non-empty projects only, not every other task.
                    tokenRest = " (m.TASK_TYPE_INT = 2 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 2 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                }
            } else if (tokenLC.compareTo("emptychck") == 0) {
                if (reverse) {
                    tokenRest = " (m.TASK_TYPE_INT = 1 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT > 0) ";
                } else {
                    tokenRest = " (m.TASK_TYPE_INT = 1 AND COLUMN_DYNAMIC_CHILD_NOT_DONE_COUNT = 0) ";
                }
            } else {
                // unknown tokens add no condition
                tokenRest = "";
            }
            // An empty fragment adds nothing. Any "and" / "or" written next to an unknown keyword
            // is still emitted, however.
            if (tokenRest.length() > 0)
                buildQuery.append(tokenRest);
        }

        // This closing pair matches the " (" opened before the loop. The check is always true here
        // because the empty list has already returned.
        if (searchText.size() > 0)
            buildQuery.append(" )");

        return buildQuery.toString();
    }

}
