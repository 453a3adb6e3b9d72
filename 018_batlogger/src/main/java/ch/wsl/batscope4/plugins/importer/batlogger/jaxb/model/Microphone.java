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
public class Microphone {

    // JAXB binds these fields directly under these element names, in any order. The four numeric
    // values are boxed Integers so that an absent element stays null instead of becoming 0.
    // Unboxing one into an int without a check throws NullPointerException.
    @XmlElement(name = "ChannelNo")
    protected Integer channelNo;
    @XmlElement(name = "MicChannelNo")
    protected Integer micChannelNo;
    @XmlElement(name = "WavTrackNo")
    protected Integer wavTrackNo;
    // HasTriggered is held as an Integer, not a Boolean, so callers get the number stored in the
    // file and must decide which values count as triggered.
    @XmlElement(name = "HasTriggered")
    protected Integer hasTriggered;
    // The remaining values are plain text, so any content is accepted as written, including
    // decimals or units. Converting them is left to the caller.
    @XmlElement(name = "MicConnected")
    protected String micConnected;
    @XmlElement(name = "Gain")
    protected String gain;
    @XmlElement(name = "Humidity")
    protected String humidity;
    @XmlElement(name = "MicTemp")
    protected String micTemp;

    /**
     * Gets the value of the channelNo property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getChannelNo() {
        return channelNo;
    }

    /**
     * Sets the value of the channelNo property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setChannelNo(Integer value) {
        this.channelNo = value;
    }

    /**
     * Gets the value of the micChannelNo property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMicChannelNo() {
        return micChannelNo;
    }

    /**
     * Sets the value of the micChannelNo property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMicChannelNo(Integer value) {
        this.micChannelNo = value;
    }

    /**
     * Gets the value of the wavTrackNo property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getWavTrackNo() {
        return wavTrackNo;
    }

    /**
     * Sets the value of the wavTrackNo property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setWavTrackNo(Integer value) {
        this.wavTrackNo = value;
    }

    /**
     * Gets the value of the hasTriggered property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getHasTriggered() {
        // Returns null, not 0, when HasTriggered was absent.
        return hasTriggered;
    }

    /**
     * Sets the value of the hasTriggered property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setHasTriggered(Integer value) {
        this.hasTriggered = value;
    }

    /**
     * Gets the value of the micConnected property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMicConnected() {
        return micConnected;
    }

    /**
     * Sets the value of the micConnected property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMicConnected(String value) {
        this.micConnected = value;
    }

    /**
     * Gets the value of the gain property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGain() {
        return gain;
    }

    /**
     * Sets the value of the gain property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGain(String value) {
        this.gain = value;
    }

    /**
     * Gets the value of the humidity property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHumidity() {
        return humidity;
    }

    /**
     * Sets the value of the humidity property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHumidity(String value) {
        this.humidity = value;
    }

    /**
     * Gets the value of the micTemp property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMicTemp() {
        return micTemp;
    }

    /**
     * Sets the value of the micTemp property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMicTemp(String value) {
        this.micTemp = value;
    }

}
