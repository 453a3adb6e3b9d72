package ch.wsl.batscope4.api.exportimport.importer;

/**
 * Stands in for the host's base class of the handlers that read (or write) a collection's
 * metadata.
 */
public abstract class MetadataHandler {

    protected final ImportCollection importCollection;

    public MetadataHandler(ImportCollection importCollection) {
        this.importCollection = importCollection;
    }

    public abstract ImportCollection.MetadataStatus getMetadataStatus();

    public abstract void generateMetadata();

    public abstract void loadMetadata();
}
