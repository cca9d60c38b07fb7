/*
 * Builds SQL statements as text with ? placeholders and a matching argument list for
 * DatabaseHelper.execute. Each nested builder puts table names, column names and operators into
 * the SQL text as given, and collects values into the list to be bound. build wraps both in a
 * Query flagged as select or not. That flag decides whether DatabaseHelper reads rows or only
 * executes the statement.
 */
package com.pridalio.android.iap.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement with its values bound as arguments, made by the nested builders.
 */
public class Query {
    private final String sql;
    private final List<Object> args;
    private final boolean select;

    private Query(String sql, List<Object> args, boolean select) {
        this.sql = sql;
        this.args = args;
        this.select = select;
    }

    String getSql() {
        return sql;
    }

    Object[] getArgs() {
        return args.toArray();
    }

    /**
     * Gives the string form that rawQuery takes. A null stays null and anything else goes through
     * String.valueOf, so Integer 3 becomes "3".
     */
    String[] getStringArgs() {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = args.get(i) == null ? null : String.valueOf(args.get(i));
        }
        return strings;
    }

    boolean isSelect() {
        return select;
    }

    public static class Table {
        public static class Create {
            private final String table;
            private final List<String> columns = new ArrayList<>();

            public Create(String table) {
                this.table = table;
            }

            public Create column(String name, String type) {
                columns.add(name + " " + type);
                return this;
            }

            public Create column(String name, String type, String constraint) {
                columns.add(name + " " + type + " " + constraint);
                return this;
            }

            public Query build() {
                // Create("p").column("id", "INTEGER", "PRIMARY KEY").column("v", "TEXT") gives
                // CREATE TABLE IF NOT EXISTS p (id INTEGER PRIMARY KEY, v TEXT). IF NOT EXISTS
                // lets the create run again without error.
                return new Query("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(", ", columns) + ")",
                        new ArrayList<>(), false);
            }
        }

        public static class Drop {
            private final String table;

            public Drop(String table) {
                this.table = table;
            }

            public Query build() {
                // IF EXISTS keeps the drop of a missing table from failing.
                return new Query("DROP TABLE IF EXISTS " + table, new ArrayList<>(), false);
            }
        }
    }

    /**
     * A statement with a where clause: "column op ?" terms joined by their conjunction (AND when
     * none is given).
     */
    public abstract static class Where<T extends Where<T>> {
        final StringBuilder clause = new StringBuilder();
        final List<Object> args = new ArrayList<>();

        public T where(String column, String operator, Object value) {
            return where(column, operator, value, "AND");
        }

        @SuppressWarnings("unchecked")
        public T where(String column, String operator, Object value, String conjunction) {
            // The first term opens the clause with WHERE, and each later term starts with its
            // conjunction. where("a", "=", 1).where("b", ">", 2, "OR") gives " WHERE a = ? OR b >
            // ?" with arguments 1, 2.
            clause.append(clause.length() == 0 ? " WHERE " : " " + conjunction + " ")
                    .append(column).append(' ').append(operator).append(" ?");
            args.add(value);
            // The cast holds because each subclass names itself as T, which lets chained calls
            // keep the subclass type.
            return (T) this;
        }
    }

    public static class Select extends Where<Select> {
        private final String table;

        public Select(String table) {
            this.table = table;
        }

        public Query build() {
            // The builder's own args list is passed in, so a where term added after build changes
            // the built query's arguments but not its SQL, which is fixed here.
            return new Query("SELECT * FROM " + table + clause, args, true);
        }
    }

    public static class Insert {
        private final String table;
        private final List<String> columns = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        public Insert(String table) {
            this.table = table;
        }

        public Insert value(String column, Object value) {
            columns.add(column);
            values.add(value);
            return this;
        }

        public Query build() {
            List<String> marks = new ArrayList<>();
            // Adds one placeholder per value, matching the columns one to one: value("a",
            // 1).value("b", 2) gives (a, b) VALUES (?, ?).
            for (int i = 0; i < values.size(); i++) {
                marks.add("?");
            }
            return new Query("INSERT INTO " + table + " (" + TextUtils.join(", ", columns) + ") VALUES ("
                    + TextUtils.join(", ", marks) + ")", values, false);
        }
    }

    public static class Update extends Where<Update> {
        private final String table;
        private final List<String> sets = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        public Update(String table) {
            this.table = table;
        }

        public Update value(String column, Object value) {
            sets.add(column + " = ?");
            values.add(value);
            return this;
        }

        public Query build() {
            // SET values go first because their placeholders come before the WHERE ones in the
            // text. value("x", 5).where("id", "=", 7) gives UPDATE t SET x = ? WHERE id = ? with
            // arguments 5, 7.
            List<Object> all = new ArrayList<>(values);
            all.addAll(args);
            return new Query("UPDATE " + table + " SET " + TextUtils.join(", ", sets) + clause, all, false);
        }
    }

    public static class Delete extends Where<Delete> {
        private final String table;

        public Delete(String table) {
            this.table = table;
        }

        public Query build() {
            // With no where term this is DELETE FROM table, which removes every row.
            return new Query("DELETE FROM " + table + clause, args, false);
        }
    }
}
