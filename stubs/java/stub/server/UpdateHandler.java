/*
 * Stand-in for the product's server, not the product's code. GET /update/latest.xml: the
 * descriptor of the newest version of the program (<major>, <minor>, <build>,
 * <descriptive_url>), read from <data>/update.xml at each request.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class UpdateHandler implements HttpHandler {
    private final File descriptor;

    UpdateHandler(File dataDir) {
        descriptor = new File(dataDir, "update.xml");
    }

    public void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !"/update/latest.xml".equals(ex.getRequestURI().getPath())
                || !descriptor.isFile()) {
            StubServer.notFound(ex);
            return;
        }
        StubServer.send(ex, 200, "text/xml; charset=utf-8", StubServer.stripComments(Files.readAllBytes(descriptor.toPath())));
    }
}
