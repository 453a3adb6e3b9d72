/*
 * Imports WAV recordings from a directory tree. preImport reads the minimum-sample setting and
 * shows a modal dialog on the JavaFX thread that collects a slowdown factor and an input channel.
 * getImportCollections scans for .wav files and attaches a CSV metadata handler to each
 * collection. getAudioInputStream then opens each sequence, keeps the chosen channel, records it
 * as metadata and applies the slowdown. The configuration set by the dialog is shared state that
 * every later getAudioInputStream call reads, so preImport has to run first for the user's values
 * to apply.
 */
package ch.wsl.batscope4.plugins.importer.generic;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.ImportSourceType;
import ch.wsl.batscope4.api.exportimport.importer.Importer;
import ch.wsl.batscope4.api.util.BSAudioStream;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.imprt.CsvMetadataHandler;
import ch.wsl.batscope4.lib.imprt.DirectoryScanner;

import com.google.common.io.Files;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Window;

import javax.annotation.Nonnull;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.pf4j.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic importer for a directory (recursively) that contains wave files
 * Files containing non-bat recordings can be excluded by setting a minimum number of required data samples
 */
@Extension
public class GenericImporter implements Importer {
    
    /**
     * This threshold is checked only in the recovery path of getAudioInputStream. There it is
     * compared first with the raw byte length of the file and then with the frame length of the
     * recovered stream; either check returns null when the value is below it.
     */
    private int minDataSamples = 8192;  // default, can be set via Config Property AudioReadMinDataSamples
    private static Logger logger = LoggerFactory.getLogger(GenericImporter.class);
    private Window owner;
    /**
     * These defaults (slowdown 1.0, channel 1) stay in effect when the dialog is cancelled or
     * preImport is never called; only an OK press replaces them.
     */
    private GenericConfiguration configuration = new GenericConfiguration( 1.0, 1 );

    @Override
    public boolean preImport() {
        String value = PlatformUtils.getGenericProperty(PlatformUtils.GenericProperties.AudioReadMinDataSamples);
        // A non-numeric property value makes Integer.parseInt throw NumberFormatException, which
        // propagates out of preImport.
        if (value != null && Integer.parseInt(value) != minDataSamples) {
            minDataSamples = Integer.parseInt(value);
            logger.info(this.getClass().getSimpleName() + " minDataSamples: " + minDataSamples + " will be used");
        }

        // JavaFX controls must be built and shown on the application thread; the helper runs the
        // lambda there and hands back its result as an Object, hence the Boolean cast.
        boolean valid = (Boolean) PlatformUtils.runOnFxApplicationThreadWithResult(() -> {
            Font ttFont = new Font("Arial", 12);      // small font for tooltips
           
            Dialog<ButtonType> dialog = new Dialog();
            dialog.setTitle("Configure Import");
            dialog.setHeaderText("Adjust if necessary");
            
            DialogPane pane = dialog.getDialogPane();
            pane.getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
            
            Label slowdownLabel = new Label("Slowdown");
            TextField slowdownField = new TextField("1.0");                
            Tooltip slowdownTT = new Tooltip("Factor by which the files have been slowed down. If the files have not been slowed down, leave the value at 1.0.");
            slowdownTT.setFont(ttFont);
            slowdownField.setTooltip(slowdownTT);

            Label useChannelLabel = new Label("Input channel");
            TextField useChannelField = new TextField("1");                
            Tooltip useChannelTT = new Tooltip("Use an alternate channel (2 for the right channel), if the audio signal is not contained in the (first) channel 1");
            useChannelTT.setFont(ttFont);
            useChannelField.setTooltip(useChannelTT);

            pane.setContent(new VBox(8, slowdownLabel, slowdownField, useChannelLabel, useChannelField));

            // The converter runs when a button is pressed, and only OK parses the fields. Text
            // such as "abc" makes the GenericConfiguration constructor throw NumberFormatException
            // here, and the previous configuration stays in place.
            dialog.setResultConverter(button -> {
                if (button == ButtonType.OK) {
                    configuration = new GenericConfiguration( 
                            slowdownField.getText(),
                            useChannelField.getText()
                    );
                }
                return button;
            });
            
            Optional<ButtonType> result = dialog.showAndWait();
            // Cancel, or closing the window without a button, gives false, and configuration keeps
            // its earlier values.
            if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                return true;
            }        
            return false;
        });
        
