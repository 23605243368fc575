/*
 * Three layout resource ids kept as fixed integer constants.
 */
package app.ids;

public abstract class LayoutIds {
    public static final int layoutCalendar = 2130903095;
    public static final int layoutDayCell = 2130903690;
    public static final int layoutNativeAd = 2130903929;
}
