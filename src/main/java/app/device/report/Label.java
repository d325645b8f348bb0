package app.device.report;

/** Text with a kind; kind 2 prints as "<text>". */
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
            case 2:
                // A null text prints as "<null>".
                return "<" + this.text + ">";
            default:
                // Other kinds print the Object identity, not the text.
                return super.toString();
        }
    }
}
