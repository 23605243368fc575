/*
 * Writes the almanac database src/main/assets/farmerscalendar.mpg: auspicious, one row per day from
 * 1950-01-01 to 2100-12-31, computed by the app's own LunarCalendar and LunarConverter.
 * Regenerate from the repository root:
 *
 *   javac -encoding UTF-8 -d /tmp/almanac-gen src/main/assets-src/AlmanacGenerator.java src/main/java/tw/alvenor/free/farmers/calendar/{LunarCalendar,LunarConverter,CycleResult,DateValue}.java
 *   rm -f src/main/assets/farmerscalendar.mpg
 *   java -cp /tmp/almanac-gen tw.alvenor.free.farmers.calendar.AlmanacGenerator | sqlite3 src/main/assets/farmerscalendar.mpg
 *
 * auspicious is a view joining days (one row per day) and rules (one row per month branch and day of
 * the sixty-day cycle). Its columns: 0 _id (= mydate), 1 mydate (y-1900)*375+(m-1)*31+(d-1), 2 "2024/2/10 星期六 水瓶座",
 * 3 "農曆01月(大)01日" (+"(閏月)"), 4 "甲辰年 丙寅月 甲辰日 滿日", 5 胎神, 6 "覆燈火 滿執位",
 * 7 "沖狗(戊戌)煞南", 8 彭祖百忌, 9 吉神, 10 fitting 宜, 11 凶神, 12 avoid 忌.
 */
package tw.alvenor.free.farmers.calendar;

import java.io.PrintStream;
import java.time.LocalDate;

/**
 * Builds the whole almanac as SQL text on stdout. Running it again against an existing file fails
 * on the CREATE statements, which is why the file is removed first.
 */
class AlmanacGenerator {

    static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    static final String ANIMALS = "鼠牛虎兔龍蛇馬羊猴雞狗豬";
    // 煞 by day branch: 申子辰 煞南, 巳酉丑 煞東, 寅午戌 煞北, 亥卯未 煞西.
    static final String SHA = "南東北西";
    static final String OFFICERS = "建除滿平定執破危成收開閉";
    // 納音 of each pair of the sixty-day cycle (甲子乙丑 海中金 …).
    static final String NAYIN = "海中金爐中火大林木路旁土劍鋒金山頭火澗下水城頭土白蠟金楊柳木"
            + "泉中水屋上土霹靂火松柏木長流水沙中金山下火平地木壁上土金箔金"
            + "覆燈火天河水大驛土釵釧金桑柘木大溪水沙中土天上火石榴木大海水";
    // 胎神占方 of each day of the sixty-day cycle, from 甲子.
    static final String[] FETUS = {
            "占門碓外東南", "碓磨廁外東南", "廚灶爐外正南", "倉庫門外正南", "房床棲外正南", "占門床外正南",
            "占碓磨外正南", "廚灶廁外西南", "倉庫爐外西南", "房床門外西南", "門雞棲外西南", "碓磨床外西南",
            "廚灶碓外西南", "倉庫廁外正西", "房床爐外正西", "占大門外正西", "碓磨棲外正西", "廚灶床外正西",
            "倉庫碓外西北", "房床廁外西北", "占門爐外西北", "碓磨門外西北", "廚灶棲外西北", "倉庫床外西北",
            "房床碓外正北", "占門廁外正北", "碓磨爐外正北", "廚灶門外正北", "倉庫棲外正北", "占房床房內北",
            "占門碓房內北", "碓磨廁房內北", "廚灶爐房內北", "倉庫門房內北", "房床棲房內中", "占門床房內中",
            "占碓磨房內南", "廚灶廁房內南", "倉庫爐房內南", "房床門房內南", "門雞棲房內東", "碓磨床房內東",
            "廚灶碓房內東", "倉庫廁房內東", "房床爐房內東", "占大門外東北", "碓磨棲外東北", "廚灶床外東北",
            "倉庫碓外東北", "房床廁外東北", "占門爐外東北", "碓磨門外正東", "廚灶棲外正東", "倉庫床外正東",
            "房床碓外正東", "占門廁外正東", "碓磨爐外東南", "廚灶門外東南", "倉庫棲外東南", "占房床外東南"};
    static final String[] PENGZU_STEM = {"甲不開倉財物耗散", "乙不栽植千株不長", "丙不修灶必見災殃",
            "丁不剃頭頭必生瘡", "戊不受田田主不祥", "己不破券二比並亡", "庚不經絡織機虛張",
            "辛不合醬主人不嘗", "壬不汲水更難提防", "癸不詞訟理弱敵強"};
    static final String[] PENGZU_BRANCH = {"子不問卜自惹禍殃", "丑不冠帶主不還鄉", "寅不祭祀神鬼不嘗",
            "卯不穿井水泉不香", "辰不哭泣必主重喪", "巳不遠行財物伏藏", "午不苫蓋屋主更張",
            "未不服藥毒氣入腸", "申不安床鬼祟入房", "酉不會客醉坐顛狂", "戌不吃犬作怪上床",
            "亥不嫁娶不利新郎"};
    // 宜 and 忌 of each 建除 officer (words of AppState.queryTypes).
    static final String[] FITTING = {
            "祭祀 祈福 出行 上任 入學",
            "祭祀 祈福 沐浴 求醫",
            "祭祀 祈福 開市 交易 立券 納財 裁衣",
            "祭祀 修造 裁衣",
            "嫁娶 納采 祭祀 祈福 交易 立券 安床 修造",
            "祭祀 祈福 捕捉 修造 栽種",
            "求醫",
            "祭祀 祈福 安床 納財",
            "嫁娶 納采 祭祀 祈福 開市 交易 立券 入學 上任 出行 移徙 入宅 動土 修造 上樑 栽種",
            "納財 交易 捕捉 栽種 入學",
            "嫁娶 納采 祭祀 祈福 開市 交易 立券 出行 入學 上任 移徙 入宅 動土 修造 上樑",
            "安葬 破土 祭祀"};
    static final String[] AVOID = {
            "動土 破土 安葬 開市 納財",
            "嫁娶 出行 移徙 上任",
            "栽種 安葬 破土 上任 求醫",
            "嫁娶 栽種 開市 安葬 破土",
            "出行 求醫 栽種 移徙 訴訟",
            "出行 移徙 入宅 開市 納財",
            "嫁娶 納采 安床 開市 交易 立券 出行 移徙 入宅 動土 修造 安葬 上任",
            "出行 嫁娶 移徙 上樑",
            "訴訟",
            "出行 安葬 破土 求醫",
            "安葬 破土",
            "嫁娶 開市 出行 求醫 動土 上任 移徙 入宅"};
    // 黃道/黑道 day gods from 青龍; '1' marks the 黃道 ones.
    static final String DAY_GODS = "青龍明堂天刑朱雀金匱天德白虎玉堂天牢玄武司命勾陳";
    static final String YELLOW = "110011010010";
    // 月德 stem by month branch % 4 (申子辰 壬, 巳酉丑 庚, 寅午戌 丙, 亥卯未 甲).
    static final String MONTH_VIRTUE = "壬庚丙甲";
    // 四廢 days of spring, summer, autumn, winter.
    static final String[] FOUR_WASTE = {"庚申辛酉", "壬子癸亥", "甲寅乙卯", "丙午丁巳"};

