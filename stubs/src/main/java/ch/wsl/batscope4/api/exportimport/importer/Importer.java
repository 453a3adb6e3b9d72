package ch.wsl.batscope4.api.exportimport.importer;

import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Consumer;

import javafx.stage.Window;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.pf4j.ExtensionPoint;

/**
 * Stands in for the host's extension point of importers, which turn a folder of recordings into
 * collections of sequences.
 */
public interface Importer extends ExtensionPoint {

    /**
     * Called by the host before the import; false stops it.
     */
    default boolean preImport() {
        return true;
    }

    Collection<ImportCollection> getImportCollections(Path source, Consumer<String> progressCallback);

    /**
     * The sequence's audio, read from its file by the Java sound system.
     */
    default AudioInputStream getAudioInputStream(ImportSequence is) {
        try {
            return AudioSystem.getAudioInputStream(is.getPath().toFile());
        } catch (Exception e) {
            throw new RuntimeException("Failed to read audio file " + is.getPath(), e);
        }
    }

    default boolean canGenerateMetaData() {
        return false;
    }

    /**
     * The host's window that the importer's dialogs belong to.
     */
    default void setOwner(Window owner) {
    }

    String getName();

    String getAuthor();

    String getVersion();

    ImportSourceType getImportSourceType();

    String getFileExtension();

    String getFileDescription();

    String getDescription();
}
