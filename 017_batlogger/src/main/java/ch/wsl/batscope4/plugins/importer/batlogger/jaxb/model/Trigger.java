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
 *         &lt;element ref="{}TRIG_MODE" minOccurs="0"/>
 *         &lt;element ref="{}Version" minOccurs="0"/>
 *         &lt;element ref="{}Event" minOccurs="0"/>
 *         &lt;element ref="{}PRETRIG_TIME_MS" minOccurs="0"/>
 *         &lt;element ref="{}POSTTRIG_TIME_MS" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR0" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR1" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR2" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR3" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR4" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_PAR5" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND0" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND1" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND2" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND3" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND4" minOccurs="0"/>
 *         &lt;element ref="{}TRIG_COND5" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue0" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue1" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue2" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue3" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue4" minOccurs="0"/>
 *         &lt;element ref="{}TrigValue5" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
public class Trigger {

    // Every element is optional. Numeric elements are bound as Integer rather than int, so an
    // absent element stays null and trySet skips it; a primitive would default to 0 and look like
    // a real reading. Fields are bound directly, so unmarshalling never calls the setters.
    @XmlElement(name = "TRIG_MODE")
    protected String trigmode;
    // Copied verbatim as recorder value "triggerVersion".
    @XmlElement(name = "Version")
    protected String version;
    // Copied verbatim as recorder value "triggerEvent".
    @XmlElement(name = "Event")
    protected String event;
    // Stored as decimal text under "triggerPreTime".
    @XmlElement(name = "PRETRIG_TIME_MS")
    protected Integer pretrigtimems;
    // Stored as decimal text under "triggerPostTime".
    @XmlElement(name = "POSTTRIG_TIME_MS")
    protected Integer posttrigtimems;
    // TRIG_PAR0 through TRIG_PAR5 are stored as text under "triggerParam0" through
    // "triggerParam5". The index must stay aligned with the key.
    @XmlElement(name = "TRIG_PAR0")
    protected Integer trigpar0;
    @XmlElement(name = "TRIG_PAR1")
    protected Integer trigpar1;
    @XmlElement(name = "TRIG_PAR2")
    protected Integer trigpar2;
    @XmlElement(name = "TRIG_PAR3")
    protected Integer trigpar3;
    @XmlElement(name = "TRIG_PAR4")
    protected Integer trigpar4;
    @XmlElement(name = "TRIG_PAR5")
    protected Integer trigpar5;
    // TRIG_COND0 through TRIG_COND5 are bound here but never copied into recorder values.
    @XmlElement(name = "TRIG_COND0")
    protected Integer trigcond0;
    @XmlElement(name = "TRIG_COND1")
    protected Integer trigcond1;
    @XmlElement(name = "TRIG_COND2")
    protected Integer trigcond2;
    @XmlElement(name = "TRIG_COND3")
    protected Integer trigcond3;
    @XmlElement(name = "TRIG_COND4")
    protected Integer trigcond4;
    @XmlElement(name = "TRIG_COND5")
    protected Integer trigcond5;
    // TrigValue0 through TrigValue5 are stored as text under "triggerVal0" through "triggerVal5",
    // matching the index.
    @XmlElement(name = "TrigValue0")
    protected Integer trigValue0;
    @XmlElement(name = "TrigValue1")
    protected Integer trigValue1;
    @XmlElement(name = "TrigValue2")
    protected Integer trigValue2;
    @XmlElement(name = "TrigValue3")
    protected Integer trigValue3;
    @XmlElement(name = "TrigValue4")
    protected Integer trigValue4;
    @XmlElement(name = "TrigValue5")
    protected Integer trigValue5;

    /**
     * Gets the value of the trigmode property.
     *
     * @return possible object is {@link String}
     */
    public String getTRIGMODE() {
        // Copied verbatim as recorder value "triggerMode". Returns null when TRIG_MODE is absent.
        return trigmode;
    }

