package ch.wsl.batscope4.api.exportimport.importer;

import java.nio.file.Path;
import java.util.List;

/**
 * Stands in for the host's import collection: the sequences found in one folder, and the handler
 * of their metadata.
 */
public class ImportCollection {

    public enum MetadataStatus {
        MISSING, VALID, INVALID
    }

    private final Path path;
    private final List<ImportSequence> importSequences;
    private MetadataHandler metadataHandler;

    public ImportCollection(Path path, List<ImportSequence> importSequences) {
        this.path = path;
        this.importSequences = importSequences;
    }

    public Path getPath() {
        return path;
    }

    public List<ImportSequence> getImportSequences() {
        return importSequences;
    }

    public MetadataHandler getMetadataHandler() {
        return metadataHandler;
    }

    public void setMetadataHandler(MetadataHandler metadataHandler) {
        this.metadataHandler = metadataHandler;
    }
}
