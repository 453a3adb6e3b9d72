package ch.wsl.batscope4.api.exportimport.importer;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the host's import sequence: one recording file and the metadata that the
 * importer's handlers set on it.
 */
public class ImportSequence {

    /**
     * The columns of a metadata file, and keys of recorder values.
     */
    public enum MetadataRowNames {
        File("File"),
        Filename("Filename"),
        Timestamp("Timestamp"),
        Temperature("Temperature"),
        Latitude("Latitude"),
        Longitude("Longitude"),
        Altitude("Altitude"),
        Recorder("Recorder"),
        Firmware("Firmware"),
        Serial("Serial"),
        Channel("Channel"),
        GPSValid("GPSValid"),
        BatteryVoltage("BatteryVoltage"),
        TriggerEvent("TriggerEvent"),
        TriggerMode("TriggerMode"),
        TriggerVersion("TriggerVersion"),
        TriggerPreTime("TriggerPreTime"),
        TriggerPostTime("TriggerPostTime");

        private final String label;

        MetadataRowNames(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    /**
     * Keys of recorder values.
     */
    public enum RecorderFieldNames {
        Device("Device");

        private final String label;

        RecorderFieldNames(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    private final Path path;
    private String name;
    private LocalDateTime recordDateTime;
    private Double temperature;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private Double gpsAltitude;
    private Double gpsHdop;
    private Integer gpsSatellites;
    private final Map<String, String> recorderValues = new LinkedHashMap<>();
    private final Map<Integer, Set<String>> verifications = new TreeMap<>();

    public ImportSequence(Path path) {
        this.path = path;
        this.name = path.getFileName().toString();
    }

    public Path getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocalDateTime getRecordDateTime() {
        return recordDateTime;
    }

    public void setRecordDateTime(LocalDateTime recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public Double getGpsAltitude() {
        return gpsAltitude;
    }

    public void setGpsAltitude(Double gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public void setGpsHdop(Double gpsHdop) {
        this.gpsHdop = gpsHdop;
    }

    public void setGpsSatellites(Integer gpsSatellites) {
        this.gpsSatellites = gpsSatellites;
    }

    public Map<String, String> getRecorderValues() {
        return recorderValues;
    }

    public void addRecorderValue(String key, String value) {
        recorderValues.put(key, value);
    }

    public void setVerification(int rank, Set<String> species) {
        verifications.put(rank, species);
    }

    @Override
    public String toString() {
        return "name=" + name + ", time=" + recordDateTime + ", temperature=" + temperature
                + ", latitude=" + gpsLatitude + ", longitude=" + gpsLongitude + ", altitude=" + gpsAltitude
                + ", hdop=" + gpsHdop + ", satellites=" + gpsSatellites
                + ", recorder=" + recorderValues + ", verifications=" + verifications;
    }
}
