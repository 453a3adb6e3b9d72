/*
 * Registers, as a pf4j extension, an exporter that writes sequence data to CSV files through an
 * ExportHandler built from SQL. The constructor loads the bundled description. It then checks for
 * an external SQL file at a path built from the class's package prefix. If that file exists, its
 * text is passed to the handler through override, and a matching txt file, when present, replaces
 * the description. The setters and performExport all forward to the same handler instance.
 */
package ch.wsl.batscope4.plugins.exporter.cscf;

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

import org.apache.commons.io.IOUtils;
import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public final class CscfExporter implements Exporter {

    private static final Logger logger = LoggerFactory.getLogger(CscfExporter.class);

    /**
     * Stays empty if reading the bundled description throws, because the constructor catches and
     * only logs the error.
     */
    private String sqlDescription = "";

    private static final String builtinResourcePrefix = "exporter.cscf.";

    /**
     * The bundled SQL is passed as a supplier of its resource URL rather than as text, and the
     * constructor may later replace it through override.
     */
    private final ExportHandler exportHandler = new ExportHandler(() -> this.getClass().getResource(builtinResourcePrefix + "sql"), new CSVExportFileHandler());

    public CscfExporter() {
        // Both external files use this prefix and differ only in the sql or txt suffix, just as
        // the bundled files are exporter.cscf.sql and exporter.cscf.txt.
        String externalPrefix = PlatformUtils.getPackagePrefix(this.getClass().getCanonicalName(), this.getClass().getSimpleName());
        String overridingSQLFile = externalPrefix + "sql";
        try {
            sqlDescription = IOUtils.toString(this.getClass().getResource(builtinResourcePrefix + "txt"), StandardCharsets.UTF_8);
            // External SQL (and optional description) files take precedence over the bundled resources
            if (Files.exists(Paths.get(overridingSQLFile))) {
                logger.info(overridingSQLFile + " is overriding");
                try (FileInputStream fis = new FileInputStream(overridingSQLFile)) {
                    exportHandler.override(IOUtils.toString(fis, StandardCharsets.UTF_8));
                }
                String overridingDescriptionFile = externalPrefix + "txt";
                // An external description is read only when an external SQL file exists, so a txt
                // file on its own is ignored.
                if (Files.exists(Paths.get(overridingDescriptionFile))) {
                    sqlDescription = new String(Files.readAllBytes(Paths.get(overridingDescriptionFile)), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            // Construction never fails here. If reading the external SQL throws, override is never
            // called, and the description keeps whatever had already been read.
            logger.error("Failed to read the description or the overriding SQL", e);
        }
    }

    public final ExportEntity getExportEntity() {
        return ExportEntity.SEQUENCE;
    }

    public final void performExport(final List<? extends Number> idsToExport) {
        // The ids reach the handler unchanged, with no filtering or checks in this class.
        exportHandler.performExport(idsToExport);
    }

    public final String getName() {
        return "CSCF/KOF/CCO";
    }

    public final String getAuthor() {
        return CscfExporterPlugin.getProvider();
    }

    public final String getVersion() {
        return CscfExporterPlugin.getVersion();
    }

    public final String getDescription() {
        return sqlDescription;
    }

    public final String getSourceDescription() {
        return CscfExporterPlugin.getDescription();
    }

    public final ExportDestinationType getExportDestinationType() {
        return ExportDestinationType.FILE;
    }

    public final String getFileExtension() {
        // Returned as a glob pattern, including the asterisk, rather than as a bare extension.
        return "*.csv";
    }

    public final String getFileDescription() {
        return "CSV File";
    }

    public final void setDestinationPath(final Path destinationPath) {
        exportHandler.setDestinationPath(destinationPath);
    }

    public final void setPostbatConnection(final Connection connection) {
        exportHandler.setPostbatConnection(connection);
    }

}
