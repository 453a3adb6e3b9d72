/*
 * Exports selected calls to a CSV file by delegating to one ExportHandler, built from an SQL
 * resource bundled next to this class and a CSV file handler. The destination path and database
 * connection setters pass their values into that same handler, which performExport then drives.
 * Before each export, a same-named SQL file on disk, if present, replaces the bundled query.
 */
package ch.wsl.batscope4.plugins.exporter.learningbase;

import ch.wsl.batscope4.api.exportimport.exporter.ExportDestinationType;
import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;
import ch.wsl.batscope4.api.exportimport.exporter.Exporter;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.export.file.ExportHandler;
import ch.wsl.batscope4.lib.export.file.csv.CSVExportFileHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;

import javax.annotation.Nonnull;

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public final class LearningBaseExporter implements Exporter {
    private static final Logger logger = LoggerFactory.getLogger(LearningBaseExporter.class);
    private static final String sqlResourceFile = "export-learning-base.sql";
    /**
     * The relative resource name resolves against this class's package, and the supplier defers
     * that lookup until the handler asks for it.
     */
    private final ExportHandler exportHandler = new ExportHandler(
        () -> LearningBaseExporter.class.getResource(sqlResourceFile), new CSVExportFileHandler());

    @Override
    public ExportEntity getExportEntity() {
        return ExportEntity.CALL;
    }

    @Override
    public void performExport(@Nonnull List<? extends Number> idsToExport) {
        // an SQL file at the package-prefixed path replaces the bundled one
        String overridingSQLFile = PlatformUtils.getPackagePrefix(
            this.getClass().getCanonicalName(), this.getClass().getSimpleName()
        ) + LearningBaseExporter.sqlResourceFile;

        // A relative path resolves against the process working directory, and the check runs on
        // every export, so adding or removing the file takes effect on the next run.
        if (Files.exists(Paths.get(overridingSQLFile))) {
            logger.info(overridingSQLFile + " is overriding");
            try {
                // The String constructor decodes the bytes with the platform default charset.
                exportHandler.override(new String(Files.readAllBytes(Paths.get(overridingSQLFile))));
            } catch (IOException e) {
                // performExport declares no checked exceptions, so the read failure is rethrown
                // unchecked and the export does not run.
                throw new RuntimeException("Failed to read " + overridingSQLFile, e);
            }
        }
        exportHandler.performExport(idsToExport);
    }

    @Override
    public String getDescription() {
        return LearningBaseExporterPlugin.getDescription();
    }

    @Override
    public String getSourceDescription() {
        return "All selected calls of verified sequences.";
    }

    @Override
    public ExportDestinationType getExportDestinationType() {
        return ExportDestinationType.FILE;
    }

    @Override
    public String getFileExtension() {
        // Returned as a glob pattern rather than a bare extension.
        return "*.csv";
    }

    @Override
    public String getFileDescription() {
        return "CSV File";
    }

    @Override
    public void setDestinationPath(@Nonnull Path destinationPath) {
        exportHandler.setDestinationPath(destinationPath);
    }

    @Override
    public String getName() {
        return "Learning Base";
    }

    @Override
    public String getAuthor() {
        return LearningBaseExporterPlugin.getProvider();
    }

    @Override
    public String getVersion() {
        return LearningBaseExporterPlugin.getVersion();
    }

    @Override
    public void setPostbatConnection(@Nonnull Connection connection) {
        exportHandler.setPostbatConnection(connection);
    }
}