    /**
     * A real 干支 needs stem and branch of the same parity. dc % 10 and dc % 12 always give such a
     * pair.
     */
    static String pillar(int stem, int branch) {
        return "" + STEMS.charAt(stem) + BRANCHES.charAt(branch);
    }

    // Star sign, as AppState.getStarSign gives it.
    static String sign(int m, int d) {
        // A date on or after the month's cut-over day takes the sign at index m, otherwise m - 1.
        // For example, 2/10 gives 1 (水瓶), and 12/25 gives 12, the trailing 摩羯.
        int i = d >= new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}[m - 1] ? m : m - 1;
        return "摩羯水瓶雙魚牡羊金牛雙子巨蟹獅子處女天秤天蠍射手摩羯".substring(i * 2, i * 2 + 2) + "座";
    }

    public static void main(String[] args) {
        // UTF-8 is set explicitly so sqlite3 receives the same bytes whatever the platform default
        // charset is.
        PrintStream out = new PrintStream(System.out, false, java.nio.charset.StandardCharsets.UTF_8);
        out.println("PRAGMA user_version=1;");
        // All inserts run in one transaction, so the 55,152 day rows and 720 rule rows commit
        // once.
        out.println("BEGIN;");
        // Android's database framework keeps its locale in this table. Creating it here ships it
        // inside the prebuilt file.
        out.println("CREATE TABLE android_metadata (locale TEXT);");
        out.println("INSERT INTO android_metadata VALUES ('en_US');");
        // Columns 5-12 depend only on the month branch and the day's place in the sixty-day cycle, so
        // they are stored once per pair in rules (_id = month branch * 60 + cycle) and joined by the view.
        out.println("CREATE TABLE rules (_id INTEGER PRIMARY KEY, fetusgod TEXT, fiveelement TEXT, clash TEXT,"
                + " pengzu TEXT, luckygod TEXT, fitting TEXT, fiercegod TEXT, avoid TEXT);");
        for (int mb = 0; mb < 12; mb++) {
            for (int dc = 0; dc < 60; dc++) {
                // 60 is the least common multiple of 10 and 12, so each cycle index has one stem
                // and one branch. For example, dc 40 gives 甲辰.
                int ds = dc % 10, db = dc % 12;
                // 建 falls on the day whose branch equals the month branch. For example, a 寅 month
                // (2) and a 辰 day (4) give 2, which is 滿.
                int officer = (db - mb + 12) % 12;
                // The day branch of 青龍 is 2 × ((mb + 10) % 6). That gives 子 in a 寅 month and 申 in
                // a 子 month.
                int god = (db - (mb + 10) % 6 * 2 + 12) % 12;
                // Going back six places from dc gives the pillar whose branch is opposite. For
                // example, 甲辰 (40) gives 34, which is 戊戌.
                int clash = (dc + 54) % 60;
                // Each pair of cycle days shares one three-character 納音. For example, dc 40 gives
                // pair 20, which is 覆燈火.
                String five = NAYIN.substring(dc / 2 * 3, dc / 2 * 3 + 3) + " " + OFFICERS.charAt(officer) + "執位";
                // 申, 子 and 辰 are all 0 mod 4, so one index serves the whole triad.
                String clashText = "沖" + ANIMALS.charAt((db + 6) % 12) + "(" + pillar(clash % 10, clash % 12) + ")煞"
                        + SHA.charAt(db % 4);
                String dayGod = DAY_GODS.substring(god * 2, god * 2 + 2);
                String lucky = (YELLOW.charAt(god) == '1' ? dayGod + " " : "")
                        + (STEMS.charAt(ds) == MONTH_VIRTUE.charAt(mb % 4) ? "月德 " : "");
                String fierce = (YELLOW.charAt(god) == '0' ? dayGod + " " : "") + (officer == 0 ? "月建 " : "")
                        + (officer == 6 ? "月破 " : "")
                        + (FOUR_WASTE[(mb + 10) % 12 / 3].contains(pillar(ds, db)) ? "四廢 " : "");
                // Values are wrapped in single quotes and nothing is escaped. The tables hold no
                // apostrophes.
                out.println("INSERT INTO rules VALUES (" + (mb * 60 + dc) + ",'" + FETUS[dc] + "','" + five + "','"
                        + clashText + "','" + PENGZU_STEM[ds] + " " + PENGZU_BRANCH[db] + "','" + lucky.trim() + "','"
                        + FITTING[officer] + "','" + fierce.trim() + "','" + AVOID[officer] + "');");
            }
        }
        // mydate is the row id, so lookups by mydate need no index.
        out.println("CREATE TABLE days (mydate INTEGER PRIMARY KEY, solar TEXT, lunar TEXT, ganzhi TEXT, rule INTEGER);");
        for (LocalDate date = LocalDate.of(1950, 1, 1); date.getYear() <= 2100; date = date.plusDays(1)) {
            int y = date.getYear(), m = date.getMonthValue(), d = date.getDayOfMonth();
            int[] lunar = LunarCalendar.lunarDate(y, m, d);
            DateValue input = new DateValue();
            input.year = y;
            input.month = m;
            input.day = d;
            CycleResult day = LunarConverter.convert(input);

            // The month branch changes at the 節 of each Gregorian month (小寒 丑, 立春 寅 … 大雪 子),
            // the year at 立春.
            int mb = (d >= LunarCalendar.termDay(y, 2 * (m - 1)) ? m : m - 1) % 12;
            // Dates before 立春 belong to the previous 干支 year.
            int year = (m > 2 || (m == 2 && d >= LunarCalendar.termDay(y, 2))) ? y : y - 1;
            // 1984 is 甲子, so 2024 gives stem 0 and branch 4, which is 甲辰.
            int ys = (year - 4) % 10, yb = (year - 4) % 12;
            // The 寅 month's stem is ys % 5 × 2 + 2, counted on from 寅. For example, a 甲 year gives
            // 丙寅.
            int ms = (ys % 5 * 2 + 2 + (mb + 10) % 12) % 10;

            // getValue() runs from 1 (Monday) to 7 (Sunday).
            String solar = y + "/" + m + "/" + d + " 星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1)
                    + " " + sign(m, d);
            String lunarText = String.format("農曆%02d月(%s)%02d日%s", lunar[1], lunar[4] == 30 ? "大" : "小",
                    lunar[2], lunar[3] == 1 ? "(閏月)" : "");
            String ganzhi = pillar(ys, yb) + "年 " + pillar(ms, mb) + "月 " + pillar(day.stemIndex, day.branchIndex)
                    + "日 " + OFFICERS.charAt((day.branchIndex - mb + 12) % 12) + "日";
            // 375 is at least 12 × 31, so keys grow with the date and never collide. For example,
            // 2024/2/10 gives 124 × 375 + 31 + 9 = 46540.
            out.println("INSERT INTO days VALUES (" + ((y - 1900) * 375 + (m - 1) * 31 + (d - 1)) + ",'" + solar
                    + "','" + lunarText + "','" + ganzhi + "'," + (mb * 60 + day.cycleIndex) + ");");
        }
        // Readers use the column indexes 0 to 12 listed in the header, so the select order is
        // fixed. _id repeats mydate for adapters that need that column.
        out.println("CREATE VIEW auspicious AS SELECT mydate AS _id, mydate, solar, lunar, ganzhi, fetusgod,"
                + " fiveelement, clash, pengzu, luckygod, fitting, fiercegod, avoid FROM days JOIN rules ON rules._id = rule;");
        out.println("COMMIT;");
        // VACUUM cannot run inside a transaction, so it comes after COMMIT.
        out.println("VACUUM;");
        out.flush();
    }
}
