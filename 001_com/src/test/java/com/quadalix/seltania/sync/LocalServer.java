/*
 * Runs an external server process on a free local port for a sync test. start finds a port, puts
 * it in place of "{port}" in each argument and starts the process with its output going to a
 * temporary log file. It then polls the port until a connection succeeds. get fetches a path as
 * text, and close destroys the process.
 */
package com.quadalix.seltania.sync;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server on this machine for a sync test: a process started with a free port (the "{port}" of
 * the command), stopped by close(). The sync stand-ins live in stubs/servers/.
 */
public final class LocalServer implements Closeable {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    public static final File SERVERS = new File("../stubs/servers");

    public final int port;
    private final Process process;

    private LocalServer(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static LocalServer start(String... command) throws IOException, InterruptedException {
        int port;
        // Binding port 0 lets the system pick a free port. The socket closes before the process
        // starts, so the process can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> args = new ArrayList<>();
        for (String arg : command)
            args.add(arg.replace("{port}", String.valueOf(port)));
        // Standard output and standard error go together into sync-server-<port>.log in the
        // temporary directory.
        Process process = new ProcessBuilder(args).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "sync-server-" + port + ".log")).start();
        LocalServer server = new LocalServer(port, process);
        // Up to 200 tries, each a connect with a 100 ms timeout followed by a 50 ms sleep on
        // failure: at most about 200 × 150 ms = 30 s.
        for (int i = 0; i < 200; i++) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", port), 100);
                return server;
            } catch (IOException notYet) {
                // Gives up at once if the process has already exited, instead of waiting out all
                // the tries.
                if (!process.isAlive())
                    throw new IOException("server ended: " + Arrays.toString(command));
                Thread.sleep(50);
            }
        }
        // Destroys the process before reporting that it never accepted a connection.
        server.close();
        throw new IOException("server did not start: " + Arrays.toString(command));
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** GET of a path on the server, as text. */
    public String get(String path) throws IOException {
        // Reads the body as UTF-8 line by line and ends each line with '\n', so the text always
        // ends with a newline unless the body is empty.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url() + path).openStream(), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; )
                text.append(line).append('\n');
            return text.toString();
        }
    }

    @Override
    public void close() {
        // Destroys the process without waiting for it to exit.
        process.destroy();
    }
}
