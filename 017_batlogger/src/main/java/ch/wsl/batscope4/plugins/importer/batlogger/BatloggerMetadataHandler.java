/*
 * Reads the XML metadata written beside each WAV recording and copies it onto the matching import
 * sequence. loadMetadata maps each sequence path to its XML file, parses it with one shared JAXB
 * container and hands the record to transferData. transferData converts some fields for typed
 * setters and stores others as string recorder values under fixed keys. Absent elements are
 * skipped through trySet, while malformed ones throw and end the load.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.BatloggerJaxb;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.BatRecord;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.GPS;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.Trigger;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatloggerMetadataHandler extends MetadataHandler {

    private static Logger logger = LoggerFactory.getLogger(BatloggerMetadataHandler.class);
    private static final BatloggerJaxb jax = new BatloggerJaxb();

    /**
     * Creates a new MetadataHandler
     *
     * @param importCollection import collection handled by this metadata handler
     */
    public BatloggerMetadataHandler(ImportCollection importCollection) {
        super(importCollection);
    }

    @Override
    public ImportCollection.MetadataStatus getMetadataStatus() {
        // The status is fixed at VALID whatever the XML contains and whether or not loadMetadata
        // has run.
        return ImportCollection.MetadataStatus.VALID;
    }

    @Override
    public void generateMetadata() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadMetadata() {

        // Sequences are handled in order; an exception while loading or converting one stops the
        // loop, and the sequences before it stay filled.
        for (ImportSequence is : importCollection.getImportSequences()) {
            final Path xmlPath = BatloggerImporter.toXmlExtension(is.getPath());
            final BatRecord batRecord = jax.loadBatloggerMetaData(xmlPath);

            transferData(is, batRecord);
        }
    }

    private void transferData(final ImportSequence is, final BatRecord br) {
        // The date must match day.month.year hour:minute:second, with two-digit fields and a
        // four-digit year, or parse throws DateTimeParseException.
        trySet(br.getDateTime(), s -> LocalDateTime.parse(s, DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")),
                is::setRecordDateTime);

        final GPS gps = br.getGPS();
        if (gps != null) {
            // Position holds latitude, then longitude, separated by a space, so "47.36 8.54" gives
            // 47.36 and 8.54; a value with no second token throws ArrayIndexOutOfBoundsException.
            trySet(gps.getPosition(), v -> Double.parseDouble(v.split(" ")[0]), is::setGpsLatitude);
            trySet(gps.getPosition(), v -> Double.parseDouble(v.split(" ")[1]), is::setGpsLongitude);
            // The last two characters are cut off before parsing, so "512.3 m" becomes 512.3; a
            // string shorter than two characters makes substring throw.
            trySet(gps.getAltitude(), v -> Double.parseDouble(v.substring(0, v.length() - 2)), is::setGpsAltitude);
            trySet(gps.getHDOP(), Double::parseDouble, is::setGpsHdop);
            trySet(gps.getSatsUsed(), Integer::parseInt, is::setGpsSatellites);
            trySet(gps.getValid(), addRecorderValue("GPSValid", is));
        }

        // The recorder name is this constant whatever the XML holds, while serial and firmware are
        // copied as read.
        trySet("BATLOGGER", addRecorderValue("Name", is));
        trySet(br.getSN(), addRecorderValue("Serial", is));
        // Temperature and battery voltage both lose their last two characters, so "3.85 V" is
        // stored as "3.85", but only temperature is parsed to a number.
        trySet(br.getTemperature(), s -> Double.parseDouble(s.substring(0, s.length() - 2)), is::setTemperature);
        trySet(br.getBattVoltage(), s -> s.substring(0, s.length() - 2),
                addRecorderValue("batteryVoltage", is));
        trySet(br.getFirmware(), addRecorderValue("firmware", is));

        final Trigger trig = br.getTrigger();
        if (trig != null) {
            trySet(trig.getTRIGMODE(), addRecorderValue("triggerMode", is));
            trySet(trig.getEvent(), addRecorderValue("triggerEvent", is));
            trySet(trig.getVersion(), addRecorderValue("triggerVersion", is));
            // Trigger integers are stored as decimal strings, so 250 becomes "250".
            trySet(trig.getTrigValue0(), String::valueOf, addRecorderValue("triggerVal0", is));
            trySet(trig.getTrigValue1(), String::valueOf, addRecorderValue("triggerVal1", is));
            trySet(trig.getTrigValue2(), String::valueOf, addRecorderValue("triggerVal2", is));
            trySet(trig.getTrigValue3(), String::valueOf, addRecorderValue("triggerVal3", is));
            trySet(trig.getTrigValue4(), String::valueOf, addRecorderValue("triggerVal4", is));
            trySet(trig.getTrigValue5(), String::valueOf, addRecorderValue("triggerVal5", is));
            trySet(trig.getTRIGPAR0(), String::valueOf, addRecorderValue("triggerParam0", is));
            trySet(trig.getTRIGPAR1(), String::valueOf, addRecorderValue("triggerParam1", is));
            trySet(trig.getTRIGPAR2(), String::valueOf, addRecorderValue("triggerParam2", is));
            trySet(trig.getTRIGPAR3(), String::valueOf, addRecorderValue("triggerParam3", is));
            trySet(trig.getTRIGPAR4(), String::valueOf, addRecorderValue("triggerParam4", is));
            trySet(trig.getTRIGPAR5(), String::valueOf, addRecorderValue("triggerParam5", is));
            trySet(trig.getPRETRIGTIMEMS(), String::valueOf, addRecorderValue("triggerPreTime", is));
            trySet(trig.getPOSTTRIGTIMEMS(), String::valueOf, addRecorderValue("triggerPostTime", is));
        }
    }

    /**
     * The converter runs only for a non-null value, so a missing element leaves the sequence
     * untouched, but any exception from the converter reaches the caller.
     */
    private static <V, T> void trySet(final V value, final Function<V, T> converter, final Consumer<T> applicator) {
        if (value != null) applicator.accept(converter.apply(value));
    }

    private static <V> void trySet(final V value, final Consumer<V> applicator) {
        if (value != null) applicator.accept(value);
    }

    /**
     * Binds key and sequence into a consumer so each recorder field can reuse the trySet helpers.
     */
    private static Consumer<String> addRecorderValue(final String key, final ImportSequence is) {
        return s -> is.addRecorderValue(key, s);
    }
}
