// Small replacement of the xUtils where clause builder, written for this project: values become SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    /** Adds "column op ?"; a null value gives IS NULL for "=" and IS NOT NULL otherwise. */
    public WhereBuilder and(String column, String op, Object value) {
        if (!column.matches("\\w+") || !OPS.contains(op.trim().toUpperCase(Locale.US))) {
            throw new IllegalArgumentException("bad condition: " + column + " " + op);
        }
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op.trim()).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** A value as SQLite stores it: an enum by name, a boolean as 1 or 0. */
    public static String toArg(Object value) {
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        return String.valueOf(value);
    }

    public String getSql() {
        return sql.length() == 0 ? null : sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
