/*
 * Two string resource ids kept as fixed integer constants.
 */
package app.ids;

public abstract class StringIds {
    public static final int stringTitle = 2131099742;
    public static final int stringMessage = 2131099743;
}
