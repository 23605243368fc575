/*
 * Converts Gregorian dates to lunar dates by counting days from the lunar new year of 1949 through
 * the packed month-length table. Solar-term days come from iterating a truncated VSOP87 sun
 * longitude toward each term's angle, then shifting the instant from dynamical time to UTC+8.
 * Festivals, deity birthdays and explanations are found in parallel key and name arrays keyed by
 * month * 100 + day. dayNumber underlies every calculation; lunarDate feeds the festival, birthday
 * and formatting methods, and termDay feeds termIndex, 清明節 and the season-term getters.
 */
package tw.alvenor.free.farmers.calendar;

/**
 * Gregorian to lunar conversion for 1950-01-01 .. 2100-12-31, the 24 solar terms (China time,
 * UTC+8), festivals and deity birthdays. All dates are Gregorian year, month (1-12) and day.
 */
class LunarCalendar {

    /**
     * Indexed by lunar month - 1; lunarDayNames is indexed by lunar day - 1, and its 30 entries
     * cover days 1 to 30.
     */
    static String[] lunarMonthNames = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘"};
    static String[] lunarDayNames = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /**
     * Indexed by k, whose sun longitude is (285 + 15k) % 360. For example, k = 0 is 285°, k = 5 is
     * 0° and k = 23 is 270°.
     */
    static String[] termNames = {"小寒", "大寒", "立春", "雨水", "驚蟄", "春分", "清明", "穀雨", "立夏", "小滿", "芒種", "夏至",
            "小暑", "大暑", "立秋", "處暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
    /**
     * Parallel to termNames, so each index k describes the same term.
     */
    private static final String[] termTexts = {"天氣漸寒，尚未大冷", "一年中最冷的時節", "春季開始", "降雨開始，雨量漸增", "春雷始鳴，驚醒蟄伏的蟲類",
            "晝夜平分", "天氣清朗，草木繁茂", "雨生百穀", "夏季開始", "夏熟作物籽粒漸滿", "有芒作物成熟，忙於播種", "白晝最長",
            "天氣開始炎熱", "一年中最熱的時節", "秋季開始", "炎熱的暑天結束", "天氣轉涼，露凝而白", "晝夜平分",
            "露水寒冷，將要結冰", "天氣漸冷，開始有霜", "冬季開始", "開始降雪", "降雪增多", "白晝最短"};

    // 0 shows the ">>>" link only on special days; the two link modes show it on every day.
    static int festivalMode = 0;
    static final int alwaysLinkMode = 1;
    static final int fullLinkMode = 2;
    static String ritualTitle = "節日節氣解釋";

    // Lunar years 1949..2100: bits 15..4 = months 1..12 long (30 days), bits 3..0 = leap month
    // (0 none), bit 16 = leap month long. Lunar year 1949 began on 1949-01-29.
    private static final int[] YEARS = {0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    /**
     * Parallel to SOLAR_FESTIVALS, keyed by Gregorian month * 100 + day; for example, 1010 is
     * October 10. Both arrays must keep the same length and order.
     */
    private static final int[] SOLAR_FESTIVAL_DAYS = {101, 214, 228, 308, 312, 329, 404, 501, 808, 903, 928, 1010, 1025, 1112, 1225};
    private static final String[] SOLAR_FESTIVALS = {"元旦", "情人節", "和平紀念日", "婦女節", "植樹節", "青年節", "兒童節", "勞動節",
            "父親節", "軍人節", "教師節", "國慶日", "臺灣光復節", "國父誕辰紀念日", "聖誕節"};
    /**
     * Keyed by lunar month * 100 + lunar day, parallel to LUNAR_FESTIVALS.
     */
    private static final int[] LUNAR_FESTIVAL_DAYS = {101, 115, 505, 707, 715, 815, 909, 1208, 1216};
    private static final String[] LUNAR_FESTIVALS = {"春節", "元宵節", "端午節", "七夕", "中元節", "中秋節", "重陽節", "臘八", "尾牙"};
    /**
     * Lunar keys parallel to SAINTS.
     */
    private static final int[] SAINT_DAYS = {101, 109, 115, 202, 203, 219, 303, 315, 323, 408, 414, 426, 619, 624, 715, 730, 919, 1015, 1117, 1208};
    private static final String[] SAINTS = {"彌勒佛聖誕", "玉皇上帝聖誕", "天官大帝聖誕", "福德正神聖誕", "文昌帝君聖誕", "觀世音菩薩聖誕",
            "玄天上帝聖誕", "保生大帝聖誕", "天上聖母聖誕", "釋迦牟尼佛聖誕", "孚佑帝君聖誕", "神農大帝聖誕", "觀世音菩薩成道",
            "關聖帝君聖誕", "地官大帝聖誕", "地藏王菩薩聖誕", "觀世音菩薩出家", "水官大帝聖誕", "阿彌陀佛聖誕", "釋迦如來成道"};
    // Festivals that have an explanation (isSpecialDay, describeDay).
    private static final String[] SPECIAL_NAMES = {"春節", "元宵節", "清明節", "端午節", "七夕", "中元節", "中秋節", "重陽節", "臘八", "尾牙", "除夕"};
    /**
     * Parallel to SPECIAL_NAMES.
     */
    private static final String[] SPECIAL_TEXTS = {"農曆正月初一，一年之始，祭祖、拜年、迎新春。", "正月十五，新年第一個月圓之夜，賞花燈、吃元宵。",
            "清明節氣當日，掃墓祭祖、踏青。", "五月初五，紀念屈原，划龍舟、吃粽子、掛艾草菖蒲。", "七月初七，牛郎織女鵲橋相會，又稱乞巧節。",
            "七月十五，祭祀祖先、普渡眾生。", "八月十五，月圓人團圓，賞月、吃月餅。", "九月初九，登高、敬老。", "十二月初八，煮臘八粥。",
            "十二月十六，一年最後一次祭拜土地公，商家宴請員工。", "農曆年的最後一天，吃年夜飯、守歲、發壓歲錢。"};

    // Truncated VSOP87 series of the earth's heliocentric longitude (L0..L5): amplitude (1e-8 rad),
    // phase (rad), frequency (rad per millennium).
    private static final double[][] VSOP = {
            {175347046, 0, 0, 3341656, 4.6692568, 6283.07585, 34894, 4.6261, 12566.1517, 3497, 2.7441, 5753.3849,
                    3418, 2.8289, 3.5231, 3136, 3.6277, 77713.7715, 2676, 4.4181, 7860.4194, 2343, 6.1352, 3930.2097,
                    1324, 0.7425, 11506.7698, 1273, 2.0371, 529.691, 1199, 1.1096, 1577.3435, 990, 5.233, 5884.927,
                    902, 2.045, 26.298, 857, 3.508, 398.149, 780, 1.179, 5223.694, 753, 2.533, 5507.553,
                    505, 4.583, 18849.228, 492, 4.205, 775.523, 357, 2.92, 0.067, 317, 5.849, 11790.629,
                    284, 1.899, 796.298, 271, 0.315, 10977.079, 243, 0.345, 5486.778, 206, 4.806, 2544.314,
                    205, 1.869, 5573.143, 202, 2.458, 6069.777, 156, 0.833, 213.299, 132, 3.411, 2942.463,
                    126, 1.083, 20.775, 115, 0.645, 0.98, 103, 0.636, 4694.003, 102, 0.976, 15720.839,
                    102, 4.267, 7.114, 99, 6.21, 2146.17, 98, 0.68, 155.42, 86, 5.98, 161000.69,
                    85, 1.3, 6275.96, 85, 3.67, 71430.7, 80, 1.81, 17260.15, 79, 3.04, 12036.46,
                    75, 1.76, 5088.63, 74, 3.5, 3154.69, 74, 4.68, 801.82, 70, 0.83, 9437.76,
                    62, 3.98, 8827.39, 61, 1.82, 7084.9, 57, 2.78, 6286.6, 56, 4.39, 14143.5,
                    56, 3.47, 6279.55, 52, 0.19, 12139.55, 52, 1.33, 1748.02, 51, 0.28, 5856.48,
                    49, 0.49, 1194.45, 41, 5.37, 8429.24, 41, 2.4, 19651.05, 39, 6.17, 10447.39,
                    37, 6.04, 10213.29, 37, 2.57, 1059.38, 36, 1.71, 2352.87, 36, 1.78, 6812.77,
                    33, 0.59, 17789.85, 30, 0.44, 83996.85, 30, 2.74, 1349.87, 25, 3.16, 4690.48},
            {628331966747.0, 0, 0, 206059, 2.678235, 6283.07585, 4303, 2.6351, 12566.1517, 425, 1.59, 3.523,
                    119, 5.796, 26.298, 109, 2.966, 1577.344, 93, 2.59, 18849.23, 72, 1.14, 529.69,
                    68, 1.87, 398.15, 67, 4.41, 5507.55, 59, 2.89, 5223.69, 56, 2.17, 155.42,
                    45, 0.4, 796.3, 36, 0.47, 775.52, 29, 2.65, 7.11, 21, 5.34, 0.98,
                    19, 1.85, 5486.78, 19, 4.97, 213.3, 17, 2.99, 6275.96, 16, 0.03, 2544.31,
                    16, 1.43, 2146.17, 15, 1.21, 10977.08, 12, 2.83, 1748.02, 12, 3.26, 5088.63,
                    12, 5.27, 1194.45, 12, 2.08, 4694.0, 11, 0.77, 553.57, 10, 1.3, 6286.6,
                    10, 4.24, 1349.87, 9, 2.7, 242.73, 9, 5.64, 951.72, 8, 5.3, 2352.87,
                    6, 2.65, 9437.76, 6, 4.67, 4690.48},
            {52919, 0, 0, 8720, 1.0721, 6283.0758, 309, 0.867, 12566.152, 27, 0.05, 3.52,
                    16, 5.19, 26.3, 16, 3.68, 155.42, 10, 0.76, 18849.23, 9, 2.06, 77713.77,
                    7, 0.83, 775.52, 5, 4.66, 1577.34, 4, 1.03, 7.11, 4, 3.44, 5573.14,
                    3, 5.14, 796.3, 3, 6.05, 5507.55, 3, 1.19, 242.73, 3, 6.12, 529.69,
                    3, 0.31, 398.15, 3, 2.28, 553.57, 2, 4.38, 5223.69, 2, 3.75, 0.98},
            {289, 5.844, 6283.076, 35, 0, 0, 17, 5.49, 12566.15, 3, 5.2, 155.42, 1, 4.72, 3.52, 1, 5.3, 18849.23, 1, 5.97, 242.73},
            {114, 3.142, 0, 8, 4.13, 6283.08, 1, 3.84, 12566.15},
            {1, 3.14, 0}};

    /** Days since 1970-01-01 of a Gregorian date. */
    static int dayNumber(int y, int m, int d) {
        // Moving January and February to months 13 and 14 of the previous year puts the leap day
        // at the end of the counted year, so (153 * (m - 3) + 2) / 5 gives the days before month m
        // counted from March. Check for 1970-01-01: y = 1969 and m = 13 give 718685 + 492 - 19 + 4
        // + 306 + 1 - 719469 = 0.
        if (m <= 2) {
            y--;
            m += 12;
        }
        return 365 * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d - 719469;
    }

    private static int monthDays(int info, int month) {
        // 0x10000 >> month selects bit 16 - month, so month 1 tests bit 15 (0x8000) and month 12
        // tests bit 4, matching the table layout.
        return (info & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /** {lunarYear, lunarMonth 1-12, lunarDay 1-30, isLeap 0/1, days in that lunar month}. */
    static int[] lunarDate(int y, int m, int d) {
        // Days elapsed since lunar new year 1949.
        int offset = dayNumber(y, m, d) - dayNumber(1949, 1, 29);
        // Index 0 of YEARS is lunar year 1949. The loop ends only by returning.
        for (int year = 0; ; year++) {
            int info = YEARS[year];
            int leap = info & 0xf;
            for (int month = 1; month <= 12; month++) {
                int days = monthDays(info, month);
                if (offset < days) {
                    // For example, offset 0 gives {1949, 1, 1, 0, days of month 1}.
                    return new int[] {1949 + year, month, offset + 1, 0, days};
                }
                offset -= days;
                // The leap month follows the regular month with the same number, and its length
                // comes from bit 16.
                if (month == leap) {
                    days = (info & 0x10000) != 0 ? 30 : 29;
                    if (offset < days) {
                        return new int[] {1949 + year, month, offset + 1, 1, days};
                    }
                    offset -= days;
                }
            }
        }
    }

    /** Apparent geocentric longitude of the sun in degrees at Julian ephemeris day jde. */
    private static double sunLongitude(double jde) {
        // Julian millennia from JD 2451545, the unit of the series frequencies.
        double t = (jde - 2451545) / 365250;
        double l = 0;
        // Horner evaluation from L5 down gives L0 + t(L1 + t(L2 + …)).
        for (int i = VSOP.length - 1; i >= 0; i--) {
            double sum = 0;
            for (int j = 0; j < VSOP[i].length; j += 3) {
                // Each triple (A, B, C) adds A cos(B + C t).
                sum += VSOP[i][j] * Math.cos(VSOP[i][j + 1] + VSOP[i][j + 2] * t);
            }
            l = l * t + sum;
        }
        // Julian centuries, the unit of the nutation arguments below.
        double c = 10 * t;
        double omega = Math.toRadians(125.04452 - 1934.136261 * c);
        double sun = Math.toRadians(280.4665 + 36000.7698 * c);
        double moon = Math.toRadians(218.3165 + 481267.8813 * c);
        // Nutation in longitude in arcseconds, from the moon's node and the mean longitudes of the
        // sun and the moon.
        double nutation = -17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sun) - 0.23 * Math.sin(2 * moon) + 0.21 * Math.sin(2 * omega);
        // Approximate earth-sun distance in AU, which scales the 20.4898″ aberration term.
        double r = 1.00013989 + 0.016707 * Math.cos(3.0984635 + 6283.07585 * t) + 0.00013956 * Math.cos(3.05525 + 12566.1517 * t);
        // l / 1e8 is the earth's heliocentric longitude in radians, and adding 180° gives the
        // geocentric sun. The -0.09033″ is the FK5 correction. The result is not reduced to 0–360;
        // termDay reduces the difference instead.
        return Math.toDegrees(l / 1e8) + 180 + (nutation - 20.4898 / r - 0.09033) / 3600;
    }

    /** TT - UT in seconds (polynomial fits by Espenak and Meeus). */
    private static double deltaT(double year) {
        // Each branch fits one range of decimal years and returns seconds.
        if (year < 1961) {
            double t = year - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        }
        if (year < 1986) {
            double t = year - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        }
        if (year < 2005) {
            double t = year - 2000;
            return 63.86 + t * (0.3345 + t * (-0.060374 + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599))));
        }
        if (year < 2050) {
            double t = year - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        }
        double u = (year - 1820) / 100;
        return -20 + 32 * u * u - 0.5628 * (2150 - year);
    }

    /** Day of month of solar term k (0 = 小寒 .. 23 = 冬至) in year y; the month is k / 2 + 1. */
    static int termDay(int y, int k) {
        // Month m holds terms 2m - 2 and 2m - 1. For example, k = 6 (清明) falls in April.
        int month = k / 2 + 1;
        // For example, k = 6 gives (285 + 90) % 360 = 15°.
        double target = (285 + 15 * k) % 360;
        // The first guess is the 6th for even k and the 21st for odd k. Adding 2440587.5 turns
        // days since 1970 into a Julian day at 0h.
        double jde = dayNumber(y, month, k % 2 == 0 ? 6 : 21) + 2440587.5;
        for (int i = 0; i < 5; i++) {
            double diff = target - sunLongitude(jde);
            // The difference is wrapped into [-180, 180) and converted to days at 365.2422 / 360
            // days per degree. Five steps refine the instant.
            jde += (diff - 360 * Math.floor(diff / 360 + 0.5)) * 365.2422 / 360;
        }
        // Subtracting ΔT (evaluated at mid-month) turns TT into UT, adding 8 hours gives China
        // time, and subtracting 2440587.5 returns to days since 1970.
        double local = jde - deltaT(y + (month - 0.5) / 12) / 86400 + 8.0 / 24 - 2440587.5;
        // The floor is the local calendar day, turned into a day of month.
        return (int) Math.floor(local) - dayNumber(y, month, 1) + 1;
    }

    private static int termIndex(int y, int m, int d) {
        // Tests only month m's two terms, computing both, and returns -1 when neither falls on d.
        for (int k = 2 * m - 2; k < 2 * m; k++) {
            if (termDay(y, k) == d) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Returns the name for the first matching key, or "" when none matches.
     */
    private static String find(int[] keys, String[] names, int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return names[i];
            }
        }
        return "";
    }

    private static String join(String a, String b) {
        // Skips an empty side, so the result never gains a stray space.
        return a.length() == 0 ? b : b.length() == 0 ? a : a + " " + b;
    }

    /** Solar and lunar festivals of the day, space-separated; "" when none. */
    static String getFestival(int y, int m, int d) {
        int[] lunar = lunarDate(y, m, d);
        String festival = "";
        // Leap months get no lunar festival and no 除夕.
        if (lunar[3] == 0) {
            festival = find(LUNAR_FESTIVAL_DAYS, LUNAR_FESTIVALS, lunar[1] * 100 + lunar[2]);
            // 除夕 is the last day of lunar month 12, whether that month has 29 or 30 days.
            if (lunar[1] == 12 && lunar[2] == lunar[4]) {
                festival = join(festival, "除夕");
            }
        }
        festival = join(festival, find(SOLAR_FESTIVAL_DAYS, SOLAR_FESTIVALS, m * 100 + d));
        // Second Sunday of May; day number 3 (1970-01-04) was a Sunday.
        if (m == 5 && d > 7 && d <= 14 && (dayNumber(y, m, d) - 3) % 7 == 0) {
            festival = join(festival, "母親節");
        }
        // Term 6 is 清明, which is computed only in April.
        if (m == 4 && termDay(y, 6) == d) {
            festival = join(festival, "清明節");
        }
        return festival;
    }

    /** Deity birthday on the day's lunar date, "" when none; the flag is not used. */
    static String getSaint(int y, int m, int d, int flag) {
        int[] lunar = lunarDate(y, m, d);
        // Leap months get no deity birthday.
        return lunar[3] == 1 ? "" : find(SAINT_DAYS, SAINTS, lunar[1] * 100 + lunar[2]);
    }

    /** (lunar month - 1) * 30 + (lunar day - 1); a leap month counts as its month. */
    static int getLunarMonthDay(int y, int m, int d) {
        int[] lunar = lunarDate(y, m, d);
        // Every month gets 30 slots, so / 30 and % 30 recover month - 1 and day - 1. For example,
        // lunar 8/15 gives 7 * 30 + 14 = 224.
        return (lunar[1] - 1) * 30 + lunar[2] - 1;
    }

    static int getLunarDayNumber(int y, int m, int d) {
        return lunarDate(y, m, d)[2];
    }

    static int getPosMonthLunar(int y, int m, int d) {
        return lunarDate(y, m, d)[1] - 1;
    }

    /** For example "2024年2月10日 農曆正月初一". */
    static String formatDate(int y, int m, int d) {
        int[] lunar = lunarDate(y, m, d);
        // A leap month gets the 閏 prefix.
        return y + "年" + m + "月" + d + "日 農曆" + (lunar[3] == 1 ? "閏" : "") + lunarMonthNames[lunar[1] - 1] + "月" + lunarDayNames[lunar[2] - 1];
    }

    /** Name of the solar term that falls on the day, "" otherwise; the month length flag is not used. */
    static String getSolarTermText(int y, int m, int d, int smallMonthFlag) {
        int k = termIndex(y, m, d);
        return k < 0 ? "" : termNames[k];
    }

    /** Day of 立春, 立夏, 立秋 or 立冬 in month m (2, 5, 8, 11). */
    static int getSeasonStartTermDay(int y, int m) {
        // For example, m = 2 gives k = 2 (立春) and m = 5 gives k = 8 (立夏).
        return termDay(y, 2 * m - 2);
    }

    /** Day of 春分, 夏至, 秋分 or 冬至 in month m (3, 6, 9, 12). */
    static int getSeasonMidTermDay(int y, int m) {
        // For example, m = 3 gives k = 5 (春分) and m = 12 gives k = 23 (冬至).
        return termDay(y, 2 * m - 1);
    }

    /** True when the festival text names a festival that describeDay explains. */
    static boolean isSpecialDay(String festivalHtml) {
        // Substring match, so a name inside markup or inside a longer string also counts.
        for (String name : SPECIAL_NAMES) {
            if (festivalHtml.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Explanation of the day's special festivals and solar term, "" when none; the shown text is not used. */
    static String describeDay(String shownText, int y, int m, int d) {
        String festival = getFestival(y, m, d);
        String text = "";
        for (int i = 0; i < SPECIAL_NAMES.length; i++) {
            // Explained festivals are added in SPECIAL_NAMES order, then the solar term, if any,
            // follows.
            if (festival.contains(SPECIAL_NAMES[i])) {
                text += "<font color='#9900FF'>●" + SPECIAL_NAMES[i] + ":</font><font color='#000000'>" + SPECIAL_TEXTS[i] + "</font><br>";
            }
        }
        int k = termIndex(y, m, d);
        if (k >= 0) {
            // The angle shown is the term's target longitude, the same formula used in termDay.
            text += "<font color='#9900FF'>●" + termNames[k] + ":</font><font color='#000000'>太陽到達黃經" + (285 + 15 * k) % 360 + "度，" + termTexts[k] + "。</font>";
        }
        return text;
    }
}
