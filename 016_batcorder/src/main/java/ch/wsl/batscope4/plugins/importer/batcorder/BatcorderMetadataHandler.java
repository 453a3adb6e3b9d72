/*
 * Chooses one metadata source per import collection when the handler is built and keeps that
 * choice in metadataPath and bcFileFormat. Loading either passes the CSV to CsvMetadataHandler or
 * parses the log line by line into a map keyed by raw file name. It then applies name, timestamp
 * and recorder device to the matching sequences through the Columns enum. When a CSV sits beside a
 * log file, a JavaFX confirmation can switch this handler to the log for good, so these fields are
 * mutable state shared by later calls. getMetadataStatus judges validity by running a full load.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;
import ch.wsl.batscope4.lib.imprt.CsvMetadataHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the metadata of a Batcorder recordings directory.
 * <p>
 * Sources, by priority:
 * 1) a "metadata.csv" file, read in the generic CSV format
 * 2) (BatCorder1) a "messages.log" file, tokens separated by spaces
 * 3) (BatCorder2) a "LOGFILE.TXT" file, tokens separated by tabs
 * <p>
 * From the log files only lines referring to ".raw" files are used; file name, recorder and timestamp are extracted.
 */
class BatcorderMetadataHandler extends MetadataHandler {

    private static Logger logger = org.slf4j.LoggerFactory.getLogger(BatcorderMetadataHandler.class);

    public final String metdataBC1 = "messages.log";
    public final String metdataBC2 = "LOGFILE.TXT";
    public final String metdataOverride = "metadata.csv";

    private Path metadataPath;
    /**
     * 0 means no metadata file was found. 1 selects space-separated parsing and 2 selects
     * tab-separated parsing. With metadata.csv the value is 2, which only makes found() true and
     * sets the "BatCorder2" label should the log parser ever run.
     */
    private int bcFileFormat = 0; // 1|2

    private boolean useGenericAttributes = false;
    /**
     * Set once the two-files dialog in loadMetadata has been shown, so that dialog appears at most
     * once for this handler.
     */
    private boolean twoFilesExistWarning = false;

    /**
     * If none of the three files exists, metadataPath is left pointing at LOGFILE.TXT and
     * bcFileFormat stays 0, so found() is false and getMetadataStatus reports MISSING.
     */
    public BatcorderMetadataHandler(@Nonnull ImportCollection importCollection) {
        super(importCollection);

        // search for BC1/BC2 by priority
        metadataPath = importCollection.getPath().resolve(metdataOverride);
        if (metadataPath.toFile().exists()) {
            // if metadata.csv is present, then extract metadata from that in generic format (ignore metdataBC1/BC2 files)
            bcFileFormat = 2; //any
            // Sends loadMetadata to CsvMetadataHandler instead of the log parser.
            useGenericAttributes = true;
        } else {
            // search for BC1/BC2
            metadataPath = importCollection.getPath().resolve(metdataBC1);
            if (metadataPath.toFile().exists()) {
                bcFileFormat = 1;
            } else {
                metadataPath = importCollection.getPath().resolve(metdataBC2);
                if (metadataPath.toFile().exists()) {
                    bcFileFormat = 2;
                }
            }
        }
    }

