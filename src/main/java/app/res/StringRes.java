/*
 * Holds a single integer constant, stringId, as a static field.
 */
package app.res;

public abstract class StringRes {
    public static final int stringId = 0x7f11048a;
}
