package server;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in backend started by itself, as the README's command does
 * (java -cp target/classes:gson.jar server.StandInServer [port], from the project root): it prints
 * its port and answers a login.
 */
public class StandInServerMainTest {

    @Test(timeout = 30000)
    public void startsFromItsMainAndAnswersLogin() throws Exception {
        String classPath = location(StandInServer.class) + File.pathSeparator + location(Gson.class);
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", classPath, "server.StandInServer", "0").redirectErrorStream(true).start();
        try {
            String port = new BufferedReader(new InputStreamReader(process.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            assertNotNull("the server printed nothing", port);

            URL url = new URL("http://127.0.0.1:" + port.trim()
                    + "/account/driver/login?username=13800000000&password=123456");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            assertTrue(body, body.contains("\"ret\":0") && body.contains("\"token\":\"tk-10001-standin\""));
        } finally {
            process.destroy();
        }
    }

    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
