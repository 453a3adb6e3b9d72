/*
 * Exports the selected sequence IDs to a CSV file through a single ExportHandler that is built
 * with a bundled SQL resource and a CSV file handler. Each call to performExport first looks for
 * an SQL file on disk and, if one exists, passes its text to the handler in place of the bundled
 * query. The destination path and the database connection are forwarded to that same handler, so
 * they configure the export that performExport runs. The metadata getters take the author, version
 * and description from the plugin class's static fields.
 */
package ch.wsl.batscope4.plugins.exporter.cscf;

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

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public final class CscfExporter implements Exporter {

	private static final Logger logger = LoggerFactory.getLogger(CscfExporter.class);


	/**
	 * Bundled SQL resource; a file with the same name under the package prefix overrides it.
	 */
	private static final String sqlResourceFile = "export-cscf.sql";


	/**
	 * The resource URL is passed as a supplier, so the handler decides when to resolve it,
	 * relative to this class's package. This one handler instance holds the destination, the
	 * connection and any override between calls.
	 */
	private final ExportHandler exportHandler =
			new ExportHandler(() -> CscfExporter.class.getResource(sqlResourceFile), new CSVExportFileHandler());


	/**
	 * @param idsToExport list of IDs which will be exported in the file
	 */
	@Override
	public void performExport(List<? extends Number> idsToExport) {
		// The path is the package prefix that PlatformUtils derives from the canonical and simple
		// names, followed by the resource name. It is checked on every export, so a file added or
		// edited later takes effect on the next run.
		String overridingSQLFile =  PlatformUtils.getPackagePrefix(getClass().getCanonicalName(),
				getClass().getSimpleName()) + sqlResourceFile;

		if (Files.exists(Paths.get(overridingSQLFile))) {
			logger.info(overridingSQLFile + " is overriding");
			try {
				// The bytes are decoded with the platform default charset.
				exportHandler.override(new String(Files.readAllBytes(Paths.get(overridingSQLFile))));
			} catch (IOException e) {
				// Wrapped as unchecked because performExport declares no checked exceptions; the
				// export is not started.
				throw new RuntimeException("Failed to read " + overridingSQLFile, e);
			}
		}
		exportHandler.performExport(idsToExport);
	}

	/**
	 * @param destinationPath Path where file should be placed.
	 */
	@Override
	public void setDestinationPath(Path destinationPath) {
		exportHandler.setDestinationPath(destinationPath);
	}


	@Override
	public ExportEntity getExportEntity() {
		return ExportEntity.SEQUENCE;
	}

	@Override
	public String getName() {
		return "CSCF/KOF/CCO";
	}

	@Override
	public String getAuthor() {
		// This is null until the plugin constructor has stored the descriptor values.
		return CscfExporterPlugin.getProvider();
	}

	@Override
	public String getVersion() {
		return CscfExporterPlugin.getVersion();
	}

	@Override
	public String getDescription() {
		return CscfExporterPlugin.getDescription();
	}

	@Override
	public String getSourceDescription() {
		return "All verifications of the sequences that are selected.";
	}

	@Override
	public ExportDestinationType getExportDestinationType() {
		return ExportDestinationType.FILE;
	}

	@Override
	public String getFileExtension() {
		// A glob-style filter pattern, not a bare extension.
		return "*.csv";
	}

	@Override
	public String getFileDescription() {
		return "CSV File";
	}

	@Override
	public void setPostbatConnection(Connection connection) {
		exportHandler.setPostbatConnection(connection);
	}
}
