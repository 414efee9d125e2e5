package unnamed;

public class ScreenInfo {
    public static int width;
}
