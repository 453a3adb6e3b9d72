package ch.wsl.batscope4.lib.export.file.csv;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Stands in for the host library's CSV file handler: writes rows as CSV with a header.
 */
public class CSVExportFileHandler {

    public void write(ResultSet rows, Path destination) throws IOException, SQLException {
        final ResultSetMetaData meta = rows.getMetaData();
        final int columns = meta.getColumnCount();
        try (Writer out = Files.newBufferedWriter(destination, StandardCharsets.UTF_8)) {
            for (int c = 1; c <= columns; c++) {
                out.write((c > 1 ? "," : "") + field(meta.getColumnLabel(c)));
            }
            out.write("\n");
            while (rows.next()) {
                for (int c = 1; c <= columns; c++) {
                    out.write((c > 1 ? "," : "") + field(rows.getString(c)));
                }
                out.write("\n");
            }
        }
    }

    private static String field(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
