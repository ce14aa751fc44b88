// Stand-in for the game's stats/consent/geo servers: runs stubs/server's StandInServer as its own
// process on 127.0.0.1:443 (it does not work inside the Robolectric sandbox) and calls its /standin/ path.
package testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class StandInServerProcess {
    private static Process process;

    private StandInServerProcess() {
    }

    /**
     * Launches the server (from target/classes, key store stubs/server/standin.p12, both under the
     * working directory) and waits until it prints "ready". Does nothing when one already answers.
     */
    public static synchronized void start() throws IOException {
        try {
            get("gdprVersion");
            return;
        } catch (IOException notRunning) {
            // none yet: launch one
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", new File("target/classes").getAbsolutePath(),
                "server.StandInServer", "443", new File("stubs/server/standin.p12").getAbsolutePath());
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process started = builder.start();
        String line = new BufferedReader(new InputStreamReader(started.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            started.destroy();
            throw new IOException("stand-in server did not start: " + line);
        }
        if (process == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(StandInServerProcess::stop));
        }
        process = started;
    }

    /** Ends the server this class started, by its pid. */
    public static synchronized void stop() {
        if (process == null || !process.isAlive()) {
            return;
        }
        ProcessHandle.of(process.pid()).ifPresent(ProcessHandle::destroy);
        try {
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** GET https://127.0.0.1/standin/ + command, e.g. get("api") or get("gdprVersion?version=2"). */
    public static String get(String command) throws IOException {
        return call("GET", command, null);
    }

    /** POST of a url-encoded form (k=v&...) to https://127.0.0.1/standin/ + command. */
    public static String post(String command, String form) throws IOException {
        return call("POST", command, form);
    }

    private static String call(String method, String command, String form) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1/standin/" + command).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status != 200) {
                throw new IOException("stand-in answered " + status + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
