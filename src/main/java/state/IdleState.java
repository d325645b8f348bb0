package state;

/** Analysis state before anything was requested. */
public final class IdleState {
    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {}
}
