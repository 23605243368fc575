package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import prefs.PrefsHelper;

/**
 * Global state shared by the screens, and the helpers they call; never instantiated.
 */
public class AppState {

    // ---- settings (stored by SetupActivity, loaded by applyTheme / CalendarData.applyLanguage)
    static boolean traditionalChinese = true;
    /**
     * These defaults match the ones loadSettings uses when a key is absent.
     */
    static int areaCode = 1;
    static int calendarType = 0;

    static Context context;
    static long launchTime;
    static String adProvider = "Google";
    static boolean adShown;
    static int adCounter;

    // ---- query -> day detail hand-off
    static Cursor cursor;
    static int viewMode;
    static boolean fitting = true;
    static String queryKeyword = "";
    static int reminderMode;

    // ---- day detail scratch values
    static int parsedYear;
    static int parsedMonth;
    static int parsedDay;
    static int stemIndex;
    static int branchIndex;
    static int cycleIndex;

    /** Loads the stored settings into the fields above. */
    static void applyTheme(Activity activity) {
        loadSettings(activity);
    }

    static void loadSettings(Context context) {
        // The application context means the same store is read from any screen.
        SharedPreferences preferences = PrefsHelper.getPreferences(context.getApplicationContext());
        traditionalChinese = preferences.getBoolean("traditional", true);
        areaCode = preferences.getInt("areacode", 1);
        calendarType = preferences.getInt("calendartype", 0);
    }

    static void applyTint(ConstraintLayout layout, boolean opaque) {
        if (layout.getBackground() != null) {
            // 200 of 255 is about 78% opacity. A layout without a background is left as it is.
            layout.getBackground().setAlpha(opaque ? 255 : 200);
        }
    }

    static void setLayoutVisible(LinearLayout layout, boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ---- script conversion
    /** Traditional text as the user's script wants it: as is, or converted to Simplified. */
    static String localize(String text) {
        // fromTraditional, toDisplayHtml and formatText all return exactly what this returns.
        return traditionalChinese ? text : toSimplified(text);
    }

    static String fromTraditional(String text) {
        return localize(text);
    }

    static String toDisplayHtml(String text) {
        return localize(text);
    }

    static String formatText(String text) {
        return localize(text);
    }

    static String toSimplified(String text) {
        return com.github.houbb.opencc4j.util.ZhConverterUtil.toSimple(text);
    }

    /** Simplified source text as the user's script wants it. */
    static String fromSimplified(String text) {
        return traditionalChinese ? com.github.houbb.opencc4j.util.ZhConverterUtil.toTraditional(text) : text;
    }

    // ---- weather
    // Written by Menu1Activity's fetch and by WeatherActivity's, shown by both.
    static String weatherTime;        // "E, d M yyyy HH:mm a"
    static String weatherDescription;
    static String city;
    static String temperature;
    static String sunrise;            // "HH:mm"
    static String sunset;             // "HH:mm"
    static String cachedCity;
    static String cachedDate;
    static String cachedSunset;
    static boolean hasForecast;
    static int forecastCount;
    static int forecastOffset;
    // Menu1Activity.onCreate puts a ForecastDay in every slot.
    static ForecastDay[] forecastDays = new ForecastDay[15];

    // Base address of the weather service, e.g. "http://127.0.0.1:8080"; null keeps the address the
    // code names. The system property lets a start command point it at a local server.
    static String weatherHost = System.getProperty("weatherHost");

    static String weatherBase(String named) {
        return weatherHost != null ? weatherHost : named;
    }

    /** HTTP GET returning the body. A failed request throws, as the callers' catch blocks expect. */
    static String fetchUrl(String address) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
            try (java.util.Scanner body = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
                // With "\A" as the delimiter, next() returns the whole body as one token. An empty
                // body throws NoSuchElementException.
                return body.useDelimiter("\\A").next();
            } finally {
                // The Scanner, and with it the stream, is closed before this finally block runs.
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            // Wrapped so that every failure reaches the callers as an unchecked exception. That
            // includes a 4xx or 5xx status, because getInputStream throws for those.
            throw new RuntimeException(e);
        }
    }

