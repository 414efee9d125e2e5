package stub.server;

/** Reads the SMS notification state the server keeps: the code it sent (as the phone shows it) and on/off. */
public final class SmsCodePeek {
    private SmsCodePeek() {
    }

    public static String code(StubServer server, String user) {
        return server.router.smsNotify.pendingCode(user);
    }

    public static boolean enabled(StubServer server, String user) {
        return server.router.smsNotify.isEnabled(user);
    }
}
