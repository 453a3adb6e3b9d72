/*
 * Reads per-file metadata for a Batcorder recording directory and applies it to the collection's
 * import sequences. The constructor picks a single source file in priority order: metadata.csv,
 * then messages.log, then LOGFILE.TXT. A CSV file is handed to CsvMetadataHandler, asking the user
 * first when a Batcorder log sits beside it. A log is parsed line by line into a map from raw file
 * name to attribute values, and the Columns enum then converts those values and writes them onto
 * each matching sequence. getMetadataStatus reports whether that load succeeds, which also applies
 * the metadata as a side effect.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;
import ch.wsl.batscope4.api.util.PlatformUtils;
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

class BatcorderMetadataHandler extends MetadataHandler {
    
    private static Logger logger = LoggerFactory.getLogger(BatcorderMetadataHandler.class);
    
    public final String metdataBC1 = "messages.log";
    public final String metdataBC2 = "LOGFILE.TXT";
    public final String metdataOverride = "metadata.csv";
    private Path metadataPath;
    /**
     * 0 means no metadata file was found, 1 means the space-separated messages.log, and 2 means
     * the tab-separated LOGFILE.TXT or a metadata.csv.
     */
    private int bcFileFormat = 0;
    private boolean useGenericAttributes = false;
    /**
     * Set the first time loadMetadata asks the user about having two metadata files, so that the
     * question is asked once per handler.
     */
    private boolean twoFilesExistWarning = false;
    public BatcorderMetadataHandler(@Nonnull ImportCollection importCollection) {
        super(importCollection);
        // When no candidate exists, metadataPath is left pointing at LOGFILE.TXT, which does not
        // exist, so getMetadataStatus reports MISSING and loadMetadata does nothing.
        metadataPath = importCollection.getPath().resolve(metdataOverride);
        if (metadataPath.toFile().exists()) {
            bcFileFormat = 2;
            useGenericAttributes = true;
        }
        else {
            metadataPath = importCollection.getPath().resolve(metdataBC1);
            if (metadataPath.toFile().exists()) {
                bcFileFormat = 1;
            } 
            else {
                metadataPath = importCollection.getPath().resolve(metdataBC2);
                if (metadataPath.toFile().exists()) {
                    bcFileFormat = 2;
                }
            }
        }
    }
    
    public boolean found() {
        return bcFileFormat > 0;
    }
 
    /**
     * Returns only the Batcorder log name, preferring messages.log, and ignores metadata.csv. It
     * returns null when neither log exists.
     */
    private String getExistingMetaFile() {
        Path meta1 = importCollection.getPath().resolve(metdataBC1);
        if (meta1.toFile().exists()) {
            return meta1.getFileName().toString();
        }
        Path meta2 = importCollection.getPath().resolve(metdataBC2);
        if (meta2.toFile().exists()) {
            return meta2.getFileName().toString();
        }
        return null;
    }
    

    public ImportCollection.MetadataStatus getMetadataStatus() {
        // Checks the path chosen in the constructor, so a metadata.csv alone also counts as
        // present.
        if (Files.notExists(metadataPath)) {
            logger.info("Expected Metadata-files 'messages.log' or 'LOGFILE.TXT' not found");
            return ImportCollection.MetadataStatus.MISSING;
        }

        try {
            // A full load is the validity test. Any exception, including a bad number or date
            // while applying the values, gives INVALID instead of being thrown.
            loadMetadata();
            return ImportCollection.MetadataStatus.VALID;
        } 
        catch (Exception e) {
            logger.error("CAUTION Metadata is invalid: " + e.getClass().getName() + " - " + e.getMessage());
            return ImportCollection.MetadataStatus.INVALID;
        }

    }
    
    @Override
    public void generateMetadata() {
        // With a Batcorder log present, the CSV is generated only if the user presses OK in the
        // confirmation dialog. Otherwise it is generated without asking.
        String bcMetafile = getExistingMetaFile();
        if (bcMetafile != null) {
            // The dialog must run on the JavaFX thread, and this call blocks until the user
            // answers.
            PlatformUtils.runOnFxApplicationThreadAndWait(() -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Using metadata.csv");
                alert.setContentText("'metadata.csv' instead of '" + bcMetafile + "' will used for finding attribute data");

                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    MetadataHandler mh = new CsvMetadataHandler(importCollection);
                    mh.generateMetadata();
                }
            });

        } else {
            MetadataHandler mh = new CsvMetadataHandler(importCollection);
            mh.generateMetadata();
          }
    }

    @Override
    public void loadMetadata() {
        if (Files.notExists(metadataPath))
            return;
        
        if (useGenericAttributes)
        {
            String bcMetafile = getExistingMetaFile();
            // Uses the CSV without asking when there is no Batcorder log, or when the question has
            // already been asked once.
            if (bcMetafile == null || twoFilesExistWarning) {
                MetadataHandler mh = new CsvMetadataHandler(importCollection);
                mh.loadMetadata();
                return;
            }
            // The flag is set before the dialog, so later calls (for example the load done by
            // getMetadataStatus) go straight to CsvMetadataHandler without asking again. If the
            // user declines, this and later calls read the Batcorder log instead.
            twoFilesExistWarning = true; // repeated call, will be true
            // Blocks until the user answers. Declining points this handler at the Batcorder log
            // for good, so the parse below runs on it.
            PlatformUtils.runOnFxApplicationThreadAndWait(() -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("2 metadata files found");
                alert.setContentText("'metadata.csv' instead of '" + bcMetafile + "' is used for finding attribute data");

                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == ButtonType.OK) {
                    MetadataHandler mh = new CsvMetadataHandler(importCollection);
                    mh.loadMetadata();
                } else {
                    metadataPath = importCollection.getPath().resolve(bcMetafile);
                    bcFileFormat = bcMetafile.equals(metdataBC1) ? 1 : 2;
                    useGenericAttributes = false;
                }
            });
            // Still true only if the user accepted, in which case the CSV has already been loaded.
            if (useGenericAttributes)
                return;
        }
 
        // Keyed by raw file name. If a file is listed twice, the later line replaces the earlier
        // entry.
        Map<String, Map<String, String>> metadataMap = new HashMap<>();
        
        try (FileInputStream fis = new FileInputStream(metadataPath.toFile())) {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            String tokenSeparator = "\t";
            // defaults
            String recorderModel = "Batcorder" + String.valueOf(bcFileFormat);
            if (bcFileFormat == 1) {
                tokenSeparator = " ";
            }
            // These values carry forward: a header, GPS or temperature line affects only the .raw
            // lines that follow it, so the order of lines in the file matters.
            String firmWare = "";
            String temperature = "";
            String lastRecordingHour = "";
            String latitude = "";
            String longitude = "";
            String altitude = "";
     
            while ((line = br.readLine()) != null) {
              String[] tokens = line.split(tokenSeparator);
              String kindToken = tokens[0];
              if (kindToken.toLowerCase().contains("batcorder")) {
                  
                  if (tokens.length < 2)
                      continue;
                  
                  // Format BC1: Batcorder 3.1+  <FIRMWARE>
                  // Format BC2: BatcorderZC 2.0+ <FIRMWARE>
                  recorderModel = kindToken;
                  // The firmware is taken from the second token of the header line.
                  firmWare = tokens[1];
             }
              else if (kindToken.toLowerCase().contains("latitu")) {
                  
                  // Format BC1: Latitu:<value> Longitud:<value>  <value>m
                  // Format BC2: Latitude: <value> Longitude: <value> Altitude: <value>
                  
                  if (tokens.length < 6)
                      continue;
                  // Tokens alternate between label and value, so with the BC2 example line the
                  // values sit at indexes 1, 3 and 5. The altitude has its "m" unit removed.
                  latitude = tokens[1];
                  longitude = tokens[3];
                  altitude = tokens[5].replace("m", "");
              }
              else if (kindToken.equals("C")) {                              
                  if (tokens.length < 4)
                      continue;

                  // The first two characters of the time field give the hour of this temperature
                  // reading.
                  String temperatureHour = tokens[2].substring(0, 2);
                  String dt = buildDateTime(tokens[1], tokens[2]);
                  String t = tokens[3];
                  // The temperature is kept only when its hour matches the hour of the last .raw
                  // line. A reading from another hour clears it, so the files that follow get no
                  // temperature.
                  if (t.length() > 3) {
                      String tv = t.replace("\u00baC", "");
                      if (lastRecordingHour.equals(temperatureHour))
                          temperature = tv;
                      else
                          temperature = "";  // temperature cannot be valid for more than all hour files of this hour
                  }                  
              }                    
              else if (line.toLowerCase().contains(".raw")) {
                  
                  String rawFilename = "";
                  String fdate = "";
                  String ftime = "";

                  // In messages.log the first token is a path, and its third "/" segment is both
                  // the file name and the date source, with the time in the third token. In
                  // LOGFILE.TXT the file name is the fourth token and the time the third.
                  if (bcFileFormat == 1 && tokens.length > 2) {
                      String[] fnTokens = tokens[0].split("/");
                      if (fnTokens.length > 2) {
                          rawFilename = fnTokens[2];
                          fdate = fnTokens[2];
                          ftime = tokens[2];
                      }
                  }
                  else if (tokens.length > 4) {
                      rawFilename = tokens[3];
                      fdate = tokens[3];
                      ftime = tokens[2];
                  }
                  if (fdate != "" && ftime != "") {
                      // The first two characters of the time set the hour used to match later
                      // temperature lines. A time shorter than two characters throws here, and
                      // getMetadataStatus then reports INVALID.
                      lastRecordingHour = ftime.substring(0, 2);
                      String captured = buildDateTime(fdate, ftime);                                                    
                      Map<String, String> attributes = new HashMap<>();
                      attributes.put(ImportSequence.MetadataRowNames.File.label(), rawFilename);
                      attributes.put(ImportSequence.MetadataRowNames.Filename.label(), rawFilename);

                      attributes.put(ImportSequence.MetadataRowNames.Recorder.label(), recorderModel);
                      attributes.put(ImportSequence.MetadataRowNames.Timestamp.label(), captured);
                      // Empty values are left out of the map, so the blank check in Columns skips
                      // them and the sequence keeps its existing value.
                      if (firmWare != "")
                          attributes.put(ImportSequence.MetadataRowNames.Firmware.label(), firmWare);
                      if (temperature != "")
                          attributes.put(ImportSequence.MetadataRowNames.Temperature.label(), temperature);
                      if (latitude != "") 
                          attributes.put(ImportSequence.MetadataRowNames.Latitude.label(), latitude);
                      if (longitude != "")
                          attributes.put(ImportSequence.MetadataRowNames.Longitude.label(), longitude);
                      if (altitude != "")
                          attributes.put(ImportSequence.MetadataRowNames.Altitude.label(), altitude);
                      
                      metadataMap.put(rawFilename, attributes);
                  }
              }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to parse logfile", e);
        }

        for (ImportSequence is : importCollection.getImportSequences()) {
            // Sequences are matched by bare file name. A sequence with no log entry is left
            // unchanged.
            String fileKey = is.getPath().getFileName().toString();
            Map<String, String> metadata = metadataMap.get(fileKey);
            if (metadata == null)
                continue;
            
            for (Columns col : Columns.values()) {
                col.applicator.accept(metadata, is);
            } 
        }
    }

    /**
     * Only the part before the first "-" is measured. With 8 digits it is read as year, month,
     * day: "20140315" becomes "2014-03-15T" plus the time. With 6 digits it is read as day, month,
     * two-digit year: "150314" becomes "2014-03-15T" plus the time. Any other length gives "",
     * which the TS column then skips as blank.
     */
    private final String buildDateTime(String fDate, String fTime) {
        String year2000Prefix = "20";
        int fnDateLength = fDate.split("-")[0].length();        
        if (fnDateLength == 8)
            return fDate.substring(0,4) + "-" + fDate.substring(4,6) + "-" + fDate.substring(6,8) + "T" + fTime;
        else if (fnDateLength == 6)
            return year2000Prefix + fDate.substring(4,6) + "-" + fDate.substring(2,4) + "-" + fDate.substring(0,2) + "T" + fTime;
        else
            return "";
    }
    
    /**
     * Each constant ties a map key to a conversion and a setter on ImportSequence, and
     * loadMetadata runs all of them in declaration order. FILE deliberately applies nothing.
     */
    private enum Columns {
        FILE              (ImportSequence.MetadataRowNames.File.label(),        "example.wav", (is, s) -> {}),
        NAME              (ImportSequence.MetadataRowNames.Filename.label(),    "My Sequence", ImportSequence::setName),
        TEMP              (ImportSequence.MetadataRowNames.Temperature.label(), "16", ImportSequence::setTemperature, Double::parseDouble),
        TS                (ImportSequence.MetadataRowNames.Timestamp.label(),   "2014-02-28T04:42:01", ImportSequence::setRecordDateTime, LocalDateTime::parse),
        RECORDER          (ImportSequence.MetadataRowNames.Recorder.label(),    "BatCorder2", recorderValueApplicator(ImportSequence.MetadataRowNames.Recorder.label())),
        LAT               (ImportSequence.MetadataRowNames.Latitude.label(),    "47.360851", ImportSequence::setGpsLatitude, Double::parseDouble),
        LONG              (ImportSequence.MetadataRowNames.Longitude.label(),   "8.455438", ImportSequence::setGpsLongitude, Double::parseDouble),
        ALT               (ImportSequence.MetadataRowNames.Altitude.label(),    "560", ImportSequence::setGpsAltitude, Double::parseDouble);

        String header;
        String example;
        BiConsumer<Map<String, String>, ImportSequence> applicator;

        <T> Columns(String headerName, String exampleValue, BiConsumer<ImportSequence, T> valueApplicator, Function<String, T> valueConverter){
            this.header = headerName;
            this.example = exampleValue;
            // The applicator skips blank or absent values. A value that fails conversion, such as
            // a non-numeric latitude or a timestamp that is not ISO, throws to the caller.
            this.applicator = (md, is) -> {
                String value = md.get(header);
                if (StringUtils.isBlank(value))
                    return;

                valueApplicator.accept(is, valueConverter.apply(value));
            };
        }

        Columns(String headerName, String exampleValue, BiConsumer<ImportSequence, String> valueApplicator){
            // Constructor for string columns, which pass the raw text through unchanged.
            this(headerName, exampleValue, valueApplicator, Function.identity());
        }

        static BiConsumer<ImportSequence, String> recorderValueApplicator(String key) {
            // The recorder value is stored under its row label rather than through a dedicated
            // setter.
            return (is, s) -> is.addRecorderValue(key, s);
        }

        static BiConsumer<ImportSequence, String> verificationApplicator(int rank) {
            return (is, ver) -> is.setVerification(rank, Arrays.stream(ver.split(" or "))
                                                               .map(t -> t.split(" sp.")[0])
                                                               .collect(Collectors.toSet()));
        }

    }


}
