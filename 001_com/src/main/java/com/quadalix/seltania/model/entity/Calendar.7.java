/*
 * Turns a free-text search string into an SQL WHERE fragment over task titles and notes, on an
 * entity mapped to the CALENDARS table. Quoted phrases are pulled out first, then the remaining
 * words are split. Each term becomes a LIKE or NOT LIKE group, appended in step to parallel title
 * and notes builders. The two builders are then combined through TASK_ID subselects on TASKS.
 */
package com.quadalix.seltania.model.entity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.model.converter.ListParcelConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.parceler.Parcel;

@Entity (table = "CALENDARS", inheritance = true,  requiresIncrementalSaveOnly = true)
@Parcel(converter = ListParcelConverter.class)
public class Calendar  extends AbstractSyncableObject implements Serializable {

	@Nullable
	public static String queryStringWhereClauseForUserSearchinStringFromString(String s, boolean showCompleted) {
		if (TextUtils.isEmpty(s))
			return null;

		if (s.compareTo("*") == 0) {
			return "m.TASK_ID IS NOT NULL";
		}

		// Both builders receive identical connectives and groups in the same order, so they stay
		// structurally parallel.
		StringBuilder whereNotes = new StringBuilder();
		StringBuilder whereTitle = new StringBuilder();

		ArrayList<String> components = new ArrayList<String>();

		// Quoted phrases become single components and are removed from the remaining text
		if (s.contains("\"")) {
			// Scans quote pairs left to right, so for s = foo "bar baz" qux the component "bar
			// baz" is collected with its quotes; an unmatched trailing quote ends the scan.
			int start = 0;
			do {
				int cStart = s.indexOf("\"", start);
				if (cStart != -1) {
					cStart++;
					int cEnd = s.indexOf("\"", cStart);
					if (cEnd != -1) {
						if (cStart != cEnd - 1) {
							components.add("\"" + s.substring(cStart, cEnd) + "\"");
						}
						start = cEnd + 1;
					} else {
						break;
					}
				} else {
					break;
				}
			} while (true);

			for (String component : components) {
				component = component.trim();
				if (component.length() != 0) {
					// Pattern.quote keeps regex metacharacters in the phrase literal; because the
					// stored component includes its quotes, the quote marks are removed from s as
					// well.
					s = s.replaceAll("(?i)" + Pattern.quote(component), "");
				}
			}
		}

		// Splitting on single spaces yields empty strings for repeated spaces; these are dropped
		// by the length check further down.
		Collections.addAll(components, s.split(" "));

		// justDidOR stops a keyword from being read as a connective right after another
		// connective; excluding decides how the title and notes halves are joined at the end.
		boolean justDidOR = false;
		boolean excluding = false;

		if (components.size() > 0) {
			int nIndex = 0;
			for (String singleComponent : components) {
				singleComponent = singleComponent.toLowerCase();
				boolean includesCheck = singleComponent.length() > 2 && singleComponent.startsWith("\"") && singleComponent.endsWith("\"");

				String comparatorString = "LIKE";
				String orString = "OR";

				if (includesCheck)
					singleComponent = singleComponent.substring(1, singleComponent.length() - 1);

				// A leading - or ! negates the term, and its alternatives are joined with AND, so
				// every pattern must fail to match.
				if (singleComponent.startsWith("-") || singleComponent.startsWith("!")) {
					orString = "AND";
					excluding = true;
					comparatorString = "NOT LIKE";
					singleComponent = singleComponent.substring(1);
				}

				// The length check keeps a lone * as a literal term instead of an empty wildcard.
				boolean startWithPercent = singleComponent.startsWith("*") && singleComponent.length() > 1;
				boolean endWithPercent = singleComponent.endsWith("*") && singleComponent.length() > 1;

				if (startWithPercent)
					singleComponent = singleComponent.substring(1);
				if (endWithPercent)
					singleComponent = singleComponent.substring(0, singleComponent.length() - 1);

				if (singleComponent.length() != 0) {

					// or and and only act as connectives after at least one term; otherwise terms
					// are joined by an implicit AND. A keyword skips nIndex++, so the next term
					// adds no extra connective.
					if (nIndex > 0 && !justDidOR) {
						if (singleComponent.compareTo("or") == 0) {
							whereTitle.append(" OR ");
							whereNotes.append(" OR ");
							justDidOR = true;
							continue;
						} else if (singleComponent.compareTo("and") == 0) {
							whereTitle.append(" AND ");
							whereNotes.append(" AND ");
							justDidOR = true;
							continue;
						} else {
							whereTitle.append(" AND ");
							whereNotes.append(" AND ");
							// A later non-negated term clears excluding, so only a trailing
							// negated term keeps the halves joined with AND.
							if (!comparatorString.equals("NOT LIKE"))
								excluding = false;
						}
					}

					singleComponent = com.quadalix.seltania.v2.utils.StringUtils.a(singleComponent);

					whereTitle.append("(");
					whereNotes.append("(");

					if (endWithPercent || startWithPercent) {
						if (startWithPercent && !endWithPercent) {
							// A leading * matches words ending in the term: for *ing the patterns
							// are '%ing %', '%ing' and '%ing' followed by a newline.
							whereTitle.append(String.format(" (m.TASK_TITLE %s '%%%s %%' %s m.TASK_TITLE %s '%%%s' %s m.TASK_TITLE %s '%%%s\n%%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
							whereNotes.append(String.format(" (m.TASK_NOTES %s '%%%s %%' %s m.TASK_NOTES %s '%%%s' %s m.TASK_NOTES %s '%%%s\n%%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
						} else if (endWithPercent && !startWithPercent) {
							// A trailing * matches words starting with the term, at the text start
							// or after a space or newline.
							whereTitle.append(String.format(" (m.TASK_TITLE %s '%% %s%%' %s m.TASK_TITLE %s '%s%%' %s m.TASK_TITLE %s '%%\n%s%%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
							whereNotes.append(String.format(" (m.TASK_NOTES %s '%% %s%%' %s m.TASK_NOTES %s '%s%%' %s m.TASK_NOTES %s '%%\n%s%%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
						} else if (startWithPercent && endWithPercent) {
							whereTitle.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", comparatorString, singleComponent));
							whereNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", comparatorString, singleComponent));
						}
					} else {
						if (includesCheck) {
							// A quoted phrase must appear as whole words, bounded by spaces,
							// newlines or the ends of the text.
							whereTitle.append(String.format(" (m.TASK_TITLE %s '%% %s %%' %s m.TASK_TITLE %s '%% %s' %s m.TASK_TITLE %s '%s %%'  %s m.TASK_TITLE %s '%s' %s m.TASK_TITLE %s '%%\n%s\n%%' %s m.TASK_TITLE %s '%s\n%%' %s m.TASK_TITLE %s '%%\n%s' %s m.TASK_TITLE %s '%%\n%s %%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
							whereNotes.append(String.format(" (m.TASK_NOTES %s '%% %s %%' %s m.TASK_NOTES %s '%% %s' %s m.TASK_NOTES %s '%s %%'  %s m.TASK_NOTES %s '%s' %s m.TASK_NOTES %s '%%\n%s\n%%' %s m.TASK_NOTES %s '%s\n%%' %s m.TASK_NOTES %s '%%\n%s' %s m.TASK_NOTES %s '%%\n%s %%')  ", comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent, orString, comparatorString, singleComponent));
						} else {
							// An unmarked term matches anywhere as a substring.
							whereTitle.append(String.format(" (m.TASK_TITLE %s '%%%s%%')  ", comparatorString, singleComponent));
							whereNotes.append(String.format(" (m.TASK_NOTES %s '%%%s%%')  ", comparatorString, singleComponent));
						}
					}
					whereTitle.append(") ");
					whereNotes.append(") ");
					nIndex++;
					justDidOR = false;
				}
			}
		}

		// Any term group is longer than five characters, so a shorter buffer means no term was
		// produced.
		if (whereTitle.length() > 5) {
			// When the halves are joined with AND, an excluded term must be absent from both title
			// and notes.
			return String.format(" ((m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)) %s (m.TASK_ID IN (SELECT TASK_ID FROM TASKS WHERE %s)))", whereTitle, excluding ? "AND" : "OR", whereNotes);
		} else {
			return null;
		}

	}


}
