package com.valdetro.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the backend stand-in (stubs/backend/server.py) for the tests: one server per JVM, on the
 * address the build's hosts file gives the code's hosts, logging to stub.dir/backend.log.
 */
public final class Backend {
    static final Path DIR = Paths.get(System.getProperty("stub.dir", "target/stubs"));
    static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");
    static final Path BASE = Paths.get(System.getProperty("project.basedir", "."));
    public static final Path DATA = BASE.resolve("stubs/backend/data.json");

    static {
        // On a phone Retrofit hands its callbacks to the main looper; it does so only where java.vm.name is
        // "Dalvik", and otherwise calls them on OkHttp's threads, where a screen cannot show a dialog. Retrofit
        // reads the name once, when its Platform class loads in the Robolectric sandbox: so load it here first.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private Backend() {
    }

    /** Makes sure the stand-in runs with its own data file. */
    public static void start() {
        start(DATA);
    }

    /**
     * Makes sure the stand-in runs with this data file, restarting it (and so forgetting its state)
     * when another one is running. System properties, unlike statics, are shared by every sandbox.
     */
    public static void start(Path data) {
        run(data.toString(), "stubs/backend/server.py", "--data", data.toString());
    }

    /**
     * Puts in the stand-in's place a server that gives every request this body, for a reply the stand-in
     * never gives (src/test/python/answer.py); the next start() brings the stand-in back, with no state.
     */
    public static void answer(String body) {
        run("answer " + body, "src/test/python/answer.py", "--body", body);
    }

    private static synchronized void run(String key, String script, String... arguments) {
        if (key.equals(System.getProperty("stub.running"))) {
            return;
        }
        stop();
        try {
            List<String> command = new ArrayList<>(List.of("python3", BASE.resolve(script).toString(),
                    "--address", ADDRESS, "--dir", DIR.toString()));
            command.addAll(Arrays.asList(arguments));
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(DIR.resolve("backend.log").toFile()))
                    .start();
            System.setProperty("stub.pid", String.valueOf(process.pid()));
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; !listening(); i++) {
                if (i == 200 || !process.isAlive()) {
                    throw new IllegalStateException("the backend stand-in did not start: see " + DIR.resolve("backend.log"));
                }
                Thread.sleep(50);
            }
            System.setProperty("stub.running", key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stop() {
        String pid = System.getProperty("stub.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(handle -> {
                handle.destroy();
                handle.onExit().join();
            });
            System.clearProperty("stub.pid");
            System.clearProperty("stub.running");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ADDRESS, 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes a copy of the data file with one top-level value replaced, for a test that needs other data. */
    public static Path dataWith(String key, Object value) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)).put(key, value);
        Path copy = DIR.resolve("data-" + key + ".json");
        Files.write(copy, json.toString().getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    /** Runs the main looper until the condition holds: the stand-in answers on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last OTP the stand-in "sent by SMS" to this mobile number, read from its log. */
    public static String lastOtp(String mobileNumber) throws Exception {
        String otp = null;
        for (String line : log()) {
            if (line.startsWith("SMS to " + mobileNumber + ": your OTP is ")) {
                otp = line.substring(line.length() - 6);
            }
        }
        return otp;
    }

    /**
     * Registers a new passport patient with the stand-in, as the app's registration does
     * (registerV2, the OTP from the log, verify_otp, complete-register with an entry date of today),
     * and stores what the app keeps of a signed-in patient. Returns the access token.
     */
    public static String signIn(Context context) throws Exception {
        return signIn(context, DATA, newIdNumber());
    }

    /** Signs a patient with this id number in, with the stand-in running this data file. */
    public static String signIn(Context context, Path data, String idNumber) throws Exception {
        start(data);
        String mobile = "+9665" + String.format("%08d", System.nanoTime() % 100000000L);
        call("POST", "Patient/registerV2", new JSONObject().put("id_number", idNumber).put("id_type", 3)
                .put("mobile_number", mobile).put("language", "en"), null);
        String token = call("POST", "Patient/register/verify_otp", new JSONObject().put("id_number", idNumber)
                .put("otp", Integer.parseInt(lastOtp(mobile))), null).getJSONObject("data").getString("access_token");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        call("POST", "Patient/complete-register", new JSONObject().put("first_name", "Test").put("last_name", "Patient")
                .put("Gender", "M").put("date_of_birth", "1990-01-01").put("nationality_id", 1).put("entry_date", today)
                .put("direct_contact_date", today).put("quarantine_type", 1).put("quarantine_location_id", 0)
                .put("needs_medical_test", false).put("patient_type_id", 1).put("last_visited_country", new JSONArray()), token);
        context.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("access_token", token)
                .putString("id_number", idNumber).putString("mobile_number", mobile).putString("id_type", "3")
                .putString("first_name", "Test").putString("language", "en").putString("isPatientFormCompleted", "Yes").commit();
        return token;
    }

    /** A passport number no other test uses. */
    public static String newIdNumber() {
        return "P" + (System.nanoTime() % 100000000L);
    }

    /** Calls the stand-in directly, as the app would, and returns its reply. */
    public static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.app.example/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The lines the stand-in has logged so far. */
    public static List<String> log() throws Exception {
        return Files.readAllLines(DIR.resolve("backend.log"), StandardCharsets.UTF_8);
    }
}
