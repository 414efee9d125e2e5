package unnamed;

public class EmailSettings {
    public String emailAddress;
}
