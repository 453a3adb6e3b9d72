/*
 * Runs WSLBatSequenceUploader through Runner against a local UploadServer, using test data
 * prepared by Postbat. The class-wide setup points settings and the uploader's url at that server
 * and sets the user's name and key as system properties; each upload call sets the email. Teardown
 * closes the server and clears everything again. The two tests check the bodies and headers the
 * server receives and how an error reply surfaces.
 */
package ch.wsl.batscope4.plugins.uploader.wsl.bat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.wsl.batscope4.runner.Runner;
import ch.wsl.batscope4.server.UploadServer;
import ch.wsl.batscope4.testing.Postbat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WSLBatSequenceUploaderTest {

    @TempDir
    static Path dir;

    static UploadServer server;

    @BeforeAll
    static void start() throws Exception {
        Postbat.fill(dir);
        // Port 0 lets the system choose a free port, which is then read back to build the url.
        server = new UploadServer(0);
        // The settings file is named after the uploader's canonical class name and holds only the
        // url.
        Files.writeString(dir.resolve(WSLBatSequenceUploader.class.getCanonicalName() + ".properties"),
                "url=http://localhost:" + server.getPort() + "/upload");
        System.setProperty("batscope.settings", dir.toString());
        System.setProperty("batscope.user.name", "Ann");
        System.setProperty("batscope.user.key", "42");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        Postbat.clear();
        for (String property : List.of("batscope.settings", "batscope.user.name", "batscope.user.email", "batscope.user.key")) {
            System.clearProperty(property);
        }
    }

    static List<String> upload(String email, List<Long> ids) throws Exception {
        // Setting the email per call lets a test send an empty value.
        System.setProperty("batscope.user.email", email);
        try (Runner.Part part = Runner.load(Paths.get("."))) {
            return Runner.upload(part, ids, System.out);
        }
    }

    @Test
    void serverReceivesEachSequenceWithTheUsersHeaders() throws Exception {
        assertEquals(List.of("{\"status\":\"ok\",\"message\":\"received sequence 1\"}",
                "{\"status\":\"ok\",\"message\":\"received sequence 2\"}"), upload("ann@example.org", List.of(2L, 1L)));
        final Map<String, String> headers = Map.of("Batscope-Type", "sequence", "Batscope-User-Name", "Ann",
                "Batscope-User-Email", "ann@example.org", "Batscope-User-Key", "42");
        // Each body is the JSON row for one id, with species as an array and the record timestamp
        // as text, sent with the same four headers.
        assertEquals(List.of(new UploadServer.Upload(headers, "{\"id\":2,\"project\":\"Jura\",\"collection\":\"Jura 2024\",\"name\":\"jura-1\","
                        + "\"record_timestamp\":\"2024-06-02T23:20:00\",\"longitude\":6.75,\"latitude\":47.125,\"species\":[\"Myotis daubentonii\"]}"),
                new UploadServer.Upload(headers, "{\"id\":1,\"project\":\"Alps\",\"collection\":\"Alps 2024\",\"name\":\"alps-1\","
                        + "\"record_timestamp\":\"2024-06-01T22:10:00\",\"longitude\":7.5,\"latitude\":46.25,\"species\":[\"Pipistrellus pipistrellus\"]}")),
                server.received);
    }

    @Test
    void errorStatusComesBackAsRuntimeException() {
        // An empty email counts as a missing header, and the server's error status comes back as a
        // RuntimeException carrying its message.
        final RuntimeException e = assertThrows(RuntimeException.class, () -> upload("", List.of(1L)));
        assertEquals("Server returned error status: missing header Batscope-User-Email", e.getMessage());
    }
}
