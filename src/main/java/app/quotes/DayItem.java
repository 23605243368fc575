package app.quotes;

/**
 * One row of the auspicious-day query: a day's title, fortune, texts and its cursor position
 * (-1 for the "no result" row).
 */
public class DayItem {

    private final String title;
    private final String fortune;
    private final String goodText;
    private final String badText;
    /**
     * -1 marks the "no result" row, which has no cursor position to move to.
     */
    private final int position;

    /**
     * Values are stored exactly as given. Nothing is checked for null.
     */
    public DayItem(String title, String fortune, String goodText, String badText, int position) {
        this.title = title;
        this.fortune = fortune;
        this.goodText = goodText;
        this.badText = badText;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getFortune() {
        return fortune;
    }

    public String getGoodText() {
        return goodText;
    }

    public String getBadText() {
        return badText;
    }

    public int getPosition() {
        return position;
    }
}
