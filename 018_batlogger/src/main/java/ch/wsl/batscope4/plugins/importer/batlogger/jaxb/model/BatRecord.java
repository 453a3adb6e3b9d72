package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "BatRecord")
public class BatRecord {

    // JAXB reads and writes these fields directly, not through the accessors below, so the element
    // names in the annotations must match the file, not the getter names. The empty propOrder lets
    // the child elements appear in any order.
    @XmlElement(name = "Firmware", required = true)
    protected String firmware;
    @XmlElement(name = "SN", required = true)
    protected String sn;
    @XmlElement(name = "Filename", required = true)
    protected String filename;
    // DateTime through TriggerSource are optional and kept as raw text, so a value in any format
    // unmarshals without error. Parsing and unit handling fall to the caller, and each field is
    // null when its element is absent.
    @XmlElement(name = "DateTime")
    protected String dateTime;
    @XmlElement(name = "Duration")
    protected String duration;
    @XmlElement(name = "Samplerate")
    protected String samplerate;
    @XmlElement(name = "MICAMP_GAIN")
    protected String micampgain;
    @XmlElement(name = "Temperature")
    protected String temperature;
    @XmlElement(name = "BattVoltage")
    protected String battVoltage;
    @XmlElement(name = "TriggerSource")
    protected String triggerSource;
    // The required flag only shapes a schema generated from this class. The unmarshaller does not
    // enforce it, so gps and the other nested objects below may still be null and must be checked
    // before their getters are used.
    @XmlElement(name = "GPS", required = true)
    protected GPS gps;
    @XmlElement(name = "Trigger", required = true)
    protected Trigger trigger;
    @XmlElement(name = "Microphone", required = true)
    protected Microphone microphone;
    @XmlElement(name = "TrgSettings", required = true)
    protected TrgSettings trgSettings;
    @XmlElement(name = "TrgValues", required = true)
    protected TrgValues trgValues;
    // Model and Rev come from attributes on the BatRecord start tag, not from child elements.
    @XmlAttribute(name = "Model")
    protected String model;
    @XmlAttribute(name = "Rev")
    protected String rev;

    /**
     * Gets the value of the firmware property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirmware() {
        // May return null even though Firmware is declared required. Without schema validation a
        // missing element leaves the field unset.
        return firmware;
    }

    /**
     * Sets the value of the firmware property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirmware(String value) {
        this.firmware = value;
    }

    /**
     * Gets the value of the sn property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSN() {
        return sn;
    }

    /**
     * Sets the value of the sn property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSN(String value) {
        this.sn = value;
    }

    /**
     * Gets the value of the filename property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the value of the filename property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilename(String value) {
        this.filename = value;
    }

    /**
     * Gets the value of the dateTime property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDateTime(String value) {
        this.dateTime = value;
    }

    /**
     * Gets the value of the duration property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDuration(String value) {
        this.duration = value;
    }

    /**
     * Gets the value of the samplerate property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSamplerate() {
        return samplerate;
    }

    /**
     * Sets the value of the samplerate property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSamplerate(String value) {
        this.samplerate = value;
    }

    /**
     * Gets the value of the micampgain property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMICAMPGAIN() {
        return micampgain;
    }

    /**
     * Sets the value of the micampgain property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMICAMPGAIN(String value) {
        this.micampgain = value;
    }

    /**
     * Gets the value of the temperature property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTemperature() {
        return temperature;
    }

    /**
     * Sets the value of the temperature property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTemperature(String value) {
        this.temperature = value;
    }

    /**
     * Gets the value of the battVoltage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBattVoltage() {
        return battVoltage;
    }

    /**
     * Sets the value of the battVoltage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBattVoltage(String value) {
        this.battVoltage = value;
    }

    /**
     * Gets the value of the triggerSource property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTriggerSource() {
        return triggerSource;
    }

    /**
     * Sets the value of the triggerSource property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTriggerSource(String value) {
        this.triggerSource = value;
    }

    /**
     * Gets the value of the gps property.
     *
     * @return
     *     possible object is
     *     {@link GPS }
     *     
     */
    public GPS getGPS() {
        // Returns null when the GPS element was missing from the file.
        return gps;
    }

    /**
     * Sets the value of the gps property.
     *
     * @param value
     *     allowed object is
     *     {@link GPS }
     *     
     */
    public void setGPS(GPS value) {
        this.gps = value;
    }

    /**
     * Gets the value of the trigger property.
     *
     * @return
     *     possible object is
     *     {@link Trigger }
     *     
     */
    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * Sets the value of the trigger property.
     *
     * @param value
     *     allowed object is
     *     {@link Trigger }
     *     
     */
    public void setTrigger(Trigger value) {
        this.trigger = value;
    }

    /**
     * Gets the value of the microphone property.
     *
     * @return
     *     possible object is
     *     {@link Microphone }
     *     
     */
    public Microphone getMicrophone() {
        return microphone;
    }

    /**
     * Sets the value of the microphone property.
     *
     * @param value
     *     allowed object is
     *     {@link Microphone }
     *     
     */
    public void setMicrophone(Microphone value) {
        this.microphone = value;
    }

    /**
     * Gets the value of the trgSettings property.
     *
     * @return
     *     possible object is
     *     {@link TrgSettings }
     *     
     */
    public TrgSettings getTrgSettings() {
        return trgSettings;
    }

    /**
     * Sets the value of the trgSettings property.
     *
     * @param value
     *     allowed object is
     *     {@link TrgSettings }
     *     
     */
    public void setTrgSettings(TrgSettings value) {
        this.trgSettings = value;
    }

    /**
     * Gets the value of the trgValues property.
     *
     * @return
     *     possible object is
     *     {@link TrgValues }
     *     
     */
    public TrgValues getTrgValues() {
        return trgValues;
    }

    /**
     * Sets the value of the trgValues property.
     *
     * @param value
     *     allowed object is
     *     {@link TrgValues }
     *     
     */
    public void setTrgValues(TrgValues value) {
        this.trgValues = value;
    }

    /**
     * Gets the value of the model property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModel() {
        // Unlike the element getters, this one never returns null: a missing Model attribute reads
        // as an empty string. The field itself stays null, so marshalling still omits the
        // attribute.
        if (model == null) {
            return "";
        } else {
            return model;
        }
    }

    /**
     * Sets the value of the model property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModel(String value) {
        // Passing null clears the attribute, and getModel then returns an empty string rather than
        // null.
        this.model = value;
    }

    /**
     * Gets the value of the rev property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRev() {
        // Same rule as getModel: an absent Rev attribute reads as an empty string, never null.
        if (rev == null) {
            return "";
        } else {
            return rev;
        }
    }

    /**
     * Sets the value of the rev property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRev(String value) {
        this.rev = value;
    }

}
