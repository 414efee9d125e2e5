package unnamed;

public interface StateListener {
    void onStateEntered();

    void onStateLeft();
}
