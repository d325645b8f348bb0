package state;

/** Analysis state holding the text to show: the AI answer, a local summary or an error note. */
public final class ResultState {
    public final String text;

    public ResultState(String text) {
        this.text = text;
    }
}
