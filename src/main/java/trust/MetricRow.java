package trust;

/** One component line of the health breakdown: its title in both languages, a detail line and its score. */
public final class MetricRow {
    public final String englishTitle;
    public final String chineseTitle;
    public final String detail;
    public final int score;

    public MetricRow(String englishTitle, String chineseTitle, String detail, int score) {
        this.englishTitle = englishTitle;
        this.chineseTitle = chineseTitle;
        this.detail = detail;
        this.score = score;
    }
}
