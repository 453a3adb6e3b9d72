/*
 * Sequence-level WAV export: it maps each given sequence id to targetDir/<sequence>.wav, then
 * writes a single metadata.csv into targetDir; preExport must run first.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericWavSequenceExporter extends GenericWavExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.SEQUENCE;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		sequenceExports.putAll(getTargetPaths(idsToExport));
		exportMetadata(targetDir, idsToExport);
	}
}
