/*
 * Lists the days of a chosen year and month whose 宜 or 忌 text contains a chosen category, read
 * from a local SQLite table, with native ads mixed into the result list. btnDaysQuery_Click builds
 * the date range and SQL and stores the cursor in AppState.cursor. refreshList then turns that
 * cursor into DayItem rows with buildItems, splices ads in with insertAds and gives the list to a
 * new ResultAdapter. Ads load asynchronously into the static nativeAds list, and refreshTask polls
 * every 1.5 seconds, rebuilding the list whenever more ads have arrived, until the loader reports
 * it is done. onCreate opens the database and then runs the first query at once; tapping a result
 * moves the shared cursor and opens the detail screen.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.quotes.DayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QueryActivity extends Activity {

	Calendar calendar;
	int currentYear;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Set to 1 while the category dialog is open; typeClickListener acts only in mode 1 and sets
	 * it back to 0 after a pick.
	 */
	public int pickerMode;

	TextView emptyView;
	ToggleButton fittingToggle;

	// 吉日
	int year, rangeStart, rangeEnd;
	String[] weekdayNames = new String[]{ "全部", "星期一", "星期二", "星期三",
		"星期四", "星期五", "星期六", "星期日" };
	/**
	 * keyword is the category of the last query that ran and drives the highlighting, while
	 * selectedKeyword holds the picker's choice and is copied into keyword only when a query runs.
	 */
	String keyword = "嫁娶";
	String selectedKeyword = "嫁娶";
	String[] monthNames = new String[]{
		" 全年 ", " 1月 ", " 2月 ", " 3月 ", " 4月 ", " 5月 ", " 6月 ",
		" 7月 ", " 8月 ", " 9月 ", " 10月 ", " 11月 ", " 12月 "
	};
	/**
	 * Filled in onCreate with the current year and the next four; yearIndex points into it.
	 */
	String[] yearNames = new String[5];
	int yearIndex = 0;
	TypeAdapter typeAdapter = null;
	/**
	 * 0 means the whole year and 1 to 12 a month, matching the positions in monthNames.
	 */
	int monthIndex = 0;

	DatabaseHelper dbHelper;
	AlertDialog dialog;

	/**
	 * Holds DayItem rows and NativeAd objects together; ResultAdapter chooses the view type with
	 * instanceof.
	 */
	private List items = new ArrayList();
	Intent detailIntent;

	/**
	 * Static, so it outlives this activity; onCreate (when online) and onDestroy destroy and clear
	 * it through clearAds.
	 */
	public static List nativeAds = new ArrayList();
	
	/**
	 * Number of ads asked for in the single loadAds request.
	 */
	public static int adCount = 5;
	public static boolean showAds = true;

	private Handler handler = new Handler(Looper.getMainLooper());
	private AdView adView;
	private com.google.android.gms.ads.AdLoader adLoader;

	ResultAdapter adapter;
	RecyclerView recyclerView;
	/**
	 * Number of ads that insertAds last saw; while it is -1, refreshTask's check nativeAds.size()
	 * > adTotal holds even with no ads.
	 */
	int adTotal = -1;
	/**
	 * True places ads in rotation; refreshTask sets it false once loading has finished, so later
	 * rebuilds pick ads at random.
	 */
	boolean cycleAdsInOrder = true;
	boolean adsLoaded = false;
	
	/**
	 * Each cursor row becomes a DayItem that stores its row index i, so a tap can move the cursor
	 * back to it. With no rows, a single placeholder with position -1 is added instead, and the
	 * click handler ignores it.
	 */
	private void buildItems() {
		DayItem item;
		items.clear();
		if (AppState.cursor.getCount() > 0) {
			String title, goodText, badText;
			AppState.cursor.moveToFirst();
			for (int i = 0; i < AppState.cursor.getCount(); i++) {
				title = AppState.cursor.getString(2);
				// Column 2 must contain a space, since it is cut at its last space; column 3 is
				// then added after it in small grey text.
				title = AppState.formatText(title.substring(0, title.lastIndexOf(' '))
					+ "&nbsp;<small><font color='#555555'>"
					+ AppState.cursor.getString(3) + "</small></font>");
				// In 宜 mode the 宜 line is split around the keyword and rebuilt with the keyword in
				// purple. With text "祭祀 嫁娶 出行" and keyword 嫁娶, the pieces are "祭祀 " and " 出行".
				// When the keyword ends the text, split drops the empty trailing piece and the
				// keyword is appended after the one piece left. When the text is exactly the
				// keyword, no pieces remain and only the keyword is shown.
				if (AppState.fitting) {
					String[] token = AppState.cursor.getString(10).trim()
						.split(keyword);
					if (token.length > 1) {
						goodText = "【宜】" + token[0] + "<font color = '#9900FF'>"
							+ keyword + "</font>" + token[1];
					} else if (token.length > 0) {
						goodText = "【宜】" + token[0] + "<font color = '#9900FF'>"
							+ keyword + "</font>";
					} else {
						goodText = "【宜】<font color = '#9900FF'>" + keyword
							+ "</font>";
					}
				} else {
					goodText = "【宜】" + AppState.cursor.getString(10);
				}
				goodText = AppState.formatText(goodText);
				// Only in 忌 mode is the 忌 line highlighted the same way, so the highlighted line
				// is always the one the query matched.
				if (!AppState.fitting) {
					String[] token = AppState.cursor.getString(12).trim()
						.split(keyword);
					if (token.length > 1) {
						badText = "【忌】" + token[0] + "<font color = '#9900FF'>"
							+ keyword + "</font>" + token[1];
					} else if (token.length > 0) {
						badText = "【忌】" + token[0] + "<font color = '#9900FF'>"
							+ keyword + "</font>";
					} else {
						badText = "【忌】<font color = '#9900FF'>" + keyword
							+ "</font>";
					}
				} else {
					badText = "【忌】" + AppState.cursor.getString(12);
				}
				badText = AppState.formatText(badText);
				String fortuneText;
				// Variant characters are swapped for one form before column 4 is split on spaces.
				String[] token = AppState.cursor.getString(4).trim()
					.replace("醜", "丑").replace("戍", "戌").replace("已", "巳")
					.replace("鶏", "雞").replace("猪", "豬").trim().split(" ");

				// Needs at least four tokens; it keeps tokens 0, 2 and 3 and the first two
				// characters of column 7, and with fewer tokens the fortune line stays empty.
				if (token.length > 3) {
					fortuneText = token[0] + " " + token[2] + " " + token[3]
						+ " " + AppState.cursor.getString(7).substring(0, 2);
					fortuneText = AppState.formatText(fortuneText);
				} else {
					fortuneText = "";
				}
				
				item = new DayItem(title, fortuneText, goodText, badText, i);
				items.add(item);

				AppState.cursor.moveToNext();
			}
		} else {
			String title;
			String fortune;
			String detail;

			// The placeholder message names the mode (宜 or 忌) and the keyword that found nothing.
			if (AppState.fitting) {
				title = AppState.formatText("沒有符合宜(" + keyword + ")的日子");
			} else {
				title = AppState.formatText("沒有符合忌(" + keyword + ")的日子");
			}
			fortune = "";
			detail = AppState.formatText("請更換月份或更改宜忌查詢");
			item = new DayItem(title, fortune, detail, "", -1);
			items.add(item);
		}
	}

	/**
	 * Sends one screen-view hit named after the activity's simple class name; the application
	 * object must be a GoogleAnalyticsApp or the cast throws.
	 */
	public static void trackScreen(Activity activity) {
		GoogleAnalyticsApp app = (GoogleAnalyticsApp) activity
			.getApplication();
		com.google.android.gms.analytics.Tracker tracker = app
			.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		String className = activity.getClass().getSimpleName();
		tracker.setScreenName(className);
		tracker.send(
			new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	// one ad after every five result rows
	private void insertAds() {
		// Offline, no ads are inserted and adTotal keeps its previous value.
		if (!isNetworkAvailable()) {
			return;
		}
		int interval = 5;
		// A list size is never negative, so begin is always 0.
		int begin = items.size() >= 0 ? 0 : items.size();
		// Four rows give 4 / 5 + 1 = 1 ad; a lone placeholder row also gets one ad.
		int slotCount = (items.size() - begin) / interval + 1;
		adTotal = nativeAds.size();
		if (adTotal > 0) {
			int index;
			List usedIndexes = new ArrayList();
			for (int i = 0; i < slotCount; i++) {
				if (cycleAdsInOrder) {
					// With 3 slots and 2 ads the indexes run 0, 1, 0.
					index = i % adTotal;
				} else {
					// Random mode draws indexes not yet used in this pass and starts over once
					// every ad has been used; the clear must come first, or the while loop could
					// never find a free index.
					if (usedIndexes.size() >= adTotal ) {
						usedIndexes.clear();
					}
					while (true) {
						index = (int)(Math.random() * adTotal);
						if (!usedIndexes.contains(index)) {
							break;
						}
					}
					usedIndexes.add(index);
				}
				
				// Ads go at 0, 6, 12 and so on, counted after earlier inserts. Each ad is followed
				// by five result rows. With 12 rows, slotCount = 3 and the ads land at 0, 6 and 12, which
				// never exceeds the size the list has grown to.
				items.add(begin + i * (interval + 1),
					(NativeAd)nativeAds.get(index));
			}
		}
	}
	
	/**
	 * Each ad that arrives is added to nativeAds from its callback. adsLoaded turns true at the
	 * first callback, success or failure, at which the loader says it is no longer loading.
	 */
	private void loadAds() {
		com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this,
			getString(R.string.ad_native));
		adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				nativeAds.add(nativeAd);
				if (!adLoader.isLoading()) {
					adsLoaded = true;
				}
			}
		}).withAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
				if (!adLoader.isLoading()) {
					adsLoaded = true;
				}
			}
		})
			.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().build())
			.build();

		adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), adCount);
	}

	/**
	 * Each ad is destroyed before the shared list drops it.
	 */
	void clearAds() {
		for (Object ad : nativeAds) ((NativeAd) ad).destroy();
		nativeAds.clear();
	}
	
	// 重新整理列表
	void refreshList() {
		// Removing any pending refreshTask first keeps at most one poll scheduled; each refresh
		// builds a new adapter rather than notifying the old one.
		handler.removeCallbacks(refreshTask);
		buildItems();
		insertAds();

		adapter = new ResultAdapter();
		recyclerView.setAdapter(adapter);

		// While ads are still loading, refreshTask is scheduled so late ads get spliced into this
		// list.
		if (adsLoaded == false) {
			handler.postDelayed(refreshTask, 1500);
		}
	}
	
	/**
	 * The mode comes from the title text, so only the exact month title gives mode 0 and any other
	 * title is treated as the year picker. A pick only changes the button text and monthIndex or
	 * yearIndex; the query runs again only when the query button is pressed.
	 */
	void showChoiceDialog(String titleText, final String[] choices) {
		final int mode = titleText.equals("請選擇查詢月份") ? 0 : 1;

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final LayoutInflater inflater;
		final View dialogView;
		final TextView titleView;
		final int selected;

		inflater = LayoutInflater.from(getApplicationContext());
		dialogView = inflater.inflate(R.layout.custom_title, null);
		titleView = (TextView)dialogView.findViewById(R.id.dialogTitle);
		titleView.setText(AppState.formatText(titleText));

		builder.setCustomTitle(dialogView);
		builder.setInverseBackgroundForced(true);

		selected = mode == 0 ? monthIndex : yearIndex;
		builder.setSingleChoiceItems(new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, choices) {

				@Override
				public View getView(final int position, View convertView,
					ViewGroup parent) {

					final String color;
					TextView view = (TextView)super.getView(position,
						convertView, parent);

					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
					view.setGravity(Gravity.CENTER);

					// selected is fixed when the dialog is built, so the row in the lighter shade
					// is the choice that was current on opening.
					color = (position == selected) ? "#FFFFEEDD" : "#FFFFFFCB";
					view.setBackgroundColor(Color.parseColor(color));

					return view;
				}
			}, selected, new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					String name = choices[which];
					if (mode == 0) {
						((Button)findViewById(R.id.btnGoodDaysMonth))
							.setText(name);
						monthIndex = ((AlertDialog)dialog).getListView()
							.getCheckedItemPosition();
					} else {
						((Button)findViewById(R.id.btnGoodDaysYear))
							.setText(name);
						yearIndex = ((AlertDialog)dialog).getListView()
							.getCheckedItemPosition();
					}
					dialog.dismiss();
				}
			}).show();
	}

	/**
	 * Caches a row's two TextViews on the view's tag, so a reused convertView skips findViewById.
	 */
	public class ItemHolder {

		TextView titleView;
		TextView subtitleView;
	}

	/**
	 * Shows AppState.queryTypes entries, which are pairs. A second element of "title" marks a
	 * section header, shown as the first space-separated word in big red text with an empty
	 * subtitle; any other entry shows both elements.
	 */
	public class TypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		String[] titleParts;

		public TypeAdapter(Context context) {

			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return AppState.queryTypes.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cell_sub_title2, null);
				holder = new ItemHolder();
				holder.titleView = (TextView)convertView
					.findViewById(R.id.titleView);
				holder.subtitleView = (TextView)convertView
					.findViewById(R.id.subtitleView);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder)convertView.getTag();
			}

			if (AppState.queryTypes[position][1].equals("title")) {
				titleParts = AppState.queryTypes[position][0].split(" ");
				holder.titleView.setText(Html.fromHtml(
						AppState.formatText("<font color=#FF0000><big>"
							+ titleParts[0] + "</big></font>")));
				holder.subtitleView.setText("");
			} else {
				holder.titleView.setText(AppState.formatText(AppState.queryTypes[position][0]));
				holder.subtitleView.setText(AppState.formatText(AppState.queryTypes[position][1]));
			}

			return convertView;
		}
	}

	private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {

		// Headers are ignored. A real pick closes the category dialog and stores the choice for
		// the next query; the cast works because the list view was built with this activity as its
		// context. Any exception is printed and the dialog stays open.
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				if (pickerMode == 1) {
					if (AppState.queryTypes[position][1].equals("title")) {
						return;
					}
					((QueryActivity)view.getContext()).dialog.cancel();
					pickerMode = 0;
					((Button)findViewById(R.id.btnGoodDaysType))
						.setText(AppState.formatText(AppState.queryTypes[position][0]));
					selectedKeyword = AppState.queryTypes[position][0];

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Keeps a count under "query" in the default preferences. A stored 2 is written as 3 and
	 * returns false; the next call sees 3 and returns true, as does every call after it. So the
	 * hint toast appears for the first three queries only.
	 */
	boolean isQueryLimitReached() {

		int count = prefs.getInt("query", 0);

		if (count >= 3) {
			return true;

		} else {
			prefsEditor.putInt("query", ++count);
			prefsEditor.commit();

			return false;
		}
	}

	/**
	 * On Android M and later, only an active network with Wi-Fi or cellular transport counts;
	 * older versions rely on isConnected.
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		
		ConnectivityManager cm;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			NetworkCapabilities capabilities;
			cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				Network network = cm.getActiveNetwork();
				capabilities = cm.getNetworkCapabilities(network);
				if (capabilities != null) {
					return capabilities.hasTransport(
						NetworkCapabilities.TRANSPORT_WIFI) ||
						capabilities.hasTransport(
							NetworkCapabilities.TRANSPORT_CELLULAR);
				}
			}
		} else {
			NetworkInfo info;
			cm = (ConnectivityManager)getSystemService(
				Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds only when more ads have arrived since the last insert, reusing the same items list
	 * the adapter reads, so notifyDataSetChanged is enough. Once loading has finished it switches
	 * to random order and stops scheduling itself.
	 */
	private final Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			if (nativeAds.size() > adTotal) {
				buildItems();
				insertAds();
				adapter.notifyDataSetChanged();
			}
			if (adsLoaded) {
				cycleAdsInOrder = false;
			} else {
				handler.postDelayed(refreshTask, 1500);
			}
		}
	};

	/**
	 * Runs prepareDatabase and then openDatabaseFile, returning false if either fails. On success
	 * the writable database goes into the static DatabaseHelper.sharedDatabase that
	 * btnDaysQuery_Click queries.
	 */
	boolean openDatabase() {

		dbHelper = new DatabaseHelper(this);

		try {
			dbHelper.prepareDatabase();
		} catch (IOException ioe) {
			return false;
		}

		try {
			dbHelper.openDatabaseFile();
		} catch (SQLException sqle) {
			return false;
		}

		DatabaseHelper.sharedDatabase = dbHelper.getWritableDatabase();
		return true;
	}

	public void imgbtnReturn_Click(View v) {

		finish();
	}

	// --------------------
	// 宜忌查詢
	// --------------------
	public void btnDaysQuery_Click(View v) {

		Toast toast;

		if (!isQueryLimitReached()) {
			toast = Toast.makeText(this,
				AppState.formatText("點擊日期進入當日總覽"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 300);
			toast.show();
		}
		keyword = selectedKeyword;
		year = Integer.valueOf(yearNames[yearIndex]);

		AppState.fitting = fittingToggle.isChecked();

		// Each year spans 375 mydate values from (year - 1900) * 375, and each month 31 from
		// there. For 2025 the whole year is 46875 to 47246, and March is 46875 + 62 = 46937 to
		// 46967.
		if (monthIndex == 0) { // 全年
			rangeStart = (year - 1900) * 375;
			rangeEnd = (year - 1900) * 375 + 371;
		} else { // 指定月份
			rangeStart = (year - 1900) * 375 + (monthIndex - 1) * 31;
			rangeEnd = (year - 1900) * 375 + (monthIndex - 1) * 31 + 30;
		}

		// Any failure while querying or refreshing closes the screen.
		try {
			String where, sql;
			if (AppState.fitting) {
				where = "fitting LIKE '%" + keyword + "%' AND mydate " +
					"BETWEEN " + rangeStart + " AND " + rangeEnd;
			} else {
				where = "avoid LIKE '%" + keyword + "%' AND mydate " +
					"BETWEEN " + rangeStart + " AND " + rangeEnd;
			}
			sql = "SELECT * FROM auspicious WHERE " + where;

			// The cursor is kept in shared state because buildItems and the detail screen both
			// read it; the previous query's cursor is closed first.
			if (AppState.cursor != null) AppState.cursor.close();
			AppState.cursor = DatabaseHelper.sharedDatabase.rawQuery(sql, null);

			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			refreshList();
		} catch (Exception ex) {
			finish();
		}
	}

	public void tglbtnFitting_Click(View v) {
		// 宜/忌 takes effect on the next query, as the category does; the shown days keep theirs.
	}

	/**
	 * pickerMode is set to 1 so typeClickListener accepts the pick, and the dialog is kept in a
	 * field so the listener can cancel it.
	 */
	public void btnGoodDaysType_Click(View v) {
		typeAdapter = new TypeAdapter(this);
		ListView listView = new ListView(this);

		listView.setBackgroundColor(0xFFFFFFCB);
		listView.setCacheColorHint(0xFFFFFFCB);
		listView.setAdapter(typeAdapter);
		pickerMode = 1;
		listView.setOnItemClickListener(typeClickListener);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View dialogView = inflater.inflate(R.layout.custom_title, null);

		((TextView)dialogView.findViewById(R.id.dialogTitle))
			.setText(AppState.formatText("請選擇查詢類別"));

		dialog = new AlertDialog.Builder(this)
			.setView(listView)
			.setCustomTitle(dialogView)
			.setInverseBackgroundForced(true)
			.show();
	}

	public void btnGoodDaysMonth_Click(View v) {

		showChoiceDialog("請選擇查詢月份", monthNames);
	}

	public void btnGoodDaysYear_Click(View v) {

		showChoiceDialog("請選擇查詢年份", yearNames);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the detail screen opened from a result tap; that tap removed
		// refreshTask, so polling resumes one second after returning.
		switch (requestCode) {
		case 0:
			handler.postDelayed(refreshTask, 1000);
			break;
		}
	}
	
	/**
	 * Ads are requested first so they can load while the database opens. Offline, adsLoaded is set
	 * true at once, so refreshList never starts polling. The first query uses the current year,
	 * the whole year, the default category and the toggle's current state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Menu1Activity.showInterstitialAd();

		setContentView(R.layout.activity_query);
		
		// The static list may still hold ads from an earlier instance, so they are destroyed
		// before a new load.
		if (isNetworkAvailable()) {
			adsLoaded = false;
			cycleAdsInOrder = true;
			clearAds();
			loadAds();
		} else {
			adsLoaded = true;
		}

		prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefsEditor = prefs.edit();
		
		// 界面
		AppState.setLayoutVisible((LinearLayout)findViewById(
				R.id.menu_bar_container), false);
		
		adView = (AdView)findViewById(R.id.adView);
		adView.setVisibility(View.GONE);

		openDatabase();

		fittingToggle = (ToggleButton)findViewById(R.id.tglbtnFitting);
		emptyView = (TextView)findViewById(R.id.emptyView);

		AppState.fitting = fittingToggle.isChecked();

		detailIntent = new Intent(this, DaysDetailActivity.class);

		recyclerView = (RecyclerView)findViewById(R.id.daysView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		year = currentYear;

		yearNames[0] = Integer.toString(currentYear);
		yearNames[1] = Integer.toString(year + 1);
		yearNames[2] = Integer.toString(year + 2);
		yearNames[3] = Integer.toString(year + 3);
		yearNames[4] = Integer.toString(year + 4);

		yearIndex = 0;
		((Button)findViewById(R.id.btnGoodDaysYear)).setText(yearNames[0]);

		btnDaysQuery_Click(null);
	}

	/**
	 * Polling stops before the ads and the database are released, so no rebuild runs against
	 * closed resources; close errors are only printed.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refreshTask);
		if (adView != null) {
			adView.destroy();
		}
		clearAds();
		try {
			DatabaseHelper.sharedDatabase.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		trackScreen(this);
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Reads the activity's items list directly, drawing DayItem rows with cell_result and NativeAd
	 * entries with ad_unified.
	 */
	class ResultAdapter extends RecyclerView.Adapter {

		public ResultAdapter() {
			super();
		}

		public class ResultHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener {

			TextView titleView, detailView, dateView, fortuneView;

			public ResultHolder(View itemView) {
				super(itemView);
				titleView = (TextView)itemView.findViewById(R.id.titleView);
				dateView = (TextView)itemView.findViewById(R.id.dateView);
				fortuneView = (TextView)itemView.findViewById(R.id.fortuneView);
				detailView = (TextView)itemView.findViewById(R.id.detailView);

				itemView.setOnClickListener(this);
			}

			/**
			 * Stops polling so the list does not rebuild while the detail screen is open. The
			 * placeholder's position of -1 is skipped; for real rows the shared cursor is moved to
			 * the row that built the item.
			 */
			@Override
			public void onClick(View v) {
				DayItem item;

				try {
					handler.removeCallbacks(refreshTask);
					item = (DayItem)items.get(getAdapterPosition());
					if (item.getPosition() >= 0) {
						AppState.queryKeyword = keyword;

						AppState.cursor.moveToPosition(item.getPosition());
						AppState.viewMode = 0;
						startActivityForResult(detailIntent, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * View types returned by getItemViewType and checked in onCreateViewHolder and
		 * onBindViewHolder.
		 */
		public static final int RESULT = 0;
		public static final int AD = 1;

		@Override
		public int getItemViewType(int position) {
			Object object = items.get(position);
			if (object instanceof NativeAd) {
				return AD;
			}
			return RESULT;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Fills headline, body and call-to-action, hides a missing icon with INVISIBLE so it keeps
		 * its space, and calls setNativeAd only after the asset views are filled.
		 */
		private void populateAdView(NativeAd ad, NativeAdView adView) {
			NativeAd.Image image;

			((TextView)adView.getHeadlineView()).setText(ad.getHeadline());
			((TextView)adView.getBodyView()).setText(ad.getBody());
			((Button)adView.getCallToActionView())
				.setText(ad.getCallToAction());

			image = ad.getIcon();
		
			if (image == null) {
				adView.getIconView().setVisibility(View.INVISIBLE);
			} else {
				((ImageView)adView.getIconView()).setImageDrawable(image.getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			adView.setNativeAd(ad);
		}

		/**
		 * The strings built in buildItems are HTML and go through Html.fromHtml; the 宜 text goes
		 * into dateView and the 忌 text into detailView.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
			int position) {
			DayItem item;
			ResultHolder resultHolder;

			if (getItemViewType(position) != AD) {
				resultHolder = (ResultHolder)holder;
				item = (DayItem)items.get(position);

				resultHolder.titleView.setText(Html.fromHtml(item.getTitle()));
				resultHolder.detailView
					.setText(Html.fromHtml(item.getBadText()));
				resultHolder.dateView.setText(Html.fromHtml(item.getGoodText()));
				resultHolder.fortuneView
					.setText(Html.fromHtml(item.getFortune()));
			} else {
				AdHolder adHolder = (AdHolder)holder;
				populateAdView((NativeAd)items.get(position),
					adHolder.getAdView());
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

			View view;
			if (viewType != AD) {
				view =
					LayoutInflater.from(parent.getContext())
						.inflate(
							R.layout.cell_result,
							parent,
							false);
				return new ResultHolder(view);
			} else {
				view =
					LayoutInflater.from(parent.getContext())
						.inflate(
							R.layout.ad_unified,
							parent,
							false);
				return new AdHolder(view);
			}
		}
	}
}
