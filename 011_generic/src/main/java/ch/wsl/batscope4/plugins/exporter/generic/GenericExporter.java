/*
 * Shared base for the metadata exporters: it loads SQL from an override file or a bundled
 * resource, turns project or collection ids into names and child id lists, and writes one
 * metadata.csv per target directory through a single ExportHandler. setDestinationPath and
 * setPostbatConnection must be called before performExport, since subclasses read targetDir and
 * every query uses connection.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportDestinationType;
import ch.wsl.batscope4.api.exportimport.exporter.Exporter;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.export.file.ExportHandler;
import ch.wsl.batscope4.lib.export.file.csv.CSVExportFileHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericExporter implements Exporter {

	private final static Logger logger = LoggerFactory.getLogger(GenericExporter.class);

	/**
	 * Bundled query resources; before using one, the code first looks for a file with the same
	 * name under the exporter's package prefix.
	 */
	static private final String sqlResourceFile = "export-generic-metadata.sql";
	static private final String sqlResourceFile_Path = "export-generic-metadata-path.sql";
	static private final String sqlResourceFile_Col2Seq = "export-generic-metadata-col2seq.sql";
	static private final String sqlResourceFile_Prj2Seq = "export-generic-metadata-prj2seq.sql";

	/**
	 * Root output directory, package-private so subclasses can resolve per-project and
	 * per-collection subdirectories from it.
	 */
	Path targetDir;
	private Connection connection;

	/**
	 * One handler is reused for every metadata.csv; its default query is supplied lazily as the
	 * bundled resource URL, and each exportMetadata call resets its destination.
	 */
	private ExportHandler exportHandler = new ExportHandler(
		() -> GenericExporter.class.getResource(sqlResourceFile),
		new CSVExportFileHandler()
	);

	private String getSQL(String ResourceName) {
		try {

			// Built from the concrete subclass, so each exporter class looks for its own override
			// file.
			final String overridingSQLFile = PlatformUtils.getPackagePrefix(this.getClass().getCanonicalName(), this.getClass().getSimpleName()) + ResourceName;

			String sql;
			if (Files.exists(Paths.get(overridingSQLFile))) {
				logger.info(overridingSQLFile + " is overriding");
				sql = new String(Files.readAllBytes(Paths.get(overridingSQLFile)));
			} else {
				// Fallback is the resource bundled next to GenericExporter, read as UTF-8; a
				// failure in either branch is rethrown unchecked with the resource name.
				try (InputStream is = GenericExporter.class.getResourceAsStream(ResourceName)) {
					sql = IOUtils.toString(is, StandardCharsets.UTF_8);
				}
			}

			return sql;
		} catch (final Exception e) {
			throw new RuntimeException("SQL-Resource not found: " + ResourceName, e);
		}
	}

	/**
	 * Writes metadata.csv for the given sequence ids into targetDir, creating missing directories
	 * first; for example, /out/A gives /out/A/metadata.csv. Calls must not overlap, because they
	 * share exportHandler and its destination.
	 */
	void exportMetadata(final Path targetDir, final List<? extends Number> sequenceIds) {
		try {
			Files.createDirectories(targetDir);
			exportHandler.setDestinationPath(targetDir.resolve("metadata.csv"));

			final String overridingSQLFile = PlatformUtils.getPackagePrefix(this.getClass().getCanonicalName(), this.getClass().getSimpleName()) + sqlResourceFile;

			// The override for the main metadata query is handled here and not in getSQL, because
			// the handler runs that query itself.
			if (Files.exists(Paths.get(overridingSQLFile))) {
				logger.info(overridingSQLFile + " is overriding");
				final String sql = new String(Files.readAllBytes(Paths.get(overridingSQLFile)));
				exportHandler.override(sql);
			}

			exportHandler.performExport(sequenceIds);
		} catch (final IOException e) {
			throw new RuntimeException("Failed to export metadata", e);
		}
	}

	/**
	 * Gets a map with sequenceIds as keys and their corresponding target paths as values
	 * @param sequenceIds list of sequenceIds
	 */
	Map<Long, Path> getTargetPaths(final List<? extends Number> sequenceIds) {
		final String sql = getSQL(sqlResourceFile_Path);

		try (PreparedStatement stmt = connection.prepareStatement(sql)) {

			// All ids go as one bigint array into the query's first parameter, so each call runs a
			// single query whatever the list length.
			stmt.setArray(1, connection.createArrayOf("bigint", sequenceIds.toArray(new Number[0])));
			stmt.execute();

			final Map<Long, Path> result = new HashMap<>();
			ResultSet rs = stmt.getResultSet();
			while (rs.next()) {
				long id = rs.getLong("id");
				String project = rs.getString("project");
				String collection = rs.getString("collection");
				String sequence = rs.getString("sequence");

				Path target = targetDir;
				// PROJECT has no break and falls through into COLLECTION: with targetDir /out,
				// project P, collection C and sequence S, PROJECT gives /out/P/C/S.wav, COLLECTION
				// gives /out/C/S.wav and SEQUENCE gives /out/S.wav.
				switch (getExportEntity()) {
					case PROJECT:
						target = target.resolve(project);
					case COLLECTION:
						target = target.resolve(collection);
					case SEQUENCE:
						break;
					default:
						throw new IllegalArgumentException("Invalid ExportEntity");
				}
				target = target.resolve(sequence + ".wav");
				result.put(id, target);
			}

			return result;
		} catch (SQLException ex) {
			throw new RuntimeException("Failed to get target paths", ex);
		}
	}

	/**
	 * Gets a map with collection names as keys and list of their sequences' ids as values
	 */
	Map<String, List<Number>> collectionToSequenceId(final List<? extends Number> collectionIds) {
		final String sql = getSQL(sqlResourceFile_Col2Seq);
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {

			stmt.setArray(1, connection.createArrayOf("bigint", collectionIds.toArray(new Number[0])));
			stmt.execute();

			final Map<String, List<Number>> result = new HashMap<>();
			final ResultSet rs = stmt.getResultSet();
			while (rs.next()) {
				// Keys are collection names, so rows with the same name keep only the last id
				// list; HashMap iteration order, and with it the export order, is unspecified.
				result.put(rs.getString("collection"), Arrays.asList((Number[]) rs.getArray("sequences").getArray()));
			}

			return result;
		} catch (final SQLException ex) {
			throw new RuntimeException("Failed to get sequences for collection", ex);
		}
	}

	/**
	 * Gets a map with project names as keys and list of their collections' ids as values
	 */
	Map<String, List<Number>> projectToCollectionId(final List<? extends Number> projectIds) {
		final String sql = getSQL(sqlResourceFile_Prj2Seq);
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {

			stmt.setArray(1, connection.createArrayOf("bigint", projectIds.toArray(new Number[0])));
			stmt.execute();

			final Map<String, List<Number>> result = new HashMap<>();
			final ResultSet rs = stmt.getResultSet();
			while (rs.next()) {
				result.put(rs.getString("project"), Arrays.asList((Number[]) rs.getArray("collections").getArray()));
			}

			return result;
		} catch (final SQLException ex) {
			throw new RuntimeException("Failed to get collections for project", ex);
		}
	}

	public String getName() {
		return "Generic Exporter";
	}

	public String getAuthor() {
		// These read static fields filled by the GenericExporterPlugin constructor and return null
		// before it has run.
		return GenericExporterPlugin.getProvider();
	}

	public String getVersion() {
		return GenericExporterPlugin.getVersion();
	}

	public String getDescription() {
		return GenericExporterPlugin.getDescription();
	}

	public String getSourceDescription() {
		return "Metadata of sequences including verifications.";
	}

	public ExportDestinationType getExportDestinationType() {
		return ExportDestinationType.DIRECTORY;
	}

	/**
	 * No extension or file description, because exports target a directory, as
	 * getExportDestinationType states.
	 */
	public String getFileExtension() {
		return null;
	}

	public String getFileDescription() {
		return null;
	}

	public void setDestinationPath(@Nonnull final Path targetDir) {
		this.targetDir = targetDir;
	}

	public void setPostbatConnection(@Nonnull final Connection connection) {
		this.connection = connection;
		// The handler gets the same connection, so the metadata query and the lookups here share
		// one connection.
		exportHandler.setPostbatConnection(connection);
	}
}
