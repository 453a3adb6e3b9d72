/*
 * Two states of the window scan: between signals or inside one.
 */
package ch.wsl.batscope4.plugins.cutter.period;

public enum ScanState {
    QUIET, SIGNAL
}
