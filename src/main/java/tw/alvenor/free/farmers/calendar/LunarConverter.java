package tw.alvenor.free.farmers.calendar;

/**
 * Day stem, branch and sixty-cycle index of a Gregorian date.
 */
class LunarConverter {

    static CycleResult convert(DateValue date) {
        CycleResult result = new CycleResult();
        // 1970-01-01 was a 辛巳 day, index 17 in the sixty cycle.
        result.cycleIndex = ((LunarCalendar.dayNumber(date.year, date.month, date.day) + 17) % 60 + 60) % 60;
        result.stemIndex = result.cycleIndex % 10;
        result.branchIndex = result.cycleIndex % 12;
        return result;
    }
}
