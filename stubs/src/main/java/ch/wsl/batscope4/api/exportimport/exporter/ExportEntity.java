package ch.wsl.batscope4.api.exportimport.exporter;

/**
 * Stands in for the host's kinds of rows that an exporter's ids name.
 */
public enum ExportEntity {
    PROJECT, COLLECTION, SEQUENCE, CALL
}
