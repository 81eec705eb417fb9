/*
 * Keeps the backend's base URL and data folder in system properties, so only the first base() call
 * in a JVM starts the backend and later calls, from any test class, just read them back. setUp
 * runs before each test: it points the app at the backend and resets settings.properties, while
 * the other data files stay as earlier tests left them. idleUntil advances the looper's fake clock
 * in small steps but measures its timeout in real time, since the backend and the app's network
 * threads run in real time.
 */
package com.renvato.forall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part for tests: starts the backend stand-in of stubs/ once per test JVM (Parse keeps
 * the server of its first initialisation) on a free port with a copy of its data, points
 * AppInfo.configUrl at it, installs the manifest's Picasso provider and runs the main looper.
 */
final class StandIn {
    private StandIn() {
    }

    static String base() throws IOException, InterruptedException {
        if (System.getProperty("standin.base") == null) {
            Path data = Files.createDirectories(Path.of("target", "standin")).toAbsolutePath();
            // Copied once under target/standin so tests that edit or delete data files never touch
            // stubs/; Files.walk gives each folder before its contents, so folders exist before
            // files land in them.
            try (var files = Files.walk(Path.of("stubs/backend/data"))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Path to = data.resolve(Path.of("stubs/backend/data").relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            int port;
            // Port 0 lets the system pick a free loopback port; the socket is closed again so the
            // backend can bind it.
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = s.getLocalPort();
            }
            Path log = data.resolve("requests.log");
            // Starts Backend.java as a single-file source program with this JVM's java, passing
            // the port and the data folder.
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/backend/Backend.java", String.valueOf(port), data.toString())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();
            // The backend process is killed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            System.setProperty("standin.data", data.toString());
            System.setProperty("standin.base", "http://localhost:" + port);
            // The backend's output, which goes to requests.log, announces readiness with
            // "listening"; an exit before that throws with the output as message.
            while (!Files.readString(log).contains("listening")) {
                if (!p.isAlive()) {
                    throw new IllegalStateException(Files.readString(log));
                }
                Thread.sleep(50);
            }
        }
        return System.getProperty("standin.base");
    }

    /**
     * What a test's Before runs: the stand-in's settings as shipped, the app pointed at it.
     */
    static void setUp() throws IOException, InterruptedException {
        AppInfo.configUrl = base() + "/config";
        // Restores the shipped settings that setting() may have changed in an earlier test.
        Files.copy(Path.of("stubs/backend/data/settings.properties"), data().resolve("settings.properties"),
                StandardCopyOption.REPLACE_EXISTING);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvato.forAll.time2021.rfdscdz.com.squareup.picasso");
    }

    static Path data() {
        return Path.of(System.getProperty("standin.data"));
    }

    /**
     * The stand-in's request lines so far.
     */
    static String log() {
        try {
            return Files.readString(data().resolve("requests.log"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sets one setting of the running stand-in, or removes it when value is null.
     */
    static void setting(String key, String value) throws IOException {
        Properties p = new Properties();
        Path file = data().resolve("settings.properties");
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        }
        // A null value removes the key, leaving the settings answer without it.
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            p.store(out, null);
        }
    }

    /**
     * Runs the main looper (and its fake clock) until cond holds or timeoutMs passes.
     */
    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Ten fake milliseconds per round, then a short real sleep so other threads can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return cond.getAsBoolean();
    }
}
