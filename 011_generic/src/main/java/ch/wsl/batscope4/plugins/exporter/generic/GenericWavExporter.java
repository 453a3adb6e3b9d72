/*
 * Base for the WAV exporters: performExport fills a map from sequence id to WAV target path, which
 * callers read through getWavsToExport.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public abstract class GenericWavExporter extends GenericExporter {

	Map<Long, Path> sequenceExports;

	@Override
	public String getName() {
		return "Generic WAV Exporter";
	}

	@Override
	public String getSourceDescription() {
		return "WAV files and metadata of sequences including verifications.";
	}

	/**
	 * Must run before performExport, which adds to this map without creating it.
	 */
	public void preExport() {
		sequenceExports = new HashMap<>();
	}
	
	public Map<Long, Path> getWavsToExport() {
		return sequenceExports;
	}
	
}
