/*
 * Shows the current weather and a day-by-day forecast for a city picked from per-area coordinate
 * tables, with a banner ad and screen tracking. Picking a city in the grid dialog sets
 * AppState.city and the coordinates, then fetchWeather shows a progress dialog and runs
 * loadWeatherData and showWeather on a one-thread executor. requestWeather calls the
 * OpenWeatherMap current and daily endpoints and writes its results straight into AppState,
 * including AppState.forecastDays. showWeather then renders on the main thread. loadState is the
 * shared signal: a polling thread waits for it to leave -1, and messageHandler dismisses the
 * dialog and shows a toast unless it reached 1.
 */
package tw.alvenor.free.farmers.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivity extends Activity {

	/**
	 * Header view for current conditions; showWeather looks it up again before writing, so it does
	 * not depend on onCreate having set it.
	 */
	TextView weatherText;
	ListView forecastList;
	
	/**
	 * The dialog most recently shown by btnSelCity_Click; the city click listener reaches it
	 * through the clicked view's context and cancels it.
	 */
	AlertDialog cityDialog;
	
	/**
	 * -1 while a fetch is pending (set in showLoadingDialog), 0 when the fetch gave no result, 1
	 * once showWeather has rendered. The polling thread and messageHandler both read it.
	 */
	int loadState;

	private ProgressDialog progressDialog;

	private FrameLayout adContainer;
	private com.google.android.gms.ads.AdView adView;

	/**
	 * Written by the city click listener on the main thread and read by requestWeather on the
	 * executor thread.
	 */
	double latitude;
	double longitude;

	/**
	 * AppState.weatherTime split on spaces. Pattern 0 gives six fields (day name with comma, day,
	 * month, year, HH:mm, marker), so index 4 is the clock time and index 5 the marker.
	 */
	String[] dateParts;
	
	/**
	 * Each row is a display name and a "lat,lon" string; row order is the grid position, used both
	 * by CityAdapter and by the click listener when areaCode is 1.
	 */
	String[][] taiwanCities = { { "臺北市", "25.03746,121.564558" },
	        { "新北市", "25.016912,121.461425" },
			{ "基隆市", "25.131596,121.744495" }, { "桃園市", "24.993416,121.301025" },
			{ "新竹市", "24.806616,120.968743" }, { "新竹縣", "24.826961,121.01298" },
			{ "苗栗縣", "24.563507,120.820671" }, { "臺中市", "24.138504,120.678434" },
			{ "彰化縣", "24.075581,120.54468" }, { "南投縣", "23.921111,120.671495" },
			{ "雲林縣", "23.698899,120.526384" }, { "嘉義市", "23.479036,120.446464" },
			{ "嘉義縣", "23.458474,120.292834" }, { "臺南市", "22.992159,120.185097" },
			{ "高雄市", "22.620662,120.311919" }, { "屏東縣", "22.68288,120.487994" },
			{ "宜蘭縣", "24.730715,121.763227" }, { "花蓮縣", "23.991319,121.619807" },
			{ "臺東縣", "22.75487,121.107063" }, { "澎湖縣", "23.577025,119.576396" },
			{ "金門縣", "24.4504,118.3774" }, { "連江縣", "26.19737,119.5397" } };

	/**
	 * Table for areaCode 3; names are in simplified characters, so CityAdapter labels them through
	 * fromSimplified.
	 */
	String[][] chinaCities = { { "广州", "23.132928,113.251156" },
			{ "重庆", "29.562006,106.552665" }, { "贵阳", "26.645760,106.631925" },
			{ "昆明", "24.881869,102.833053" }, { "太原", "37.870801,112.545998" },
			{ "石家庄", "38.040259,114.513237" }, { "济南", "36.651103,117.116997" },
			{ "郑州", "34.744224,113.625404" }, { "合肥", "31.819281,117.231323" },
			{ "南京", "32.061726,118.802264" }, { "上海", "31.235788,121.465734" },
			{ "武汉", "30.595233,114.304496" }, { "长沙", "28.227494,112.938758" },
			{ "南昌", "28.682062,115.862495" }, { "杭州", "30.273177,120.151969" },
			{ "福州", "26.074199,119.293325" }, { "南宁", "22.817373,108.359519" },
			{ "成都", "30.573951,104.065925" }, { "哈尔滨", "45.804074,126.535972" },
			{ "长春", "43.813763,125.324848" }, { "沈阳", "41.805246,123.433744" },
			{ "天津", "39.079937,117.195253" }, { "银川", "38.487728,106.226799" },
			{ "西宁", "36.617816,101.781118" }, { "兰州", "36.061643,103.824913" },
			{ "西安", "34.342683,108.938362" }, { "拉萨", "29.653516,91.169349" } };

	/**
	 * Table for areaCode 5; traditional-character names, labelled through fromTraditional.
	 */
	String[][] hongKongCities = { { "香港", "22.251029,114.156758" },
			{ "京士柏", "22.311321,114.174227" }, { "黃竹坑", "22.245796,114.166975" },
			{ "大埔", "22.442657,114.164963" }, { "打鼓嶺", "22.539050,114.161608" },
			{ "流浮山", "22.436823,113.957802" }, { "沙田", "22.381605,114.190552" },
			{ "屯門", "22.391221,113.971752" }, { "將軍澳", "22.307424,114.259509" },
			{ "西貢", "22.400672,114.347402" }, { "長洲", "22.201666,114.026263" },
			{ "赤鱲角", "22.308490,113.923687" }, { "石崗", "22.429242,114.078296" },
			{ "荃灣", "22.369971,114.114482" }, { "筲箕灣", "22.279162,114.228953" },
			{ "九龍城", "22.330936,114.189017" }, { "赤柱", "22.220442,114.212643" },
			{ "黃大仙", "22.341232,114.192653" }, { "觀塘", "22.312221,114.225991" },
			{ "深水埗", "22.330986,114.161247" }, { "元朗", "22.444386,114.022279" },
			{ "跑馬地", "22.271174,114.182580" } };

	/**
	 * Table for areaCode 7; simplified-character names.
	 */
	String[][] malaysiaCities = { { "峇株", "1.850471,102.953052" },
			{ "乔治城", "5.414701,100.316640" }, { "怡保", "4.610634,101.099224" },
			{ "柔佛", "1.931388,103.048063" }, { "加影", "2.990922,101.786127" },
			{ "巴生", "3.047889,101.439673" }, { "都元国", "4.788277,103.393705" },
			{ "吉隆坡", "3.136601,101.680673" }, { "丁加奴", "4.941375,103.020717" },
			{ "关丹", "3.765401,103.217601" }, { "古晋", "1.606285,110.377794" },
			{ "马六甲", "2.239472,102.265410" }, { "麻坡", "2.063301,102.585459" },
			{ "北干", "3.474614,103.363396" }, { "昔加末", "2.504517,102.820087" },
			{ "芙蓉", "2.737134,101.976587" }, { "西连", "1.161288,110.563924" },
			{ "安顺", "4.028234,101.015626" }, { "槟城", "5.320488,100.479598" },
			{ "实兆远", "4.217489,100.695114" }, { "美里", "4.381377,114.000770" },
			{ "纳闽", "5.320263,115.223844" }, { "亚庇", "6.033247,116.158116" },
			{ "民都鲁", "3.162782,113.055990" }, { "山打根", "5.839778,118.112499" },
			{ "雪邦", "5.978637,116.072013" }, { "兰卡威", "6.318867,99.856492" } };

	/**
	 * Table for areaCode 9; its longer names are why btnSelCity_Click gives this area a single
	 * grid column.
	 */
	String[][] singaporeCities = { { "武吉知马", "1.354988,103.776256" },
			{ "新加坡", "1.363392,103.866028" }, { "巴耶利巴", "1.358167,103.911244" },
			{ "实龙岗", "1.366255,103.867901" }, { "武吉班让新镇", "1.372992,103.754359" },
			{ "樟宜村", "1.364114,103.997846" } };

	/**
	 * Table for areaCode 11, in degrees and minutes rather than decimal degrees. The first entry
	 * has a space after the comma, which the trim in the click listener absorbs.
	 */
	String[][] usCities = { { "波士頓", "42.20, -71.05" }, { "斯坦福", "41.03,-73.32" },
			{ "紐約", "40.45,-73.59" }, { "費城", "39.59,-75.09" },
			{ "巴爾的摩", "39.18,-76.37" }, { "華盛頓", "38.53,-77.01" },
			{ "匹茲堡", "40.26,-80.00" }, { "邁阿密", "25.46,-80.15" },
			{ "克利夫蘭", "41.28,-81.40" }, { "底特律", "42.18,-83.05" },
			{ "亞特蘭大", "33.46,-84.23" }, { "芝加哥", "41.51,-87.39" },
			{ "新奧爾良", "29.57,-90.04" }, { "堪薩斯城", "39.06,-94.40" },
			{ "休斯頓", "29.46,-95.23" }, { "達拉斯", "32.47,-96.48" },
			{ "丹佛", "39.44,-104.59" }, { "洛杉磯", "34.02,-118.18" },
			{ "聖荷西", "37.18,-121.52" }, { "西雅圖", "47.36,-122.19" },
			{ "三藩市", "37.46,-122.25" }, { "檀香山", "21.18,-157.51" } };

	// 取到的氣象資料
	String weatherResult = "";
	int forecastCount = 10;
	/**
	 * Built in onCreate; showWeather calls notifyDataSetChanged on it after a fetch so the list
	 * re-reads AppState.forecastDays.
	 */
	ForecastAdapter forecastAdapter = null;

	// 訂閱選擇城市可以切換的區域
	private AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {
		// The position is an index into whichever table matches AppState.areaCode, the same choice
		// CityAdapter made when it built the grid, so the clicked label and the stored city agree.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((WeatherActivity) view.getContext()).cityDialog.cancel();
			// 換城市之後要顯示的地區名稱
			String[] latLng = null;

			switch (AppState.areaCode) {
			// 台灣
			case 1:
				AppState.city = taiwanCities[position][0];
				latLng = taiwanCities[position][1].split(",");
				break;
			// 中國
			case 3:
				AppState.city = chinaCities[position][0];
				latLng = chinaCities[position][1].split(",");

				break;

			// 香港
			case 5:
				AppState.city = hongKongCities[position][0];
				latLng = hongKongCities[position][1].split(",");
				break;

			// 馬來西亞
			case 7:
				AppState.city = malaysiaCities[position][0];
				latLng = malaysiaCities[position][1].split(",");
				break;

			// 新加坡
			case 9:
				AppState.city = singaporeCities[position][0];
				latLng = singaporeCities[position][1].split(",");
				break;

			// 美國
			case 11:
				AppState.city = usCities[position][0];
				latLng = usCities[position][1].split(",");
				break;
			}
			// trim removes the space in entries such as "42.20, -71.05" before parsing.
			latitude = Double.parseDouble(latLng[0].trim());
			longitude = Double.parseDouble(latLng[1].trim());
			// The US table gives degrees and minutes ("42.20" is 42°20'), turned into degrees here.
			if (AppState.areaCode == 11) {
				// Worked example: 42.20 gives 42 + 0.20*100/60 ≈ 42.333. For -71.05 the cast keeps
				// -71 and % keeps the sign, giving -71 - 0.0833 ≈ -71.083.
				latitude = (int) latitude + latitude % 1 * 100 / 60;
				longitude = (int) longitude + longitude % 1 * 100 / 60;
			}

			// Starts the fetch for the new coordinates; the progress dialog goes up on this
			// main-thread call.
			fetchWeather();

		}
	};

	/**
	 * Holds one parsed current-weather response. It does not override toString, so any
	 * successfully parsed instance turns into a non-empty weatherResult.
	 */
	class WeatherInfo {
		String weatherId;
		String description;
		String temperature;
		String minTemperature;
		String maxTemperature;
		String sunrise; // format: HH:mm
		String sunset; // format: HH:mm
		String date; // format: E, d M yyyy HH:mm a
		String iconCode;
	}

	/**
	 * Created lazily by fetchWeather and shut down by onStop.
	 */
	private ExecutorService executor;

	/**
	 * Bound to the main looper, so the dismiss and the toast run on the UI thread even though the
	 * polling thread sends the message.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Covers both a timeout (still -1) and an empty result (0).
			if (loadState != 1) {
				Toast toast = Toast
						.makeText(WeatherActivity.this, "載入資訊失敗，請檢查網路連線是否流暢！",
								Toast.LENGTH_LONG);
				toast.setGravity(
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * unixTime is in seconds, so it is multiplied by 1000 to get milliseconds. Pattern 0 is the
	 * full stamp, 1 is HH:mm, 3 is the full weekday name, and any other value, including the 4
	 * used for forecast days, is "d M yyyy". No Locale is passed, so names follow the device
	 * default locale.
	 */
	private String formatTime(long unixTime, int patternType) {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date(unixTime * 1000);
		DateFormat dateFormat;
		if (patternType == 0)
			dateFormat = new SimpleDateFormat("E, d M yyyy HH:mm a");
		else if (patternType == 1)
			dateFormat = new SimpleDateFormat("HH:mm");
		else if (patternType == 3)
			dateFormat = new SimpleDateFormat("EEEE"); // 星期,[一],[二]
		else
			dateFormat = new SimpleDateFormat("d M yyyy");
		// Formats in the device's default time zone, taken from a fresh Calendar.
		dateFormat.setTimeZone(calendar.getTimeZone());
		return dateFormat.format(date);
	}

	private void showLoadingDialog() {
		// Reset before the thread starts so a 0 or 1 left by an earlier fetch cannot end the wait
		// at once.
		loadState = -1;
		progressDialog = ProgressDialog.show(this, "", "載入資訊中，請稍候。。。");
		Thread t = new Thread() {
			public void run() {
				try {
					// Checks every 10 ms, at most 1300 times, so the dialog stays up for about 13
					// seconds at most.
					for (int i = 0; i < 13 * 100; i++) {
						sleep(10);
						if (loadState >= 0)
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// In finally, so the dialog is dismissed even if the sleep is interrupted.
					messageHandler.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}

	/**
	 * Called on the executor thread after loadWeatherData, so all view work is posted to the main
	 * looper.
	 */
	private void showWeather() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!weatherResult.equals("")) {
					try {
						// Index 4 of the pattern-0 stamp is the HH:mm time shown at the start of
						// the header.
						dateParts = AppState.weatherTime.split(" ");
						weatherText = (TextView) findViewById(R.id.weatherText);
						weatherText.setText(Html
								.fromHtml("<font color='#FBE7B6'><small><small><small><big>"
										+ (AppState
												.fromTraditional(dateParts[4])
												+ "</big></small></small></small></font><big><big><big>"
												+ AppState.temperature
												+ "℃</big></big></big><small><small><small><big>" + AppState
													.fromTraditional(" 現在<font color='#FBE7B6'> "
															+ AppState.weatherDescription)
													)
										+ "</font><br>"
										+ AppState.city
										+ " <i><font color='#00FF00'>日出 "
										+ AppState.sunrise
										+ "</font> <font color='#FFFF00'>日落 "
										+ AppState.sunset + "</font></i></big></small></small></small>"));
						findViewById(R.id.todayDate).setVisibility(View.INVISIBLE);

						// The list reads AppState.forecastDays directly, which requestWeather has
						// just rewritten.
						forecastAdapter.notifyDataSetChanged();
						// Set only after rendering succeeds; if anything above throws, loadState
						// stays -1 and the poller waits out its full time before the failure
						// toast.
						loadState = 1;
					} catch (Exception e) {
					}
				} else {
					// Lets the poller stop early; messageHandler then shows the failure toast.
					loadState = 0;
				}
			}
		});
	}

	/**
	 * The adaptive banner size takes a width in dp, so pixels are divided by density; for example
	 * 1080 px at density 2.625 gives 411 dp.
	 */
	private com.google.android.gms.ads.AdSize buildAdSize() {
		// Determine the screen width (less decorations) to use for the ad
		// width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float density = metrics.density;
		float adWidthPixels = adContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = metrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);
		return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	private void loadAd() {
		// A new AdView is made on each call, and removeAllViews below drops any earlier one from
		// the container.
		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adContainer.removeAllViews();
		adContainer.addView(adView);

		// The size must be set before loadAd; buildAdSize reads the container width, which is why
		// onCreate calls this from a post.
		adView.setAdSize(buildAdSize());

		Bundle extras = new Bundle();
		// Passed as AdMob network extras to request a collapsible banner anchored to the bottom.
		extras.putString("collapsible", "bottom");

		com.google.android.gms.ads.AdRequest adRequest = ((com.google.android.gms.ads.AdRequest.Builder) new com.google.android.gms.ads.AdRequest.Builder()
				.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras))
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Must be called on the main thread, since it creates the progress dialog before handing the
	 * work to the executor.
	 */
	void fetchWeather() {
		showLoadingDialog();
		// One single-thread executor runs the fetches in turn. onStop shuts it down, and the next
		// fetch makes a new one.
		if (executor == null || executor.isShutdown()) executor = Executors.newFixedThreadPool(1);
		executor.submit(new Runnable() {
			public void run() {
				// The two calls run in this order on the same thread, so showWeather always sees
				// the weatherResult this fetch produced.
				loadWeatherData();
				showWeather();
			}
		});
	}

	/**
	 * Matches an English abbreviation anywhere in the text, so "Monday" and "Mon," both give 星期一.
	 * Text that contains none of the seven, such as a weekday already in Chinese, is returned
	 * trimmed and otherwise unchanged.
	 */
	String translateWeekday(String d) {
		String rt = d.trim();

		if (rt.indexOf("Sun") != -1)
			rt = "星期日";
		else if (rt.indexOf("Mon") != -1)
			rt = "星期一";
		else if (rt.indexOf("Tue") != -1)
			rt = "星期二";
		else if (rt.indexOf("Wed") != -1)
			rt = "星期三";
		else if (rt.indexOf("Thu") != -1)
			rt = "星期四";
		else if (rt.indexOf("Fri") != -1)
			rt = "星期五";
		else if (rt.indexOf("Sat") != -1)
			rt = "星期六";

		return rt;
	}

	/**
	 * Matches the whole trimmed token, ignoring case. Forecast dates use pattern "d M yyyy", so
	 * the month arrives as a number and takes the last branch: "3" becomes "3月".
	 */
	String translateMonth(String d) {
		String rt = d.trim();

		if (rt.equalsIgnoreCase("Jan"))
			rt = "1月";
		else if (rt.equalsIgnoreCase("Feb"))
			rt = "2月";
		else if (rt.equalsIgnoreCase("Mar"))
			rt = "3月";
		else if (rt.equalsIgnoreCase("Apr"))
			rt = "4月";
		else if (rt.equalsIgnoreCase("May"))
			rt = "5月";
		else if (rt.equalsIgnoreCase("Jun"))
			rt = "6月";
		else if (rt.equalsIgnoreCase("Jul"))
			rt = "7月";
		else if (rt.equalsIgnoreCase("Aug"))
			rt = "8月";
		else if (rt.equalsIgnoreCase("Sep"))
			rt = "9月";
		else if (rt.equalsIgnoreCase("Oct"))
			rt = "10月";
		else if (rt.equalsIgnoreCase("Nov"))
			rt = "11月";
		else if (rt.equalsIgnoreCase("Dec"))
			rt = "12月";
		else
			rt += "月";

		return rt;
	}

	/** Load weather information.
	 **/
	public void loadWeatherData() {
		// Cleared first so a result from an earlier city cannot be shown if this fetch fails.
		weatherResult = "";
		try {

			// requestWeather marks a failed parse with the date "EMPTY", which leaves the result
			// empty; a failed fetch throws and leaves it empty too.
			WeatherInfo info = requestWeather(latitude, longitude, "zh_tw");
			weatherResult = "EMPTY".equals(info.date) ? "" : info.toString();
			if (weatherResult.equals("")) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes two requests in order, the current conditions and then the 7-day daily forecast, and
	 * parses both inside one try. Any parse or lookup failure marks info.date as "EMPTY". AppState
	 * fields written before the failure keep their new values.
	 */
	public WeatherInfo requestWeather(double latitude, double longitude,
			String language) {
		WeatherInfo info = new WeatherInfo();
		// units=metric makes temperatures Celsius; lat, lon and lang come straight from the
		// arguments.
		String uri = AppState.weatherBase("http://api.openweathermap.org") + "/data/2.5/weather?lat="
				+ latitude + "&lon=" + longitude + "&lang=" + language
				+ "&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID";
		JSONObject rootObj;
		String currentResult = AppState.fetchUrl(uri);
		try {
			// Set before any parsing, so it is true after every call, including one that ends in
			// "EMPTY".
			AppState.hasForecast = true;

			// current data
			rootObj = new JSONObject(currentResult);
			// Adding 0.65 before flooring rounds up from .35; for example 21.4 becomes 22, 21.3
			// becomes 21 and -2.0 stays -2.
			info.temperature = (int) Math.floor(Float.parseFloat(rootObj
					.getJSONObject("main").getString("temp"))
					+ 0.65f) + "";
			AppState.temperature = info.temperature;

			rootObj.getJSONObject("main");

			// Pattern 0; showWeather and onCreate later split this stamp on spaces and take field
			// 4.
			info.date = formatTime(rootObj.getLong("dt"), 0);
			AppState.weatherTime = info.date;

			JSONObject sysData = rootObj.getJSONObject("sys");
			info.sunrise = formatTime(sysData.getLong("sunrise"), 1);
			info.sunset = formatTime(sysData.getLong("sunset"), 1);
			AppState.sunrise = info.sunrise;
			AppState.sunset = info.sunset;

			// Only the first entry of the weather array is read.
			JSONObject weatherObj = rootObj.getJSONArray("weather")
					.getJSONObject(0);
			info.description = weatherObj.getString("description");
			AppState.weatherDescription = info.description;
			info.weatherId = weatherObj.getInt("id") + "";

			// Load other day data
			String dailyResult = AppState
					.fetchUrl(AppState.weatherBase("http://api.openweathermap.org") + "/data/2.5/forecast/daily?lat="
									+ latitude + "&lon=" + longitude + "&cnt="
									+ 7 + "&lang=" + language + "&units="
									+ "metric&appid=YOUR_OPENWEATHERMAP_APP_ID");

			rootObj = new JSONObject(dailyResult);
			JSONArray array = rootObj.getJSONArray("list");
			// The adapter shows a window of forecastDays starting at forecastOffset; resetting the
			// offset to 0 makes the window start at the first returned day.
			AppState.forecastCount = array.length();
			AppState.forecastOffset = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject day = array.getJSONObject(i);
				JSONObject dayWeather = day.getJSONArray("weather")
						.getJSONObject(0);
				JSONObject tempObj = day.getJSONObject("temp");

				// Pattern 3 gives the weekday name for translateWeekday; pattern 4 falls to the
				// default "d M yyyy", which getView splits into day and month.
				AppState.forecastDays[i].weekday = formatTime(day.getLong("dt"), 3);
				AppState.forecastDays[i].dateText = formatTime(day.getLong("dt"), 4);
				// Same +0.65 then floor rounding as the current temperature: a minimum of 18.4
				// becomes 19.
				AppState.forecastDays[i].minTemp = (int) Math.floor(tempObj.getDouble("min") + 0.65f) + "";
				AppState.forecastDays[i].maxTemp = (int) Math.floor(tempObj.getDouble("max") + 0.65f) + "";
				// Stored as a string; getView parses it back and clamps it before using it as an
				// index into AppState.weatherIcons.
				AppState.forecastDays[i].iconIndex = AppState.getWeatherIcon(dayWeather.getInt("id"), i) + "";
				// The daily probability of precipitation, 0 to 1, kept as text; getView turns it
				// into a percentage.
				AppState.forecastDays[i].precipitation = day.getDouble("pop") + "";
				AppState.forecastDays[i].description = dayWeather.getString("description");

				// The first daily entry gives today's range, and its description replaces the one
				// from the current-conditions response.
				if (i == 0) {
					// Today data
					info.minTemperature = (int) Math.floor(tempObj.getDouble("min") + 0.65) + "";
					info.maxTemperature = (int) Math.floor(tempObj.getDouble("max") + 0.65) + "";
					info.iconCode = AppState.forecastDays[0].iconIndex;
					info.description = AppState.forecastDays[0].description;
				}

			}

		} catch (Exception e) {
			// The marker loadWeatherData checks to treat the fetch as empty.
			info.date = "EMPTY";
		}

		return info;
	}

	/**
	 * From Android M on, only Wi-Fi or cellular transport on the active network counts as
	 * available. Before M it checks that the active network info reports connected. Without a
	 * ConnectivityManager it returns false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				Network network = cm.getActiveNetwork();
				NetworkCapabilities capabilities = cm
						.getNetworkCapabilities(network);

				return capabilities != null
						&& (capabilities
								.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities
								.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
			} else {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();

				return networkInfo != null && networkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * Reports a screen view named after the activity's simple class name; the application object
	 * must be a GoogleAnalyticsApp or the cast throws.
	 */
	void trackScreen(Activity activity) {
		com.google.android.gms.analytics.Tracker t = ((GoogleAnalyticsApp) activity.getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
		t.setScreenName(activity.getClass().getSimpleName());
		t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Lists the city names of the current area in the selection grid. Item count and labels follow
	 * the same areaCode switch as the click listener, and an area with no table gives an empty
	 * grid.
	 */
	public class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			switch (AppState.areaCode) {
			// 台灣
			case 1:
				return taiwanCities.length;
				// 中國
			case 3:
				return chinaCities.length;

				// 香港
			case 5:
				return hongKongCities.length;

				// 馬來西亞
			case 7:
				return malaysiaCities.length;

				// 新加坡
			case 9:
				return singaporeCities.length;

				// 美國
			case 11:
				return usCities.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Items are their positions; the click listener indexes the tables directly instead of
			// calling getItem.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled; its TextView is cached in the tag so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.location_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.location);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (AppState.areaCode) {
			// 台灣
			case 1:
				// Tables written in traditional characters go through fromTraditional, simplified
				// ones through fromSimplified.
				holder.label.setText(AppState.fromTraditional(taiwanCities[position][0]));
				break;
				// 中國
			case 3:
				holder.label.setText(AppState.fromSimplified(chinaCities[position][0]));
				break;

				// 香港
			case 5:
				holder.label.setText(AppState.fromTraditional(hongKongCities[position][0]));
				break;

				// 馬來西亞
			case 7:
				holder.label.setText(AppState.fromSimplified(malaysiaCities[position][0]));
				break;

				// 新加坡
			case 9:
				holder.label.setText(AppState.fromSimplified(singaporeCities[position][0]));
				break;

				// 美國
			case 11:
				holder.label.setText(AppState.fromTraditional(usCities[position][0]));
				break;
			}
			return convertView;

		}

	}

	public class ViewHolder {
		TextView label;
	}

	/**
	 * Shows at most 7 forecast days from AppState.forecastDays, starting at
	 * AppState.forecastOffset, for the forecast ListView.
	 */
	public class ForecastAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ForecastAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Example: with 10 days and offset 2 there are 8 left, capped to 7; with 5 days and
			// offset 0 it returns 5.
			if (AppState.forecastCount - AppState.forecastOffset > 7)
				return 7;
			else
				return AppState.forecastCount - AppState.forecastOffset;
		}

		@Override
		public Object getItem(int arg0) {
			return AppState.forecastDays[AppState.forecastOffset + arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			String[] dateFields;

			try {
				// dateText has the form "d M yyyy", so field 0 is the day and field 1 the month
				// number.
				dateFields = AppState.forecastDays[AppState.forecastOffset + position].dateText.split(" ");
			} catch (Exception e) {
				return v;
			}
			// Every area takes the default branch, so all areas share the forecast_item layout.
			switch (AppState.areaCode) {
			// -- Other area --
			default:
				v = inflater.inflate(R.layout.forecast_item, null);
				ImageView img = (ImageView) v.findViewById(R.id.weatherIcon);
				TextView forecastDate = (TextView) v
						.findViewById(R.id.forecastDate);
				TextView forecastDesc = (TextView) v
						.findViewById(R.id.forecastDesc);
				TextView forecastDegree = (TextView) v
						.findViewById(R.id.forecastDegree);

				// Out-of-range icon codes use the last icon
				int iconIndex = Integer.parseInt(AppState.forecastDays[AppState.forecastOffset + position].iconIndex);
				if (iconIndex > 47 || iconIndex < 0)
					iconIndex = 48;
				img.setImageResource(AppState.weatherIcons[iconIndex]);
				// Example: a dateText with day 7 and month 3 shows as "3月7日" under the weekday.
				forecastDate.setText(Html.fromHtml("<big>"
						+ translateWeekday(AppState.forecastDays[AppState.forecastOffset + position].weekday)
						+ "</big><br><font color='#00FF00'>"
						+ translateMonth(dateFields[1]) + dateFields[0] + "日</font>"));

				try {
					// Scaling by 20, truncating, then multiplying by 5 rounds down to a multiple
					// of 5: 0.37 gives 7 steps, shown as "35%"; 0.03 gives "00%". A value that
					// fails to parse clears the field.
					int steps = (int) (Double
							.parseDouble(AppState.forecastDays[AppState.forecastOffset + position].precipitation) * 20);
					forecastDegree.setText(String.format("%02d", steps * 5) + "%");
				} catch (Exception e) {
					forecastDegree.setText("");
				}
				// Only the first row of the window gets the (今日) label.
				if (position == 0)
					forecastDesc.setText(Html.fromHtml("<big>"
							+ AppState.forecastDays[AppState.forecastOffset + position].minTemp + "~"
							+ AppState.forecastDays[AppState.forecastOffset + position].maxTemp
							+ "℃</big><small>(今日)</small><br><font color='#FBE7B6'>"
							+ AppState.fromTraditional(AppState.forecastDays[AppState.forecastOffset + position].description)
							+ "</font>"));
				else
					forecastDesc.setText(Html.fromHtml("<big>"
							+ AppState.forecastDays[AppState.forecastOffset + position].minTemp + "~"
							+ AppState.forecastDays[AppState.forecastOffset + position].maxTemp
							+ "℃</big><br><font color='#FBE7B6'>"
							+ AppState.fromTraditional(AppState.forecastDays[AppState.forecastOffset + position].description)
							+ "</font>"));

				break;

			}
			return v;
		}
	}

	// Show the city selection dialog
	public void btnSelCity_Click(View v) {

		CityAdapter cityAdapter = new CityAdapter(this);
		GridView gridView = new GridView(this);
		gridView.setBackgroundColor(0xFFFFFFCB);
		gridView.setCacheColorHint(0xFFFFFFCB);
		// Area 9 uses a single column; every other area uses three.
		if (AppState.areaCode != 9)
			gridView.setNumColumns(3);
		else
			gridView.setNumColumns(1);
		gridView.setAdapter(cityAdapter);
		gridView.setOnItemClickListener(cityClickListener);

		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		final View titleView = inflater.inflate(R.layout.message_title, null);
		TextView dialogTitle = (TextView) titleView
				.findViewById(R.id.message_tv);
		dialogTitle.setText(AppState.fromTraditional("請選擇區域"));

		// Kept in cityDialog so the click listener can cancel it once a city is picked.
		cityDialog = new AlertDialog.Builder(this).setView(gridView)
				.setCustomTitle(titleView).setInverseBackgroundForced(true)
				.show();
	}

	public void button1_Click(View v) {
		Intent intent = new Intent();
		// Starts a fresh instance of this same activity on top of the current one.
		intent.setClass(this, WeatherActivity.class);
		startActivity(intent);
	}

	public void imgbtnReturn_Click(View v) {
		finish();
	}

	/**
	 * ************************************************************
	 * Process activity state
	 * @param savedInstanceState
	 *           ************************************************************
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Menu1Activity.showInterstitialAd();
		setContentView(R.layout.weather_main_op);

		Button btnSel = (Button) findViewById(R.id.btnSelCity);
		// areaCode 16 hides the city button; for other areas the label is replaced with a
		// simplified-character text unless AppState.traditionalChinese is set.
		if (AppState.areaCode != 16) {
			if (AppState.traditionalChinese)
				;
			else
				btnSel.setText("选择其它区域");
		} else
			btnSel.setVisibility(View.GONE);

		com.google.android.gms.ads.MobileAds.initialize(this,
				new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
					}
				});


		adContainer = (FrameLayout) findViewById(R.id.ad_container);

		if (isNetworkAvailable()) {
			// Posted so it runs after the container has been laid out and buildAdSize can read its
			// width; with no network the container is hidden and no ad is requested.
			adContainer.post(new Runnable() {
				@Override
				public void run() {
					int num = AppState.adCounter++;
					num = num % 5;
					loadAd();
				}
			});
		} else {
			adContainer.setVisibility(View.GONE);
		}

		// onCreate starts no fetch; the header and list show whatever an earlier fetch left in
		// AppState until the user picks a city.
		forecastAdapter = new ForecastAdapter(this);
		weatherText = (TextView) findViewById(R.id.weatherText);
		forecastList = (ListView) findViewById(R.id.forecastList);
		forecastList.setAdapter(forecastAdapter);
		try {
			dateParts = AppState.weatherTime.split(" ");
			// dateParts comes from AppState.weatherTime. If no fetch has filled it, the exception
			// is swallowed and the text stays empty.
			if (AppState.hasForecast) {
				weatherText
						.setText(Html
								.fromHtml("<font color='#FBE7B6'><small><small><small><big>"
										+ (AppState
												.fromTraditional(dateParts[4])
												+ "</big></small></small></small></font><big><big><big>"
												+ AppState.temperature
												+ "℃</big></big></big><small><small><small><big>"
												+ AppState
												.fromTraditional(" 現在<font color='#FBE7B6'> "
														+ AppState.weatherDescription)
												)
										+ "</font><br>"
										+ AppState.city
										+ " <i><font color='#00FF00'>日出 "
										+ AppState.sunrise
										+ "</font> <font color='#FFFF00'>日落 "
										+ AppState.sunset + "</font></i></big></small></small></small>"));
				findViewById(R.id.todayDate).setVisibility(View.INVISIBLE);
			} else
				weatherText
						.setText(Html
								.fromHtml("<font color='#FBE7B6'><small><small><small><big>"
										+ (AppState
												.fromTraditional(dateParts[4] + "&nbsp;" + dateParts[5])
												+ "</big></small></small></small></font><big><big><big>"
												+ AppState.temperature
												+ "℃</big></big></big><br><small><small><small><big>"
												+ AppState
												.fromTraditional(" 現在<font color='#FBE7B6'> "
														+ AppState.weatherDescription)
												)
										+ "</font><br>"
										+ AppState.city
										+ " <i><font color='#00FF00'>日出 "
										+ AppState.sunrise
										+ "</font> <font color='#FFFF00'>日落 "
										+ AppState.sunset + "</font></i></big></small></small></small>"));

		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Releases the AdView created by loadAd; adView stays null if no ad was loaded.
			adView.destroy();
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

	protected void onResume() {
		super.onResume();

		// Reports a screen view on every resume, not only on first creation.
		trackScreen(this);

		if (adView != null) {
			adView.resume();
		}
	}

	protected void onStart() {
		super.onStart();
		com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
				.reportActivityStart(this);
	}

	protected void onStop() {
		try {
			// shutdownNow interrupts a fetch in progress; the polling thread is not stopped and
			// still posts the dismiss message when it ends.
			if (executor != null && !executor.isShutdown())
				executor.shutdownNow();
			com.google.android.gms.analytics.GoogleAnalytics
					.getInstance(this)
					.reportActivityStop(this);
		} catch (Exception e) {
		}
		super.onStop();

	}

}
