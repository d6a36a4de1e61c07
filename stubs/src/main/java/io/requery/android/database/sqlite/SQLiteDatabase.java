/*
 * Stand-in for requery's sqlite-android SQLiteDatabase (io.requery:sqlite-android, which no registry
 * here serves): it holds a framework android.database.sqlite.SQLiteDatabase and hands each call on
 * to it. Only the members the project calls are here.
 * Application-defined SQL functions (addFunction): the framework offers one-argument text functions
 * only (setCustomScalarFunction, API 33), so each call of a registered function in the SQL handed to
 * execSQL/rawQuery is rewritten to pass its arguments as one text of SQL literals (quote(), joined by
 * char(31)), and its answer is read back as an INTEGER.
 */
package io.requery.android.database.sqlite;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SQLiteDatabase {

    /** A function the SQL can call: the arguments as text (null for NULL), the answer a whole number or null. */
    public interface Function {
        Long callback(String[] args);
    }

    private static final char SEPARATOR = 31;

    private final android.database.sqlite.SQLiteDatabase db;
    private final Map<String, Function> functions = new LinkedHashMap<>();

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(withFunctions(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(withFunctions(sql), bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(withFunctions(sql), selectionArgs);
    }

    public void addFunction(String name, Function function) {
        functions.put(name, function);
        db.setCustomScalarFunction(name, packed -> {
            List<String> args = new ArrayList<>();
            int start = 0;
            for (int i = 0; i <= packed.length(); i++) {
                if (i == packed.length() || packed.charAt(i) == SEPARATOR) {
                    args.add(fromLiteral(packed.substring(start, i)));
                    start = i + 1;
                }
            }
            Long answer = function.callback(args.toArray(new String[0]));
            return answer == null ? null : String.valueOf(answer);
        });
    }

    private static String fromLiteral(String literal) {
        if (literal.equals("NULL")) return null;
        if (literal.startsWith("'")) return literal.substring(1, literal.length() - 1).replace("''", "'");
        return literal;
    }

    /** Rewrites each call of a registered function, its arguments first. */
    private String withFunctions(String sql) {
        if (functions.isEmpty() || sql == null) return sql;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = endOfQuoted(sql, i);
                out.append(sql, i, end);
                i = end;
                continue;
            }
            String name = functionAt(sql, i);
            if (name != null) {
                int open = sql.indexOf('(', i + name.length());
                List<String> args = new ArrayList<>();
                int close = splitArguments(sql, open, args);
                out.append("CAST(").append(name).append('(');
                for (int a = 0; a < args.size(); a++) {
                    if (a > 0) out.append(" || char(31) || ");
                    out.append("quote(").append(withFunctions(args.get(a))).append(')');
                }
                out.append(") AS INTEGER)");
                i = close + 1;
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private String functionAt(String sql, int i) {
        if (i > 0 && (Character.isLetterOrDigit(sql.charAt(i - 1)) || sql.charAt(i - 1) == '_')) return null;
        for (String name : functions.keySet()) {
            if (sql.startsWith(name, i)) {
                int j = i + name.length();
                while (j < sql.length() && Character.isWhitespace(sql.charAt(j))) j++;
                if (j < sql.length() && sql.charAt(j) == '(') return name;
            }
        }
        return null;
    }

    private static int endOfQuoted(String sql, int start) {
        char q = sql.charAt(start);
        int i = start + 1;
        while (i < sql.length()) {
            if (sql.charAt(i) == q) {
                if (i + 1 < sql.length() && sql.charAt(i + 1) == q) i += 2;
                else return i + 1;
            } else i++;
        }
        return i;
    }

    /** Collects the top-level arguments of the call whose '(' is at open; answers the index of its ')'. */
    private static int splitArguments(String sql, int open, List<String> args) {
        int depth = 0;
        int start = open + 1;
        int i = open + 1;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                i = endOfQuoted(sql, i);
                continue;
            }
            if (c == '(') depth++;
            else if (c == ')') {
                if (depth == 0) {
                    args.add(sql.substring(start, i).trim());
                    return i;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(sql.substring(start, i).trim());
                start = i + 1;
            }
            i++;
        }
        throw new IllegalArgumentException("unbalanced call in SQL: " + sql);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }
}