    /**
     * Reflects the files that existed when the handler was constructed; files added or removed
     * later are not rechecked here.
     */
    public boolean found() {
        if (bcFileFormat > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the disk again on each call and returns a bare file name, preferring messages.log
     * over LOGFILE.TXT, or null; metadata.csv is not considered.
     */
    private String getExistingMetaFile() {
        Path meta1 = importCollection.getPath().resolve(metdataBC1);
        Path meta2 = importCollection.getPath().resolve(metdataBC2);

        if (meta1.toFile().exists()) {
            return meta1.getFileName().toString();
        } else {
            if (meta2.toFile().exists()) {
                return meta2.getFileName().toString();
            }
        }

        return null;
    }

    @Override
    public ImportCollection.MetadataStatus getMetadataStatus() {
        // The check uses the current metadataPath, which loadMetadata may have redirected to a log
        // file.
        if (Files.notExists(metadataPath)) {
            logger.info("Expected Metadata-files '" + metdataBC1 + "' or '" + metdataBC2 + "' not found");
            return ImportCollection.MetadataStatus.MISSING;
        } else {
            try {
                // Validation runs a real load, so it also applies metadata to the sequences and
                // may show the confirmation dialog. Any exception from parsing, substring or
                // timestamp conversion turns into INVALID.
                loadMetadata();
                return ImportCollection.MetadataStatus.VALID;
            } catch (Exception e) {
                logger.info("Metadata is invalid: " + e.getClass().getName() + " - " + e.getMessage());
                return ImportCollection.MetadataStatus.INVALID;
            }
        }
    }

    @Override
    public void generateMetadata() {
        // With a log file present, generation goes ahead only when the user presses OK. Without
        // one it goes ahead directly. showAndWait blocks and must run on the JavaFX application
        // thread.
        String bcMetafile = getExistingMetaFile();

        boolean doit = true;

        if (bcMetafile != null) {
            doit = false;
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Using metadata.csv");
            alert.setContentText("'" + metdataOverride + "' instead of '" + bcMetafile + "' will used for finding attribute data");
            Optional<ButtonType> result = alert.showAndWait();
            if (result.isPresent() && result.get() == ButtonType.OK) {
                doit = true;
            }
        }

        if (doit) {
            MetadataHandler mh = new CsvMetadataHandler(importCollection);
            mh.generateMetadata();
        }
    }

    @Override
    public void loadMetadata() {
        // A missing file is not an error here; the sequences simply keep their current values.
        if (Files.notExists(metadataPath)) {
            return;
        }

        if (useGenericAttributes) {

            boolean doit = true;

            String bcMetafile = getExistingMetaFile();

            if (bcMetafile != null) {
                // The dialog is shown only once per handler, and later loads use metadata.csv
                // without asking. If the first dialog is not confirmed, this and later loads read
                // the log file with the log parser below.
                if (!twoFilesExistWarning) {
                    doit = false;
                    twoFilesExistWarning = true;
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                    alert.setTitle("2 metadata files found");
                    alert.setContentText("'" + metdataOverride + "' instead of '" + bcMetafile + "' is used for finding attribute data");
                    Optional<ButtonType> result = alert.showAndWait();
                    if (result.isPresent() && result.get() == ButtonType.OK) {
                        doit = true;
                    } else {
                        metadataPath = importCollection.getPath().resolve(bcMetafile);
                        // messages.log maps to format 1 (space-separated) and LOGFILE.TXT to
                        // format 2 (tab-separated).
                        bcFileFormat = bcMetafile.equals(metdataBC1) ? 1 : 2;
                        useGenericAttributes = false;
                    }
                }
            }

            if (doit) {
                // A fresh CsvMetadataHandler does the work, and the return skips the log parser
                // entirely.
                MetadataHandler mh = new CsvMetadataHandler(importCollection);
                mh.loadMetadata();
                return;
            }
        }

        // Parse metadata file
        final Map<String, Map<String, String>> metadataMap = new HashMap<>();

        // Prepended to the two-digit year taken from the file name, so "14" becomes "2014".
        final String year2000Prefix = "20";

        String line;
        try (FileInputStream fis = new FileInputStream(metadataPath.toFile())) {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            String tokenSeparator = "\t"; // BC2. If BC1 then " "

            if (bcFileFormat == 1) {
                tokenSeparator = " ";
            }

            String recorderSerial = metadataPath.toFile().getParentFile().getName();

            while ((line = br.readLine()) != null) {
                // The test is case-insensitive and matches ".raw" anywhere in the line; all other
                // lines are ignored.
                if (line.toLowerCase().contains(".raw")) {

                    String tokens[] = line.split(tokenSeparator);

                    String rawFilename = "";
                    String fdate = "";
                    String ftime = "";

                    if (bcFileFormat == 1) {
                        // Parse BC1 !
                        if (tokens.length > 2) {
                            // BC1 needs at least three space tokens, and the first must split on
                            // "/" into at least three parts. The third part serves as both file
                            // name and date source, and the third token gives the time.
                            String fnTokens[] = tokens[0].split("/");
                            if (fnTokens.length > 2) {
                                rawFilename = fnTokens[2];
                                fdate = fnTokens[2];
                                ftime = tokens[2];
                            }
                        }
                    } else {
                        // Parse BC2 !
                        if (tokens.length > 4) {
                            // BC2 needs at least five tab tokens. The fourth is the file name and
                            // date source, and the third is the time.
                            rawFilename = tokens[3];
                            fdate = tokens[3];
                            ftime = tokens[2];
                        }
                    }

                    // Lines that failed the token-count checks above keep the initial empty
                    // literals and produce no entry.
                    if (fdate != "" && ftime != "") {

                        // The first six characters are read as DDMMYY. For fdate "280214_1.raw"
                        // and ftime "04:42:01", the result is "2014-02-28T04:42:01". A name
                        // shorter than six characters throws StringIndexOutOfBoundsException,
                        // which the IOException catch does not intercept.
                        String fileCreationStamp = year2000Prefix + fdate.substring(4, 6) +
                                "-" + fdate.substring(2, 4) +
                                "-" + fdate.substring(0, 2) +
                                "T" + ftime;

                        final Map<String, String> attributes = new HashMap<>();
                        attributes.put(ImportSequence.MetadataRowNames.File.label(), rawFilename);
                        attributes.put(ImportSequence.MetadataRowNames.Filename.label(), rawFilename);
                        // The label is "BatCorder1" or "BatCorder2" depending on the parsed
                        // format.
                        attributes.put(ImportSequence.MetadataRowNames.Recorder.label(), "BatCorder" + String.valueOf(bcFileFormat)); // lets store the device name !

                        attributes.put(ImportSequence.MetadataRowNames.Timestamp.label(), fileCreationStamp);

                        // If a file name appears on several lines, the last line wins.
                        metadataMap.put(rawFilename, attributes);
                    }

                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to parse logfile", e);
        }

        // Sequences are matched by bare file name only; sequences with no entry are left
        // untouched.
        for (ImportSequence is : importCollection.getImportSequences()) {
            String fileKey = is.getPath().getFileName().toString();
            Map<String, String> metadata = metadataMap.get(fileKey);
            if (metadata == null) continue;
            // TS converts with LocalDateTime.parse, so a non-ISO stamp throws mid-loop, after
            // earlier sequences have already been updated.
            for (Columns col : Columns.values()) {
                col.applicator.accept(metadata, is);
            }
        }
    }

    /**
     * Each constant pairs a metadata key with an applicator that reads that key from a row map and
     * writes it into an ImportSequence. FILE deliberately does nothing with its value.
     */
    private enum Columns {
        FILE(ImportSequence.MetadataRowNames.File.label(), "example.wav", (is, s) -> { /* ignore column */ }),
        NAME(ImportSequence.MetadataRowNames.Filename.label(), "My Sequence", ImportSequence::setName),
        TS(ImportSequence.MetadataRowNames.Timestamp.label(), "2014-02-28T04:42:01", ImportSequence::setRecordDateTime, LocalDateTime::parse),
        // we put the recorder column into the recorderValues
        RECORDER(ImportSequence.MetadataRowNames.Recorder.label(), "BatCorder2", recorderValueApplicator(ImportSequence.RecorderFieldNames.Device.label()))
        ;

        String header;
        String example;
        BiConsumer<Map<String, String>, ImportSequence> applicator;

        <T> Columns(String headerName, String exampleValue, BiConsumer<ImportSequence, T> setter, Function<String, T> converter) {
            this.header = headerName;
            this.example = exampleValue;
            // Blank or absent values are skipped before conversion, so a missing key leaves the
            // sequence unchanged and the converter never sees an empty string.
            this.applicator = (metadate, is) -> {
                String value = metadate.get(header);
                if (StringUtils.isBlank(value)) return;
                setter.accept(is, converter.apply(value));
            };
        }

        Columns(String headerName, String exampleValue, BiConsumer<ImportSequence, String> setter) {
            this(headerName, exampleValue, setter, Function.identity());
        }

        /**
         * Stores the value as a recorder value under the given key; RECORDER uses the device key.
         */
        static BiConsumer<ImportSequence, String> recorderValueApplicator(String key) {
            return (is, s) ->
                    is.addRecorderValue(key, s);
        }

        static BiConsumer<ImportSequence, String> verificationApplicator(int rank) {
            return (is, ver) -> is.setVerification(rank,
                    Arrays.stream(ver.split(" or "))
                            .map(t -> t.split(" sp.")[0])
                            .collect(Collectors.toSet())
            );
        }

    }


}
