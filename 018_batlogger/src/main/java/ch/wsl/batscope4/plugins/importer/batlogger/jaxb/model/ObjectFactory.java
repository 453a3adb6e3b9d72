package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in this package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package.
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BatRecord}
     *
     */
    public BatRecord createBatRecord() {
        // JAXBContext finds the model classes of this package through this registry. Only
        // BatRecord carries @XmlRootElement, so it is the only type that can be unmarshalled as a
        // document root. The other types appear only nested inside it.
        return new BatRecord();
    }

    /**
     * Create an instance of {@link GPS }
     *
     */
    public GPS createGPS() {
        return new GPS();
    }

    /**
     * Create an instance of {@link Trigger }
     *
     */
    public Trigger createTrigger() {
        return new Trigger();
    }

    /**
     * Create an instance of {@link Microphone }
     *
     */
    public Microphone createMicrophone() {
        // New instances start with every field null, since no defaults are declared.
        return new Microphone();
    }

    /**
     * Create an instance of {@link TrgSettings }
     *
     */
    public TrgSettings createTrgSettings() {
        return new TrgSettings();
    }

    /**
     * Create an instance of {@link TrgValues }
     *
     */
    public TrgValues createTrgValues() {
        return new TrgValues();
    }

}
