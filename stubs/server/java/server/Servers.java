package server;

import server.backend.BackendServer;
import server.cloud.CloudServer;
import server.esign.ESignServer;

/**
 * Starts the replacement servers that stand in, on this machine, for the app's backend
 * (http://localhost:8080), the e-signing service (http://localhost/restapi/v2) and the
 * four cloud stores (http://localhost:8081). Used by the tests and the start command.
 */
public final class Servers {

    private Servers() {
    }

    public static synchronized void start() {
        BackendServer.start();
        ESignServer.start();
        CloudServer.start();
    }

    public static synchronized void reset() {
        start();
        BackendServer.reset();
        ESignServer.reset();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Replacement servers running; stop with Ctrl-C.");
    }
}
