/*
 * Supplies a Description whose text is read fresh on each call. The catalog's cached Descriptor at
 * index gives a tag offset, and the NUL-terminated string stored there is returned.
 */
package app.codec2;

import app.core.Description;
import app.core.KeyedStrings;
import java.util.concurrent.atomic.AtomicReference;

final class CatalogInfo implements Description {
    @Override
    public final String getText() {
        ByteReader reader = this.catalog.readerAt(this.catalog.getCachedRecord(this.index).getTag());
        return reader.readCString();
    }

    private final BinaryCatalog catalog;
    private final int index;
    private final AtomicReference<KeyedStrings> metadataRef;
    private final AtomicReference<Object> valueRef;

    CatalogInfo(BinaryCatalog catalog, int index) {
        this.catalog = catalog;
        this.index = index;
        this.metadataRef = new AtomicReference<KeyedStrings>();
        this.valueRef = new AtomicReference<Object>();
    }
}