    // Drawable of each icon index (the common 48-condition table); 48 is unknown weather.
    static int[] weatherIcons = {
            R.drawable.weather_thunder, R.drawable.weather_thunder, R.drawable.weather_thunder,  // 0-2 tornado, tropical storm, hurricane
            R.drawable.weather_thunder, R.drawable.weather_thunder,                              // 3-4 severe, thunderstorms
            R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow,           // 5-7 rain/snow, rain/sleet, snow/sleet
            R.drawable.weather_rain, R.drawable.weather_rain, R.drawable.weather_rain,           // 8-10 freezing drizzle, drizzle, freezing rain
            R.drawable.weather_shower, R.drawable.weather_rain,                                  // 11 showers, 12 rain
            R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow,           // 13-15 flurries, light snow, blowing snow
            R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow,           // 16 snow, 17 hail, 18 sleet
            R.drawable.weather_mist, R.drawable.weather_mist, R.drawable.weather_mist,           // 19-21 dust, fog, haze
            R.drawable.weather_mist,                                                             // 22 smoke
            R.drawable.weather_clouds, R.drawable.weather_clouds, R.drawable.weather_clouds,     // 23-25 blustery, windy, cold
            R.drawable.weather_clouds, R.drawable.weather_clouds, R.drawable.weather_clouds,     // 26 cloudy, 27-28 mostly cloudy
            R.drawable.weather_few_clouds, R.drawable.weather_few_clouds,                        // 29-30 partly cloudy
            R.drawable.weather_clear, R.drawable.weather_clear,                                  // 31 clear night, 32 sunny
            R.drawable.weather_few_clouds, R.drawable.weather_few_clouds,                        // 33-34 fair
            R.drawable.weather_rain, R.drawable.weather_clear,                                   // 35 rain and hail, 36 hot
            R.drawable.weather_thunder, R.drawable.weather_thunder, R.drawable.weather_thunder,  // 37-39 isolated, scattered thunderstorms
            R.drawable.weather_shower,                                                           // 40 scattered showers
            R.drawable.weather_snow, R.drawable.weather_snow, R.drawable.weather_snow,           // 41-43 heavy, scattered snow
            R.drawable.weather_few_clouds,                                                       // 44 partly cloudy
            R.drawable.weather_thunder, R.drawable.weather_snow, R.drawable.weather_thunder,     // 45 thundershowers, 46 snow showers, 47
            R.drawable.weather_unknown                                                           // 48 unknown
    };

    /** Icon index (0..47, 48 unknown) of an OpenWeatherMap condition id; the forecast day does not change it. */
    static int getWeatherIcon(int owmId, int dayIndex) {
        // Specific ids are checked first. The group switch below catches the rest of each hundred.
        switch (owmId) {
            case 212: case 221: return 3;             // heavy, ragged thunderstorm
            case 511: return 10;                      // freezing rain
            case 611: case 612: case 613: return 18;  // sleet
            case 615: case 616: return 5;             // rain and snow
            case 711: case 762: return 22;            // smoke, ash
            case 721: return 21;                      // haze
            case 731: case 751: case 761: return 19;  // dust, sand
            case 771: return 24;                      // squalls
            case 781: return 0;                       // tornado
            case 800: return 32;                      // clear sky
            case 801: return 34;                      // few clouds
            case 802: return 30;                      // scattered clouds
            case 803: return 28;                      // broken clouds
            case 804: return 26;                      // overcast clouds
        }
        switch (owmId / 100) {
            case 2: return 4;                         // thunderstorm
            case 3: return 9;                         // drizzle
            // 520 to 531 are showers (11). 500 to 504 are rain (12). 511 has already returned 10
            // above.
            case 5: return owmId >= 520 ? 11 : 12;    // shower rain, rain
            // 620 to 622 are snow showers (46). Other 6xx ids without a specific case map to 16.
            case 6: return owmId >= 620 ? 46 : 16;    // snow showers, snow
            // 7xx ids without a specific case, such as 701 and 741, map to 20.
            case 7: return 20;                        // mist, fog
        }
        // Any group not listed above, such as 1xx or 4xx, maps to 48.
        return 48;
    }

    // ---- almanac
    static final String stemChars = "甲乙丙丁戊己庚辛壬癸";
    static final String branchChars = "子丑寅卯辰巳午未申酉戌亥";