    /**
     * Sets the value of the trigmode property.
     *
     * @param value allowed object is {@link String}
     */
    public void setTRIGMODE(String value) {
        this.trigmode = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String}
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String}
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the event property.
     *
     * @return possible object is {@link String}
     */
    public String getEvent() {
        return event;
    }

    /**
     * Sets the value of the event property.
     *
     * @param value allowed object is {@link String}
     */
    public void setEvent(String value) {
        this.event = value;
    }

    /**
     * Gets the value of the pretrigtimems property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getPRETRIGTIMEMS() {
        // Returns null when PRETRIG_TIME_MS is absent, so no "triggerPreTime" entry is written.
        return pretrigtimems;
    }

    /**
     * Sets the value of the pretrigtimems property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setPRETRIGTIMEMS(Integer value) {
        this.pretrigtimems = value;
    }

    /**
     * Gets the value of the posttrigtimems property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getPOSTTRIGTIMEMS() {
        // Returns null when POSTTRIG_TIME_MS is absent, so no "triggerPostTime" entry is written.
        return posttrigtimems;
    }

    /**
     * Sets the value of the posttrigtimems property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setPOSTTRIGTIMEMS(Integer value) {
        this.posttrigtimems = value;
    }

    /**
     * Gets the value of the trigpar0 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR0() {
        // The value goes through String.valueOf, so 250 is stored as "250".
        return trigpar0;
    }

    /**
     * Sets the value of the trigpar0 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR0(Integer value) {
        this.trigpar0 = value;
    }

    /**
     * Gets the value of the trigpar1 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR1() {
        return trigpar1;
    }

    /**
     * Sets the value of the trigpar1 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR1(Integer value) {
        this.trigpar1 = value;
    }

    /**
     * Gets the value of the trigpar2 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR2() {
        return trigpar2;
    }

    /**
     * Sets the value of the trigpar2 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR2(Integer value) {
        this.trigpar2 = value;
    }

    /**
     * Gets the value of the trigpar3 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR3() {
        return trigpar3;
    }

    /**
     * Sets the value of the trigpar3 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR3(Integer value) {
        this.trigpar3 = value;
    }

    /**
     * Gets the value of the trigpar4 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR4() {
        return trigpar4;
    }

    /**
     * Sets the value of the trigpar4 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR4(Integer value) {
        this.trigpar4 = value;
    }

    /**
     * Gets the value of the trigpar5 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGPAR5() {
        return trigpar5;
    }

    /**
     * Sets the value of the trigpar5 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGPAR5(Integer value) {
        this.trigpar5 = value;
    }

    /**
     * Gets the value of the trigcond0 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND0() {
        // Not read by the metadata handler.
        return trigcond0;
    }

    /**
     * Sets the value of the trigcond0 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND0(Integer value) {
        this.trigcond0 = value;
    }

    /**
     * Gets the value of the trigcond1 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND1() {
        return trigcond1;
    }

    /**
     * Sets the value of the trigcond1 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND1(Integer value) {
        this.trigcond1 = value;
    }

    /**
     * Gets the value of the trigcond2 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND2() {
        return trigcond2;
    }

    /**
     * Sets the value of the trigcond2 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND2(Integer value) {
        this.trigcond2 = value;
    }

    /**
     * Gets the value of the trigcond3 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND3() {
        return trigcond3;
    }

    /**
     * Sets the value of the trigcond3 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND3(Integer value) {
        this.trigcond3 = value;
    }

    /**
     * Gets the value of the trigcond4 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND4() {
        return trigcond4;
    }

    /**
     * Sets the value of the trigcond4 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND4(Integer value) {
        this.trigcond4 = value;
    }

    /**
     * Gets the value of the trigcond5 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTRIGCOND5() {
        return trigcond5;
    }

    /**
     * Sets the value of the trigcond5 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTRIGCOND5(Integer value) {
        this.trigcond5 = value;
    }

    /**
     * Gets the value of the trigValue0 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue0() {
        // The value goes through String.valueOf before it reaches the recorder values.
        return trigValue0;
    }

    /**
     * Sets the value of the trigValue0 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue0(Integer value) {
        this.trigValue0 = value;
    }

    /**
     * Gets the value of the trigValue1 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue1() {
        return trigValue1;
    }

    /**
     * Sets the value of the trigValue1 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue1(Integer value) {
        this.trigValue1 = value;
    }

    /**
     * Gets the value of the trigValue2 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue2() {
        return trigValue2;
    }

    /**
     * Sets the value of the trigValue2 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue2(Integer value) {
        this.trigValue2 = value;
    }

    /**
     * Gets the value of the trigValue3 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue3() {
        return trigValue3;
    }

    /**
     * Sets the value of the trigValue3 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue3(Integer value) {
        this.trigValue3 = value;
    }

    /**
     * Gets the value of the trigValue4 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue4() {
        return trigValue4;
    }

    /**
     * Sets the value of the trigValue4 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue4(Integer value) {
        this.trigValue4 = value;
    }

    /**
     * Gets the value of the trigValue5 property.
     *
     * @return possible object is {@link Integer}
     */
    public Integer getTrigValue5() {
        return trigValue5;
    }

    /**
     * Sets the value of the trigValue5 property.
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTrigValue5(Integer value) {
        this.trigValue5 = value;
    }

}
