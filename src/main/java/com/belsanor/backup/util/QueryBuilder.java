/*
 * Gathers a SQL selection and its positional arguments side by side, wrapping each condition in
 * parentheses and joining with AND so every ? lines up with the argument at the same position.
 * build and toArgs append to the builder's own state, so each belongs to one call. Both put their
 * base part last, keeping a base selection aligned with base arguments.
 */
package com.belsanor.backup.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Utility class for building a query, in such a way that it's easy to add new where
 * conditions.
 */
public final class QueryBuilder {

    private StringBuilder selection = new StringBuilder();
    /**
     * Kept in the same order as the ? marks in selection; appendSelection adds to both in one
     * step.
     */
    private ArrayList<String> selectionArgs = new ArrayList<String>();

    /**
     * Append a portion of a selection to the builder.
     *
     * @param selection A SQL "WHERE" clause selection
     * @param selectionArgs Optional list of arguments referenced from the selection
     * @return The instance of QueryBuilder for chaining
     */
    private QueryBuilder appendSelection(final String selection, final String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            // Empty/null selection requires no arguments
            if (selectionArgs != null && selectionArgs.length > 0) {
                // An argument with no selection text would shift every later argument onto the
                // wrong placeholder, so it is rejected.
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments");
            }

            // Shortcut when no selection defined
            return this;
        }

        // Extend existing selection, if needed
        if (this.selection.length() > 0) {
            // After appendNumber("_id", "=", 5) and appendPlaceholder("name", " LIKE ", "a%"),
            // build gives (_id=?) AND (name LIKE ?) and toArgs gives "5" and "a%".
            this.selection.append(" AND ");
        }

        // Each part is wrapped in parentheses
        this.selection.append("(").append(selection).append(")");

        if (selectionArgs != null) {
            // Add new arguments, if provided
            for (String arg : selectionArgs) {
                this.selectionArgs.add(arg);
            }
        }

        return this;
    }

    /**
     * Append a portion of a selection to the builder with "placeholder" substitution.
     *
     * @param column The column name to match on
     * @param operator A SQL operator to use for comparison, such as =, !=, LIKE, etc
     * @param value The value for {@code column} to match against
     * @return The instance of QueryBuilder for chaining
     */
    public final QueryBuilder appendPlaceholder(
            final String column, final String operator, final String value) {
        // No spaces are inserted, so the operator carries its own: " LIKE " yields "name LIKE ?"
        // where "LIKE" would yield "nameLIKE?".
        return appendSelection(column + operator + "?", value);
    }

    /**
     * Append a portion of a selection to the builder with numeric argument.
     *
     * @param column The column name to match on
     * @param operator A SQL operator to use for comparison, such as =, !=, LIKE, etc
     * @param value The value for {@code column} to match against
     * @return The instance of QueryBuilder for chaining
     */
    public final QueryBuilder appendNumber(
            final String column, final String operator, final long value) {
        // The number travels as a string argument and never appears in the SQL text.
        return appendPlaceholder(column, operator, String.valueOf(value));
    }

    /**
     * Build the selection statement for the object.
     *
     * @param baseSelection Optional selection to be included
     * @return Value for the SQL selection (without "WHERE" keyword)
     */
    public final String build(final String baseSelection) {
        if (baseSelection != null) {
            // The base part lands after everything added so far; an empty one adds nothing, and a
            // second build call appends it again.
            appendSelection(baseSelection);
        }
        return selection.toString();
    }

    /**
     * Build the arguments for the selection of the object.
     *
     * @param baseArgs Optional additional selection arguments to be included
     * @return Arguments for the SQL selection
     */
    public final String[] toArgs(final String[] baseArgs) {
        if (baseArgs != null) {
            for (String arg : baseArgs) {
                selectionArgs.add(arg);
            }
        }
        // Gives an empty array, not null, when there are no arguments.
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
