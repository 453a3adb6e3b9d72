package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Data model class created with jaxb.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "BatRecord")
public class BatRecord {

    // required only describes the schema. An element missing at load time still leaves the field
    // null, which is why the handler null-checks everything it reads.
    @XmlElement(name = "Firmware", required = true)
    protected String firmware;
    @XmlElement(name = "SN", required = true)
    protected String sn;
    // Filename, Duration, Samplerate and MICAMP_GAIN are bound, but the metadata handler does not
    // transfer them.
    @XmlElement(name = "Filename", required = true)
    protected String filename;
    // Every measurement is kept as raw text. Units and formats are stripped and parsed only in the
    // metadata handler.
    @XmlElement(name = "DateTime")
    protected String dateTime;
    @XmlElement(name = "Duration")
    protected String duration;
    @XmlElement(name = "Samplerate")
    protected String samplerate;
    @XmlElement(name = "MICAMP_GAIN")
    protected String micampgain;
    // The handler drops the last two characters before parsing a double.
    @XmlElement(name = "Temperature")
    protected String temperature;
    // The handler drops the last two characters and stores the rest as text.
    @XmlElement(name = "BattVoltage")
    protected String battVoltage;
    // A nested element. The handler skips all GPS values when it is absent.
    @XmlElement(name = "GPS", required = true)
    protected GPS gps;
    // A nested element. The handler skips all trigger values when it is absent.
    @XmlElement(name = "Trigger", required = true)
    protected Trigger trigger;

    // Collects root attributes that no field binds. Unknown child elements are not kept here.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<>();

    /**
     * Gets the value of the firmware property.
     *
     * @return possible object is {@link String}
     */
    public String getFirmware() {
        return firmware;
    }

    /**
     * Sets the value of the firmware property.
     *
     * @param value allowed object is {@link String}
     */
    public void setFirmware(String value) {
        this.firmware = value;
    }

    /**
     * Gets the value of the sn property.
     *
     * @return possible object is {@link String}
     */
    public String getSN() {
        return sn;
    }

    /**
     * Sets the value of the sn property.
     *
     * @param value allowed object is {@link String}
     */
    public void setSN(String value) {
        this.sn = value;
    }

    /**
     * Gets the value of the filename property.
     *
     * @return possible object is {@link String}
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     *
     * @param value allowed object is {@link String}
     */
    public void setFilename(String value) {
        this.filename = value;
    }

    /**
     * Gets the value of the dateTime property.
     *
     * @return possible object is {@link String}
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     *
     * @param value allowed object is {@link String}
     */
    public void setDateTime(String value) {
        this.dateTime = value;
    }

    /**
     * Gets the value of the duration property.
     *
     * @return possible object is {@link String}
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     *
     * @param value allowed object is {@link String}
     */
    public void setDuration(String value) {
        this.duration = value;
    }

    /**
     * Gets the value of the samplerate property.
     *
     * @return possible object is {@link String}
     */
    public String getSamplerate() {
        return samplerate;
    }

    /**
     * Sets the value of the samplerate property.
     *
     * @param value allowed object is {@link String}
     */
    public void setSamplerate(String value) {
        this.samplerate = value;
    }

    /**
     * Gets the value of the micampgain property.
     *
     * @return possible object is {@link String}
     */
    public String getMICAMPGAIN() {
        return micampgain;
    }

    /**
     * Sets the value of the micampgain property.
     *
     * @param value allowed object is {@link String}
     */
    public void setMICAMPGAIN(String value) {
        this.micampgain = value;
    }

    /**
     * Gets the value of the temperature property.
     *
     * @return possible object is {@link String}
     */
    public String getTemperature() {
        return temperature;
    }

    /**
     * Sets the value of the temperature property.
     *
     * @param value allowed object is {@link String}
     */
    public void setTemperature(String value) {
        this.temperature = value;
    }

    /**
     * Gets the value of the battVoltage property.
     *
     * @return possible object is {@link String}
     */
    public String getBattVoltage() {
        return battVoltage;
    }

    /**
     * Sets the value of the battVoltage property.
     *
     * @param value allowed object is {@link String}
     */
    public void setBattVoltage(String value) {
        this.battVoltage = value;
    }

    /**
     * Gets the value of the gps property.
     *
     * @return possible object is {@link GPS }
     */
    public GPS getGPS() {
        return gps;
    }

    /**
     * Sets the value of the gps property.
     *
     * @param value allowed object is {@link ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.GPS}
     */
    public void setGPS(GPS value) {
        this.gps = value;
    }

    /**
     * Gets the value of the trigger property.
     *
     * @return possible object is {@link ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.Trigger}
     */
    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * Sets the value of the trigger property.
     *
     * @param value allowed object is {@link Trigger }
     */
    public void setTrigger(Trigger value) {
        this.trigger = value;
    }

    /**
     * Gets a map that contains attributes that aren't bound to any typed property on this class.
     *
     * <p>
     * This map is keyed by the name of the attribute and the value is the string value of the attribute.
     *
     * @return the map of unbound attributes
     */
    public Map<QName, String> getOtherAttributes() {
        // Returns the live map, so changes made by callers are visible on this record.
        return otherAttributes;
    }
}
