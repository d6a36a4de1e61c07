package com.quadalix.seltania.model.entity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.v2.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;
import org.parceler.Parcel;

@Entity(table = "CALENDARS", requiresIncrementalSaveOnly = true, inheritance = true)
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {

    /**
     * Pulls the "groups:" clause out of a search string and normalises it into a
     * "groups:" query. The single group terms go to searchGroups, the terms together
     * with their joining operators and brackets go to searchGroupQueries.
     */
    @NonNull
    public static String extractSearchQueryForGroupsFromSearchString(String searchQueryFull, ArrayList<String> searchGroups, ArrayList<String> searchGroupQueries) {
        String searchQuery = "";
        if (TextUtils.isEmpty(searchQueryFull)) {
            return "";
        }
        // The date placeholder and its joining word are removed before splitting, so they never
        // become a term of the clause. Matching ignores case.
        String cleanedUp = searchQueryFull.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        cleanedUp = cleanedUp.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");
        cleanedUp = cleanedUp.trim();
        String[] words = cleanedUp.split(" ");
        int wCount = 0;
        // Integer.MAX_VALUE marks that no "groups:" word has been seen yet. endIndex stays -1
        // while the clause runs to the end of the string.
        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;
        for (String s : words) {
            s = s.toLowerCase().trim();
            // Words are lower-cased only for this test; the joined result keeps the user's case. A
            // later "groups:" word hits this branch again and moves the start to it.
            if (s.startsWith("groups:")) {
                startIndex = wCount;
            } else if (startIndex != Integer.MAX_VALUE &&
                    (s.startsWith("type:") ||
                            s.startsWith("locations:") ||
                            s.startsWith("tags:") ||
                            s.startsWith("groups:"))) {
                endIndex = wCount;
                break;
            }
            wCount++;
        }
        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex == 0) {
                    // A clause that starts at the first word and runs to the end is the whole
                    // cleaned string, with its spacing kept as typed.
                    searchQuery = cleanedUp;
                } else
                    searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchQuery = null;

        // With no "groups:" clause, or nothing usable after it, the result is "" and the lists are
        // not touched.
        if ((searchQuery != null) && searchQuery.toLowerCase().startsWith("groups:")) {
            ArrayList<String> tokens = new ArrayList<>();
            // Every "groups:" in the clause is removed, not only the leading one.
            searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("groups:"), "");
            searchQuery = searchQuery.trim();
            if (searchQuery.length() > 0) {
                // Commas, brackets and "!" are padded or joined so that split(" ") gives them as
                // separate words. One pass of the double-space collapse can leave empty words;
                // these are skipped further down.
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(","), " , ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("("), " ( ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(")"), " ) ");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("! "), "!");
                searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote("  "), " ");
                String[] tags = searchQuery.split(" ");
                String tag = null;
                int bCount = 0;
                boolean lastWasOrAnd = false;
                // set once the first term has been taken, never reset
                boolean isTag = false;
                for (String t : tags) {
                    tag = t.trim();
                    // Commas before the first term are ignored. A leading "OR" or "and" instead
                    // ends parsing, which leaves no tokens.
                    if (tag.equals(",")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            continue;
                        lastWasOrAnd = true;
                    } else if (tag.equals("OR")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else if (tag.toLowerCase().equals("and")) {
                        if (isTag)
                            tokens.add("AND");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else {
                        if (tag.length() == 0) continue;
                        String lastToken = "";
                        if (tokens.size() > 0) lastToken = tokens.get(tokens.size() - 1).toLowerCase();

                        // A bracket that follows a term with no operator between them gets an
                        // implied OR. For example "a (b" becomes a OR ( b.
                        if (isTag && tag.startsWith("(") && !lastToken.equals("and") && !lastToken.equals("or")) {
                            tokens.add("OR");
                        }

                        boolean isBracket = false;
                        while (tag.startsWith("(")) {
                            bCount++;
                            isBracket = true;
                            tokens.add("(");
                            tag = tag.substring(1).trim();
                        }

                        int inBrackets = 0;
                        boolean isNot = false;
                        if (tag.endsWith(")")) {
                            // Closing brackets are stripped only while open ones are pending. Any
                            // extra ")" stays in the term text.
                            if (bCount != 0) {
                                inBrackets = 0;
                                while (tag.endsWith(")") && (bCount != 0)) {
                                    bCount--;
                                    inBrackets++;
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    isBracket = true;
                                }
                            }
                        }
                        while (tag.startsWith("!")) {
                            tag = tag.substring(1).trim();
                            isNot = true;
                        }

                        boolean addedTag = false;
                        if (tag.length() > 0) {
                            String prevToken = "";
                            if (tokens.size() > 0) prevToken = tokens.get(tokens.size() - 1);

                            // A term straight after a closing bracket also gets an implied OR,
                            // unless an operator came just before it.
                            if (!lastWasOrAnd) {
                                if (prevToken.equals(")") && isTag) {
                                    tokens.add("OR");
                                }
                            }

                            if (isNot)
                                tag = "!" + tag;

                            tokens.add(tag);
                            isTag = true;
                            addedTag = true;
                        }

                        while (inBrackets > 0) {
                            tokens.add(")");
                            inBrackets--;
                        }

                        // An empty "( )" pair left by this word is dropped, so it never reaches
                        // the output.
                        if ((tokens.size() >= 2)) {
                            if (tokens.get(tokens.size() - 1).equals(")")) {
                                if (tokens.get(tokens.size() - 2).equals("(")) {
                                    tokens.remove(tokens.size() - 1);
                                    tokens.remove(tokens.size() - 1);
                                }
                            }
                        }

                        if (!(isBracket || addedTag || isNot))
                            break;
                        lastWasOrAnd = false;
                    }
                }

                // Operators at the end are dropped. An operator is only appended once a term
                // exists, so this loop stops before the list is empty.
                if (tokens.size() > 0) {
                    while (tokens.get(tokens.size() - 1).toLowerCase().equals("and") ||
                            tokens.get(tokens.size() - 1).toLowerCase().equals("or")) {
                        tokens.remove(tokens.size() - 1);
                    }
                }

                // Brackets still open at the end are closed here so the query stays balanced.
                while (bCount > 0) {
                    tokens.add(")");
                    bCount--;
                }

                // A trailing "( )" pair created by the closing above is removed.
                if ((tokens.size() >= 2)) {
                    if (tokens.get(tokens.size() - 1).equals(")")) {
                        if (tokens.get(tokens.size() - 2).equals("(")) {
                            tokens.remove(tokens.size() - 1);
                            tokens.remove(tokens.size() - 1);
                        }
                    }
                }

                if (tokens.size() > 0) {
                    ArrayList<String> tagBucket = new ArrayList<>();
                    // The query is rebuilt with one space between tokens, but none after "(" and
                    // none before ")". For example, "groups: (work, home) and !old" gives "groups:
                    // (work OR home) AND !old".
                    StringBuilder fq = new StringBuilder("groups:");
                    boolean isFirst = false;
                    for (String token : tokens) {
                        // Each bracket or operator flushes the terms gathered so far, even when
                        // there are none. The example above adds "", "work", "home", "", "!old" to
                        // searchGroups and "", "(", "work", "OR", "home", ")", "", "AND", "!old"
                        // to searchGroupQueries.
                        if (token.equals("(") || token.equals(")") || token.toLowerCase().equals("and") || token.toLowerCase().equals("or")) {
                            String q = TextUtils.join(" ", tagBucket);
                            if (searchGroups != null) searchGroups.add(q);
                            if (searchGroupQueries != null) {
                                searchGroupQueries.add(q);
                                searchGroupQueries.add(token);
                            }
                            tagBucket.clear();
                        } else
                            tagBucket.add(token);
                        if (isFirst || token.equals(")")) {
                            fq.append(token);
                            isFirst = false;
                        } else {
                            fq.append(" ");
                            fq.append(token);
                        }
                        if (token.equals("("))
                            isFirst = true;
                    }
                    // The last terms have no operator after them, so they are flushed here without
                    // one.
                    if (tagBucket.size() > 0) {
                        String q = TextUtils.join(" ", tagBucket);
                        if (searchGroups != null) searchGroups.add(q);
                        if (searchGroupQueries != null) {
                            searchGroupQueries.add(q);
                        }
                    }
                    searchQuery = fq.toString();
                } else
                    return "";
            } else
                return "";
        } else {
            searchQuery = "";
        }

        return searchQuery;
    }

    /**
     * Pulls the clause starting with filterType ("tags:" or "locations:") out of a search
     * string and normalises it. The single terms go to searchGroups, the terms together
     * with their joining operators and brackets go to searchGroupQueries.
     */
    @NonNull
    public static String extractSearchQueryForTagOrLocation(String filterType, String searchQueryFull, ArrayList<String> searchGroups, ArrayList<String> searchGroupQueries) {
        String searchQuery = "";
        if (TextUtils.isEmpty(searchQueryFull)) {
            return "";
        }
        String cleanedUp = searchQueryFull.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        cleanedUp = cleanedUp.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");
        cleanedUp = cleanedUp.trim();
        String[] words = cleanedUp.split(" ");
        int wCount = 0;
        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;
        for (String s : words) {
            s = s.toLowerCase().trim();
            // filterType is compared against lower-cased words, so it must be given in lower case.
            // A second clause of the same type moves the start to it, as in the groups parser.
            if (s.startsWith(filterType)) {
                startIndex = wCount;
            } else if (startIndex != Integer.MAX_VALUE &&
                    (s.startsWith("type:") ||
                            s.startsWith("groups:") ||
                            ((filterType.equals("tags:")) && s.startsWith("locations:")) ||
                            ((filterType.equals("locations:")) && s.startsWith("tags:")) ||
                            s.startsWith(filterType))) {
                endIndex = wCount;
                break;
            }
            wCount++;
        }
        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex == 0) {
                    searchQuery = cleanedUp;
                } else
                    searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchQuery = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchQuery = null;

        // An empty clause is treated the same as no clause, so the result is "".
        if (!TextUtils.isEmpty(searchQuery) && searchQuery.toLowerCase().startsWith(filterType)) {

            ArrayList<String> tokens = new ArrayList<>();
            // Every occurrence of filterType in the clause is removed, not only the leading one.
            searchQuery = searchQuery.replaceAll("(?i)" + Pattern.quote(filterType), "");
            searchQuery = searchQuery.trim();
            if (searchQuery.length() > 0) {
                searchQuery = StringUtils.a(searchQuery, ",", " , ");
                searchQuery = StringUtils.a(searchQuery, "(", " ( ");
                searchQuery = StringUtils.a(searchQuery, ")", " ) ");
                searchQuery = StringUtils.a(searchQuery, "! ", " !");
                searchQuery = StringUtils.a(searchQuery, "  ", " ");

                String[] tags = searchQuery.split(" ");
                String tag = null;
                int bCount = 0;
                boolean lastWasOrAnd = false;
                // set once the first term has been taken, never reset
                boolean isTag = false;
                for (String t : tags) {
                    tag = t.trim();
                    String sTag = tag.toLowerCase();
                    // This is the same token walk as the groups parser, except that "or" is
                    // matched in any case here.
                    if (tag.equals(",")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            continue;
                        lastWasOrAnd = true;
                    } else if (sTag.equals("or")) {
                        if (isTag)
                            tokens.add("OR");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else if (sTag.equals("and")) {
                        if (isTag)
                            tokens.add("AND");
                        else
                            break;
                        lastWasOrAnd = true;
                    } else {
                        if (tag.length() == 0) continue;

                        String lastToken = "";
                        if (tokens.size() > 0) lastToken = tokens.get(tokens.size() - 1).toLowerCase();

                        // A bracket that follows a term with no operator between them gets an
                        // implied OR.
                        if (isTag && tag.startsWith("(") && !lastToken.equals("and") && !lastToken.equals("or")) {
                            tokens.add("OR");
                        }

                        boolean isBracket = false;
                        while (tag.startsWith("(")) {
                            bCount++;
                            isBracket = true;
                            tokens.add("(");
                            tag = tag.substring(1).trim();
                        }

                        int inBrackets = 0;
                        boolean isNot = false;
                        if (tag.endsWith(")")) {
                            // Closing brackets are stripped only while open ones are pending. Any
                            // extra ")" stays in the term text.
                            if (bCount != 0) {
                                inBrackets = 0;
                                while (tag.endsWith(")") && (bCount != 0)) {
                                    bCount--;
                                    inBrackets++;
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    isBracket = true;
                                }
                            }
                        }
                        while (tag.startsWith("!")) {
                            tag = tag.substring(1).trim();
                            isNot = true;
                        }

                        boolean addedTag = false;
                        if (tag.length() > 0) {
                            String prevToken = "";
                            if (tokens.size() > 0) prevToken = tokens.get(tokens.size() - 1);

                            // A term straight after a closing bracket gets an implied OR, unless
                            // an operator came just before it.
                            if (!lastWasOrAnd) {
                                if (prevToken.equals(")") && isTag) {
                                    tokens.add("OR");
                                }
                            }

                            if (isNot)
                                tag = "!" + tag;

                            tokens.add(tag);
                            isTag = true;
                            addedTag = true;
                        }

                        while (inBrackets > 0) {
                            tokens.add(")");
                            inBrackets--;
                        }

                        // An empty "( )" pair left by this word is dropped.
                        if ((tokens.size() >= 2)) {
                            if (tokens.get(tokens.size() - 1).equals(")")) {
                                if (tokens.get(tokens.size() - 2).equals("(")) {
                                    tokens.remove(tokens.size() - 1);
                                    tokens.remove(tokens.size() - 1);
                                }
                            }
                        }

                        if (!(isBracket || addedTag || isNot))
                            break;
                        lastWasOrAnd = false;
                    }
                }

                // Operators at the end are dropped. Tokens always hold a term before any operator,
                // so this loop never empties the list.
                if (tokens.size() > 0) {
                    while (tokens.get(tokens.size() - 1).toLowerCase().equals("and") ||
                            tokens.get(tokens.size() - 1).toLowerCase().equals("or")) {
                        tokens.remove(tokens.size() - 1);
                    }
                }

                // Brackets still open at the end are closed here so the query stays balanced.
                while (bCount > 0) {
                    tokens.add(")");
                    bCount--;
                }

                if ((tokens.size() >= 2)) {
                    if (tokens.get(tokens.size() - 1).equals(")")) {
                        if (tokens.get(tokens.size() - 2).equals("(")) {
                            tokens.remove(tokens.size() - 1);
                            tokens.remove(tokens.size() - 1);
                        }
                    }
                }

                if (tokens.size() > 0) {
                    ArrayList<String> tagBucket = new ArrayList<>();
                    // The output starts with filterType as passed, followed by the same spacing
                    // rules as the groups query.
                    StringBuilder fq = new StringBuilder(filterType);
                    boolean isFirst = false;
                    for (String token : tokens) {
                        // Each bracket or operator flushes the terms gathered so far, so empty
                        // strings can reach both lists.
                        if (token.equals("(") || token.equals(")") || token.toLowerCase().equals("and") || token.toLowerCase().equals("or")) {
                            String q = TextUtils.join(" ", tagBucket);
                            if (searchGroups != null) searchGroups.add(q);
                            if (searchGroupQueries != null) {
                                searchGroupQueries.add(q);
                                searchGroupQueries.add(token);
                            }
                            tagBucket.clear();
                        } else
                            tagBucket.add(token);
                        if (isFirst || token.equals(")")) {
                            fq.append(token);
                            isFirst = false;
                        } else {
                            fq.append(" ");
                            fq.append(token);
                        }
                        if (token.equals("("))
                            isFirst = true;
                    }
                    // The last terms have no operator after them, so they are flushed here without
                    // one.
                    if (tagBucket.size() > 0) {
                        String q = TextUtils.join(" ", tagBucket);
                        if (searchGroups != null) searchGroups.add(q);
                        if (searchGroupQueries != null) {
                            searchGroupQueries.add(q);
                        }
                    }
                    searchQuery = fq.toString();
                } else
                    return "";
            } else
                return "";
        } else {
            searchQuery = "";
        }

        return searchQuery;
    }

}
