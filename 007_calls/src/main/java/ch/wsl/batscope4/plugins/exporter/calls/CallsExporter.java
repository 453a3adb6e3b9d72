package ch.wsl.batscope4.plugins.exporter.calls;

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

/**
 * Exporter for Calls
 *
 */
@Extension

public final class CallsExporter implements Exporter {

    private static final Logger logger = LoggerFactory.getLogger(CallsExporter.class);

    private String sqlDescription = "";

    private static final String builtinResourcePrefix = "exporter.calls.";

    /**
     * The built-in query is a resource named relative to this class's package and is supplied
     * lazily. An external file found in the constructor may replace it.
     */
    private final ExportHandler exportHandler = new ExportHandler(
            () -> CallsExporter.class.getResource(builtinResourcePrefix + "sql"),
            new CSVExportFileHandler());


    public CallsExporter() {

        // Search for overriding resource files
        String externalPrefix = PlatformUtils.getPackagePrefix(this.getClass().getCanonicalName(), this.getClass().getSimpleName());
        String overridingSQLFile = externalPrefix + "sql";
        String overridingDescriptionFile = externalPrefix + "txt";

        // Any exception here is logged. Whatever was assigned before it stays: an empty
        // description if the built-in text can't be read, or the built-in description if reading
        // an override fails.
        try {

            // The built-in description is loaded first so that it stays in effect when no external
            // override exists. The resource name is relative, so it resolves against this class's
            // package.
            this.sqlDescription = IOUtils.toString(this.getClass().getResource(builtinResourcePrefix + "txt"), StandardCharsets.UTF_8);

            // An external description is only considered when an external SQL file is present. A
            // lone external txt file is ignored.
            if (Files.exists(Paths.get(overridingSQLFile))) {

                logger.info(overridingSQLFile + " is overriding");
                try (final FileInputStream fis = new FileInputStream(overridingSQLFile)) {
                    exportHandler.override(IOUtils.toString(fis, StandardCharsets.UTF_8));
                }

                if (Files.exists(Paths.get(overridingDescriptionFile))) {
                    // The description is replaced only after the overriding SQL has been handed to
                    // the export handler.
                    this.sqlDescription = new String(Files.readAllBytes(Paths.get(overridingDescriptionFile)), StandardCharsets.UTF_8);
                }

            }
        } catch (Exception e) {
            logger.error("Failed to read the description or the overriding SQL", e);
        }


    }

    /**
     * @return the handled ExportEntity
     */
    @Override
    public ExportEntity getExportEntity() {
        return ExportEntity.CALL;
    }

    /**
     * Export a list of ids against this dataset's query
     *
     * @param idsToExport the list of ids to export
     */
    @Override
    public void performExport(@Nonnull final List<? extends Number> idsToExport) {
        this.exportHandler.performExport(idsToExport);
    }

    /**
     * @return The detailed description from the built-in resource file, or from an overriding external file
     */
    @Override
    public String getDescription() {
        return sqlDescription;
    }

    /**
     * @return A brief description from the plugin descriptor
     */
    @Override
    public String getSourceDescription() {
        return CallsExporterPlugin.getDescription();
    }

    /**
     * @return the destination type we supply
     */
    @Override
    public ExportDestinationType getExportDestinationType() {
        return ExportDestinationType.FILE;
    }

    /**
     * @return the file extension we support
     */
    @Override
    public String getFileExtension() {
        // This is a glob pattern, not a bare extension.
        return "*.csv";
    }

    /**
     * @return the description of the file type we support
     */
    @Override
    public String getFileDescription() {
        return "CSV File";
    }

    /**
     * Set the destination path to a file or directory based on what the exporter needs
     *
     * @param destinationPath the path
     */
    @Override
    public void setDestinationPath(@Nonnull final Path destinationPath) {
        this.exportHandler.setDestinationPath(destinationPath);
    }

    /**
     * @return the extension name
     */
    @Override
    public String getName() {
        return "Calls";
    }

    /**
     * @return the extension author
     */
    @Override
    public String getAuthor() {
        return CallsExporterPlugin.getProvider();
    }

    /**
     * @return the extension version
     */
    @Override
    public String getVersion() {
        return CallsExporterPlugin.getVersion();
    }

    /**
     * Set the connection to the PostbatDB
     *
     * @param connection the connection
     */
    @Override
    public void setPostbatConnection(@Nonnull final Connection connection) {
        this.exportHandler.setPostbatConnection(connection);
    }

}
