/*
 * Collection-level WAV export: it writes each collection's metadata.csv under
 * targetDir/<collection> and records the WAV path of each sequence in that collection, placed in
 * the same directory.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericWavCollectionExporter extends GenericWavExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.COLLECTION;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		collectionToSequenceId(idsToExport)
			.forEach((collection, sequences) -> {
				exportMetadata(targetDir.resolve(collection), sequences);
				// sequenceExports must already exist, so preExport has to run first.
				sequenceExports.putAll(getTargetPaths(sequences));
			});
	}
}
