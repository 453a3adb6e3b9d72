/*
 * Exports selected collections as KML files, one file per collection, into a destination
 * directory. performExport first calls collectionToSequenceId to turn collection ids into
 * collection names with their sequence ids. For each collection it then queries the located
 * sequences and builds one Placemark per row. Both the database connection and the target
 * directory are shared fields that must be set through setPostbatConnection and setDestinationPath
 * before performExport runs. SQL and IO failures are rethrown as RuntimeException, which ends the
 * export; files already written are left in place.
 */
package ch.wsl.batscope4.plugins.exporter.earth;

import ch.wsl.batscope4.api.exportimport.exporter.ExportDestinationType;
import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;
import ch.wsl.batscope4.api.exportimport.exporter.Exporter;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.pf4j.Extension;

@Extension
public class KmlExporter implements Exporter {
    private Connection connection;
    private Path targetDir;

    @Override
    public final ExportEntity getExportEntity() {
        return ExportEntity.COLLECTION;
    }

    @Override
    public final void performExport(List<? extends Number> idsToExport) {
        // The map is a HashMap, so collections are written in no fixed order.
        collectionToSequenceId(idsToExport).forEach((collection, sequences) -> {
            StringBuilder sb = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<kml xmlns=\"http://earth.google.com/kml/2.2\">\n")
                .append("<Document>\n");
            // Rows without a GPS location are skipped, so a collection with no located sequences
            // gives a Document with no Placemarks. Coordinates are written longitude first, as KML
            // expects: st_x 8.5 and st_y 47.25 give "8.50000,47.25000".
            try (PreparedStatement stmt = this.connection.prepareStatement(
                    "SELECT sequence_name AS \"name\", " +
                        "to_char(record_timestamp, 'YYYY-MM-DD HH24:MI:SS') AS \"timestamp\", " +
                        "to_char(st_x(gpslocation), 'FM999.00000') || ',' || to_char(st_y(gpslocation), 'FM99.00000') AS \"coordinates\" " +
                    "FROM sequences " +
                    "WHERE sequences_id IN (SELECT * FROM unnest(?)) " +
                        "AND gpslocation IS NOT NULL;"
                )
            ) {
                // All the ids go in as one bigint SQL array bound to the single placeholder, and
                // unnest turns that array back into rows for the IN test.
                stmt.setArray(1, connection.createArrayOf("bigint", sequences.toArray(new Number[]{})));
                stmt.execute();
                ResultSet rs = stmt.getResultSet();
                while (rs.next()) {
                    // Only the name is escaped. The timestamp and coordinate strings come from the
                    // fixed to_char formats above.
                    sb.append("<Placemark>\n")
                        .append("\t<name>").append(escapeXml(rs.getString("name"))).append("</name>\n")
                        .append("\t<description>").append(rs.getString("timestamp")).append("</description>\n")
                        .append("\t<Point><coordinates>").append(rs.getString("coordinates")).append("</coordinates></Point>\n")
                        .append("</Placemark>\n");
                }
            } catch (SQLException ex) {
                // Throwing inside forEach stops the loop, so collections after the failing one get
                // no file.
                throw new RuntimeException("Failed to get sequences for collection", ex);
            }
            sb.append("</Document>\n")
                .append("</kml>\n");
            // The collection name, with its path separators replaced by "_", is used as the file
            // name in the chosen directory, replacing any existing file of that name.
            try (FileWriter fileWriter = new FileWriter(targetDir.resolve(collection.replace('/', '_').replace('\\', '_') + ".kml").toFile(), StandardCharsets.UTF_8)) {
                fileWriter.write(sb.toString());
            } catch (IOException e) {
                throw new RuntimeException("Failed to write KML", e);
            }
        });
    }

    // Escapes XML markup characters in text content; null passes through unchanged.
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The "&" must be replaced first. Otherwise the "&" produced by the later replacements
        // would be escaped again, and "<" would end up as "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Maps each collection name to the ids of the sequences it contains.
    /* package */ Map<String, List<Number>> collectionToSequenceId(List<? extends Number> collectionIds) {
        // The inner join leaves out collections that have no sequences, so they get no file.
        // Grouping is by name, so collections that share a name are merged into one entry.
        try (PreparedStatement stmt = this.connection.prepareStatement(
            "SELECT collection_name AS \"collection\", array_agg(sequences_id) AS \"sequences\" " +
                "FROM sequences " +
                "JOIN collections USING (collections_id) " +
                "WHERE collections_id IN (SELECT * FROM unnest(?)) " +
                "GROUP BY collection;"
        )) {
            stmt.setArray(1, connection.createArrayOf("bigint", collectionIds.toArray(new Number[]{})));
            stmt.execute();
            Map<String, List<Number>> result = new HashMap<>();
            ResultSet rs = stmt.getResultSet();
            while (rs.next()) {
                // The aggregated bigint array is cast to Number[] and wrapped in a fixed-size
                // list.
                result.put(rs.getString("collection"), Arrays.asList((Number[]) rs.getArray("sequences").getArray()));
            }
            return result;
        } catch (SQLException ex) {
            throw new RuntimeException("Failed to get sequences for collection", ex);
        }
    }

    @Override
    public String getName() {
        return "KML Exporter";
    }

    @Override
    public String getAuthor() {
        // Author, version and description are read from the plugin's static fields, so they are
        // null if no plugin instance has been constructed.
        return EarthExporterPlugin.getProvider();
    }

    @Override
    public String getVersion() {
        return EarthExporterPlugin.getVersion();
    }

    @Override
    public String getDescription() {
        return EarthExporterPlugin.getDescription();
    }

    @Override
    public String getSourceDescription() {
        return "Coordinates and timestamps of sequences in selected collections.";
    }

    @Override
    public ExportDestinationType getExportDestinationType() {
        // A directory destination suits the one-file-per-collection output.
        return ExportDestinationType.DIRECTORY;
    }

    @Override
    public String getFileExtension() {
        // Both file getters return null, because file names and the .kml extension are built in
        // performExport.
        return null;
    }

    @Override
    public String getFileDescription() {
        return null;
    }

    /**
     * This must be called before performExport, which resolves each file name against this
     * directory.
     */
    @Override
    public void setDestinationPath(@Nonnull Path targetDir) {
        this.targetDir = targetDir;
    }

    /**
     * This must be called before performExport, which prepares both of its queries on this
     * connection.
     */
    @Override
    public void setPostbatConnection(@Nonnull Connection connection) {
        this.connection = connection;
    }
}
