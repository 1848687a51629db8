/*
 * Starts the Python test server on a fixed local port, at most once per test JVM, and blocks until
 * it accepts connections. A successful connection counts as "running", so a server started earlier
 * or outside the tests is reused. A started process is destroyed when the JVM exits.
 */
package es.fennolix.pharmasearch;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Arranca (una sola vez) el servidor de pruebas stubs/server.py en 127.0.0.1:18089 si no está ya escuchando. */
public final class ServidorPruebas {
    private static final String HOST = "127.0.0.1";
    private static final int PUERTO = 18089;
    /**
     * Holds the process started here; it is not set if the port was already listening.
     */
    private static Process proceso;

    private ServidorPruebas() {}

    /**
     * synchronized so concurrent callers cannot start two processes.
     */
    static synchronized void arrancar() {
        if (escuchando()) return;
        try {
            // Server output is discarded while its errors reach the test console.
            proceso = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PUERTO))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo arrancar stubs/server.py", e);
        }
        final Process iniciado = proceso;
        // The hook destroys the server when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(iniciado::destroy));
        // Polls every 100 ms for up to 10 s, failing early if the process has died.
        long limite = System.currentTimeMillis() + 10_000;
        while (!escuchando()) {
            if (!iniciado.isAlive() || System.currentTimeMillis() > limite)
                throw new IllegalStateException("El servidor de pruebas no escucha en " + HOST + ":" + PUERTO);
            // An interrupt restores the flag and returns without confirming that the server
            // listens.
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    private static boolean escuchando() {
        try (Socket s = new Socket()) {
            // A 300 ms connect timeout keeps each check short.
            s.connect(new InetSocketAddress(HOST, PUERTO), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
