package unnamed;

public class RecordingClock {
    public void onTime(long elapsed) {  }
}
