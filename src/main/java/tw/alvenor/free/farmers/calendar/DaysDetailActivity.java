/*
 * Shows one almanac day. fillDetails reads the cursor's current row, splits its date text, runs
 * the date through LunarConverter and AppState lookups, and writes the lunar date, festival, solar
 * term, god directions, lunar mansion, clash, hour luck and a daily quote into the views as HTML.
 * In viewMode 1, swipes and the prev/next buttons call moveDate. moveDate shifts the day held in
 * CalendarActivity's static fields, requeries the auspicious table into CalendarActivity.dayCursor
 * and refills the screen. Tapping a detail line looks up an explanation for its column and shows
 * it in a dialog, and a 500 ms click lock keeps a swipe from also opening one. A banner ad loads
 * only when a Wi-Fi or cellular network is present, and its lifecycle follows the activity's.
 */
package tw.alvenor.free.farmers.calendar;

import com.google.android.gms.analytics.Tracker;

import databinding.DaysDetailBinding;

import prefs.PrefsHelper;

import app.quotes.QuoteStore;
import util.SwipeGestureListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.regex.Pattern;

public class DaysDetailActivity extends Activity
{
	// View Binding 实例，用于直接访问布局文件中的 View
	DaysDetailBinding binding;

	/**
	 * Scratch reference reused for whichever TextView is being set up or filled; the click handler
	 * reassigns it too, so its value says nothing about which view was last shown.
	 */
	private TextView detailView;
	// 当前日期对应的星宿索引（用于显示星宿信息）
	int mansionIndex;

	// 横幅广告视图
	AdView adView;
	/**
	 * Holds at most one AdView at a time, because each load removes the previous child before
	 * adding the new one.
	 */
	private FrameLayout adContainer; // 广告容器

	// 弹窗提示文本
	String detailText;
	// 距离 1950 年 1 月 1 日的天数偏移量，用于计算星宿
	int dayOffset;
	// 滑动手势监听器
	SwipeGestureListener gestureListener;
	// 十二时辰的时间范围
	private String[] shichenRanges = {
			"23-01", "01-03", "03-05", "05-07", "07-09", "09-11",
			"11-13", "13-15", "15-17", "17-19", "19-21", "21-23"
	};
	// 十二时辰文本视图数组
	TextView[] hourViews = new TextView[12];
	// 冲煞信息：生肖、年龄与煞方
	String zodiacChar = "";
	/**
	 * Built in fillDetails from the clash column, e.g. the zodiac character followed by "25歲,85歲",
	 * and read back by the clash explanation dialog; empty until a row has been filled.
	 */
	String ageText = "";
	String directionChar = "";
	// 数据加载是否失败（异常标记）
	boolean loadFailed = false;

	// 当前显示的公历日期
	int selectedYear = 2014;
	/**
	 * Months here are 1-based, as parsed from the row's date text, so currentShichenIndex compares
	 * them with Calendar.MONTH + 1.
	 */
	int selectedMonth = 0;
	int selectedDay = 1;

	// 简单的防抖控制
	boolean clicksLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 使用 View Binding 设置 Content View
		binding = DaysDetailBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		// Day stepping exists only in viewMode 1, the mode that reads CalendarActivity.dayCursor;
		// in the other mode the row comes from AppState.cursor and the arrow buttons are removed
		// from the layout.
		if (AppState.viewMode != 1) {
			findViewById(R.id.btnPrev).setVisibility(View.GONE);
			findViewById(R.id.btnNext).setVisibility(View.GONE);
		}