    /** Query picker rows {keyword, explanation}; rows whose [1] is "title" are section captions. */
    static String[][] queryTypes = {
            {"婚姻類", "title"},
            {"嫁娶", "男女結婚、迎娶"},
            {"納采", "訂婚、送聘禮"},
            {"安床", "安放新床"},
            {"祭祀類", "title"},
            {"祭祀", "祭拜祖先、神明"},
            {"祈福", "祈求神明賜福"},
            {"建築類", "title"},
            {"動土", "建屋時初次挖土動工"},
            {"修造", "修建、整修房屋"},
            {"上樑", "安放屋頂大樑"},
            {"入宅", "遷入新居"},
            {"移徙", "搬家、遷居"},
            {"商業類", "title"},
            {"開市", "開業、新年開工"},
            {"交易", "買賣成交"},
            {"立券", "訂立契約"},
            {"納財", "收帳、進貨、購置產業"},
            {"生活類", "title"},
            {"出行", "外出旅行"},
            {"入學", "入學、拜師"},
            {"上任", "就職、上任"},
            {"求醫", "求診治病"},
            {"沐浴", "沐浴齋戒"},
            {"裁衣", "裁製新衣"},
            {"栽種", "播種、種植"},
            {"捕捉", "捕捉害蟲、獵捕"},
            {"訴訟", "打官司、告狀"},
            {"喪葬類", "title"},
            {"安葬", "埋葬"},
            {"破土", "安葬時挖土開墓"}
    };

    /** The 28 mansions in order from 角; DaysDetailActivity indexes them by (days since 1950-01-01 + 10) % 28. */
    static String[][] mansionTable = {
            {"角", "木蛟，東方青龍，吉星。"}, {"亢", "金龍，東方青龍，凶星。"},
            {"氐", "土貉，東方青龍，凶星。"}, {"房", "日兔，東方青龍，吉星。"},
            {"心", "月狐，東方青龍，凶星。"}, {"尾", "火虎，東方青龍，吉星。"},
            {"箕", "水豹，東方青龍，吉星。"}, {"斗", "木獬，北方玄武，吉星。"},
            {"牛", "金牛，北方玄武，凶星。"}, {"女", "土蝠，北方玄武，凶星。"},
            {"虛", "日鼠，北方玄武，凶星。"}, {"危", "月燕，北方玄武，凶星。"},
            {"室", "火豬，北方玄武，吉星。"}, {"壁", "水貐，北方玄武，吉星。"},
            {"奎", "木狼，西方白虎，凶星。"}, {"婁", "金狗，西方白虎，吉星。"},
            {"胃", "土雉，西方白虎，吉星。"}, {"昴", "日雞，西方白虎，凶星。"},
            {"畢", "月烏，西方白虎，吉星。"}, {"觜", "火猴，西方白虎，凶星。"},
            {"參", "水猿，西方白虎，吉星。"}, {"井", "木犴，南方朱雀，吉星。"},
            {"鬼", "金羊，南方朱雀，凶星。"}, {"柳", "土獐，南方朱雀，凶星。"},
            {"星", "日馬，南方朱雀，凶星。"}, {"張", "月鹿，南方朱雀，吉星。"},
            {"翼", "火蛇，南方朱雀，凶星。"}, {"軫", "水蚓，南方朱雀，吉星。"}
    };

    /** The gods named in the 吉神 / 凶神 lines (database columns 9 and 11 and the prefixes added here). */
    static String[][] godTable = {
            {"青龍", "黃道吉神，諸事皆宜。"}, {"明堂", "黃道吉神，利見貴人。"},
            {"金匱", "黃道吉神，宜嫁娶、納財。"}, {"天德", "黃道吉神，諸事皆宜。"},
            {"玉堂", "黃道吉神，宜安居、求職。"}, {"司命", "黃道吉神，白天用事吉。"},
            {"天刑", "黑道凶神，忌訴訟、出行。"}, {"朱雀", "黑道凶神，防口舌是非。"},
            {"白虎", "黑道凶神，忌喪事、出行。"}, {"天牢", "黑道凶神，忌訴訟、上任。"},
            {"玄武", "黑道凶神，防盜失、忌訴訟。"}, {"勾陳", "黑道凶神，忌動土、爭訟。"},
            {"月德", "當月德神，百事皆宜，宜修造、上任。"}, {"天赦", "赦罪之神，百事皆宜，宜祭祀、祈福。"},
            {"月建", "當月建日，忌動土、修造。"}, {"月破", "日支沖月支，諸事不宜。"},
            {"四廢", "當季五行休廢之日，百事少成。"}, {"月忌", "每月初五、十四、廿三，忌出行、開市。"},
            {"楊公忌", "楊公十三忌日，忌動土、嫁娶、出行。"},
            {"四絕", "立春、立夏、立秋、立冬的前一日，忌出行、嫁娶。"},
            {"四離", "春分、夏至、秋分、冬至的前一日，忌出行、嫁娶。"}
    };

