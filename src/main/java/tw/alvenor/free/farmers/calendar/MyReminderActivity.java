/*
 * Shows the rows of table reminder as a list, inserts a reminder built from five spinners and a
 * text field, and deletes a row after a confirming dialog. Each database operation opens and
 * closes its own ReminderDbHelper and database. reminderIds maps list positions to row ids and is
 * rebuilt with the adapter in showList. Adding a reminder also broadcasts to BootBroadcastReceiver
 * through reschedule. In reminderMode 1, choosing lunar or solar refills month and day from
 * AppState.parsedYear, parsedMonth and parsedDay.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import app.quotes.ReminderDbHelper;

/**
 * Lists, adds and deletes the custom reminders of table reminder. Opened from the day detail
 * (AppState.reminderMode 1) the new reminder starts on the day shown there.
 */
public class MyReminderActivity extends Activity {
    /**
     * Spinner position i is stored as TYPE_VALUES[i] (0, 2 or 3). showList maps stored values
     * back, showing any value other than 2 or 3 as 重複提醒.
     */
    static final String[] TYPE_LABELS = {"重複提醒", "單次提醒", "節日提醒"};
    static final int[] TYPE_VALUES = {0, 2, 3};

    Spinner spnDayType, spnMonth, spnDay, spnTime, spnType;
    EditText edtContent;
    ListView lstReminder;
    /**
     * Entry i is the _id of list row i, filled in the same loop and order as the row texts.
     */
    ArrayList<Integer> reminderIds = new ArrayList<>();

    /** Half-hour slots of a day: slot 17 is 08:30. */
    static String[] slotLabels() {
        String[] labels = new String[48];
        for (int i = 0; i < 48; i++) {
            // For example, slot 17 gives 17 / 2 = 8 and 17 % 2 * 30 = 30, so "08:30".
            labels[i] = String.format("%02d:%02d", i / 2, i % 2 * 30);
        }
        return labels;
    }

    Spinner setSpinner(int id, String[] labels) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        return spinner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reminder);
        // Position 0 is every month and position p is month p. btnAdd_Click stores p - 1, so every
        // month is -1 and January is 0.
        String[] months = new String[13];
        months[0] = "每月";
        for (int i = 1; i <= 12; i++) months[i] = i + "月";
        // Day position p is day p + 1, stored as p.
        String[] days = new String[31];
        for (int i = 0; i < 31; i++) days[i] = (i + 1) + "日";
        spnDayType = setSpinner(R.id.spnDayType, new String[]{"農曆", "國曆"});
        spnMonth = setSpinner(R.id.spnMonth, months);
        spnDay = setSpinner(R.id.spnDay, days);
        spnTime = setSpinner(R.id.spnTime, slotLabels());
        spnType = setSpinner(R.id.spnType, TYPE_LABELS);
        edtContent = (EditText) findViewById(R.id.edtContent);
        lstReminder = (ListView) findViewById(R.id.lstReminder);
        if (AppState.reminderMode == 1) {
            spnDayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showDay();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        lstReminder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(MyReminderActivity.this).setMessage("刪除這個提醒？")
                        .setPositiveButton("刪除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row id is looked up only when the button is pressed, from
                                // the position captured for this click.
                                deleteReminder(reminderIds.get(position));
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });
        showList();
    }

    /** Sets month and day to the day shown in the day detail, as a lunar or a solar date. */
    void showDay() {
        if (spnDayType.getSelectedItemPosition() == 0) {
            // The packed value is (lunar month - 1) * 30 + lunar day - 1. For example, 224 selects
            // month position 8 (8月) and day position 14 (15日).
            int lunarMonthDay = LunarCalendar.getLunarMonthDay(AppState.parsedYear, AppState.parsedMonth, AppState.parsedDay);
            spnMonth.setSelection(lunarMonthDay / 30 + 1);
            spnDay.setSelection(lunarMonthDay % 30);
        } else {
            // Month position equals the month because 每月 occupies position 0.
            spnMonth.setSelection(AppState.parsedMonth);
            spnDay.setSelection(AppState.parsedDay - 1);
        }
    }

    void showList() {
        ReminderDbHelper helper = new ReminderDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Columns are read by position: 0 id, 1 month (-1 for every month), 2 day - 1, 3 half-hour
        // slot, 4 type, 5 content and 7 day type (0 lunar).
        Cursor cursor = db.rawQuery("select * from reminder", null);
        String[] slots = slotLabels();
        ArrayList<String> rows = new ArrayList<>();
        reminderIds.clear();
        while (cursor.moveToNext()) {
            reminderIds.add(cursor.getInt(0));
            int type = cursor.getInt(4);
            rows.add((cursor.getInt(7) == 0 ? "農曆" : "國曆")
                    + (cursor.getInt(1) < 0 ? "每月" : (cursor.getInt(1) + 1) + "月")
                    + (cursor.getInt(2) + 1) + "日 " + slots[cursor.getInt(3)] + " "
                    + TYPE_LABELS[type == 2 ? 1 : type == 3 ? 2 : 0] + "\n" + cursor.getString(5));
        }
        // The cursor, database and helper are all closed before the adapter is set.
        cursor.close();
        db.close();
        helper.close();
        lstReminder.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    public void btnAdd_Click(View v) {
        ContentValues values = new ContentValues();
        // Every month becomes -1; otherwise the value is month - 1.
        values.put("myMonth", spnMonth.getSelectedItemPosition() - 1);
        values.put("myDay", spnDay.getSelectedItemPosition());
        values.put("myTime", spnTime.getSelectedItemPosition());
        values.put("myTimeType", TYPE_VALUES[spnType.getSelectedItemPosition()]);
        values.put("myContent", edtContent.getText().toString());
        values.put("ExecDayId", 0);
        // 0 is lunar and 1 is solar, read back from column 7 in showList.
        values.put("myDayType", spnDayType.getSelectedItemPosition());
        ReminderDbHelper helper = new ReminderDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("reminder", null, values);
        db.close();
        helper.close();
        edtContent.setText("");
        showList();
        // Runs after the insert and the list refresh, so the new row is present when the receiver
        // runs.
        reschedule(this);
    }

    void deleteReminder(int id) {
        ReminderDbHelper helper = new ReminderDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The id is passed as a bound argument rather than concatenated into the SQL.
        db.delete("reminder", "_id=?", new String[]{String.valueOf(id)});
        db.close();
        helper.close();
        showList();
    }

    /** Runs BootBroadcastReceiver now, so a reminder due today is scheduled today. */
    static void reschedule(Context context) {
        // An explicit component intent, so only BootBroadcastReceiver receives it.
        Intent intent = new Intent(context, BootBroadcastReceiver.class);
        intent.setAction("set_next_midnight_alarm");
        context.sendBroadcast(intent);
    }
}
