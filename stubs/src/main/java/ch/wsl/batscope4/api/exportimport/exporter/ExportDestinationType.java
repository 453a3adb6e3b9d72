package ch.wsl.batscope4.api.exportimport.exporter;

/**
 * Stands in for the host's kinds of export destination: one file or a directory.
 */
public enum ExportDestinationType {
    FILE, DIRECTORY
}