    /** 建除十二神, in the order 建除滿平定執破危成收開閉. */
    static String[] officerTexts = {
            "萬物初建，宜出行、上任，忌動土。", "除舊布新，宜沐浴、求醫。", "豐收美滿，宜祭祀、開市、納財。",
            "平常之日，宜修造、裁衣。", "安定之日，宜嫁娶、納采、交易。", "執守之日，宜捕捉、栽種。",
            "日沖月建，諸事不宜，只宜求醫。", "危險之日，忌登高、出行。", "萬事成就，諸事皆宜。",
            "收成之日，宜納財、交易。", "開通之日，宜嫁娶、開市、上任。", "閉塞之日，宜安葬，忌開市、出行。"
    };

    static String fetusGodData = "胎神是守護胎兒的神，每日所在的方位不同。家有孕婦時，胎神所占之處不宜搬動、敲打、修補或釘鑿，以免驚動胎神。";

    /** Year, month and day pillars from column 4 ("甲辰年 丙寅月 甲辰日 滿日"); the day pillar is the last token. */
    static String getDayDescription(String ganzhi, int year, int month, int day) {
        // Needs at least three space-separated tokens, or the indexing throws. Returns "甲辰年 丙寅月
        // 甲辰日".
        String[] tokens = ganzhi.split(" ");
        return tokens[0] + " " + tokens[1] + " " + tokens[2];
    }

    /** Nominal age (虛歲) in the year yearGanzhi of someone born in the year clashGanzhi. */
    static int getAgeYear(String yearGanzhi, String clashGanzhi) {
        // For example, in a 甲辰 year (40), someone born in 甲子 (0) is 41. Someone born in the same
        // year is 1.
        return (cycleOf(yearGanzhi) - cycleOf(clashGanzhi) + 60) % 60 + 1;
    }

    static int cycleOf(String ganzhi) {
        // The cycle index c satisfies c ≡ stem mod 10 and c ≡ branch mod 12. For example, 甲辰 gives
        // -20 + 60 = 40. Both characters must come from the tables.
        return (6 * stemChars.indexOf(ganzhi.charAt(0)) - 5 * branchChars.indexOf(ganzhi.charAt(1)) + 60) % 60;
    }

    /** Direction of 福神 (kind 0), 喜神 (1) or 財神 (2) on a day with the given day stem. */
    static String getGodDirection(String stem, int kind) {
        String[] directions = {"東南東南正東正東正北正南西南西南西北正西",
                "東北西北西南正南東南東北西北西南正南東南",
                "東北東北西南西南正北正北正東正東正南正南"};
        int i = stemChars.indexOf(stem);
        // Two characters per stem. A stem outside the table gives index -1 and substring throws.
        return directions[kind].substring(i * 2, i * 2 + 2);
    }

    /** "天赦 " on 戊寅 days of spring, 甲午 of summer, 戊申 of autumn and 甲子 of winter. */
    static String getDayLabel(String dayDescription, String mansionName) {
        String[] tokens = dayDescription.split(" ");
        // tokens[1] is the month pillar and its second character is the branch. The season formula
        // matches the generator's 四廢 season: 寅卯辰 give 0.
        int season = (branchChars.indexOf(tokens[1].charAt(1)) + 10) % 12 / 3;
        return tokens[2].startsWith(new String[]{"戊寅", "甲午", "戊申", "甲子"}[season]) ? "天赦 " : "";
    }

    /** 月忌 and 楊公忌 of the lunar date in column 3 (month digits at 2-3, day digits at 8-9). */
    static String getPrefixFor(String lunarDate) {
        // Relies on the "%02d" format: "農曆01月(大)01日" has the month digits at 2–3 and the day
        // digits at 8–9.
        int month = Integer.parseInt(lunarDate.substring(2, 4));
        int day = Integer.parseInt(lunarDate.substring(8, 10));
        String prefix = (day == 5 || day == 14 || day == 23) ? "月忌 " : "";
        // 楊公忌: 1/13, 2/11 … 7/1, 7/29, 8/27 … 12/19.
        if (day == 15 - 2 * month || day == 43 - 2 * month) {
            prefix += "楊公忌 ";
        }
        return prefix;
    }

    /** The star sign of a Gregorian date. */
    static String getStarSign(int month, int day) {
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // The string ends in a second 摩羯 so that late December (index 12) resolves.
        int i = day >= starts[month - 1] ? month : month - 1;
        return "摩羯水瓶雙魚牡羊金牛雙子巨蟹獅子處女天秤天蠍射手摩羯".substring(i * 2, i * 2 + 2) + "座";
    }

