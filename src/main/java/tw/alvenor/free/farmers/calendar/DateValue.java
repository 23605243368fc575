/*
 * Mutable holder of a year, month and day as public integer fields.
 */
package tw.alvenor.free.farmers.calendar;

class DateValue {
    public int year;
    public int month;
    public int day;
}
