package com.zenbefen.android.hzhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend replacement (stubs/server) as its own process, and waiting for the
 * app's background requests while the main looper runs.
 */
public class Backend {

    /**
     * Fixed port: tests build URLs from it, and ensureRunning reuses any process already listening
     * on it.
     */
    public static final int PORT = 18089;
    /**
     * Set only when this run started the process itself.
     */
    private static Process sMain;

    /** Starts the replacement on PORT once for the whole run, unless one already answers there. */
    public static synchronized void ensureRunning() throws Exception {
        if (!answers(PORT)) {
            sMain = start(PORT);
            // Stops the process this JVM started when the run ends. A replacement that was already
            // running is left alone.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    sMain.destroy();
                }
            });
        }
    }

    public static Process start(int port) throws Exception {
        // Runs the stub source file with the same JDK. Its output goes to the file that log()
        // reads.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/HelpServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
        // Up to 300 × 100 ms = 30 s for the port to accept connections.
        for (int i = 0; i < 300 && !answers(port); i++) {
            Thread.sleep(100);
        }
        assertTrue("backend replacement did not start on " + port, answers(port));
        return p;
    }

    /**
     * Any accepted TCP connection counts as running.
     */
    static boolean answers(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Registers a new member on the replacement and logs the app in as that member. */
    public static org.json.JSONObject loginNewMember() throws Exception {
        // "t" followed by up to eight digits.
        String name = "t" + System.nanoTime() % 100000000;
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + PORT + "/mobile/api/app/m_register.php?member_name="
                + name + "&password=secret1&type=m2o");
        java.io.InputStream in = url.openStream();
        // The reply is a JSON array whose first element is the new member.
        org.json.JSONObject user = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8")).getJSONObject(0);
        in.close();
        com.zenbefen.android.hzhelp.common.Variable.SETTING_USER_TOKEN = user.getString("access_token");
        com.zenbefen.android.hzhelp.common.Variable.SETTING_USER_NAME = name;
        com.zenbefen.android.hzhelp.common.Variable.SETTING_USER_ID = user.getString("member_id");
        return user;
    }

    /** The SMS code the replacement printed (it can't send SMS) for this number. */
    public static String smsCode(String mobile) throws Exception {
        String code = null;
        for (String line : log()) {
            if (line.startsWith("SMS to " + mobile + ": ")) {
                // The code is the last six characters of a line. Later lines overwrite earlier
                // ones, so the newest code wins, and null means none was printed.
                code = line.substring(line.length() - 6);
            }
        }
        return code;
    }

    /** What the replacement on PORT has printed: SMS codes and one line per request. */
    static java.util.List<String> log() throws Exception {
        return java.nio.file.Files.readAllLines(new File("target/server-" + PORT + ".log").toPath());
    }

    /** How many lines the replacement has printed so far. */
    public static int logSize() throws Exception {
        return log().size();
    }

    /** No request since the log had {@code from} lines carried a password in its URL. */
    public static void assertNoPasswordInUrls(int from) throws Exception {
        java.util.List<String> log = log();
        // `from` must not exceed the current line count, or subList throws.
        for (String line : log.subList(from, log.size())) {
            org.junit.Assert.assertFalse(line, line.contains("password="));
        }
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms looper time plus a 50 ms sleep, about 15 s of wall time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check, so a condition met on the final round still passes.
        assertTrue("condition not met in time", condition.call());
    }

    /** Lets pending background work and delayed messages finish. */
    public static void settle() throws Exception {
        // Ten rounds: about 0.5 s of wall time and 3 s of looper time, so delayed messages get
        // delivered too.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
