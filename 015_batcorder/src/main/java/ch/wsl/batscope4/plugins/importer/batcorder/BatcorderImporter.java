/*
 * Imports recordings from a directory of headerless .raw sample files, the format written by
 * Batcorder recorders. preImport may override the default sample format and the minimum sample
 * count, from a platform property and an optional plugin properties file. getImportCollections
 * scans the source directory and gives each collection a BatcorderMetadataHandler.
 * getAudioInputStream wraps each file in an AudioInputStream built from whatever settings are
 * current. The name, author, version and description come from static fields of
 * BatcorderImporterPlugin.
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
     * Replaced only by the generic platform property in preImport; the plugin properties file does
     * not touch it.
     */
    private int minDataSamples = 8192;
    /**
     * Defaults used when the properties file is absent or lacks a key: 500000 Hz, 16-bit, signed,
     * little-endian.
     */
    private int sampleRate = 500000;
    private int dataInputBits = 16;
    private boolean dataInputSigned = true;
    private boolean dataInputBigEndian = false;

    /**
     * Keys read from the plugin properties file in preImport.
     */
    private static final String bigEndian_PARAM = "audio.big.endian";
    private static final String bits_PARAM = "audio.bits";
    private static final String signed_PARAM = "audio.signed";
    private static final String samplerate_PARAM = "audio.samplerate";

    @Override
    public boolean preImport() {
        // A null value means the property is unset and the current value is kept. This parse runs
        // outside the try block, so a non-numeric value throws straight out of preImport.
        String value = PlatformUtils.getGenericProperty(PlatformUtils.GenericProperties.AudioReadMinDataSamples);
        if (value != null) {
            if (Integer.parseInt(value) != minDataSamples) {
                minDataSamples = Integer.parseInt(value);
                logger.info(getClass().getSimpleName() + " minDataSamples: " + minDataSamples + " will be used");
            }
        }

        // Each key present in the file replaces one field; absent keys keep the defaults. A
        // missing file is not an error.
        String overridingFile = PlatformUtils.getPropertiesFile(getClass().getCanonicalName(), getClass().getSimpleName());
        try (FileInputStream fin = new FileInputStream(overridingFile)) {

            Properties properties = new Properties();
            properties.load(fin);

            if (properties.containsKey(samplerate_PARAM)) {
                sampleRate = Integer.parseInt(properties.getProperty(samplerate_PARAM));
                logger.info(getClass().getSimpleName() + " samplerate: " + sampleRate + " will be used");
            }
            if (properties.containsKey(bigEndian_PARAM)) {
                dataInputBigEndian = Boolean.parseBoolean(properties.getProperty(bigEndian_PARAM));
                logger.info(getClass().getSimpleName() + " dataBigEndian: " + dataInputBigEndian + " will be used");
            }
            if (properties.containsKey(signed_PARAM)) {
                dataInputSigned = Boolean.parseBoolean(properties.getProperty(signed_PARAM));
                logger.info(getClass().getSimpleName() + " dataSigned: " + dataInputSigned + " will be used");
            }
            if (properties.containsKey(bits_PARAM)) {
                dataInputBits = Integer.parseInt(properties.getProperty(bits_PARAM));
                logger.info(getClass().getSimpleName() + " dataBits: " + dataInputBits + " will be used");
            }

        } catch (FileNotFoundException e) {
            // not found -> defaults will be used
        } catch (Exception e) {
            // Any other failure, such as a non-numeric audio.bits value or an unreadable file,
            // aborts the import with the file path in the message.
            throw new RuntimeException("Failed to read plugin properties '" + overridingFile + "'", e);
        }
        return true;
    }
    
    @Override
    public final Collection<ImportCollection> getImportCollections(@Nonnull Path source, @Nonnull Consumer<String> progressCallback) {
        // Matching is case-insensitive, so "A.RAW" is included. peek attaches a new metadata
        // handler to each collection before the list is returned.
        return DirectoryScanner.scanToCollection(source, p -> p.toString().toLowerCase().endsWith(".raw"), progressCallback)
                               .stream()
                               .peek(ic -> ic.setMetadataHandler(new BatcorderMetadataHandler(ic)))
                               .collect(Collectors.toList());
    }
    
    @Override
    public AudioInputStream getAudioInputStream(ImportSequence is) {
        
        // The files carry no header, so the format is rebuilt from the fields on every call, and
        // preImport must run first for any overrides to apply. It is always mono, so the defaults
        // give 2-byte frames at 500000 frames per second.
        AudioFormat batcorderFormat = new AudioFormat(sampleRate, 
                                                      dataInputBits, 
                                                      1, 
                                                      dataInputSigned, 
                                                      dataInputBigEndian);
        
        try {
            // With the length given as NOT_SPECIFIED, reading continues to the end of the file.
            // Closing the returned stream also closes the FileInputStream.
            return new AudioInputStream(new FileInputStream(is.getPath().toFile()), 
                                        batcorderFormat, 
                                        AudioSystem.NOT_SPECIFIED);
        } catch (Exception e) {
            throw new RuntimeException("Failed to get AudioInputStream from RAW file.", e);
        }
    }

    @Override
    public boolean canGenerateMetaData() {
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
        // The source is a directory rather than a single file, which is why getFileExtension
        // returns null.
        return ImportSourceType.DIRECTORY;
    }
    
    @Override
    public final String getFileExtension() {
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
