package ch.wsl.batscope4.lib.imprt;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence.MetadataRowNames;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stands in for the host library's handler of metadata.csv in a collection's folder: a header of
 * column names (the labels of ImportSequence.MetadataRowNames), then a row a recording, values
 * separated by commas. File names the recording in the folder, Filename sets the sequence's name,
 * Timestamp is an ISO date-time (2014-02-28T04:42:01), Temperature, Latitude, Longitude and
 * Altitude are numbers, and every other column is a recorder value. Blank values are skipped.
 */
public class CsvMetadataHandler extends MetadataHandler {

    public static final String FILE_NAME = "metadata.csv";
    private static final String SEPARATOR = ",";

    private final Path metadataPath;

    public CsvMetadataHandler(ImportCollection importCollection) {
        super(importCollection);
        metadataPath = importCollection.getPath().resolve(FILE_NAME);
    }

    /**
     * MISSING without the file; INVALID where it has no File column, a row has more values than
     * the header names or a value does not convert.
     */
    @Override
    public ImportCollection.MetadataStatus getMetadataStatus() {
        if (Files.notExists(metadataPath)) {
            return ImportCollection.MetadataStatus.MISSING;
        }
        try {
            for (Map<String, String> row : readRows().values()) {
                apply(row, new ImportSequence(metadataPath));
            }
            return ImportCollection.MetadataStatus.VALID;
        } catch (RuntimeException e) {
            return ImportCollection.MetadataStatus.INVALID;
        }
    }

    /**
     * Writes the file with a row a recording to fill in: its file name, its name, blanks.
     */
    @Override
    public void generateMetadata() {
        final MetadataRowNames[] columns = MetadataRowNames.values();
        final List<String> lines = new ArrayList<>();
        lines.add(Arrays.stream(columns).map(MetadataRowNames::label).collect(Collectors.joining(SEPARATOR)));
        for (ImportSequence sequence : importCollection.getImportSequences()) {
            lines.add(sequence.getPath().getFileName() + SEPARATOR + sequence.getName() + SEPARATOR.repeat(columns.length - 2));
        }
        try {
            Files.write(metadataPath, lines);
        } catch (IOException e) {
            throw new RuntimeException("Failed to write " + metadataPath, e);
        }
    }

    /**
     * Applies each sequence's row, found by its file name; sequences without a row stay as they are.
     */
    @Override
    public void loadMetadata() {
        if (Files.notExists(metadataPath)) {
            return;
        }
        final Map<String, Map<String, String>> rows = readRows();
        for (ImportSequence sequence : importCollection.getImportSequences()) {
            final Map<String, String> row = rows.get(sequence.getPath().getFileName().toString());
            if (row != null) {
                apply(row, sequence);
            }
        }
    }

    /**
     * The rows by their file name, each a map of column to value.
     */
    private Map<String, Map<String, String>> readRows() {
        final List<String> lines;
        try {
            lines = Files.readAllLines(metadataPath);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read " + metadataPath, e);
        }
        final String[] header = lines.isEmpty() ? new String[0] : lines.get(0).split(SEPARATOR, -1);
        if (!Arrays.stream(header).map(String::trim).anyMatch(MetadataRowNames.File.label()::equals)) {
            throw new IllegalArgumentException("No column " + MetadataRowNames.File.label() + " in " + metadataPath);
        }
        final Map<String, Map<String, String>> rows = new HashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            final String[] values = line.split(SEPARATOR, -1);
            if (values.length > header.length) {
                throw new IllegalArgumentException("More values than columns in " + metadataPath + ": " + line);
            }
            final Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < values.length; i++) {
                row.put(header[i].trim(), values[i].trim());
            }
            rows.put(row.get(MetadataRowNames.File.label()), row);
        }
        return rows;
    }

    private static void apply(Map<String, String> row, ImportSequence sequence) {
        row.forEach((column, value) -> {
            if (value.isEmpty() || column.equals(MetadataRowNames.File.label())) {
                return;
            }
            if (column.equals(MetadataRowNames.Filename.label())) {
                sequence.setName(value);
            } else if (column.equals(MetadataRowNames.Timestamp.label())) {
                sequence.setRecordDateTime(LocalDateTime.parse(value));
            } else if (column.equals(MetadataRowNames.Temperature.label())) {
                sequence.setTemperature(Double.valueOf(value));
            } else if (column.equals(MetadataRowNames.Latitude.label())) {
                sequence.setGpsLatitude(Double.valueOf(value));
            } else if (column.equals(MetadataRowNames.Longitude.label())) {
                sequence.setGpsLongitude(Double.valueOf(value));
            } else if (column.equals(MetadataRowNames.Altitude.label())) {
                sequence.setGpsAltitude(Double.valueOf(value));
            } else {
                sequence.addRecorderValue(column, value);
            }
        });
    }
}
