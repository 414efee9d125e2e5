package unnamed;

public interface Callback {
    void onProgress(int progress);
}
