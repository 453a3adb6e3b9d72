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
public class TrgSettings {

    // JAXB binds these fields directly by element name, in any order. The frequency and pre/post
    // trigger values are boxed Integers, so each is null when its element is missing. Treat null
    // as unknown rather than zero.
    @XmlElement(name = "MinFreq")
    protected Integer minFreq;
    // Nothing here compares maxFreq with minFreq, so both are stored exactly as read, even if the
    // maximum is below the minimum.
    @XmlElement(name = "MaxFreq")
    protected Integer maxFreq;
    // PeriodTrig alone is kept as text, so whatever the file holds is accepted unparsed.
    @XmlElement(name = "PeriodTrig")
    protected String periodTrig;
    @XmlElement(name = "PreTriggerTime")
    protected Integer preTriggerTime;
    @XmlElement(name = "PostTriggerTime")
    protected Integer postTriggerTime;

    /**
     * Gets the value of the minFreq property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMinFreq() {
        return minFreq;
    }

    /**
     * Sets the value of the minFreq property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMinFreq(Integer value) {
        this.minFreq = value;
    }

    /**
     * Gets the value of the maxFreq property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxFreq() {
        return maxFreq;
    }

    /**
     * Sets the value of the maxFreq property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxFreq(Integer value) {
        this.maxFreq = value;
    }

    /**
     * Gets the value of the periodTrig property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPeriodTrig() {
        return periodTrig;
    }

    /**
     * Sets the value of the periodTrig property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPeriodTrig(String value) {
        this.periodTrig = value;
    }

    /**
     * Gets the value of the preTriggerTime property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPreTriggerTime() {
        // Returns null, not 0, when PreTriggerTime is absent.
        return preTriggerTime;
    }

    /**
     * Sets the value of the preTriggerTime property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPreTriggerTime(Integer value) {
        this.preTriggerTime = value;
    }

    /**
     * Gets the value of the postTriggerTime property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPostTriggerTime() {
        return postTriggerTime;
    }

    /**
     * Sets the value of the postTriggerTime property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPostTriggerTime(Integer value) {
        this.postTriggerTime = value;
    }

}
