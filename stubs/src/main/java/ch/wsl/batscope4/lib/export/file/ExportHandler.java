package ch.wsl.batscope4.lib.export.file;

import ch.wsl.batscope4.lib.export.file.csv.CSVExportFileHandler;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;

/**
 * Stands in for the host library's export handler: runs an exporter's SQL with the ids bound as
 * its one parameter, a bigint array, and hands the rows to the file handler.
 */
public class ExportHandler {

    private final Supplier<URL> builtinSql;
    private final CSVExportFileHandler fileHandler;
    private String sql;
    private Path destinationPath;
    private Connection connection;

    public ExportHandler(Supplier<URL> builtinSql, CSVExportFileHandler fileHandler) {
        this.builtinSql = builtinSql;
        this.fileHandler = fileHandler;
    }

    /**
     * Replaces the built-in SQL with the given SQL text.
     */
    public void override(String sql) {
        this.sql = sql;
    }

    public void setDestinationPath(Path destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setPostbatConnection(Connection connection) {
        this.connection = connection;
    }

    public void performExport(List<? extends Number> ids) {
        try {
            final String query = sql != null ? sql : IOUtils.toString(builtinSql.get(), StandardCharsets.UTF_8);
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setArray(1, connection.createArrayOf("bigint", ids.toArray(new Number[0])));
                try (ResultSet rs = stmt.executeQuery()) {
                    fileHandler.write(rs, destinationPath);
                }
            }
        } catch (IOException | SQLException e) {
            throw new RuntimeException("Export to " + destinationPath + " failed", e);
        }
    }
}
