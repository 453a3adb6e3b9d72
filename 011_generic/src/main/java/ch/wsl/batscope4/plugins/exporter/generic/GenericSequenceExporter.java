/*
 * Exports metadata for the given sequence ids into one metadata.csv directly in targetDir, with no
 * project or collection subdirectories.
 */
package ch.wsl.batscope4.plugins.exporter.generic;

import ch.wsl.batscope4.api.exportimport.exporter.ExportEntity;

import java.util.List;

import org.pf4j.Extension;

@Extension
public final class GenericSequenceExporter extends GenericExporter {

	@Override
	public final ExportEntity getExportEntity() {
		return ExportEntity.SEQUENCE;
	}

	public final void performExport(final List<? extends Number> idsToExport) {
		exportMetadata(targetDir, idsToExport);
	}
}
