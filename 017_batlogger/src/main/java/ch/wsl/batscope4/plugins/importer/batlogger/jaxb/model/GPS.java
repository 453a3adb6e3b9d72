package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{}Valid" minOccurs="0"/>
 *         &lt;element ref="{}Position" minOccurs="0"/>
 *         &lt;element ref="{}Altitude" minOccurs="0"/>
 *         &lt;element ref="{}CH1903" minOccurs="0"/>
 *         &lt;element ref="{}HDOP" minOccurs="0"/>
 *         &lt;element ref="{}GPSTimestamp" minOccurs="0"/>
 *         &lt;element ref="{}GPSAge" minOccurs="0"/>
 *         &lt;element ref="{}SatsUsed" minOccurs="0"/>
 *         &lt;element ref="{}GPSTime" minOccurs="0"/>
 *         &lt;element ref="{}Age" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
public class GPS {

    // Every element in this type is optional, so any getter may return null. An element that is
    // present but empty yields "" rather than null, and the numeric parsing in the handler then
    // throws NumberFormatException.
    @XmlElement(name = "Valid")
    protected String valid;
    // Read by the handler as "latitude longitude" split at a single space. Any other separator
    // breaks both values.
    @XmlElement(name = "Position")
    protected String position;
    // The handler removes the last two characters before parsing a double.
    @XmlElement(name = "Altitude")
    protected String altitude;
    // CH1903, GPSTimestamp, GPSAge, GPSTime and Age are bound but not transferred by the handler.
    @XmlElement(name = "CH1903")
    protected String ch1903;
    // Parsed with Double.parseDouble, so it must be plain decimal text.
    @XmlElement(name = "HDOP")
    protected String hdop;
    @XmlElement(name = "GPSTimestamp")
    protected String gpsTimestamp;
    @XmlElement(name = "GPSAge")
    protected String gpsAge;
    // Parsed with Integer.parseInt, so a fractional or signed-decimal form throws.
    @XmlElement(name = "SatsUsed")
    protected String satsUsed;
    @XmlElement(name = "GPSTime")
    protected String gpsTime;
    @XmlElement(name = "Age")
    protected String age;

    /**
     * Gets the value of the valid property.
     *
     * @return possible object is {@link String}
     */
    public String getValid() {
        // Copied verbatim as recorder value "GPSValid"; it is not interpreted as a boolean.
        return valid;
    }

    /**
     * Sets the value of the valid property.
     *
     * @param value allowed object is {@link String}
     */
    public void setValid(String value) {
        this.valid = value;
    }

    /**
     * Gets the value of the position property.
     *
     * @return possible object is {@link String}
     */
    public String getPosition() {
        return position;
    }

    /**
     * Sets the value of the position property.
     *
     * @param value allowed object is {@link String}
     */
    public void setPosition(String value) {
        this.position = value;
    }

    /**
     * Gets the value of the altitude property.
     *
     * @return possible object is {@link String}
     */
    public String getAltitude() {
        return altitude;
    }

    /**
     * Sets the value of the altitude property.
     *
     * @param value allowed object is {@link String}
     */
    public void setAltitude(String value) {
        this.altitude = value;
    }

    /**
     * Gets the value of the ch1903 property.
     *
     * @return possible object is {@link String}
     */
    public String getCH1903() {
        return ch1903;
    }

    /**
     * Sets the value of the ch1903 property.
     *
     * @param value allowed object is {@link String}
     */
    public void setCH1903(String value) {
        this.ch1903 = value;
    }

    /**
     * Gets the value of the hdop property.
     *
     * @return possible object is {@link String}
     */
    public String getHDOP() {
        return hdop;
    }

    /**
     * Sets the value of the hdop property.
     *
     * @param value allowed object is {@link String}
     */
    public void setHDOP(String value) {
        this.hdop = value;
    }

    /**
     * Gets the value of the gpsTimestamp property.
     *
     * @return possible object is {@link String}
     */
    public String getGPSTimestamp() {
        return gpsTimestamp;
    }

    /**
     * Sets the value of the gpsTimestamp property.
     *
     * @param value allowed object is {@link String}
     */
    public void setGPSTimestamp(String value) {
        this.gpsTimestamp = value;
    }

    /**
     * Gets the value of the gpsAge property.
     *
     * @return possible object is {@link String}
     */
    public String getGPSAge() {
        return gpsAge;
    }

    /**
     * Sets the value of the gpsAge property.
     *
     * @param value allowed object is {@link String}
     */
    public void setGPSAge(String value) {
        this.gpsAge = value;
    }

    /**
     * Gets the value of the satsUsed property.
     *
     * @return possible object is {@link String}
     */
    public String getSatsUsed() {
        return satsUsed;
    }

    /**
     * Sets the value of the satsUsed property.
     *
     * @param value allowed object is {@link String}
     */
    public void setSatsUsed(String value) {
        this.satsUsed = value;
    }

    /**
     * Gets the value of the gpsTime property.
     *
     * @return possible object is {@link String}
     */
    public String getGPSTime() {
        return gpsTime;
    }

    /**
     * Sets the value of the gpsTime property.
     *
     * @param value allowed object is {@link String}
     */
    public void setGPSTime(String value) {
        this.gpsTime = value;
    }

    /**
     * Gets the value of the age property.
     *
     * @return possible object is {@link String}
     */
    public String getAge() {
        return age;
    }

    /**
     * Sets the value of the age property.
     *
     * @param value allowed object is {@link String}
     */
    public void setAge(String value) {
        this.age = value;
    }

}
