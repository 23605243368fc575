package tw.alvenor.free.farmers.calendar;

/**
 * Grid cell of a day: row and column position, a count and a selected state.
 */
class DayInfo {
    public int row;
    public int column;
    public int count;
    public boolean selected;
}
