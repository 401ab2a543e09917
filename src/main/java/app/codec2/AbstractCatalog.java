/*
 * Gives catalog subclasses a CodecInfo front. getNames() builds the metadata once through
 * createMetadata() and keeps it in an atomic reference. getCodec() and getVersion() call through
 * to the subclass hooks on every call.
 */
package app.codec2;

import app.core.CodecInfo;
import app.core.KeyedStrings;
import app.core.MessageCodec;
import java.util.concurrent.atomic.AtomicReference;

abstract class AbstractCatalog implements CodecInfo {
    @Override
    public final KeyedStrings getNames() {
        KeyedStrings cached = this.metadataCache.get();
        // If two threads race here, both may call createMetadata(), but compareAndSet lets only
        // the first stored value win. The loser returns that stored value, so every caller sees
        // the same instance.
        if (cached == null) {
            KeyedStrings loaded = this.createMetadata();
            if (!this.metadataCache.compareAndSet(null, loaded)) {
                return this.metadataCache.get();
            }
            return loaded;
        }
        return cached;
    }

    protected abstract int readVersion();

    protected abstract KeyedStrings createMetadata();

    protected abstract MessageCodec createFactory();

    @Override
    public final MessageCodec getCodec() {
        // Each call asks createFactory() for a new codec; nothing is cached on this path.
        return this.createFactory();
    }

    @Override
    public int getVersion() {
        return this.readVersion();
    }

    private final AtomicReference<KeyedStrings> metadataCache;
    private final AtomicReference<Object> objectCache;
    private final AtomicReference<Object> factoryCache;

    AbstractCatalog() {
        this.metadataCache = new AtomicReference<KeyedStrings>();
        this.objectCache = new AtomicReference<Object>();
        this.factoryCache = new AtomicReference<Object>();
    }
}
