package ch.wsl.batscope4.api.exportimport.importer;

/**
 * Stands in for the host's kinds of import source.
 */
public enum ImportSourceType {
    DIRECTORY
}
