/*
 * Holds a single integer constant, attrId, as a static field.
 */
package app.res;

public abstract class AttrRes {
    public static final int attrId = 0x7f030159;
}
