/*
 * Manifest entry for an index file: validation goes to NorbeRaXmlIndexer on the stored path, and
 * opening reads nothing and reports success.
 */
package com.norbera.common.Manifest;

import com.norbera.common.NorbeRaXmlIndexer;

public class IndexFile extends ManifestItem {
    public IndexFile(String fileNamePathIn, String fileNameIn) {
        super(fileNamePathIn, fileNameIn);
        // The first two characters are dropped, so the path needs at least two; for example
        // "./a.idx" is kept as "a.idx".
        filePath = fileNamePathIn.substring(2);
        manifestType = ManifestType.ManifestTypeIdx;
    }

    @Override
    protected boolean ValidateFile() {
        return NorbeRaXmlIndexer.Validate(filePath);
    }

    @Override
    public boolean OpenFile() {
        return true;
    }
}
