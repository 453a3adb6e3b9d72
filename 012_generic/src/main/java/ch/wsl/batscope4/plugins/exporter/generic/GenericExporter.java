/*
 * Exports sequence metadata as CSV and works out where each sequence's audio file goes in a target
 * directory, using SQL run over a shared JDBC connection. Every query can be replaced by a file in
 * the working directory whose name joins a prefix derived from the concrete subclass with the
 * query's name; otherwise the built-in classpath resource is used. setPostbatConnection must be
 * called before any query method, and getTargetPaths also needs setDestinationPath first, because
 * it reads the stored targetDir rather than taking a parameter.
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

    private final static Logger logger= LoggerFactory.getLogger(GenericExporter.class);

    private final static String sqlResourceExt = "sql";
    private final static String sqlResourceFile_Path = "path.sql";
    private final static String sqlResourceFile_Col2Seq = "col2seq.sql";
    private final static String sqlResourceFile_Prj2Seq = "prj2seq.sql";

    private final static String builtinSQLPrefix = "exporter.generic.";
    private final static String builtinSQLResourceFile = "exporter.generic.sql";

    /**
     * Root directory for getTargetPaths; null until setDestinationPath is called.
     */
    Path targetDir;
    private Connection connection;

    /**
     * The built-in metadata query is located through a supplier and results are written by a CSV
     * file handler; the connection is passed on later by setPostbatConnection.
     */
    private ExportHandler exportHandler =
            new ExportHandler(
                    ()->GenericExporter.class.getResource(builtinSQLResourceFile),
                    new CSVExportFileHandler()
            );

    /**
     * Returns the SQL text for ResourceName, preferring an override file on disk over the
     * classpath resource found next to this class. Override files are read with the platform
     * default charset, while built-in ones are read as UTF-8. Any failure is rethrown unchecked
     * and names the built-in resource, even when the override file was the one being read.
     */
    private String getSQL(String ResourceName) {
        String builtinSQLFile = builtinSQLPrefix + ResourceName;
        String prefix = PlatformUtils.getPackagePrefix(getClass().getCanonicalName(), getClass().getSimpleName());
        String overridingSQLFile = prefix + ResourceName;
        try {
            String sql;
            if( Files.exists(Paths.get(overridingSQLFile)) ) {
                logger.info(overridingSQLFile + " is overriding");
                sql = new String(Files.readAllBytes(Paths.get(overridingSQLFile)));
            } else {
                try (InputStream is = GenericExporter.class.getResourceAsStream(builtinSQLFile)) {
                    sql = IOUtils.toString(is, StandardCharsets.UTF_8);
                }
            }
            return sql;
        } catch (Exception e) {
            throw new RuntimeException("SQL-Resource " + builtinSQLFile + " failed: ", e);
        }
    }

    /**
     * Creates targetDir if needed and writes metadata.csv into it for the given sequence ids. If
     * an override file named from the subclass prefix plus "sql" exists, its SQL replaces the
     * handler's built-in query before the export runs.
     */
    void exportMetadata(Path targetDir, List<? extends Number> sequenceIds) {
        String prefix = PlatformUtils.getPackagePrefix(getClass().getCanonicalName(), getClass().getSimpleName());
        try {
            Files.createDirectories(targetDir);
            exportHandler.setDestinationPath(targetDir.resolve("metadata.csv"));
            String overridingSQLFile = prefix + sqlResourceExt;
            if( Files.exists(Paths.get(overridingSQLFile)) ) {
                logger.info(overridingSQLFile + " is overriding");
                String sql = new String(Files.readAllBytes(Paths.get(overridingSQLFile)));
                exportHandler.override(sql);
            }
            exportHandler.performExport(sequenceIds);
        } catch (IOException e) {
            throw new RuntimeException("Failed to export metadata", e);
        }
    }

    /**
     * Maps each sequence id to targetDir/[project/][collection/]sequence.wav, depending on the
     * export entity. The ids are bound as a single bigint SQL array to the first parameter of
     * path.sql.
     */
    Map<Long  /* sequenceId*/, Path /* targetPath */> getTargetPaths(List<? extends Number> sequenceIds) {
        String sql = getSQL(sqlResourceFile_Path);
        try (
                PreparedStatement stmt = connection.prepareStatement(sql)
        ) {
            stmt.setArray(1, connection.createArrayOf("bigint", sequenceIds.toArray(new Number[0])));
            stmt.execute();

            // | id | project | collection | sequence |
            Map<Long, Path> result = new HashMap<>();
            ResultSet rs = stmt.getResultSet();
            while (rs.next()) {
                long id = rs.getLong("id");
                String project = rs.getString("project");
                String collection = rs.getString("collection");
                String sequence = rs.getString("sequence");
                Path target = targetDir;
                // The missing breaks are intentional fall-through: PROJECT also adds the
                // collection level. For example, project "P", collection "C" and sequence "S" give
                // targetDir/P/C/S.wav for PROJECT, targetDir/C/S.wav for COLLECTION and
                // targetDir/S.wav for SEQUENCE.
                switch( getExportEntity() ) {
                    case PROJECT:   target = target.resolve(project);
                    case COLLECTION:target = target.resolve(collection);
                    case SEQUENCE:  break;
                    default: throw new IllegalArgumentException("Invalid ExportEntity");
                }
                target = target.resolve(sequence + ".wav");
                // If the query returns the same id twice, the later row replaces the earlier path.
                result.put(id, target);
            }

            return result;
        } catch (SQLException ex) {
            throw new RuntimeException("Failed to get target paths", ex);
        }
    }

    /**
     * Groups sequence ids by collection name using col2seq.sql, which is bound to one bigint array
     * of collection ids.
     */
    Map<String, List<Number>>
    collectionToSequenceId (List<? extends Number> collectionIds)
    {
        String sql = getSQL(sqlResourceFile_Col2Seq);
        try (
                PreparedStatement stmt = connection.prepareStatement(sql)
        ) {
            stmt.setArray(1, connection.createArrayOf("bigint", collectionIds.toArray(new Number[0])));
            stmt.execute();

            // | collection | sequences |
            Map<String, List<Number>> result = new HashMap<>();
            ResultSet rs = stmt.getResultSet();
            while (rs.next()) {
                // The cast needs the driver to return an array of a Number subtype. Arrays.asList
                // gives a fixed-size list, and a repeated collection name keeps only its last row.
                result.put(
                        rs.getString("collection"),
                        Arrays.asList(
                                (Number[]) rs.getArray("sequences").getArray()
                        )
                );
            }

            return result;
        } catch (SQLException ex) {
            throw new RuntimeException("Failed to get sequences for collection", ex);
        }
    }

    /**
     * Groups ids from the "collections" column by project name, running prj2seq.sql with one
     * bigint array of project ids.
     */
    Map<String, List<Number>>
    projectToCollectionId (List<? extends Number> projectIds)
    {
        String sql = getSQL(sqlResourceFile_Prj2Seq);
        try (
                PreparedStatement stmt = connection.prepareStatement(sql)
        ) {
            stmt.setArray(1, connection.createArrayOf("bigint", projectIds.toArray(new Number[0])));
            stmt.execute();

            // | project | collections |
            Map<String, List<Number>> result = new HashMap<>();
            ResultSet rs = stmt.getResultSet();
            while (rs.next()) {
                result.put(
                        rs.getString("project"),
                        Arrays.asList(
                                (Number[]) rs.getArray("collections").getArray()
                        )
                );
            }

            return result;
        } catch (SQLException ex) {
            throw new RuntimeException("Failed to get collections for project", ex);
        }
    }

    @Override
    public String getName() {
        return "Generic Exporter";
    }

    @Override
    public String getAuthor() {
        return GenericExporterPlugin.getProvider();
    }

    @Override
    public String getVersion() {
        return GenericExporterPlugin.getVersion();
    }

    @Override
    public String getDescription() {
        return GenericExporterPlugin.getDescription();
    }

    @Override
    public String getSourceDescription() {
        return "Metadata of sequences including verifications.";
    }

    /**
     * Output is a directory, so no single file extension or file description applies and both
     * getters return null.
     */
    @Override
    public ExportDestinationType getExportDestinationType() {
        return ExportDestinationType.DIRECTORY;
    }

    @Override
    public String getFileExtension() {
        return null;
    }

    @Override
    public String getFileDescription() {
        return null;
    }

    @Override
    public void setDestinationPath(@Nonnull Path targetDir) {
        this.targetDir = targetDir;
    }

    /**
     * The same connection is shared with the metadata handler, so both the path queries and the
     * CSV export run on it.
     */
    @Override
    public void setPostbatConnection(@Nonnull Connection connection) {
        this.connection = connection;
        exportHandler.setPostbatConnection(connection);
    }

}
