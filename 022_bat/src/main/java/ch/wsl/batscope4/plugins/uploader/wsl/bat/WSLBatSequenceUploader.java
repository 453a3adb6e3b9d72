/*
 * Sends each requested sequence to the upload service. For every id it builds a JSON row with the
 * query below, posts it on a fresh HTTP connection of type sequence carrying the user's name,
 * email and key, and collects the response text. The HTTP and query helpers come from
 * WSLBatUploaderAbstract.
 */
package ch.wsl.batscope4.plugins.uploader.wsl.bat;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.pf4j.Extension;

/**
 * Uploads sequences: each as one JSON object with its project, collection, name, record time,
 * position and verified species.
 */
@Extension
public final class WSLBatSequenceUploader extends WSLBatUploaderAbstract {
    private static final String type = "sequence";
    /**
     * row_to_json turns the inner row into one object keyed by the column aliases, and st_x gives
     * longitude while st_y gives latitude. species lists the verified species ordered by
     * verifications_id, or is null when there are none, as array_agg over no rows returns NULL.
     */
    private static final String sql = "SELECT row_to_json(data) FROM ("
            + "SELECT s.sequences_id AS id, project_name AS project, collection_name AS collection, sequence_name AS name, "
            + "record_timestamp, st_x(gpslocation) AS longitude, st_y(gpslocation) AS latitude, "
            + "(SELECT array_agg(species ORDER BY verifications_id) FROM verifications v WHERE v.sequences_id = s.sequences_id) AS species "
            + "FROM sequences s JOIN collections USING (collections_id) JOIN projects USING (projects_id) "
            + "WHERE s.sequences_id = ?) data";

    @Override
    public List<String> upload(Connection connection, List<? extends Number> ids, String userName, String userEmail, int userKey) throws Exception {
        final List<String> responses = new ArrayList<>();
        // Responses keep the order of ids. An exception on one id ends the loop, and requests
        // already sent stay sent.
        for (Number id : ids) {
            final HttpURLConnection http = constructHttp(type, userName, userEmail, userKey);
            writeData(http, getData(sql, connection, id.longValue()));
            responses.add(getResponse(http).toString());
        }
        return responses;
    }

    @Override
    public String getName() {
        // Appends Sequences to the name supplied by the abstract uploader.
        return super.getName() + "Sequences";
    }
}
