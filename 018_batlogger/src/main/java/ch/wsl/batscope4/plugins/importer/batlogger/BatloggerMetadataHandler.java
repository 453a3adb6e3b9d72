/*
 * Reads Batlogger XML metadata for each sequence of an import collection and copies recorder, GPS,
 * device, trigger and microphone values onto that sequence. loadMetadata resets two counters,
 * derives each sequence's XML path, parses it with a shared JAXB helper and passes the result to
 * transferData, counting successes and failures. getMetadataStatus compares the failure share from
 * the latest load against a tolerance read from an optional properties file in the constructor.
 * The trySet overloads skip null values, and addRecorderValue builds consumers that store strings
 * under a key.
 */
package ch.wsl.batscope4.plugins.importer.batlogger;

import ch.wsl.batscope4.api.exportimport.importer.ImportCollection;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence;
import ch.wsl.batscope4.api.exportimport.importer.ImportSequence.MetadataRowNames;
import ch.wsl.batscope4.api.exportimport.importer.MetadataHandler;
import ch.wsl.batscope4.api.util.PlatformUtils;
import ch.wsl.batscope4.lib.imprt.BatloggerMeta;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.BatloggerJaxb;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.BatRecord;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.GPS;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.Microphone;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.TrgSettings;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.TrgValues;
import ch.wsl.batscope4.plugins.importer.batlogger.jaxb.model.Trigger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatloggerMetadataHandler extends MetadataHandler {

	private static Logger logger = LoggerFactory.getLogger(BatloggerMetadataHandler.class);
	
	/**
	 * Static, so every handler instance parses with the same helper object.
	 */
	private final static BatloggerJaxb jaxb = new BatloggerJaxb();

    /**
     * Percentage of failed files tolerated; the default 0 means a single failed file makes the
     * status INVALID.
     */
    private double allowFailedPercent = 0;
    /**
     * Both counters are written only by loadMetadata, so before any load the status is VALID.
     */
    private int failedXMLImports = 0;
    private int validXMLImports = 0;
	
	// property names
	private final static String allowFailedPercent_PARAM = "allow.failed";
	
	public BatloggerMetadataHandler(ImportCollection importCollection) {
		super(importCollection);
		
		// read the properties
		String overridingFile = PlatformUtils.getPropertiesFile(this.getClass().getCanonicalName(), this.getClass().getSimpleName());

		try(FileInputStream fin = new FileInputStream(overridingFile)) {
			Properties properties = new Properties();
			properties.load(fin);

			if (properties.containsKey(allowFailedPercent_PARAM)) {
				// A non-numeric value throws NumberFormatException, which the generic catch turns
				// into a RuntimeException. Values are clamped, e.g. 120 becomes 95.0 and -5
				// becomes 0.0.
				allowFailedPercent = Double.parseDouble(properties.getProperty(allowFailedPercent_PARAM));
				if (allowFailedPercent > 95.0)
					allowFailedPercent = 95.0;
				
				if (allowFailedPercent < 0)
					allowFailedPercent = 0.0;

			}

		} catch (FileNotFoundException e) {
			// no properties file: keep the defaults
		} catch (Exception e) {
			
			throw new RuntimeException("Failed to read plugin properties", e);
		}
		
	}
	
	@Override
	public ImportCollection.MetadataStatus getMetadataStatus() {
	
		if (validXMLImports + failedXMLImports > 0) {
			// The ratio is failed files over all files read. For example, 3 failed of 10 gives
			// 30.0, which is INVALID with allow.failed=20. The guard avoids dividing by zero.
			double failedPercent = 100.0 * failedXMLImports / (validXMLImports + failedXMLImports);
			// Strictly greater, so hitting the limit exactly still passes: 2 failed of 10 with
			// allow.failed=20 gives 20.0, which is VALID.
			if (failedPercent > allowFailedPercent) {
				return ImportCollection.MetadataStatus.INVALID;
			}
		}
		return ImportCollection.MetadataStatus.VALID;
	}

	@Override
	public void generateMetadata() {
		// This handler only reads existing metadata; calling this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadMetadata() {	
    
	   // Both counts start again with each load.
	   failedXMLImports = 0;
	   validXMLImports = 0;
       for (ImportSequence is : importCollection.getImportSequences()) {
         Path xmlPath = BatloggerImporter.toXmlExtension(is.getPath());
            try {
                // Added before parsing, so when the XML fails to load this marker is the last
                // Recorder value added for the sequence.
                trySet("BATLOGGER: invalid XML file", addRecorderValue(MetadataRowNames.Recorder.label(), is));
          
                BatRecord batRecord = jaxb.loadBatloggerMetaData(xmlPath);
                 
                //load values from object 
                transferData(is,batRecord);
                
                // Counted only after transferData finishes; an exception from any conversion or
                // setter there counts the file as failed instead.
                validXMLImports++;
                
            } catch (Exception e) {
            	failedXMLImports++;
            	// The catch is per sequence, so one bad file does not stop the others from
            	// loading.
            	logger.error("BATLOGGER: Metadata is invalid: " + is.getPath().toString(),e);
            }
        }
	}

	private void transferData(ImportSequence is, BatRecord br) {
		trySet("BATLOGGER: invalid XML content", addRecorderValue(MetadataRowNames.Recorder.label(), is));

		// Keeps the first 19 characters, the length of both accepted patterns. A shorter string or
		// a null value throws and the whole file counts as failed.
		String recordingDate = br.getDateTime().substring(0,19);
		boolean validDateFormat = false;
		try {
			// The day-first format is tried first; a parse failure is swallowed here and the
			// ISO-style format is tried below.
			is.setRecordDateTime(LocalDateTime.parse(recordingDate,
					DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")));
			validDateFormat = true;
		} catch (Exception e) {
		}

		if (!validDateFormat) {
			// If this second format also fails, the exception propagates and the file counts as
			// failed.
			trySet(recordingDate, s -> LocalDateTime.parse(s,
					DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), 
					is::setRecordDateTime);
		}

		// GPS
		GPS gps = br.getGPS();
		if (gps != null) {
			// The position holds latitude and longitude separated by one space, e.g. "47.36 8.45"
			// gives 47.36 and 8.45. A missing second token throws and fails the file.
			trySet(gps.getPosition(), v -> Double.parseDouble(v.split(" ")[0]), is::setGpsLatitude);
			trySet(gps.getPosition(), v -> Double.parseDouble(v.split(" ")[1]), is::setGpsLongitude);
			// Drops the last two characters before parsing, e.g. "512 m" becomes 512.0.
			trySet(gps.getAltitude(), v -> Double.parseDouble(v.substring(0, v.length() - 2)), is::setGpsAltitude);
			trySet(gps.getHDOP(), Double::parseDouble, is::setGpsHdop);
			trySet(gps.getSatsUsed(), Integer::parseInt, is::setGpsSatellites);
			trySet(gps.getValid(), addRecorderValue(MetadataRowNames.GPSValid.label(), is));
		}

		// device status
		trySet(br.getSN(), addRecorderValue(MetadataRowNames.Serial.label(), is));
		// Same trimming as altitude, e.g. "21.5 C" becomes 21.5.
		trySet(br.getTemperature(), s -> Double.parseDouble(s.substring(0, s.length() - 2)), is::setTemperature);
		// The battery voltage stays a string, with only its last two characters removed.
		trySet(br.getBattVoltage(), s -> s.substring(0, s.length() - 2),
				addRecorderValue(MetadataRowNames.BatteryVoltage.label(), is));
		trySet(br.getFirmware(), addRecorderValue(MetadataRowNames.Firmware.label(), is));
		if (!"".equals(br.getModel())) {
			String modelname = br.getModel();
			// Example: model "X" with rev "2" gives "BATLOGGER XR2"; a model already containing
			// "batlogger" in any letter case keeps its name.
			if (!modelname.toLowerCase().contains("batlogger"))
				modelname = "BATLOGGER " + modelname;// Use Batlogger prefix if model does
														// not contain batlogger
			if (!"".equals(br.getRev()))
				modelname = modelname + "R" + br.getRev();// append revision if exists
			trySet(modelname, addRecorderValue(MetadataRowNames.Recorder.label(), is));
		} else {
			// An empty model still records a recorder name.
			trySet("BATLOGGER", addRecorderValue(MetadataRowNames.Recorder.label(), is));
		}

		// trigger info object
		if (!"".equals(br.getTriggerSource())) 
			trySet(br.getTriggerSource(), addRecorderValue(MetadataRowNames.TriggerEvent.label(), is));

		Trigger trig = br.getTrigger();
		if (trig != null) {
			trySet(trig.getTRIGMODE(), addRecorderValue(MetadataRowNames.TriggerMode.label(), is));
			// Adds a second TriggerEvent value after the trigger source, under the same key.
			trySet(trig.getEvent(), addRecorderValue(MetadataRowNames.TriggerEvent.label(), is));
			trySet(trig.getVersion(), addRecorderValue(MetadataRowNames.TriggerVersion.label(), is));
			
			// String::valueOf converts whatever the getter returns; null getters are skipped by
			// trySet.
			trySet(trig.getTrigValue0(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val0.n(), is));
			trySet(trig.getTrigValue1(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val1.n(), is));
			trySet(trig.getTrigValue2(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val2.n(), is));
			trySet(trig.getTrigValue3(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val3.n(), is));
			trySet(trig.getTrigValue4(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val4.n(), is));
			trySet(trig.getTrigValue5(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Val5.n(), is));
			
			trySet(trig.getTRIGPAR0(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par0.n(), is));
			trySet(trig.getTRIGPAR1(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par1.n(), is));
			trySet(trig.getTRIGPAR2(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par2.n(), is));
			trySet(trig.getTRIGPAR3(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par3.n(), is));
			trySet(trig.getTRIGPAR4(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par4.n(), is));
			trySet(trig.getTRIGPAR5(), String::valueOf, addRecorderValue(BatloggerMeta.Trg_Par5.n(), is));
			
			trySet(trig.getPRETRIGTIMEMS(), String::valueOf, addRecorderValue(MetadataRowNames.TriggerPreTime.label(), is));
			trySet(trig.getPOSTTRIGTIMEMS(), String::valueOf, addRecorderValue(MetadataRowNames.TriggerPostTime.label(), is));
		}

		// trigger settings object
		TrgSettings trgs = br.getTrgSettings();
		if (trgs != null) {
			trySet(trgs.getMinFreq(), String::valueOf, addRecorderValue(BatloggerMeta.Trgs_MinFreq.n(), is));
			trySet(trgs.getMaxFreq(), String::valueOf, addRecorderValue(BatloggerMeta.Trgs_MaxFreq.n(), is));
			trySet(trgs.getPeriodTrig(), String::valueOf, addRecorderValue(BatloggerMeta.Trgs_Period.n(), is));
			// Uses the same pre/post-time keys as the Trigger block, so both sources can add
			// values.
			trySet(trgs.getPreTriggerTime(), String::valueOf, addRecorderValue(MetadataRowNames.TriggerPreTime.label(), is));
			trySet(trgs.getPostTriggerTime(), String::valueOf, addRecorderValue(MetadataRowNames.TriggerPostTime.label(), is));
		}

		// trigger values object
		TrgValues values = br.getTrgValues();
		if (values != null) {
			trySet(values.getEvent(), String::valueOf, addRecorderValue(BatloggerMeta.Trgr_Event.n(), is));
			trySet(values.getPeakFreq(), String::valueOf, addRecorderValue(BatloggerMeta.Trgr_PeakFreq.n(), is));
			trySet(values.getCrestFactor(), String::valueOf, addRecorderValue(BatloggerMeta.Trgr_CrestFactor.n(), is));
			trySet(values.getLevel(), String::valueOf, addRecorderValue(BatloggerMeta.Trgr_Level.n(), is));
			// Level and SoundLevel share one key, so both can be added under Trgr_Level.
			trySet(values.getSoundLevel(), String::valueOf, addRecorderValue(BatloggerMeta.Trgr_Level.n(), is));
		}

		// microphone settings object
		Microphone mic = br.getMicrophone();
		if (mic != null) {
			trySet(mic.getChannelNo(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_ChannelNo.n(), is));
			// Both channel numbers go to the same Mic_ChannelNo key.
			trySet(mic.getMicChannelNo(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_ChannelNo.n(), is));
			trySet(mic.getGain(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_Gain.n(), is));
			trySet(mic.getHasTriggered(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_HasTriggered.n(), is));
			trySet(mic.getHumidity(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_Humidity.n(), is));
			trySet(mic.getMicTemp(), String::valueOf, addRecorderValue(BatloggerMeta.Mic_Temp.n(), is));
		}
		
	}

	/**
	 * The converter runs only for a non-null value; its exceptions and the applicator's propagate
	 * to transferData and from there to the catch in loadMetadata.
	 */
	private static <V,T> void trySet( V value, Function<V,T> converter, Consumer<T> applicator ) {
		if(value != null)
			applicator.accept(converter.apply(value));
	}

	/**
	 * Variant without conversion, used when the value already has the applicator's type.
	 */
	private static <V> void trySet( V value, Consumer<V> applicator ) {
		if(value != null)
			applicator.accept(value);
	}
	
	/**
	 * Binds key and sequence now; the value is added only when the returned consumer is called.
	 */
	private static Consumer<String> addRecorderValue(String key, ImportSequence is){
		return s -> is.addRecorderValue(key, s);
	}
}
