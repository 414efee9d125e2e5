package unnamed;

public class StatusInfo {
    public int status;
}
