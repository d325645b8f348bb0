package app.device.report;

/** One health sub-score of the report. */
public final class ScoreRow {
    public final String label;
    public final int score;

    public ScoreRow(String label, int score) {
        this.label = label;
        this.score = score;
    }
}
