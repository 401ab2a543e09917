/*
 * Wraps one BitRecord as a Device and runs each read and write under the record's own monitor, so
 * messages wrapping the same record share a lock. Nested records come back wrapped in new
 * SyncMessage objects bound to the same factory, which write() then accepts.
 */
package app.codec2;

import app.core.Description;
import app.core.Device;
import app.core.MessageCodec;
import app.core.Status;

final class SyncMessage implements Device {
    final byte[] getBytes() {
        synchronized (this.record) {
            // Returns null when the record fails its constraint check, and write() turns that into
            // an IllegalArgumentException.
            return this.record.checkConstraints() ? this.record.getData() : null;
        }
    }

    @Override
    public final Status getStatus(String propertyName, int index) {
        synchronized (this.record) {
            return this.record.getState(propertyName, index);
        }
    }

    @Override
    public final Object getValue(String propertyName, int index, Object fallback) {
        synchronized (this.record) {
            Object result = this.record.getObject(propertyName, index, fallback);
            return result instanceof BitRecord ? new SyncMessage(this.factory, (BitRecord)result) : result;
        }
    }

    @Override
    public final Description getDescription() {
        return this.record.newAccessor();
    }

    @Override
    public final void setValue(String propertyName, int index, Object value) {
        synchronized (this.record) {
            this.record.setObject(propertyName, index, value);
        }
    }

    @Override
    public final MessageCodec getCodec() {
        return this.factory;
    }

    SyncMessage(MessageFactory factory, BitRecord record) {
        this.factory = factory;
        this.record = record;
    }

    private final MessageFactory factory;
    private final BitRecord record;
}