    /**
     * The twelve 時辰 of a day given as its 干支 ("甲子日"): "甲子吉,乙丑吉,丙寅凶,…". 黃道 hours are 吉,
     * 黑道 hours and the hour that clashes the day are 凶.
     */
    static String getShichenLuck(String dayGanzhi) {
        int stem = stemChars.indexOf(dayGanzhi.charAt(0));
        int branch = branchChars.indexOf(dayGanzhi.charAt(1));
        StringBuilder hours = new StringBuilder();
        for (int h = 0; h < 12; h++) {
            // 青龍 falls on 申 for 子午 days, 戌 for 丑未, 子 for 寅申 … ; then 明堂 天刑 朱雀 金匱 天德 白虎 玉堂 天牢 玄武 司命 勾陳.
            int god = (h - (branch + 10) % 6 * 2 + 12) % 12;
            // The hour opposite the day branch is 凶 even when it is a 黃道 hour.
            boolean lucky = "110011010010".charAt(god) == '1' && h != (branch + 6) % 12;
            // The stem of the 子 hour is day stem % 5 × 2. For example, a 丙 day (2) starts at 戊子.
            hours.append(h == 0 ? "" : ",").append(stemChars.charAt((stem % 5 * 2 + h) % 10))
                    .append(branchChars.charAt(h)).append(lucky ? "吉" : "凶");
        }
        return hours.toString();
    }

    static String getSelectionDesc(String words) {
        StringBuilder desc = new StringBuilder();
        for (String[] type : queryTypes) {
            // Output follows the order of queryTypes, not the order of the words in the text.
            if (!type[1].equals("title") && words.contains(type[0])) {
                desc.append("<font color='#9900FF'>●").append(type[0]).append(":</font><font color='#000000'>")
                        .append(type[1]).append("</font><br>");
            }
        }
        return desc.toString();
    }

    static String getLuckyGodDesc(String shownText) {
        return describeGods("吉神是當日值日的善神，所值之事多吉。", shownText);
    }

    static String getFierceGodDesc(String shownText) {
        return describeGods("凶神是當日值日的惡煞，所忌之事宜避開。", shownText);
    }

    static String describeGods(String header, String shownText) {
        // The shown text may have been converted to Simplified script.
        if (!traditionalChinese) {
            shownText = fromSimplified(shownText);
        }
        StringBuilder desc = new StringBuilder("<font color='#A00000'>" + header + "</font>");
        for (String[] god : godTable) {
            // Matching uses contains(), and descriptions come out in table order.
            if (shownText.contains(god[0])) {
                desc.append("<br><font color='#9900FF'>●").append(god[0]).append(":</font>").append(god[1]);
            }
        }
        return desc.toString();
    }

    static String getFetusGodDesc(String text, int colIndex) {
        return "<font color='#A00000'>" + text + "</font>";
    }

    static String getPengZuDesc(String pengZu) {
        return "<font color='#A00000'>彭祖百忌相傳出自彭祖，依當日的天干與地支各列一件不宜做的事。</font><br><font color='#9900FF'>●"
                + pengZu.trim().replace(" ", "<br>●") + "</font>";
    }

    /** Column 6 is the 納音 and the 建除 officer, e.g. "覆燈火 滿執位". */
    static String getFiveElementDesc(String fiveElement) {
        // For example, "覆燈火 滿執位" gives the 納音 覆燈火, element 火, and officer 滿. parts[1] must start
        // with one of the twelve characters exactly as written in the lookup string.
        String[] parts = fiveElement.trim().split(" ");
        return "<font color='#A00000'>納音五行是六十甲子兩兩相配所得的五行，用來論當日的五行屬性。</font><br><font color='#9900FF'>●"
                + parts[0] + ":</font>屬" + parts[0].substring(parts[0].length() - 1)
                + "<br><font color='#9900FF'>●" + parts[1] + ":</font>"
                + officerTexts["建除滿平定執破危成收開閉".indexOf(parts[1].charAt(0))];
    }

    static int daysSinceBase(int baseYear, int baseMonth, int baseDay, int y, int m, int d) {
        // For example, from 1950-01-01 to 1950-03-01 is 59 days.
        return epochDay(y, m, d) - epochDay(baseYear, baseMonth, baseDay);
    }

    static int epochDay(int y, int m, int d) {
        // Moves January and February to months 13 and 14 of the previous year, so a leap day is
        // the last day of its counting year.
        if (m < 3) {
            y--;
            m += 12;
        }
        // (153 × (m - 3) + 2) / 5 counts the days before month m, counting from March. For
        // example, April gives 31 and May gives 61.
        return 365 * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d;
    }
}
