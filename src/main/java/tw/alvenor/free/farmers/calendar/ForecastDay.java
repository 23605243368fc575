package tw.alvenor.free.farmers.calendar;

/**
 * One day of the daily forecast, as text. Menu1Activity fills AppState.forecastDays and
 * WeatherActivity shows the same entries.
 */
public class ForecastDay {
    /**
     * All fields hold text as shown; numeric values such as temperatures stay strings here.
     */
    String weekday;       // "EEEE"
    String dateText;      // "d M yyyy"
    String minTemp;
    String maxTemp;
    String precipitation; // probability of precipitation, 0..1
    String iconIndex;     // index into AppState.weatherIcons
    String description;
}
