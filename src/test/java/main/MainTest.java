/*
 * Runs Main end to end against BookingStub: it writes props.properties in the working directory,
 * pointing outputDirectory at a fresh temporary folder and baseUrl at the stub, then checks the
 * saved pages.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.BookingStub;

public class MainTest {
    @Test
    public void savesEveryPageOfResults() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress for baseUrl.
        HttpServer server = BookingStub.start(0, 60);
        File output = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "pages").toFile();
        try (FileWriter props = new FileWriter("props.properties")) {
            props.write("startDay=10\nstartMonth=2\nstartYear=2027\nendDay=14\nendMonth=2\nendYear=2027\n"
                    + "outputDirectory=" + output.getPath() + "/\nbaseUrl=http://localhost:" + server.getAddress().getPort() + "\n");
        }
        try {
            Main.main(new String[0]);
        } finally {
            // Stopping in finally frees the port even when Main throws.
            server.stop(0);
        }
        String[] pages = output.list();
        // File.list gives no fixed order, so sort before comparing.
        Arrays.sort(pages);
        assertArrayEquals(new String[]{"booking0.html", "booking1.html", "booking2.html"}, pages);
        String page = Files.readString(new File(output, "booking1.html").toPath(), StandardCharsets.UTF_8);
        // Three pages for 60 hotels, with the second starting at hotel 26, means 25 rows a page.
        assertTrue(page.contains("<p>Hotel 26 in Гудаури, 2027-2-10 to 2027-2-14</p>"));
        assertFalse(page.contains("<p>Hotel 1 "));
    }
}
