package unnamed;

public class ConnectionSettings {
    public String proxyAddress;
}
