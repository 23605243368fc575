package tw.alvenor.free.farmers.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlmanacTest {

    /**
     * Day key = (y - 1900) * 375 + (m - 1) * 31 + (d - 1). Each month gets 31 slots and each year
     * 375, which is at least 12 * 31, so keys keep date order with gaps. For example, 2024-02-10 →
     * 46500 + 31 + 9 = 46540.
     */
    static String[] row(SQLiteDatabase db, int y, int m, int d) {
        Cursor c = db.rawQuery("SELECT * FROM auspicious where mydate = ?",
                new String[]{"" + ((y - 1900) * 375 + (m - 1) * 31 + (d - 1))});
        c.moveToFirst();
        // Only columns 2 to 12 are read. Entries 0 and 1 stay null, so that array indexes match
        // column indexes.
        String[] row = new String[13];
        for (int i = 2; i < 13; i++) {
            row[i] = c.getString(i);
        }
        c.close();
        return row;
    }

    @Test
    public void shippedDatabaseHoldsTheRulesOfKnownDays() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        helper.openDatabaseFile();
        SQLiteDatabase db = helper.getWritableDatabase();

        // 2024-02-10, lunar new year: a 甲辰 day in the 寅 month (after 立春) is 滿; 辰 clashes 戌 (狗),
        // 申子辰 days have 煞 in the south; 甲辰 is 覆燈火; 金匱 is the 黃道 god of 辰 days in 寅 months.
        String[] r = row(db, 2024, 2, 10);
        assertEquals("2024/2/10 星期六 水瓶座", r[2]);
        assertEquals("農曆01月(小)01日", r[3]);
        assertEquals("甲辰年 丙寅月 甲辰日 滿日", r[4]);
        assertEquals("門雞棲房內東", r[5]);
        assertEquals("覆燈火 滿執位", r[6]);
        assertEquals("沖狗(戊戌)煞南", r[7]);
        assertEquals("甲不開倉財物耗散 辰不哭泣必主重喪", r[8]);
        assertEquals("金匱", r[9]);
        assertEquals("", r[11]);
        // The day before 立春 (2024-02-04) still belongs to the 癸卯 year and the 丑 month.
        assertEquals("癸卯年 乙丑月 丁酉日 成日", row(db, 2024, 2, 3)[4]);

        // QueryActivity's query: the 嫁娶 days of March 2024.
        int start = (2024 - 1900) * 375 + 2 * 31;
        Cursor c = db.rawQuery("SELECT * FROM auspicious WHERE fitting LIKE ? AND mydate BETWEEN ? AND ?",
                new String[]{"%嫁娶%", "" + start, "" + (start + 30)});
        assertTrue(c.getCount() >= 5);
        c.moveToFirst();
        // The first match must hold the keyword in column 10 and not in column 12.
        assertTrue(c.getString(10).contains("嫁娶") && !c.getString(12).contains("嫁娶"));
        c.close();
        helper.close();
    }

    @Test
    public void shichenLuckFollowsTheYellowPathAndTheClash() {
        // 子 day: 金匱 子, 天德 丑, 玉堂 卯, 青龍 申, 明堂 酉 are 黃道; 司命 午 clashes the day.
        assertEquals("甲子吉,乙丑吉,丙寅凶,丁卯吉,戊辰凶,己巳凶,庚午凶,辛未凶,壬申吉,癸酉吉,甲戌凶,乙亥凶",
                AppState.getShichenLuck("甲子日"));
    }

    @Test
    public void ageMansionAndLunarPrefixes() {
        // Born in 壬申 (1992): nominal age 33 in 甲辰 (2024).
        assertEquals(33, AppState.getAgeYear("甲辰", "壬申"));
        // 2024-01-01 was a Monday, so its mansion is one of the moon's: 心 危 畢 張.
        assertEquals("畢", AppState.mansionTable[(AppState.daysSinceBase(1950, 1, 1, 2024, 1, 1) + 10) % 28][0]);
        // Each prefix ends in a space, so two prefixes on one day simply concatenate.
        assertEquals("月忌 楊公忌 ", AppState.getPrefixFor("農曆05月(大)05日"));
        assertEquals("楊公忌 ", AppState.getPrefixFor("農曆07月(小)29日"));
        assertEquals("天赦 ", AppState.getDayLabel("甲辰年 丙寅月 戊寅日", "角"));
    }
}
