package app.device.report;

/** A label/value row of the report: a finding (title, detail) or an info row. */
public final class DetailLine {
    public final String label;
    public final String value;

    public DetailLine(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
