package ch.wsl.batscope4.api.inspect;

/**
 * Stands in for the host's names of the features that it calculates itself.
 */
public enum InspectorFeatureCalculated {
    SNR("SNR");

    private final String label;

    InspectorFeatureCalculated(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
