package state;

/** Analysis state while a request is running. */
public final class LoadingState {
    public static final LoadingState INSTANCE = new LoadingState();

    private LoadingState() {}
}
