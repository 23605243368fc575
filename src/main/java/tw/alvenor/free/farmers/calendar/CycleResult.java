package tw.alvenor.free.farmers.calendar;

/**
 * Day stem (0 = 甲), day branch (0 = 子) and sixty-cycle index (0 = 甲子) of a date.
 */
class CycleResult {
    public int stemIndex;
    public int branchIndex;
    /**
     * stemIndex and branchIndex are this index % 10 and % 12.
     */
    public int cycleIndex;
}
