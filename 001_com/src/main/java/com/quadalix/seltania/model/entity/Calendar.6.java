/*
 * Static helpers that turn a free-text search string into normalised filter expressions for one
 * prefixed section at a time (a caller-given prefix such as tags: or locations:, then type:, then
 * groups:), and that rebuild such a string from a token list. Each extractor removes the
 * date-filter markers, picks out the words that belong to its section, and splits them into
 * tokens. It then inserts implicit operators, drops dangling operators, balances brackets and
 * returns the section as a canonical prefixed string. Caller-supplied lists, when not null, are
 * appended with the parsed tokens for rendering. constructTagOrLocationSearchString goes the other
 * way, from tokens back to a prefixed string, and no state is kept between calls.
 */
package com.quadalix.seltania.model.entity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.model.converter.ListParcelConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

/**
 * The class is registered with Parceler through ListParcelConverter and mapped by SORM to the
 * CALENDARS table with inheritance and incremental-only saving enabled; the static methods below
 * read none of that instance data.
 */
@Parcel(converter = ListParcelConverter.class)
@Entity(table = "CALENDARS", inheritance = true, requiresIncrementalSaveOnly = true)
public class Calendar extends AbstractSyncableObject implements Serializable {

    /**
     * Parses the last section that starts with toBeSearched and returns it as the prefix followed
     * by names, brackets and OR/AND. It returns "" when the input is empty, the section is absent,
     * or no names survive parsing. resultForRendering receives the name groups and
     * dataForRendering receives the names interleaved with the bracket and operator tokens; either
     * list may be null, and neither is cleared first.
     */
    public @NonNull
    static String extractSearchQueryForTagOrLocation(String toBeSearched, String searchString, ArrayList<String> resultForRendering, ArrayList<String> dataForRendering) {
        // return if not ok
        if (TextUtils.isEmpty(searchString))
            return "";

        // remove datefilters from query
        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "").replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "").trim();

        // Splitting on a single space means runs of spaces produce empty words, which never match
        // a prefix and so do not disturb the index search.
        String[] words = searchString.split(" ");

        // Integer.MAX_VALUE marks that no section start has been found yet, and an endIndex of -1
        // means the section runs to the last word.
        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;

        int current = 0;
        for (String string : words) {
            string = string.toLowerCase().trim();
            // The prefix is compared against the lowercased word, so toBeSearched must be
            // lowercase. A later occurrence moves startIndex, so the last one wins: "tags: a tags:
            // b" selects "tags: b".
            if (string.startsWith(toBeSearched)) {
                startIndex = current;
            } else if (startIndex != Integer.MAX_VALUE)
                if (string.startsWith("type:") || string.startsWith("groups:") || (toBeSearched.equals("tags:") && string.startsWith("locations:")) || (toBeSearched.equals("locations:") && string.startsWith("tags:")) || string.startsWith(toBeSearched)) {
                    // The section stops before the first later word that opens another section:
                    // type: and groups: always, plus locations: when parsing tags: and tags: when
                    // parsing locations:. For example, "tags: a b type: x" keeps only "tags: a b".
                    endIndex = current;
                    break;
                }
            current++;
        }


        // When the section starts at word 0 and has no end, the cleaned string is kept as it is,
        // which is the same text that joining all the words would give.
        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex != 0)
                    searchString = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchString = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchString = null;


        // Counts brackets opened minus brackets closed. It cannot go negative, because a ")" is
        // only consumed while this is above zero.
        int nestingLevel = 0;

        // A null searchString, meaning no section was found, fails this test and falls through to
        // the final return "".
        if (!TextUtils.isEmpty(searchString)) {
            if (searchString.toLowerCase().startsWith(toBeSearched)) {
                String queryFull = searchString;

                ArrayList<String> resultList = new ArrayList<String>();

                // Every occurrence of the prefix is removed, matched case-insensitively, not only
                // the leading one.
                queryFull = queryFull.replaceAll("(?i)" + Pattern.quote(toBeSearched), "").trim();

                if (queryFull.length() > 0) {
                    // Padding commas and brackets with spaces turns them into standalone tokens,
                    // and "! " becomes " !" so a detached bang joins the following word. The
                    // double-space collapse runs once, so longer runs of spaces still leave empty
                    // tokens, which the length check below skips.
                    queryFull = StringUtils.replace(queryFull, ",", " , ");
                    queryFull = StringUtils.replace(queryFull, "(", " ( ");
                    queryFull = StringUtils.replace(queryFull, ")", " ) ");
                    queryFull = StringUtils.replace(queryFull, "! ", " !");
                    queryFull = StringUtils.replace(queryFull, "  ", " ");

                    String[] fullQueryWords = queryFull.split(" ");

                    // previousOrIsAnd is true while the last token added was an explicit operator,
                    // and it stops an implicit OR from being added after ")". oneTagSeen turns
                    // true at the first name and stays true.
                    boolean previousOrIsAnd = false;

                    boolean oneTagSeen = false;
                    int processedWords = 0;
                    for (String tag : fullQueryWords) {
                        tag = tag.trim();
                        String tagText = tag.toLowerCase();

                        // A comma before any name is silently dropped, whereas a leading "or" or
                        // "and" ends parsing altogether.
                        if (tag.equals(",")) {
                            // combine with the following tag with an OR
                            if (oneTagSeen) {
                                resultList.add("OR");
                                previousOrIsAnd = true;
                            }
                        } else if (tagText.equals("or")) {
                            // combine with the following tag with an OR
                            if (!oneTagSeen)
                                break;

                            // Operators are matched case-insensitively but always stored
                            // uppercase.
                            resultList.add("OR");
                            previousOrIsAnd = true;
                        } else if (tagText.equals("and")) {
                            // combine with the following tag with an AND
                            if (!oneTagSeen)
                                break;

                            resultList.add("AND");
                            previousOrIsAnd = true;
                        } else if (tag.length() != 0) {
                            String lastATagText = "";
                            if (resultList.size() > 0)
                                lastATagText = resultList.get(resultList.size() - 1).toLowerCase();

                            boolean foundATag = false;

                            // A bracket group that directly follows a name or a closed group gets
                            // an implicit OR. For example, "a (b)" gives a OR ( b ), which is
                            // rendered as "tags: a OR (b)".
                            if (oneTagSeen && tag.startsWith("(") && !lastATagText.equals("and") && !lastATagText.equals("or")) {
                                resultList.add("OR");
                            }

                            // find the tag name by trimming leading ( and !, and trailing )

                            // append any open brackets in front and increase the nesting level count
                            while (tag.startsWith("(")) {
                                // Each leading "(" adds a bracket token and raises nestingLevel.
                                // Because brackets were padded, the token is normally a lone "(",
                                // which leaves empty name text.
                                tag = tag.substring(1).trim();
                                resultList.add("(");
                                foundATag = true;
                                nestingLevel++;
                            }

                            int trailingBracketCount = 0;

                            // if tag ends with ) AND we have a nesting level > 0 then we can trim ) and decrease the nesting level too
                            if (tag.endsWith(")") && nestingLevel != 0) {
                                // A trailing ")" is consumed only while a bracket is still open.
                                // The count is kept so the ")" tokens can be added after the name,
                                // which preserves the order name, then ")".
                                foundATag = true;
                                while (tag.endsWith(")") && (nestingLevel != 0)) {
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    nestingLevel--;
                                    trailingBracketCount++;
                                }
                            }

                            boolean notFollows = false;
                            // Any number of leading "!" characters reduce to a single negation
                            // marker on the name.
                            while (tag.startsWith("!")) {
                                tag = tag.substring(1).trim();
                                notFollows = true;
                            }

                            if (tag.length() > 0) {
                                foundATag = true;

                                String lastItem = "";
                                if (resultList.size() > 0)
                                    lastItem = resultList.get(resultList.size() - 1);

                                // After a closed group, a name with no explicit operator before it
                                // gets an implicit OR: "(a) b" gives ( a ) OR b. Two plain names
                                // in a row get no operator and are later joined with a space into
                                // one multi-word name.
                                if (!previousOrIsAnd && lastItem.equals(")") && oneTagSeen) {
                                    resultList.add("OR");
                                }

                                if (notFollows) {
                                    resultList.add("!" + tag);
                                } else
                                    resultList.add(tag);
                                oneTagSeen = true;
                            }

                            while (trailingBracketCount > 0) {
                                resultList.add(")");
                                trailingBracketCount--;
                            }

                            // An empty bracket pair is removed as soon as it closes. Only the last
                            // two tokens are checked.
                            if (resultList.size() >= 2)
                                if (resultList.get(resultList.size() - 1).equals(")"))
                                    if (resultList.get(resultList.size() - 2).equals("(")) {
                                        resultList.remove(resultList.size() - 1);
                                        resultList.remove(resultList.size() - 1);
                                    }


                            if (foundATag || notFollows) {
                                // Clearing previousOrIsAnd after any handled token allows the next
                                // name that follows a ")" to receive an implicit OR again.
                                previousOrIsAnd = false;
                                processedWords++;
                            } else
                                break;
                        }
                    }

                    // trim-off trailing ANDs or ORs
                    if (resultList.size() > 0) {
                        // Drops operators left over from input that ends in ",", "or" or "and":
                        // "a, b," gives a OR b. The list cannot run empty here, because every
                        // operator is added only after a name, and names are never removed.
                        while (resultList.get(resultList.size() - 1).toLowerCase().equals("and") || resultList.get(resultList.size() - 1).toLowerCase().equals("or"))
                            resultList.remove(resultList.size() - 1);
                    }

                    // add trailing ) if need be
                    while (nestingLevel > 0) {
                        // Any brackets still open are closed at the end: "(a, b" gives ( a OR b ).
                        resultList.add(")");
                        nestingLevel--;
                    }

                    // check for () at the end
                    if (resultList.size() >= 2)
                        if (resultList.get(resultList.size() - 1).equals(")"))
                            if (resultList.get(resultList.size() - 2).equals("(")) {
                                // Catches a bracket that was opened but never filled. For example,
                                // "tags: (" becomes ( ) and then an empty list, so the method
                                // returns "".
                                resultList.remove(resultList.size() - 1);
                                resultList.remove(resultList.size() - 1);
                            }

                    if (resultList.size() > 0) {
                        // tempList gathers consecutive names into one multi-word name, which is
                        // flushed at each bracket or operator.
                        ArrayList<String> tempList = new ArrayList<>();

                        StringBuilder builder = new StringBuilder(toBeSearched);
                        boolean lastWasOpeningBracket = false;
                        for (String tag : resultList) {
                            // Each flush records the joined name even when it is empty, so a
                            // leading "(" or an operator next to a bracket records "".
                            // dataForRendering gets the name followed by the structural token
                            // itself.
                            if (tag.equals("(") || tag.equals(")") || tag.toLowerCase().equals("and") || tag.toLowerCase().equals("or") ) {
                                String tagName = TextUtils.join(" ", tempList);
                                if (resultForRendering != null)
                                    resultForRendering.add(tagName);
                                if (dataForRendering != null) {
                                    dataForRendering.add(tagName);
                                    dataForRendering.add(tag);
                                }
                                tempList.clear();
                            } else {
                                tempList.add(tag);
                            }


                            // A space goes before every token except directly after "(" and
                            // directly before ")", which gives output such as "tags: (a) OR b".
                            if (!lastWasOpeningBracket && !tag.equals(")"))
                                builder.append(" ");

                            builder.append(tag);
                            lastWasOpeningBracket = false;
                            if (tag.equals("("))
                                lastWasOpeningBracket = true;
                        }

                        // Names after the last structural token are flushed here, and in
                        // dataForRendering no operator or bracket follows them.
                        if (tempList.size() > 0) {
                            String tagName = TextUtils.join(" ", tempList);
                            if (resultForRendering != null)
                                resultForRendering.add(tagName);
                            if (dataForRendering != null)
                                dataForRendering.add(tagName);

                        }

                        // Example "tags: work, home": the tokens are work, OR, home, so this
                        // returns "tags: work OR home". resultForRendering gains work and home,
                        // and dataForRendering gains work, OR and home.
                        return builder.toString();

                    } else
                        return "";
                }
            }
        }

        // Reached when no section was found or nothing followed the prefix.
        return "";
    }

    /**
     * Rebuilds a prefixed search string from tokens (names, "(", ")", OR, AND) shaped like the
     * dataForRendering output of the extractors, and returns "" for a null or empty list. For
     * example, "", "(", "a", ")", "", "OR", "b" gives "tags: (a) OR b", the same text extraction
     * produced.
     */
    public @NonNull
    static String constructTagOrLocationSearchString(String toBeSearched, ArrayList<String> itemsList) {
        if (itemsList != null && itemsList.size() > 0) {
            StringBuilder builder = new StringBuilder(toBeSearched);

            boolean oneTagSeen = false;
            boolean lastWasOpeningBracket = false;

            for (String tag : itemsList) {
                // Blank items are skipped, and an operator is kept only while oneTagSeen is set. A
                // name sets that flag and each kept operator clears it, so leading and repeated
                // operators are dropped: OR, a, OR, AND, b gives "tags: a OR b".
                if (tag.trim().length() != 0 && (oneTagSeen || (!tag.toLowerCase().equals("or") && !tag.toLowerCase().equals("and")))) {
                    // Uses the same spacing rule as the extractors: no space after "(" and none
                    // before ")".
                    if (lastWasOpeningBracket || tag.equals(")"))
                        builder.append(tag);
                    else
                        builder.append(" ").append(tag);

                    lastWasOpeningBracket = false;
                    if (tag.equals("("))
                        lastWasOpeningBracket = true;

                    if (!oneTagSeen && !tag.equals("(") && !tag.equals(")") && !tag.toLowerCase().equals("or") && !tag.toLowerCase().equals("and"))
                        oneTagSeen = true;

                    if (tag.toLowerCase().equals("or") || tag.toLowerCase().equals("and"))
                        oneTagSeen = false;
                }
            }

            // trim any trailing AND or ORs
            String searchString = builder.toString();

            // eliminate any () combinations by themselves
            searchString = StringUtils.replace(searchString, "()", "");

            // eliminate " or)" or " and)"
            searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or)"), ")");
            // An operator directly before ")" is dropped together with its space, matched
            // case-insensitively: "(a OR)" becomes "(a)". Empty "()" pairs were already removed
            // just above.
            searchString = searchString.replaceAll("(?i)" + Pattern.quote(" and)"), ")");

            searchString = searchString.trim();

            // Cuts one trailing OR and then one trailing AND, so "tags: a OR" ends as "tags: a".
            if (searchString.toLowerCase().endsWith(" or"))
                searchString = searchString.toLowerCase().substring(0, searchString.toLowerCase().lastIndexOf(" or")).trim();
            if (searchString.toLowerCase().endsWith(" and"))
                searchString = searchString.toLowerCase().substring(0, searchString.toLowerCase().lastIndexOf(" and")).trim();

            return searchString.trim();
        }

        return "";
    }

    /**
     * Returns the type: section as "type:" followed by tokens, or "". Unlike the other extractors,
     * it lowercases everything and gives the section no end marker. It stops at the first word
     * that is not an accepted type, operator, bracket or negation. typesResult receives the
     * tokens. operatorStates is cleared and set to one Boolean for the first operator placed (true
     * for OR, false for AND), and is left untouched when no operator appears.
     */
    public @NonNull
    static String extractTypeSearchQuery(String searchString, ArrayList<String> typesResult, ArrayList<Boolean> operatorStates ) {
        // remove datefilters from query
        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "").replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "").trim();
        // Lowercasing here makes every later comparison with "or", "and" and "type:"
        // case-insensitive, and the stored types come out lowercase.
        searchString = searchString.toLowerCase();

        String[] words = searchString.split(" ");
        searchString = null;
        // any occurances of type:
        int currentWordIndex = 0;
        for (String word : words) {
            // Each match overwrites the previous one, so the last word starting with type: wins
            // and the section runs to the end of the string.
            if (word.trim().startsWith("type:")) {
                // grab all terms to the end of the search string
                searchString = TextUtils.join(" ", Arrays.copyOfRange(words, currentWordIndex, words.length)).trim();
            }
            currentWordIndex++;
        }

        int nestingLevel = 0;

        if (searchString != null) {
            if (searchString.startsWith("type:")) {
                ArrayList<String> typesSearchTermsList = new ArrayList<String>();
                String[] typesArray = searchString.split(Pattern.quote("type:"));

                boolean operatorStatePushed = false;
                // Parsing continues only when splitting on the literal "type:" gives exactly two
                // parts, that is, a single marker with text after it; anything else returns "".
                if (typesArray.length == 2) {
                    searchString = typesArray[1].trim();

                    // Same padding as the other extractors, except that "! " collapses to "!" so
                    // the negation joins the next word.
                    searchString = searchString.replaceAll("(?i)" + Pattern.quote(","), " , ");
                    searchString = searchString.replaceAll("(?i)" + Pattern.quote("("), " ( ");
                    searchString = searchString.replaceAll("(?i)" + Pattern.quote(")"), " ) ");
                    searchString = searchString.replaceAll("(?i)" + Pattern.quote("! "), "!");
                    searchString = searchString.replaceAll("(?i)" + Pattern.quote("  "), " ");
                    words = searchString.split(" ");

                    boolean oneTagSeen = false;
                    int processedWords = 0;
                    boolean previousIsAnd = false;

                    for (String tag : words) {
                        tag = tag.trim();

                        // Here a comma means AND, whereas in the tags, locations and groups
                        // parsers it means OR.
                        if (tag.equals(",")) {
                            // combine with the following type with an AND
                            if (oneTagSeen) {
                                typesSearchTermsList.add("AND");
                                previousIsAnd = true;
                                // operatorStatePushed ensures that only the first operator,
                                // explicit or implicit, is recorded; later operators leave
                                // operatorStates alone.
                                if (!operatorStatePushed && operatorStates != null) {
                                    operatorStates.clear();
                                    operatorStates.add(false);
                                }
                                operatorStatePushed = true;

                            }
                        } else if (tag.equals("or")) {
                            // combine with the following tag with an OR
                            if (!oneTagSeen)
                                break;

                            typesSearchTermsList.add("OR");
                            previousIsAnd = true;
                            if (!operatorStatePushed && operatorStates != null) {
                                operatorStates.clear();
                                operatorStates.add(true);
                            }
                            operatorStatePushed = true;
                        } else if (tag.equals("and")) {
                            // combine with the following tag with an AND
                            if (!oneTagSeen)
                                break;

                            typesSearchTermsList.add("AND");
                            previousIsAnd = true;
                            if (!operatorStatePushed && operatorStates != null) {
                                operatorStates.clear();
                                operatorStates.add(false);
                            }
                            operatorStatePushed = true;
                        } else if (tag.length() != 0) {
                            String lastATagText = "";
                            if (typesSearchTermsList.size() > 0)
                                lastATagText = typesSearchTermsList.get(typesSearchTermsList.size() - 1);
                            lastATagText = lastATagText.toLowerCase();

                            boolean foundATag = false;
                            // A bracket group directly after a type gets an implicit AND.
                            if (oneTagSeen && tag.startsWith("(") && !lastATagText.equals("and") && !lastATagText.equals("or")) {
                                typesSearchTermsList.add("AND");

                                if (!operatorStatePushed && operatorStates != null) {
                                    operatorStates.clear();
                                    operatorStates.add(false);
                                }
                                operatorStatePushed = true;
                            }


                            // find the tag name by trimming leading ( and !, and trailing )

                            // append any open brackets in front and increase the nesting level count
                            while (tag.startsWith("(")) {
                                tag = tag.substring(1).trim();
                                typesSearchTermsList.add("(");
                                foundATag = true;
                                nestingLevel++;
                            }

                            int trailingBracketCount = 0;

                            // if tag ends with ) AND we have a nesting level > 0 then we can trim ) and decrease the nesting level too
                            if (tag.endsWith(")") && nestingLevel != 0) {
                                foundATag = true;
                                while (tag.endsWith(")") && (nestingLevel != 0)) {
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    nestingLevel--;
                                    trailingBracketCount++;
                                }
                            }

                            boolean notFollows = false;
                            while (tag.startsWith("!")) {
                                tag = tag.substring(1).trim();
                                notFollows = true;
                            }

                            // Only words accepted by isStringBuiltInSearchType become type tokens,
                            // and a negation is added back as a leading "!".
                            if (isStringBuiltInSearchType(tag)) {
                                foundATag = true;

                                String lastItem = "";
                                if (typesSearchTermsList.size() > 0)
                                    lastItem = typesSearchTermsList.get(typesSearchTermsList.size() - 1);

                                // Two types in a row are joined with an implicit AND unless the
                                // previous token is "(" or an explicit operator. With a and b
                                // accepted, "type: a b" gives a AND b, operatorStates becomes
                                // [false], and the method returns "type: a AND b".
                                if (!previousIsAnd && !lastItem.equals("(") && oneTagSeen) {
                                    typesSearchTermsList.add("AND");
                                    if (!operatorStatePushed && operatorStates != null) {
                                        operatorStates.clear();
                                        operatorStates.add(false);
                                    }
                                    operatorStatePushed = true;
                                }

                                if (notFollows) {
                                    typesSearchTermsList.add("!" + tag);
                                } else
                                    typesSearchTermsList.add(tag);
                                oneTagSeen = true;
                            }

                            while (trailingBracketCount > 0) {
                                typesSearchTermsList.add(")");
                                trailingBracketCount--;
                            }

                            if (typesSearchTermsList.size() >= 2)
                                if (typesSearchTermsList.get(typesSearchTermsList.size() - 1).equals(")"))
                                    if (typesSearchTermsList.get(typesSearchTermsList.size() - 2).equals("(")) {
                                        typesSearchTermsList.remove(typesSearchTermsList.size() - 1);
                                        typesSearchTermsList.remove(typesSearchTermsList.size() - 1);
                                    }

                            // A word that adds no type, bracket or "!" ends parsing, which is how
                            // later sections are cut off: "type: a tags: x" stops at "tags:" and
                            // returns "type: a". An unaccepted word written as "!x" is consumed
                            // without output, and parsing goes on.
                            if (foundATag || notFollows) {
                                processedWords++;
                                previousIsAnd = false;
                            } else
                                break;
                        }
                    }

                    // trim-off trailing ANDs or ORs
                    if (typesSearchTermsList.size() > 0) {
                        // Removes trailing operators, just as the tags parser does.
                        while (typesSearchTermsList.get(typesSearchTermsList.size() - 1).toLowerCase().equals("and") || typesSearchTermsList.get(typesSearchTermsList.size() - 1).toLowerCase().equals("or"))
                            typesSearchTermsList.remove(typesSearchTermsList.size() - 1);
                    }


                    // add trailing ) if need be
                    while (nestingLevel > 0) {
                        typesSearchTermsList.add(")");
                        nestingLevel--;
                    }

                    // check for () at the end
                    if (typesSearchTermsList.size() >= 2)
                        if (typesSearchTermsList.get(typesSearchTermsList.size() - 1).equals(")"))
                            if (typesSearchTermsList.get(typesSearchTermsList.size() - 2).equals("(")) {
                                typesSearchTermsList.remove(typesSearchTermsList.size() - 1);
                                typesSearchTermsList.remove(typesSearchTermsList.size() - 1);
                            }

                    if (typesSearchTermsList.size() > 0) {
                        // typesResult receives the final token list, operators and brackets
                        // included, appended after whatever it already holds.
                        if (typesResult != null)
                            typesResult.addAll(typesSearchTermsList);

                        // Uses the same spacing rule as the other builders.
                        StringBuilder typesStringBuilder = new StringBuilder("type:");

                        boolean lastWasOpeningBracket = false;
                        for (String type : typesSearchTermsList) {
                            if (!lastWasOpeningBracket && !type.equals(")"))
                                typesStringBuilder.append(" ");

                            typesStringBuilder.append(type);
                            lastWasOpeningBracket = false;
                            if (type.equals("("))
                                lastWasOpeningBracket = true;
                        }
                        return typesStringBuilder.toString();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Same parsing as the tags/locations extractor, with the prefix fixed to "groups:". The
     * section ends at type:, locations: or tags:, and a comma means OR. A later groups: word
     * restarts the section, and the two rendering lists are filled the same way.
     */
    @NonNull
    public static String extractSearchQueryForGroupsFromSearchString(String searchString, ArrayList<String> resultForRendering, ArrayList<String> dataForRendering) {

        // return if not ok
        if (TextUtils.isEmpty(searchString))
            return "";

        // remove datefilters from query
        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "").replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "").trim();

        String[] words = searchString.split(" ");

        int startIndex = Integer.MAX_VALUE;
        int endIndex = -1;

        int current = 0;
        for (String string : words) {
            string = string.toLowerCase().trim();
            // A later groups: word moves startIndex, so the last groups: section before another
            // prefix is the one parsed.
            if (string.startsWith("groups:")) {
                startIndex = current;
            } else if (startIndex != Integer.MAX_VALUE)
                if (string.startsWith("type:") || string.startsWith("locations:") || string.startsWith("tags:") || string.startsWith("groups:")) {
                    endIndex = current;
                    break;
                }
            current++;
        }


        if (startIndex != Integer.MAX_VALUE) {
            if (endIndex == -1) {
                if (startIndex != 0)
                    searchString = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, words.length)).trim();
            } else
                searchString = TextUtils.join(" ", Arrays.copyOfRange(words, startIndex, endIndex)).trim();
        } else
            searchString = null;


        int nestingLevel = 0;

        if (searchString != null) {
            if (searchString.toLowerCase().startsWith("groups:")) {
                String queryFull = searchString;

                ArrayList<String> resultList = new ArrayList<String>();

                // Every groups: occurrence is removed case-insensitively, not only the leading
                // one.
                queryFull = queryFull.replaceAll("(?i)" + Pattern.quote("groups:"), "").trim();

                if (queryFull.length() > 0) {
                    queryFull = queryFull.replaceAll("(?i)" + Pattern.quote(","), " , ");
                    queryFull = queryFull.replaceAll("(?i)" + Pattern.quote("("), " ( ");
                    queryFull = queryFull.replaceAll("(?i)" + Pattern.quote(")"), " ) ");
                    // Unlike the tags version, "! " collapses to "!" here, so "a! b" becomes the
                    // single token "a!b" instead of a followed by !b.
                    queryFull = queryFull.replaceAll("(?i)" + Pattern.quote("! "), "!");
                    queryFull = queryFull.replaceAll("(?i)" + Pattern.quote("  "), " ");
                    String[] fullQueryWords = queryFull.split(" ");

                    boolean previousOrIsAnd = false;

                    boolean oneTagSeen = false;
                    int processedWords = 0;
                    for (String tag : fullQueryWords) {
                        tag = tag.trim();
                        String tagText = tag.toLowerCase();

                        if (tag.equals(",")) {
                            // combine with the following tag with an OR
                            if (oneTagSeen) {
                                resultList.add("OR");
                                previousOrIsAnd = true;
                            }
                        } else if (tagText.equals("or")) {
                            // combine with the following tag with an OR
                            if (!oneTagSeen)
                                break;

                            resultList.add("OR");
                            previousOrIsAnd = true;
                        } else if (tagText.equals("and")) {
                            // combine with the following tag with an AND
                            if (!oneTagSeen)
                                break;

                            resultList.add("AND");
                            previousOrIsAnd = true;
                        } else if (tag.length() != 0) {
                            String lastATagText = "";
                            if (resultList.size() > 0)
                                lastATagText = resultList.get(resultList.size() - 1).toLowerCase();

                            boolean foundATag = false;

                            // A bracket group after a name or closed group gets an implicit OR.
                            if (oneTagSeen && tag.startsWith("(") && !lastATagText.equals("and") && !lastATagText.equals("or")) {
                                resultList.add("OR");
                            }

                            // find the tag name by trimming leading ( and !, and trailing )

                            // append any open brackets in front and increase the nesting level count
                            while (tag.startsWith("(")) {
                                tag = tag.substring(1).trim();
                                resultList.add("(");
                                foundATag = true;
                                nestingLevel++;
                            }

                            int trailingBracketCount = 0;

                            // if tag ends with ) AND we have a nesting level > 0 then we can trim ) and decrease the nesting level too
                            if (tag.endsWith(")") && nestingLevel != 0) {
                                foundATag = true;
                                while (tag.endsWith(")") && (nestingLevel != 0)) {
                                    tag = tag.substring(0, tag.length() - 1).trim();
                                    nestingLevel--;
                                    trailingBracketCount++;
                                }
                            }

                            boolean notFollows = false;
                            while (tag.startsWith("!")) {
                                tag = tag.substring(1).trim();
                                notFollows = true;
                            }

                            if (tag.length() > 0) {
                                foundATag = true;

                                String lastItem = "";
                                if (resultList.size() > 0)
                                    lastItem = resultList.get(resultList.size() - 1);

                                // A name right after ")" with no explicit operator gets an
                                // implicit OR, while adjacent plain names later merge into one
                                // multi-word name.
                                if (!previousOrIsAnd && lastItem.equals(")") && oneTagSeen) {
                                    resultList.add("OR");
                                }

                                if (notFollows) {
                                    resultList.add("!" + tag);
                                } else
                                    resultList.add(tag);
                                oneTagSeen = true;
                            }

                            while (trailingBracketCount > 0) {
                                resultList.add(")");
                                trailingBracketCount--;
                            }

                            // Removes an empty bracket pair as soon as it closes.
                            if (resultList.size() >= 2)
                                if (resultList.get(resultList.size() - 1).equals(")"))
                                    if (resultList.get(resultList.size() - 2).equals("(")) {
                                        resultList.remove(resultList.size() - 1);
                                        resultList.remove(resultList.size() - 1);
                                    }


                            if (foundATag || notFollows) {
                                previousOrIsAnd = false;
                                processedWords++;
                            } else
                                break;
                        }
                    }

                    // trim-off trailing ANDs or ORs
                    if (resultList.size() > 0) {
                        // Drops trailing operators; a name always precedes any operator, so the
                        // list cannot empty here.
                        while (resultList.get(resultList.size() - 1).toLowerCase().equals("and") || resultList.get(resultList.size() - 1).toLowerCase().equals("or"))
                            resultList.remove(resultList.size() - 1);
                    }

                    // add trailing ) if need be
                    while (nestingLevel > 0) {
                        // Closes any brackets still open at the end of the input.
                        resultList.add(")");
                        nestingLevel--;
                    }

                    // check for () at the end
                    if (resultList.size() >= 2)
                        if (resultList.get(resultList.size() - 1).equals(")"))
                            if (resultList.get(resultList.size() - 2).equals("(")) {
                                resultList.remove(resultList.size() - 1);
                                resultList.remove(resultList.size() - 1);
                            }

                    // tempList merges adjacent names and is flushed into the rendering lists at
                    // each bracket or operator, including empty names.
                    if (resultList.size() > 0) {
                        ArrayList<String> tempList = new ArrayList<>();

                        StringBuilder builder = new StringBuilder("groups:");
                        boolean lastWasOpeningBracket = false;
                        for (String tag : resultList) {
                            if (tag.equals("(") || tag.equals(")") || tag.toLowerCase().equals("and") || tag.toLowerCase().equals("or") ) {
                                String tagName = TextUtils.join(" ", tempList);
                                if (resultForRendering != null)
                                    resultForRendering.add(tagName);
                                if (dataForRendering != null) {
                                    dataForRendering.add(tagName);
                                    dataForRendering.add(tag);
                                }
                                tempList.clear();
                            } else {
                                tempList.add(tag);
                            }


                            if (!lastWasOpeningBracket && !tag.equals(")"))
                                builder.append(" ");

                            builder.append(tag);
                            lastWasOpeningBracket = false;
                            if (tag.equals("("))
                                lastWasOpeningBracket = true;
                        }

                        if (tempList.size() > 0) {
                            String tagName = TextUtils.join(" ", tempList);
                            if (resultForRendering != null)
                                resultForRendering.add(tagName);
                            if (dataForRendering != null)
                                dataForRendering.add(tagName);

                        }

                        // Example "type: x groups: family, (work AND home)" returns "groups:
                        // family OR (work AND home)". resultForRendering gains family, "", work
                        // and home, and dataForRendering gains family, OR, "", (, work, AND, home
                        // and ).
                        return builder.toString();

                    } else
                        return "";
                }
            }
        }

        // Reached when there is no groups: section or nothing follows the prefix.
        return "";
    }

}
