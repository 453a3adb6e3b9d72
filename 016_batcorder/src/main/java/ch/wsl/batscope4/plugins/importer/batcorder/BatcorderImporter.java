/*
 * Imports a directory of headerless ".raw" recordings. It scans the directory for files with that
 * extension, gives each resulting collection a BatcorderMetadataHandler, and later wraps each
 * sequence's file in a mono PCM AudioInputStream. The sample format lives in instance fields with
 * defaults. Each getAudioInputStream call rereads an optional properties file, and any values it
 * reads overwrite those fields and stay on this instance for later calls. The remaining methods
 * return fixed descriptive values, some taken from BatcorderImporterPlugin.
 */
package ch.wsl.batscope4.plugins.importer.batcorder;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.ImportSourceType;
import ch.wsl.batscope4.api.exportimport.importer.Importer;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.imprt.DirectoryScanner;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Extension
public class BatcorderImporter implements Importer {

    private static Logger logger = LoggerFactory.getLogger(BatcorderImporter.class);

    /**
     * Defaults for the raw sample layout are 500000 samples per second and 16-bit signed
     * little-endian samples; any of them may be replaced by values from the properties file.
     */
    private int sampleRate = 500000;
    private int dataInputBits = 16;
    private boolean dataInputSigned = true;
    private boolean dataInputBigEndian = false;

    /**
     * Keys looked up in the plugin properties file; label() gives the key string, for example
     * "audio.input.samplerate".
     */
    public enum LocalProperties {
        AudioInputBigEndian("audio.input.big"),
        AudioInputBits("audio.input.bits"),
        AudioInputSigned("audio.input.signed"),
        AudioInputSampleRate("audio.input.samplerate");

        private final String theLabel;

        LocalProperties(String name) {
            this.theLabel = name;
        }

        public final String label() {
            return this.theLabel;
        }
    }

    @Override
    public final Collection<ImportCollection> getImportCollections(@Nonnull Path source, @Nonnull Consumer<String> progressCallback) {
        // The match is case-insensitive on the whole path string, so "REC01.RAW" is included; peek
        // runs for each collection because collect consumes the stream, so every returned
        // collection already has its handler.
        return DirectoryScanner.scanToCollection(
                source,
                p -> p.toString().toLowerCase().endsWith(".raw"),
                progressCallback
        ).stream()
                .peek(ic -> ic.setMetadataHandler(new BatcorderMetadataHandler(ic)))
                .collect(Collectors.toList());
    }

    @Override
    public AudioInputStream getAudioInputStream(ImportSequence is) {
        // The properties file path is derived from the class's canonical and simple names and is
        // read again on every call.
        String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());
        //read other args from chosen properties file (overriding the above defaults)
        try {
            try (FileInputStream fin = new FileInputStream(overridingFile)) {
                Properties properties = new Properties();
                properties.load(fin);
                // Only keys present in the file override; absent keys keep the current field
                // value, which may come from an earlier call rather than the default.
                if (properties.containsKey(LocalProperties.AudioInputSampleRate.label())) {
                    sampleRate = Integer.parseInt(properties.getProperty(LocalProperties.AudioInputSampleRate.label()));
                    logger.info(getClass().getSimpleName() + " samplerate " + sampleRate + " will be used");
                }
                // Boolean.parseBoolean yields false for anything but "true" in any case, so a
                // misspelt value silently sets false instead of failing.
                if (properties.containsKey(LocalProperties.AudioInputBigEndian.label()))
                    dataInputBigEndian = Boolean.parseBoolean(properties.getProperty(LocalProperties.AudioInputBigEndian.label()));
                if (properties.containsKey(LocalProperties.AudioInputSigned.label()))
                    dataInputSigned = Boolean.parseBoolean(properties.getProperty(LocalProperties.AudioInputSigned.label()));
                if (properties.containsKey(LocalProperties.AudioInputBits.label()))
                    dataInputBits = Integer.parseInt(properties.getProperty(LocalProperties.AudioInputBits.label()));
            }
        } catch (FileNotFoundException e) {
            // properties file does not exist, use defaults
        } catch (Exception e) {
            // A missing file is caught first and keeps the current values; any other failure, such
            // as a non-numeric rate making parseInt throw, aborts the import.
            throw new RuntimeException("Failed to read plugin properties", e);
        }

        // Create AudioFormat
        AudioFormat batcorderFormat = new AudioFormat(
                sampleRate,
                dataInputBits,
                1, //mono
                dataInputSigned,
                dataInputBigEndian
        );

        // With 16 bits and one channel the frame is 2 bytes, so a 1,000,000-byte file gives 500000
        // frames, one second at the default rate. The whole file is read as samples, and the
        // length stays NOT_SPECIFIED. Closing the returned stream also closes the FileInputStream
        // it wraps.
        try {
            return new AudioInputStream(
                    new FileInputStream(is.getPath().toFile()),
                    batcorderFormat,
                    AudioSystem.NOT_SPECIFIED
            );
        } catch (Exception e) {
            throw new RuntimeException("Failed to get AudioInputStream from RAW file.", e);
        }
    }

    @Override
    public boolean canGenerateMetaData() {
        // Generation is handled by BatcorderMetadataHandler.generateMetadata, which passes the
        // work to CsvMetadataHandler.
        return true;
    }

    @Override
    public final String getName() {
        return "Batcorder Importer";
    }

    @Override
    public final String getAuthor() {
        return BatcorderImporterPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return BatcorderImporterPlugin.getVersion();
    }

    @Override
    public final ImportSourceType getImportSourceType() {
        return ImportSourceType.DIRECTORY;
    }

    @Override
    public final String getFileExtension() {
        // The source is a directory (see getImportSourceType), so there is no file extension to
        // report.
        return null;
    }

    @Override
    public final String getFileDescription() {
        return "Recordings Directory";
    }

    @Override
    public final String getDescription() {
        return BatcorderImporterPlugin.getDescription();
    }

}
