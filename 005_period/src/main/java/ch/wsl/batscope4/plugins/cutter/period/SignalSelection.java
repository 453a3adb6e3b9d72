/*
 * One detected signal, given as the start index of its highest-energy window.
 */
package ch.wsl.batscope4.plugins.cutter.period;

public final class SignalSelection {

    public final int maxEnergyPosition;

    public SignalSelection(int maxEnergyPosition) {
        this.maxEnergyPosition = maxEnergyPosition;
    }

}