		// 各项目点击后显示说明
		detailView = findViewById(R.id.txtGans);
		// Every line registered here shares detailClickListener, which maps the view id to a
		// cursor column; txtFortune is not registered, so its god directions open no dialog.
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtLittleDone);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtBigDone);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtFetusGod);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtHourCollide);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtCollideDay);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtFiveYaoLovelyWork);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtStar);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtLovely);
		detailView.setOnClickListener(detailClickListener);
		detailView = findViewById(R.id.txtSpecial);
		detailView.setOnClickListener(detailClickListener);

		// 主滚动区域
		ScrollView scrollView = findViewById(R.id.mainscrollview);
		scrollView.setOnTouchListener(gestureListener); // 用于滑动手势识别

		// Index i lines up with shichenRanges[i] and with the value returned by
		// currentShichenIndex, so these views must follow the hour ranges starting at 23-01.
		hourViews[0] = findViewById(R.id.tvTime1);
		hourViews[1] = findViewById(R.id.tvTime2);
		hourViews[2] = findViewById(R.id.tvTime3);
		hourViews[3] = findViewById(R.id.tvTime4);
		hourViews[4] = findViewById(R.id.tvTime5);
		hourViews[5] = findViewById(R.id.tvTime6);
		hourViews[6] = findViewById(R.id.tvTime7);
		hourViews[7] = findViewById(R.id.tvTime8);
		hourViews[8] = findViewById(R.id.tvTime9);
		hourViews[9] = findViewById(R.id.tvTime10);
		hourViews[10] = findViewById(R.id.tvTime11);
		hourViews[11] = findViewById(R.id.tvTime12);

		AppState.setLayoutVisible((LinearLayout) findViewById(R.id.layoutTop), false);

		detailView = findViewById(R.id.txtMyReminder);
		String htmlStr = "<u>" + (detailView.getText().toString()) + "</u>&nbsp;";
		// The reminder label is wrapped in an underline tag so it reads as a link; its click is
		// handled by txtMyReminder_Click.
		detailView.setText(Html.fromHtml(htmlStr));

		MobileAds.initialize(this, new OnInitializationCompleteListener(){
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus){

			}
		});

		adContainer = findViewById(R.id.adContainer);

		if (!isOnline()) {
			adContainer.setVisibility(View.GONE);
		} else {
			// Posting defers the choice until the container has been laid out, so getAdSize can
			// read a real width, and until the rest of onCreate has set the guide's visibility.
			// adCounter is read before it is incremented, so the collapsible banner is chosen when
			// the old value is 1, 6, 11 and so on, and only while the guide is hidden.
			adContainer.post(() -> {
				if (binding.guideLayout.getVisibility() == View.GONE && (AppState.adCounter++ % 5 == 1)) {
					loadCollapsibleBannerAd(); // 尝试折叠广告
				} else {
					loadBannerAd(); // 回退到默认广告
				}
			});
		}

		// 加载主界面数据
		fillDetails(AppState.viewMode == 0 ? AppState.cursor : CalendarActivity.dayCursor);
		// fillDetails sets loadFailed when the cursor cannot be counted or its date column cannot
		// be read, and the activity then closes instead of showing a half-filled screen.
		if (loadFailed)
			finish();

		// 检测并显示引导界面（首次进入显示）
		if (!shouldShowGuide()) {
			// shouldShowGuide returns false while the stored count is still 0; the guide then
			// stays visible with its texts passed through toDisplayHtml. Once the count is 1 or
			// more, the guide layout is hidden.
			binding.tipTitle.setText(AppState.toDisplayHtml(binding.tipTitle.getText().toString()));
			binding.tipText.setText(AppState.toDisplayHtml(binding.tipText.getText().toString()));
		} else {
			binding.guideLayout.setVisibility(View.GONE);
		}

		// 設定滑動手勢監聽器
		gestureListener = new SwipeGestureListener(this)
		{
			@Override
			public void onSwipeLeft()
			{
				// Each swipe first locks clicks for 500 ms, so the tap that ends the gesture on a
				// detail line does not also open its dialog; outside viewMode 1 a swipe only sets
				// the lock.
				lockClicksBriefly();  //简单锁
				// 向左滑动切换到下一天
				if (AppState.viewMode == 1) {
					moveDate(1);
				}
			}
			@Override
			public void onSwipeRight()
			{
				lockClicksBriefly();//简单锁
				// 向右滑动切换到上一天
				if (AppState.viewMode == 1) {
					moveDate(-1);
				}
			}
		};
	} // onCreate

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The detector sees every touch before the child views do, so a swipe is recognised even
		// when it starts on a clickable TextView; an exception from it is swallowed so dispatch
		// still reaches the children.
		try
		{
			// 交给手势检测器处理
			gestureListener.getDetector().onTouchEvent(ev);
		}
		catch (Exception e)
		{
			e.printStackTrace(); // 记录日志但不影响主流程
		}
		// 继续让系统分发事件（子控件也需要收到触摸）
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	// 取得自适应广告尺寸
	private AdSize getAdSize()
	{
		// 以广告容器宽度计算，容器尚无宽度时使用屏幕宽度
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;

		// The container's width is 0 until it has been measured, and the screen width is used in
		// that case. Pixels are divided by density to get dp, e.g. 1080 px at density 3.0 gives
		// 360 dp, the unit the anchored adaptive size takes.
		float adWidthPixels = adContainer.getWidth();
		if (adWidthPixels == 0)
		{
			adWidthPixels = outMetrics.widthPixels;
		}
		int adWidth = (int) (adWidthPixels / density);

		return AdSize
						 .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

	}

	/**
	 * 向 Google Analytics 发送指定视图的屏幕名称
	 */
	public static void trackScreen(final Activity activity)
	{
		// 从 Application 获取 Tracker 实例
		final GoogleAnalyticsApp application = (GoogleAnalyticsApp) activity.getApplication();
		// The cast requires the application class to be GoogleAnalyticsApp; the screen name sent
		// is the caller's simple class name, so any activity can call this.
		Tracker tracker = application.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);

		tracker.setScreenName(activity.getClass().getSimpleName());
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Replaces any previous banner with a new AdView sized to the container width and loads it
	 * with a plain request.
	 */
	private void loadBannerAd(){
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); // 替换为 AdMob 后台生成的广告单元 ID

		adContainer.removeAllViews();
		adContainer.addView(adView);

		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Same steps as loadBannerAd, except that the request carries the AdMob network extra asking
	 * for a banner that collapses toward the bottom.
	 */
	private void loadCollapsibleBannerAd(){
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); // 替换为 AdMob 后台生成的广告单元 ID

		adContainer.removeAllViews();
		adContainer.addView(adView);

		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);

		//设置横幅广告为可折叠的底部广告
		Bundle extras = new Bundle();
		extras.putString("collapsible", "bottom");
		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		// 开始加载ad
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause()
	{
		// Only the most recently created AdView gets pause, resume and destroy; it stays null when
		// the device was offline in onCreate.
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 向 Google Analytics 发送屏幕名称
		trackScreen(this);

		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Reads a count stored under newmydaydetailnew and returns true once it is 1 or more.
	 * Otherwise it returns false, and it raises the count only in viewMode 1, so in the other mode
	 * the guide keeps appearing. commit writes synchronously, so the next visit sees the new
	 * count.
	 */
	boolean shouldShowGuide() {
		// 初始化首次提示页的显示计数和显示逻辑
		SharedPreferences prefs = PrefsHelper.getPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		int count = prefs.getInt("newmydaydetailnew", 0);

		if (count >= 1) {
			return true;
		} else {
			if (AppState.viewMode == 1) {
				editor.putInt("newmydaydetailnew", count + 1);
				editor.commit();
			}
		}
		return false;
	}

	// 判斷是否有網路連線
	public boolean isOnline()
	{
		// 根据当前连接的网络类型决定是否允许广告加载
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager counts as offline. From API 23 the active network must report
		// a Wi-Fi or cellular transport, so other transports such as Ethernet return false; older
		// versions accept any connected active network.
		if (cm != null)
		{
			// Android 6.0 及以上使用新的 Network Capabilities API
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				Network network = cm.getActiveNetwork();
				NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

				return capabilities != null &&
							   (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
										capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
			}
			else
			{
				// Android 6.0 以下兼容方式
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				return netInfo != null && netInfo.isConnected();
			}
		}
		return false;
	} // isOnline

	// 填入详细数据
	private void fillDetails(Cursor cursor)
	{
		// Reset first so a failure from an earlier call does not linger. An empty cursor returns
		// quietly, leaving the views as they were and loadFailed false; only a cursor that throws
		// on getCount marks the load as failed.
		loadFailed = false;

		try {
			if(cursor.getCount() <= 0)
				return;
		} catch (Exception  ex) {
			loadFailed = true;
			return;
		}

		// 以下为显示 [年] ,[月] ,[日] 的数据.
		String ganzhi, dayDescription, columnText, lunarText, festivalText, solarTermText, htmlStr;


		int y = 0, m = 0, d = 0;
		String dateLine = "";
		String weekdayText = "";
		String starSignText = "";
		String dateText = "";
		final String[] solarParts;

		try
		{
			// Column 2 holds up to three space-separated parts: the y/m/d date, then the weekday,
			// then the star sign. Double spaces are collapsed first so split yields the expected parts.
			solarParts = cursor.getString(2).replace("  ", " ").split(" ");
		} catch (Exception ex) {
			loadFailed = true;
			return;
		}

		// With fewer parts the remaining texts stay empty; with more than three, all of them stay
		// empty, the date included, so the date line is shown blank.
		if (solarParts.length == 3)
		{
			dateText = solarParts[0];
			weekdayText = solarParts[1];
			starSignText = solarParts[2];
		}
		else if (solarParts.length == 2)
		{
			dateText = solarParts[0];
			weekdayText = solarParts[1];
		}
		else if (solarParts.length == 1)
		{
			dateText = solarParts[0];
		}

		String[] dateFields = dateText.split("/");
		// Only text with at least three slash-separated fields is treated as a date. Otherwise y,
		// m and d stay 0, so no festival, solar term or 四離/四絕 mark is added, while the mansion
		// still uses selectedYear/Month/Day from the previous row or their defaults.
		if (dateFields.length >= 3)
		{
			y = Integer.parseInt(dateFields[0]);
			m = Integer.parseInt(dateFields[1]);
			d = Integer.parseInt(dateFields[2]);

			DateValue input = new DateValue();
			CycleResult outputs;

			// Publishes the parsed date, and below it the converter's stem, branch and cycle
			// indexes, through static AppState fields.
			AppState.parsedYear = Integer.parseInt(dateFields[0]);
			AppState.parsedMonth = Integer.parseInt(dateFields[1]);
			AppState.parsedDay = Integer.parseInt(dateFields[2]);

			input.day = AppState.parsedDay;
			input.month = AppState.parsedMonth;
			input.year = AppState.parsedYear;

			outputs = LunarConverter.convert(input);

			AppState.stemIndex = outputs.stemIndex;
			AppState.branchIndex = outputs.branchIndex;
			AppState.cycleIndex = outputs.cycleIndex;

			try
			{
				if (AppState.calendarType == 1)
				{
					// With calendarType 1 the Minguo year, the year minus 1911, is shown beside
					// the Gregorian one, e.g. 2014 gives 民國103.
					dateLine = dateFields[0] + "(民國" + (Integer.parseInt(dateFields[0]) - 1911) + ")" + "年" + Integer.parseInt(dateFields[1]) + "月" + Integer.parseInt(dateFields[2]) + "日";
				}
				else
				{
					dateLine = dateFields[0] + "年" + Integer.parseInt(dateFields[1]) + "月" + Integer.parseInt(dateFields[2]) + "日";
				}
			}
			catch (Exception ex)
			{
				dateLine = dateFields[0] + "年" + dateFields[1] + "月" + dateFields[2] + "日";
			}
			// These must be set before currentShichenIndex is called below, because that method
			// decides whether the row is today by comparing them with the clock.
			selectedYear = Integer.parseInt(dateFields[0]);
			selectedMonth = Integer.parseInt(dateFields[1]);
			selectedDay = Integer.parseInt(dateFields[2]);

			starSignText = AppState.getStarSign(Integer.parseInt(dateFields[1]), Integer.parseInt(dateFields[2]));
			festivalText = LunarCalendar.getFestival(Integer.parseInt(dateFields[0]), Integer.parseInt(dateFields[1]), Integer.parseInt(dateFields[2]));
			// The flag passed to getSolarTermText is 0 when the lunar text in column 3 contains 小
			// and 1 otherwise.
			int yearKindFlag = ((cursor.getString(3).indexOf("小")) != -1) ? 0 : 1;
			solarTermText = LunarCalendar.getSolarTermText(Integer.parseInt(dateFields[0]), Integer.parseInt(dateFields[1]), Integer.parseInt(dateFields[2]), yearKindFlag);
		} else {
			dateLine = dateText;
			festivalText = "";
			solarTermText = "";
		}

		if (!festivalText.equalsIgnoreCase(""))
		{
			// currentShichenIndex is -1 for any day but today, so the prefix reads 今日是 for today
			// and 當日是 for other days.
			if (currentShichenIndex() != -1)
			{
				festivalText = "<br><font color='#007F00'>今日是:" + festivalText;
			}
			else
			{
				festivalText = "<br><font color='#007F00'>當日是:" + festivalText;
			}
		}

		// The >>> marker is added when festivalMode equals alwaysLinkMode or fullLinkMode, or
		// isSpecialDay accepts the text; the closing font tag is appended in every case.
		if (LunarCalendar.festivalMode == LunarCalendar.alwaysLinkMode || LunarCalendar.festivalMode == LunarCalendar.fullLinkMode || LunarCalendar.isSpecialDay(festivalText))
			festivalText = festivalText + " >>></font>";
		else
			festivalText = festivalText + "</font>";

		if (!solarTermText.equalsIgnoreCase(""))
		{
			solarTermText = "<br><font color='#9900FF'>" + solarTermText + " >>></font>";
		}

		detailView = findViewById(R.id.txtLunarCalendar);
		htmlStr = "<font color='#000000'>" + dateLine + "</font><br><font color='#A00000'>" + weekdayText + "</font><font color='#00A000'> " + starSignText + "</font>";
		detailView.setText(Html.fromHtml(AppState.toDisplayHtml(htmlStr)));

		lunarText = cursor.getString(3).trim();

		// The prefix is derived from the lunar text here and prepended to column 11 for the
		// fierce-gods line further down.
		String fiercePrefix = AppState.getPrefixFor(lunarText);

		// 呼叫取得六十甲子.
		ganzhi = cursor.getString(4).trim().replace("醜", "丑").replace("戍", "戌").replace("已", "巳").replace("鶏", "雞").replace("猪", "豬");

		// The replace chain above maps variant characters to single forms, e.g. 醜 to 丑 and 戍 to 戌;
		// columns 7 and 8 get the same replacements.
		dayDescription = AppState.getDayDescription(ganzhi, y, m, d);


		htmlStr = "<font color='#000000'>" + lunarText + "</font><br>" + "<font color='#FF0000'>" + dayDescription + "</font>" + festivalText + solarTermText;
		detailView = findViewById(R.id.txtGans);
		detailView.setText(Html.fromHtml(AppState.toDisplayHtml(htmlStr)));

		// The first two characters of dayDescription give the year's 干支 used for age lookups; the first
		// character of its last space-separated token gives the day stem used for the three gods.
		String yearGanzhi = dayDescription.substring(0, 2);

		// 福神、喜神、財神
		String[] ganzhiTokens = dayDescription.split(" ");
		String dayStem = ganzhiTokens[ganzhiTokens.length - 1].trim().substring(0, 1);
		// The second argument selects the god, 0 fortune, 1 joy and 2 wealth, in the same order as
		// the labels built below.
		String fortuneDirection = AppState.getGodDirection(dayStem, 0);
		String joyDirection = AppState.getGodDirection(dayStem, 1);
		String wealthDirection = AppState.getGodDirection(dayStem, 2);

		htmlStr = "福神:" + fortuneDirection + " 喜神:" + joyDirection + " 財神:" + wealthDirection ;

		detailView = findViewById(R.id.txtFortune);
		detailView.setText(AppState.toDisplayHtml(htmlStr));

		// 計算星宿值日
		dayOffset = AppState.daysSinceBase(1950, 1, 1, selectedYear,selectedMonth,selectedDay);
		// The 28-entry cycle is shifted by 10: an offset of 0 maps to mansionTable row 10, and an
		// offset of 20 gives (20 + 10) % 28 = 2.
		mansionIndex = (dayOffset + 10) % 28;

		detailView = findViewById(R.id.txtStar);
		htmlStr = AppState.mansionTable[mansionIndex][0] + "宿 >>>";

		detailView.setText(AppState.toDisplayHtml(htmlStr));

		// The label for the lucky-gods line depends on both the day description and the mansion
		// name, so it must be computed after mansionIndex.
		String luckyPrefix = AppState.getDayLabel(dayDescription, AppState.mansionTable[mansionIndex][0]);

		columnText = cursor.getString(12).trim();

		// fitting decides which column, 12 or 10, gets the query keyword highlighted. Only the
		// text before and after its first occurrence is kept.
		if(!AppState.fitting && !AppState.queryKeyword.equals("")) {
			// split takes the keyword as a regular expression and drops trailing empty strings.
			// For example, "a鍵b鍵c" split on 鍵 yields a, b and c and shows a, then the highlighted
			// 鍵, then b. Text ending in the keyword yields one part, and text made only of the
			// keyword yields none, hence the three branches.
			String[] chars = columnText.trim().split(AppState.queryKeyword);
			if (chars.length > 1) {
				columnText = chars[0] + "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>" + chars[1];
			} else if (chars.length > 0) {
				columnText = chars[0] + "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>";
			}
			else {
				columnText = "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>";
			}
		}

		htmlStr = columnText + " >>>";

		detailView = findViewById(R.id.txtBigDone);
		detailView.setText(Html.fromHtml(AppState.toDisplayHtml(htmlStr)));

		columnText = cursor.getString(10).trim();

		// The mirror of the block above, applied to column 10 when fitting is set.
		if(AppState.fitting && !AppState.queryKeyword.equals("")) {
			String[] chars = columnText.trim().split(AppState.queryKeyword);
			if (chars.length > 1) {
				columnText = chars[0] + "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>" + chars[1];
			} else if (chars.length > 0) {
				columnText = chars[0] + "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>";
			}
			else {
				columnText = "<font color = '#9900FF'>" + AppState.queryKeyword + "</font>";
			}
		}

		htmlStr = columnText + " >>>";

		detailView = findViewById(R.id.txtLittleDone);
		detailView.setText(Html.fromHtml(AppState.toDisplayHtml(htmlStr)));

		// 計算 沖煞
		detailView = findViewById(R.id.txtFetusGod);
		columnText = cursor.getString(7).trim().replace("  ", " ").replace("醜", "丑").replace("戍", "戌").replace("已", "巳");

		// Characters 3 to 4 of the clash text, with the year's 干支, give the clashed age. The text
		// must be long enough and contain a closing parenthesis, since substring and clashParts[1]
		// are read without checks.
		int age = AppState.getAgeYear(yearGanzhi, columnText.substring(3, 5));

		String [] clashParts = columnText.split(Pattern.quote(")"));
		// Character 1 is taken as the zodiac and the last character as the direction; both are
		// kept in fields for the clash dialog.
		zodiacChar = columnText.substring(1, 2);
		ageText = zodiacChar + age + "歲";
		directionChar = columnText.substring(columnText.length() - 1, columnText.length());
		columnText = clashParts[0] + "," + age + "歲";

		// A second age, one 60-year cycle later, is listed only when it is under 100: age 25 adds
		// 85, while age 45 would give 105 and is left out.
		int secondAge = age + 60;

		if (secondAge < 100)
		{
			columnText = columnText + "," + secondAge + "歲";
			ageText = ageText + "," + secondAge + "歲";
		}
		// The ages are inserted just before the first closing parenthesis; text after a second
		// parenthesis is not put back.
		columnText = columnText + ")" + clashParts[1] + " >>>";

		detailView.setText(AppState.toDisplayHtml(columnText));

		// 計算 五行 用語.

		detailView = findViewById(R.id.txtFiveYaoLovelyWork);
		columnText = cursor.getString(6).trim().replace("  ", " ");
		columnText = columnText + " >>>";
		detailView.setText(AppState.toDisplayHtml(columnText));

		// 計算 吉神

		detailView = findViewById(R.id.txtLovely);
		columnText = cursor.getString(9).trim().replace("  ", " ");
		columnText = luckyPrefix + columnText;
		columnText = columnText + " >>>";

		detailView.setText(AppState.toDisplayHtml(columnText));

		// 計算 凶神
		detailView = findViewById(R.id.txtSpecial);
		columnText = cursor.getString(11).trim().replace("  ", " ");
		columnText = fiercePrefix + columnText;

		//写四离，四绝
		if ((m==2) || (m==5) || (m==8) || (m==11))
		{
			// The mark goes on the day before the term: getSeasonStartTermDay returning 4 while d
			// is 3 appends 四絕, and months 3, 6, 9 and 12 do the same with the mid-season term for
			// 四離. A term on the 1st never matches, since d + 1 is at least 2.
			int termDay = LunarCalendar.getSeasonStartTermDay(y,m);
			if (termDay == (d + 1))
			{
				columnText = columnText + " 四絕";
			}
		}
		else if ((m==3) || (m==6) || (m==9) || (m==12))
		{
			int termDay = LunarCalendar.getSeasonMidTermDay(y,m);
			if (termDay == (d + 1))
			{
				columnText = columnText + " 四離";
			}
		}

		columnText = columnText + " >>>";
		detailView.setText(AppState.toDisplayHtml(columnText));

		// 計算 彭祖百忌.
		detailView = findViewById(R.id.txtCollideDay);
		columnText = cursor.getString(8).trim().replace("  ", " ");
		columnText = columnText + " >>>";
		detailView.setText(AppState.toDisplayHtml(columnText.replace("醜", "丑").replace("戍", "戌").replace("已", "巳")));

		// 計算 胎神占方

		detailView = findViewById(R.id.txtHourCollide);
		columnText = cursor.getString(5).trim().replace("  ", " ");
		columnText = columnText + " >>>";
		detailView.setText(AppState.toDisplayHtml(columnText));

		// 計算 十二時辰吉凶
		String[] dayTokens = dayDescription.split(" ");
		String dayGanzhi = dayTokens[dayTokens.length - 1];
		// getShichenLuck gives a comma-separated list for the day's 干支, or an empty string, in
		// which case the hour views keep their previous text.
		String hourLuck = AppState.getShichenLuck(dayGanzhi);
		if (!hourLuck.equals(""))
		{
			String[] hourEntries = hourLuck.split(",");
			int currentShichen = currentShichenIndex();

			// Entry i goes into hourViews[i] beside shichenRanges[i], so the list must hold at
			// most twelve entries in 23-01 order. Each shows the range, the entry's first two
			// characters and its last character; entries ending in 吉 are red, the rest black.
			for(int i = 0; i < hourEntries.length; i++) {
				String hourHtml;
				String hourText;
				if (hourEntries[i].endsWith("吉"))
				{
					hourText = shichenRanges[i] + hourEntries[i].substring(0, 2) + hourEntries[i].substring(hourEntries[i].length() - 1);
					hourHtml = "<font color ='#FF0000'>" + hourText + "</font>";
				}
				else
				{
					hourText = shichenRanges[i] + hourEntries[i].substring(0, 2) + hourEntries[i].substring(hourEntries[i].length() - 1);
					hourHtml = "<font color ='#000000'>" + hourText + "</font>";
				}
				// Only today's row has a current shichen, so the underline marks the running hour,
				// e.g. 15:30 gives index 8, 15-17.
				if (i == currentShichen)
				{
					hourHtml = "<u>" + hourHtml + "</u>";
				}
				hourViews[i].setText(Html.fromHtml(AppState.toDisplayHtml(hourHtml)));
			}
		}

		// 今日語錄（僅限當天顯示）
		detailView = findViewById(R.id.tvToday);

		// The quote index is dayOffset plus 6, modulo the number of quotes, so each day gets a
		// fixed quote and the next day gets the next one.
		int currentShichen = currentShichenIndex();

		if(currentShichen != -1)
		{
			int contentIndex = dayOffset;
			contentIndex += 6;
			int index = (contentIndex % QuoteStore.quotes.length);
			String content = QuoteStore.quotes[index];
			detailView.setText(AppState.toDisplayHtml(content));
			detailView.setVisibility(View.VISIBLE);
			findViewById(R.id.textView24).setVisibility(View.VISIBLE);
		}
		else
		{
			detailView.setVisibility(View.GONE);
			detailView = findViewById(R.id.textView24);
			detailView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the shichenRanges index of the current hour when the shown day is today, else -1.
	 * Hours fold in pairs starting at 23: 23 gives 24/2 % 12 = 0 (23-01), 0 also gives 0, 1 and 2
	 * give 1 (01-03), and 22 gives 11 (21-23).
	 */
	int currentShichenIndex()
	{
		int code = -1;

		Calendar c =  Calendar.getInstance();

		int cur_yy = c.get(Calendar.YEAR);
		int cur_mm = c.get(Calendar.MONTH) + 1;
		int cur_dd = c.get(Calendar.DAY_OF_MONTH);

		if(selectedYear == cur_yy && selectedMonth == cur_mm && selectedDay == cur_dd )
		{
			int hh = c.get(Calendar.HOUR_OF_DAY);
			code = ((hh + 1)/2)%12;
		}

		return code;
	}

	// [图示] 按鈕.
	public void imgbtnPrev_Click(View v)
	{
		// The arrow buttons step the day directly and, unlike swipes, take no click lock.
		moveDate(-1);
	}

	// [图示] 按鈕.
	public void imgbtnNext_Click(View v)
	{
		moveDate(1);
	}

	// 移動日期及顯示資料.
	void moveDate(int offsetDays)
	{
		// 計算新日期
		Calendar date = Calendar.getInstance();
		// Steps from the day in CalendarActivity's static fields, not from selectedYear/Month/Day,
		// so the two must stay in step. Calendar months are 0-based, hence the -1 here and the +1
		// below. The hour is fixed at 10 so the step starts from a set time rather than the moment
		// of the call.
		date.set(CalendarActivity.shownYear, CalendarActivity.shownMonth - 1, CalendarActivity.shownDay);
		date.set(Calendar.HOUR_OF_DAY, 10);// reset time
		date.add(Calendar.DAY_OF_MONTH, offsetDays);

		CalendarActivity.shownYear = date.get(Calendar.YEAR);
		CalendarActivity.shownMonth = date.get(Calendar.MONTH) + 1;
		CalendarActivity.shownDay = date.get(Calendar.DAY_OF_MONTH);

		// Days outside 1950-01-01 to 2100-12-31 are clamped to the nearest end, so stepping past
		// an end shows that end day again.
		if (CalendarActivity.shownYear > 2100)
		{
			CalendarActivity.shownYear = 2100;
			CalendarActivity.shownMonth = 12;
			CalendarActivity.shownDay = 31;
		}
		else if (CalendarActivity.shownYear < 1950)
		{
			CalendarActivity.shownYear = 1950;
			CalendarActivity.shownMonth = 1;
			CalendarActivity.shownDay = 1;
		}

		// Encodes the day as (year-1900)*375 + (month-1)*31 + (day-1); 375 exceeds 12*31, so years
		// never overlap. E.g. 2014-03-05 gives 114*375 + 62 + 4 = 42816, the value matched against
		// mydate.
		CalendarActivity.dayKey = (CalendarActivity.shownYear - 1900) * 375 + (CalendarActivity.shownMonth - 1) * 31 + (CalendarActivity.shownDay - 1);
		try
		{
			// On a query failure the screen keeps the old day, but shownYear/shownMonth/shownDay have already moved.
			Cursor previous = CalendarActivity.dayCursor;
			CalendarActivity.dayCursor = DatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM auspicious where mydate = " + CalendarActivity.dayKey, null);
			// The old cursor is closed only after the new query has returned, so a failed query
			// leaves dayCursor usable.
			if (previous != null) previous.close();
		} catch (Exception e) {
			return;
		}

		// An empty result leaves the screen on the previous day.
		if (CalendarActivity.dayCursor.getCount() > 0)
		{
			CalendarActivity.dayCursor.moveToFirst();
			fillDetails(CalendarActivity.dayCursor);
		} // if
	}

	public void txtMyReminder_Click(View v)
	{
		AppState.reminderMode = 1;
		startActivity(new Intent(this, MyReminderActivity.class));
	}

	public void ctrlayGuide_Click(View v)
	{
		// Tapping the overlay hides the guide for this visit only; the stored count is handled in
		// shouldShowGuide.
		binding.guideLayout.setVisibility(View.GONE);
	}

	// 顯示選擇的[說明]內容.
	void showDetailDialog(String sTitle, String sMessage) {
		// The message is rendered as HTML. When traditionalChinese is false, the title, message
		// and close-button text are first converted with toSimplified; the close button dismisses
		// the dialog.
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		final View view = inflater.inflate(R.layout.dialog_reminder,
				null);

		final View vTitle = inflater.inflate(R.layout.dialog_reminder_title,
				null);
		TextView tvButton = (Button) view.findViewById(R.id.btnClose);

		if (!AppState.traditionalChinese)
		{
			sMessage = AppState.toSimplified(sMessage);
			sTitle = AppState.toSimplified(sTitle);
			tvButton.setText(AppState.toSimplified(tvButton.getText().toString()));
		}

		TextView tx = view.findViewById(R.id.info);
		tx.setText(Html.fromHtml(sMessage));

		TextView tvTitle = (TextView) vTitle.findViewById(R.id.txtDetailTitle);
		tvTitle.setText(sTitle);

		final AlertDialog dialog = new AlertDialog.Builder(DaysDetailActivity.this).setView(view).setCustomTitle(vTitle)
										   .show();

		tvButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				dialog.dismiss();
			}
		});
	} // showDetailDialog

	void lockClicksBriefly()
	{
		// Sets the flag read by detailClickListener and clears it on the main thread 500 ms later.
		clicksLocked = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				clicksLocked = false;
			}
		}, 500);
	}

	//加入詳細查詢.
	private View.OnClickListener detailClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A tap arriving within 500 ms of a swipe is ignored.
			if (clicksLocked)
				return;

			String sUseText = "", sTitle = "";
			// Column 10 is the default, used for txtLittleDone. Values 15 to 17 are not cursor
			// columns; they select explanations built from mansionIndex, the ganzhi line's text
			// and the clash fields.
			int colIndex = 10;

			// Any exception in this block, including one from the cursor, reaches the catch below,
			// which closes the activity.
			try
			{

				switch (v.getId())
				{

					case R.id.txtBigDone:
						colIndex = 12;
						break;
					case R.id.txtHourCollide:
						colIndex = 5;
						break;
					case R.id.txtFiveYaoLovelyWork:
						colIndex = 6;
						break;
					case R.id.txtCollideDay:
						colIndex = 8;
						break;
					case R.id.txtLovely:
						colIndex = 9;
						break;
					case R.id.txtGans:
						colIndex = 16;
						break;
					case R.id.txtStar:
						colIndex = 15;
						break;
					case R.id.txtFetusGod:
						colIndex = 17;
						break;
					case R.id.txtSpecial:
						colIndex = 11;
						break;
					default:
						colIndex = 10;
						break;
				}

				if (AppState.viewMode == 0)
				{
					// Reads from whichever cursor fillDetails used for the current viewMode; that
					// cursor must still sit on the shown row.
					sUseText = (colIndex < 15) ? AppState.cursor.getString(colIndex) : "";
				} else {
					sUseText = (colIndex < 15) ? CalendarActivity.dayCursor.getString(colIndex) : "";
				}
				detailText = "";
				// 執行選擇的回覆程式.
				if (colIndex == 10 || colIndex == 12)
				{
					sTitle = "擇日用語解釋";
					detailText = AppState.getSelectionDesc(sUseText);
				}
				else if (colIndex == 9)
				{
					// 吉神
					sTitle = "吉神簡介";
					detailView = findViewById(R.id.txtLovely);
					// Lucky and fierce gods are explained from the view's displayed text, which
					// includes the prefix and the trailing >>>, not from the raw column.
					detailText = AppState.getLuckyGodDesc(detailView.getText().toString());
				}
				else if (colIndex == 11)
				{
					// 凶神
					sTitle = "凶神簡介";
					detailView = findViewById(R.id.txtSpecial);
					detailText = AppState.getFierceGodDesc(detailView.getText().toString());
				}
				else if (colIndex == 5)
				{
					// 胎神占方
					sTitle = "胎神占方解釋";
					detailText = AppState.getFetusGodDesc(AppState.fetusGodData, 17);
				}
				else if (colIndex == 8)
				{
					// 彭祖百忌
					sTitle = "彭祖百忌解釋";
					sUseText = sUseText.replace("醜", "丑").replace("戍", "戌").replace("已", "巳");
					detailText = AppState.getPengZuDesc(sUseText);
				}
				else if(colIndex == 6)
				{
					sTitle = "五行用語解釋";
					detailText = AppState.getFiveElementDesc(sUseText);
				}
				else if(colIndex == 15)
				{
					sTitle = "星宿用語解釋";
					detailText = "<font color='#A00000'>先民為觀測日、月、五星運行，以月亮圍繞地球一周約廿八日為單位，劃分廿八個星區，月亮每天經過一區（稱為「宿」），並賦於不同名稱，廣泛應用於古代的天文、宗教、文學及星占、星命、風水等，也用作擇日的輔助參考。</font>";
					detailText += "<br><font color='#9900FF'>●"+AppState.mansionTable[mansionIndex][0]+"宿:</font><font color='#000000'>"+AppState.mansionTable[mansionIndex][1]+"</font>";
				}else if(colIndex == 16) {
					detailView = findViewById(R.id.txtGans);
					detailText = LunarCalendar.describeDay(detailView.getText().toString(), selectedYear, selectedMonth, selectedDay);
					sTitle = LunarCalendar.ritualTitle;
					// An empty description means this day has nothing to explain, so no dialog
					// opens.
					if (detailText.length() == 0)
						return;
				}
				else if(colIndex == 17)
				{
					sTitle = "沖煞用語解釋";
					detailText = "<font color='#A00000'>表示屬"+ ageText + "為正沖，屬"+ zodiacChar + "其他年齡為偏沖，用事之主人是不可以犯正、偏沖，其餘相關人員，必要時可只避開正沖，若為偏沖在擇日學上是可以用的。"
					+ "<br>煞" + directionChar  + "則表示所有生肖，今日若有" + directionChar + "方之行，必須謹慎。</font>";
				}
				showDetailDialog(sTitle, detailText);
			}
			catch (Exception ex)
			{
				// Close Activity.
				finish();
			}
		}
	};

}
