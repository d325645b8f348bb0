package app.device.report;

/** One hardware self-test of the report with its stored status (0 not run, 1 pass, 2 fail, 3 skipped). */
public final class SelfTestRow {
    public final String label;
    public final int status;

    public SelfTestRow(String label, int status) {
        this.label = label;
        this.status = status;
    }
}
