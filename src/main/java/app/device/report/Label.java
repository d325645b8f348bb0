package app.device.report;

/** A text holder (kind 1): set on one thread, read in a posted action. */
public final class Label {
    public String text;
    public final int kind;

    public Label() {
        // With no arguments, kind is 1 and text stays null.
        this.kind = 1;
    }

    public Label(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }
    @Override
    public String toString() {
        switch (kind) {
            default:
                // Other kinds print the Object identity, not the text.
                return super.toString();
        }
    }
}
