package ch.wsl.batscope4.api.exportimport.exporter;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of exporters, which export the rows of the ids chosen
 * in the host's database.
 */
public interface Exporter extends ExtensionPoint {

    ExportEntity getExportEntity();

    /**
     * Called by the host before performExport.
     */
    default void preExport() {
    }

    void performExport(List<? extends Number> idsToExport);

    /**
     * The WAV files that the host copies after performExport: sequence id to target path.
     */
    default Map<Long, Path> getWavsToExport() {
        return Collections.emptyMap();
    }

    String getDescription();

    String getSourceDescription();

    ExportDestinationType getExportDestinationType();

    String getFileExtension();

    String getFileDescription();

    void setDestinationPath(Path destinationPath);

    void setPostbatConnection(Connection connection);

    String getName();

    String getAuthor();

    String getVersion();
}
