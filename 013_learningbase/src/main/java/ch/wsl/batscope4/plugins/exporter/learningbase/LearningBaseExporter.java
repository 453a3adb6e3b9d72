/*
 * Exports call records to CSV files by delegating the query and the file writing to one
 * ExportHandler, built with the bundled SQL resource and a CSV file handler. The constructor reads
 * the bundled description text, then looks for an external SQL file named from the class's package
 * prefix; if that file exists, its query replaces the bundled one, and an external description
 * file may replace the text. The connection, destination path and export calls all forward to the
 * same handler. Author, version and source description come from static fields of
 * LearningBaseExporterPlugin.
 */
package ch.wsl.batscope4.plugins.exporter.learningbase;

import ch.wsl.batscope4.api.exportimport.exporter.ExportDestinationType;
import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;
import ch.wsl.batscope4.api.exportimport.exporter.Exporter;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.export.file.ExportHandler;
import ch.wsl.batscope4.lib.export.file.csv.CSVExportFileHandler;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public final class LearningBaseExporter implements Exporter {
    private static final Logger logger = LoggerFactory.getLogger(LearningBaseExporter.class);
    private final ExportHandler exportHandler;
    private String sqlDescription = "";
    private static final String builtinResourcePrefix = "exporter.learningbase.";

    public LearningBaseExporter() {
        // The SQL resource is passed as a supplier, so the URL is looked up whenever the handler
        // invokes it, not here.
        this.exportHandler = new ExportHandler(() -> LearningBaseExporter.class.getResource(builtinResourcePrefix + "sql"), new CSVExportFileHandler());
        // The override files are this prefix with "sql" or "txt" appended directly, so the prefix
        // must already end with whatever separator the file name needs.
        final String externalPrefix = PlatformUtils.getPackagePrefix(this.getClass().getCanonicalName(), this.getClass().getSimpleName());
        final String overridingSQLFile = externalPrefix + "sql";

        // Any exception in this block is logged. If the built-in text cannot be read, the
        // override check never runs and the description stays empty.
        try {
           this.sqlDescription = IOUtils.toString(this.getClass().getResource(builtinResourcePrefix + "txt"), StandardCharsets.UTF_8);

           // An external SQL file (and optional description) replaces the built-in export query
           if (Files.exists(Paths.get(overridingSQLFile))) {
            logger.info(overridingSQLFile + " is overriding");
            // Try-with-resources closes the stream even if reading or the override throws.
            try (final FileInputStream fis = new FileInputStream(overridingSQLFile)) {
                this.exportHandler.override(IOUtils.toString(fis, StandardCharsets.UTF_8));
            }
            // An external description is only considered once an external SQL file exists; a
            // description file on its own is ignored.
            final String overridingDescriptionFile = externalPrefix + "txt";

            if (Files.exists(Paths.get(overridingDescriptionFile))) {
                // Read as UTF-8, like the SQL file.
                this.sqlDescription = new String(Files.readAllBytes(Paths.get(overridingDescriptionFile)), StandardCharsets.UTF_8);
            }
           }
        } catch (Exception e) {
            // Errors are not rethrown, so construction always completes, keeping whatever query
            // and description were set before the failure.
            logger.error("Failed to read the description or the overriding SQL", e);
        }

    }

    @Override
    public ExportEntity getExportEntity() {
        return ExportEntity.CALL;
    }

    @Override
    public void performExport(@Nonnull List<? extends Number> idsToExport) {
        exportHandler.performExport(idsToExport);
    }

    /**
     * Returns the bundled or external description, or an empty string if reading failed before any
     * text was set.
     */
    public String getDescription() {
        return sqlDescription;
    }

    @Override
    public String getSourceDescription() {
        // Static plugin value; this is null until a LearningBaseExporterPlugin has been
        // constructed.
        return LearningBaseExporterPlugin.getDescription();
    }

    @Override
    public ExportDestinationType getExportDestinationType() {
        return ExportDestinationType.FILE;
    }

    @Override
    public String getFileExtension() {
        // A wildcard pattern rather than a bare extension.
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