        return valid;
    }
    
    @Override
    public final Collection<ImportCollection> getImportCollections(@Nonnull Path source, @Nonnull Consumer<String> progressCallback) {
        // The match runs on the lower-cased full path, so "X.WAV" is accepted too. peek attaches a
        // metadata handler to each collection before the list is built.
        return DirectoryScanner.scanToCollection(source, p -> p.toString().toLowerCase().endsWith(".wav"), progressCallback).stream()
            .peek(ic -> ic.setMetadataHandler(new CsvMetadataHandler(ic)))
            .collect(Collectors.toList());
    }


    @Override
    public boolean canGenerateMetaData() {
        return true;
    }

    
    @Override
    public AudioInputStream getAudioInputStream(ImportSequence is) {
        AudioInputStream ais;
        try {
            // Normal path: the default Importer reading, narrowed to the configured channel.
            ais = BSAudioStream.extractSingleChannel(Importer.super.getAudioInputStream(is), configuration.dataInputChannel);
        } catch (IndexOutOfBoundsException iob) {
            // Rethrowing here keeps a bad channel number from being handled as a damaged header.
            throw iob;
        } catch (Exception e) {
            // Attempt to fix file by skipping any data in front of the wave header
            try {
                // Convert the file to raw byte data
                byte[] data = Files.toByteArray(is.getPath().toFile());
                // This compares bytes, not samples: with the default 8192, a file of 8000 bytes
                // returns null without being parsed.
                if (data.length < minDataSamples) { 
                    return null; 
                };

                 // Locate the header for the 'fmt ' sub-chunk
                int index = Bytes.indexOf(data, "WAVEfmt ".getBytes(StandardCharsets.US_ASCII)) - 8;
                // "WAVEfmt " starts 8 bytes after "RIFF", so index points at the RIFF start. For
                // example, 100 junk bytes put the match at 108 and give an index of 100. No match
                // gives -1 - 8 = -9, and a header at offset 0 gives 0; both take the rethrow
                // branch.
                if (index > 0) {
                    // Feed *that* data into the AudioSystem
                    ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data, index, data.length));
                    if (ais.getFrameLength() < minDataSamples) {
                        return null; 
                    }
                } else {
                    // Unable to find data
                    throw(e);
                }
            } 
            catch (Exception e2) {
                // This also catches the original exception rethrown above, so every failed
                // recovery surfaces as this RuntimeException.
                throw new RuntimeException("Failed to read audio file", e2);
            }
        }
        // This is reached only when a stream was obtained; the null returns skip it.
        is.addRecorderValue(
            ImportSequence.MetadataRowNames.Channel.label(), 
            Integer.toString(configuration.dataInputChannel)
        );
        // The slowdown is applied last, to the single-channel stream.
        return BSAudioStream.slowdown(ais, configuration.slowdown);
    }


    @Override
    public final String getName() {
        return "Generic Importer";
    }

    @Override
    public final String getAuthor() {
        return GenericImporterPlugin.getProvider();
    }

    @Override
    public final String getVersion() {
        return GenericImporterPlugin.getVersion();
    }


    @Override
    public void setOwner(Window owner) {
        this.owner = owner;
    }

    @Override
    public final ImportSourceType getImportSourceType() {
        return ImportSourceType.DIRECTORY;
    }

    @Override
    public final String getFileExtension() {
        // A directory source has no file extension to filter on, so null is returned.
        return null;
    }

    @Override
    public final String getFileDescription() {
        return "Recordings Directory";
    }

    @Override
    public final String getDescription() {
        return GenericImporterPlugin.getDescription();
    }

    /**
     * The numeric constructor supplies the defaults, and the String constructor parses the dialog
     * input. Double.parseDouble accepts both "2" and "2.0", while Integer.parseInt rejects "1.0"
     * with NumberFormatException.
     */
    private class GenericConfiguration {

        double slowdown;
        int dataInputChannel;

        public GenericConfiguration( double Slowdown, int DataInputChannel ) {
            this.slowdown = Slowdown;
            this.dataInputChannel = DataInputChannel;
        }
        
        public GenericConfiguration( String Slowdown, String DataInputChannel ) {
            this.slowdown = Double.parseDouble( Slowdown );
            this.dataInputChannel = Integer.parseInt( DataInputChannel );
        }
    }
}
