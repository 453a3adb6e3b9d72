package ch.wsl.batscope4.api.classify;

/**
 * Stands in for the host's classifier response: a species, the model's response for it and its
 * probability. The natural order puts the most probable first.
 */
public final class ClassifierResponse implements Comparable<ClassifierResponse> {

    private final String species;
    private final String response;
    private final double probability;

    public ClassifierResponse(String species, String response, double probability) {
        this.species = species;
        this.response = response;
        this.probability = probability;
    }

    public String getSpecies() {
        return species;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public int compareTo(ClassifierResponse other) {
        return Double.compare(other.probability, probability);
    }

    @Override
    public String toString() {
        return species + " " + response + " " + probability;
    }
}
