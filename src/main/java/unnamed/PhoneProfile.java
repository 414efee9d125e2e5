package unnamed;

public class PhoneProfile {
    public String phoneNumber;
    public boolean registered;
    public boolean pushSmsConfirmed;
    public int pushSmsMode;
    public String networkLabel;
    public String photoFolder;
    public boolean smsVerified;
    public boolean pushSmsEnabled;
    public int pushSmsStatus;
    public String networkKey;
}
