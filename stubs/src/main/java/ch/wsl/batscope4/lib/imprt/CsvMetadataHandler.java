package ch.wsl.batscope4.lib.imprt;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;

/**
 * Stands in for the host library's handler of metadata.csv in a collection's folder.
 */
public class CsvMetadataHandler extends MetadataHandler {

    public CsvMetadataHandler(ImportCollection importCollection) {
        super(importCollection);
    }

    @Override
    public ImportCollection.MetadataStatus getMetadataStatus() {
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    public void generateMetadata() {
        throw new UnsupportedOperationException("not yet");
    }

    @Override
    public void loadMetadata() {
        throw new UnsupportedOperationException("not yet");
    }
}
