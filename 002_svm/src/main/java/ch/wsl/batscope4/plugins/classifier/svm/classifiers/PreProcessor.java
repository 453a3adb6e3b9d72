/*
 * Turns a map of named raw features into a fixed-order vector of z-scores. The feature order,
 * means and standard deviations all come from a CSV file read once in the constructor. The
 * vector's length and order follow the rows of that file, not the keys of the input map.
 */
package ch.wsl.batscope4.plugins.classifier.svm.classifiers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

 public class PreProcessor {
        
        private static class Feature {
            public final String name;
            public final double mean;
            public final double std;
            public Feature(String name, double mean, double std) {
                this.name = name;
                this.mean = mean;
                this.std = std;
            }
        }
        
        private List<Feature> featureList = new ArrayList<>();

        /**
         * The first line is taken as a header and dropped, and each later line becomes one Feature
         * in file order. Any IOException is rethrown unchecked, so a missing file stops
         * construction.
         */
        public PreProcessor(File modelCSVFile) {
            try (BufferedReader csv = new BufferedReader(new FileReader(modelCSVFile))) {
                // Skip 1st line (labels)
                csv.readLine();
                // Load CSV
                String row;
                while ((row = csv.readLine()) != null) {
                    final String[] data = row.split(",");
                    // Each row needs at least three comma-separated fields: name, mean, std.
                    // Quotes around the name are stripped. A shorter row throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric mean or std throws
                    // NumberFormatException.
                    featureList.add(new Feature(data[0].replaceAll("\"","").trim(), Double.parseDouble(data[1]), Double.parseDouble(data[2])));
                }
            } catch (IOException e) {
                throw new RuntimeException("Could not read csv preprocessor file", e);
            }
        }

        /**
         * Map keys not listed in the CSV are ignored. Example: raw 5.0 with mean 3.0 and std 2.0
         * gives (5.0 - 3.0) / 2.0 = 1.0.
         */
        public double[] normalize(Map<String, Double> featureMap) {
            final double[] normal = new double[featureList.size()];
            double raw;
            int i = 0;
            for (Feature feature:featureList) {
                if (featureMap.containsKey(feature.name)) {
                    raw = featureMap.get(feature.name);
                } else {
                    // A feature absent from the map is scored as a raw 0.0, so it still gets a
                    // value of -mean/std instead of being skipped.
                    raw = 0.0;
                }

                // scale the feature
                normal[i] = (raw - feature.mean) / feature.std;
                i++;

            }
            return normal;
        }
    }
