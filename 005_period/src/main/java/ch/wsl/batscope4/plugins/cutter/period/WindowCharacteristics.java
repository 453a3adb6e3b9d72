/*
 * Energy, and mean and spread of zero-crossing period lengths, for one window; windows with too
 * few crossings get MAX_VALUE and zero energy.
 */
package ch.wsl.batscope4.plugins.cutter.period;

public final class WindowCharacteristics {

    final double energy;
    final double mean;
    final double standardDeviation;

    public WindowCharacteristics(double mean, double standardDeviation, double energy) {
        this.mean = mean;
        this.standardDeviation = standardDeviation;
        this.energy = energy;
    }

}
