/*
 * Plain holder of package-visible text fields for one festival entry.
 */
package tw.alvenor.free.farmers.calendar;

public class FestivalInfo {

    String date;
    String title;
    String subtitle;
    String lunarDate;
    String location;
    String description;
    String note;

}
