package stub.server;

import java.lang.reflect.Field;

/** Reads the code of the captcha the server drew, as a person reads the picture. */
public final class CaptchaPeek {
    private CaptchaPeek() {
    }

    public static String code(StubServer server, String captchaId) throws Exception {
        for (Field field : StubServer.class.getDeclaredFields()) {
            if (field.getType() == RegHandler.class) {
                field.setAccessible(true);
                return ((RegHandler) field.get(server)).captchaCode(captchaId);
            }
        }
        throw new IllegalStateException("no sign-up service");
    }
}
