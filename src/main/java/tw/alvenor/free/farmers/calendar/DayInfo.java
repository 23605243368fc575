package tw.alvenor.free.farmers.calendar;

/**
 * Grid cell of a day: row and column position, the day of the month (0 for an empty cell) and a
 * selected state.
 */
class DayInfo {
    public int row;
    public int column;
    public int day;
    public boolean selected;
}
