package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
public class TrgValues {

    // Fields are bound directly by element name and may appear in any order. Only PeakFreq is
    // parsed as a number. Event, CrestFactor, Level and SoundLevel stay as raw text, and no code
    // in this class checks their format or units.
    @XmlElement(name = "Event")
    protected String event;
    // Boxed so a missing PeakFreq stays null instead of reading as 0. Unboxing it unchecked throws
    // NullPointerException.
    @XmlElement(name = "PeakFreq")
    protected Integer peakFreq;
    @XmlElement(name = "CrestFactor")
    protected String crestFactor;
    @XmlElement(name = "Level")
    protected String level;
    @XmlElement(name = "SoundLevel")
    protected String soundLevel;

    /**
     * Gets the value of the event property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEvent() {
        return event;
    }

    /**
     * Sets the value of the event property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEvent(String value) {
        this.event = value;
    }

    /**
     * Gets the value of the peakFreq property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPeakFreq() {
        // May return null when the file has no PeakFreq element.
        return peakFreq;
    }

    /**
     * Sets the value of the peakFreq property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPeakFreq(Integer value) {
        this.peakFreq = value;
    }

    /**
     * Gets the value of the crestFactor property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCrestFactor() {
        // Returned as written in the file. Callers must parse it before using it as a number.
        return crestFactor;
    }

    /**
     * Sets the value of the crestFactor property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCrestFactor(String value) {
        this.crestFactor = value;
    }

    /**
     * Gets the value of the level property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLevel(String value) {
        this.level = value;
    }

    /**
     * Gets the value of the soundLevel property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSoundLevel() {
        return soundLevel;
    }

    /**
     * Sets the value of the soundLevel property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSoundLevel(String value) {
        this.soundLevel = value;
    }

}
