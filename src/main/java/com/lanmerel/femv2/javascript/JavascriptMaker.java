/*
 * Builds "javascript:" URL strings that call one page function with single-quoted arguments. For
 * example, function("f").parameter("a").parameter(3).build() yields javascript:f('a','3'). Calls
 * must go in order: function, then any parameters, then build; every build call appends another
 * ")".
 */
package com.lanmerel.femv2.javascript;

public class JavascriptMaker {

    private StringBuilder builder;

    /**
     * Becomes true after the first argument, so each later argument is preceded by a comma.
     */
    private boolean hasParameter;

    public JavascriptMaker() {
        builder = new StringBuilder();
        builder.append("javascript:");
        hasParameter = false;
    }

    public JavascriptMaker function(final String funcName) {
        builder.append(funcName);
        builder.append("(");
        return this;
    }

    public JavascriptMaker parameter(final String str) {
        // A null string is skipped entirely rather than passed as null, so any later arguments
        // move one position left.
        if (str == null) {
            return this;
        }
        if (hasParameter) {
            builder.append(",");
        }
        String string = String.format("'%s'", escape(str));
        builder.append(string);
        hasParameter = true;

        return this;
    }

    public JavascriptMaker parameter(final int value) {
        if (hasParameter) {
            builder.append(",");
        }
        // Ints are quoted as well, so the page receives them as strings.
        String string = String.format("'%s'", value);
        builder.append(string);
        hasParameter = true;

        return this;
    }

    public String build() {
        builder.append(")");

        return builder.toString();
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and line breaks are not
     * doubled.
     */
    private static String escape(final String str) {
        return str.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}
