package ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BatRecord }
     */
    public BatRecord createBatRecord() {
        // JAXB discovers this registry in the model package and uses these methods to create
        // instances. Every bound model class needs a create method here.
        return new BatRecord();
    }

    /**
     * Create an instance of {@link GPS }
     */
    public GPS createGPS() {
        return new GPS();
    }

    /**
     * Create an instance of {@link Trigger }
     */
    public Trigger createTrigger() {
        return new Trigger();
    }

}
