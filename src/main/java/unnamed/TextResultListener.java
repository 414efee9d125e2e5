package unnamed;

public interface TextResultListener
{
    void onResult(String result);
}
