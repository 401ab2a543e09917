/*
 * Provides the base for a connection whose I/O runs on its own worker thread. open() starts the
 * subclass's run() on a new thread and polls until the worker clears connecting, throwing any
 * exception the worker stored in error. Subclasses send through writeBuffer and hand incoming
 * bytes and failures to notifyData and notifyError, which pass them to the one registered listener
 * while holding lock. close sets closed and interrupts the worker; the subclass loops check both.
 */
package com.evtetra.utc.ats.connection;

import app.core.Channel;
import app.core.DataEvent;
import app.core.DataListener;
import app.core.ErrorEvent;
import com.evtetra.utc.model.Zone;

import android.util.Log;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * Base class for channels.
 */
public abstract class AbstractConnection implements Channel, Closeable, Runnable {

    /**
     * Guards only listener; connecting, error and closed are shared with the worker thread as
     * volatile fields.
     */
    protected final Object lock = new Object();
    /**
     * Subclasses use code and zoneType as the host and port of the socket address they connect to.
     */
    protected final Zone endpoint;
    /**
     * open keeps waiting while this is true; the worker clears it once the link is up or its run
     * ends.
     */
    protected volatile boolean connecting = false;
    protected volatile Exception error = null;
    protected DataListener listener;
    protected volatile boolean closed = false;
    protected Thread thread = null;

    public AbstractConnection(Zone zone) {
        endpoint = zone;
        listener = null;
    }

    /**
     * With no listener registered, the error is neither logged nor reported.
     */
    protected void notifyError(Exception e) {
        synchronized (lock) {
            if (listener != null) {
                Log.e("UTC", "Error..", e);
                listener.onError(new ErrorEvent(this, e));
            }
        }
    }

    /**
     * write wraps the caller's array without copying, so the array must stay unchanged until the
     * bytes are sent.
     */
    protected abstract void writeBuffer(ByteBuffer buf);

    @Override
    public void write(byte[] data, int offset, int count) {
        // The buffer starts at offset with limit offset + count, so for example offset 4 and count
        // 10 sends bytes 4 to 13; an out-of-range pair throws IndexOutOfBoundsException here.
        writeBuffer(ByteBuffer.wrap(data, offset, count));
    }

    public boolean open() throws Exception {
        connecting = true;
        thread = new Thread(this);
        thread.start();
        // Polls every 100 ms and ignores interrupts of the sleep, so open blocks the calling
        // thread for the whole connect.
        while (connecting) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
            if (error != null) {
                Log.i("UTC", "Error during connection...");
                throw error;
            }
        }
        return true;
    }

    @Override
    public boolean addListener(DataListener listener) {
        synchronized (lock) {
            if (listener == null) {
                return false;
            }
            this.listener = listener;
            return true;
        }
    }

    /**
     * Unlike ErrorEvent, the DataEvent names the listener as its source, not this connection.
     */
    protected void notifyData(byte[] data, int offset, int length) {
        synchronized (lock) {
            if (this.listener != null)
                this.listener.onData(new DataEvent(this.listener, data, offset, length));
        }
    }

    @Override
    public boolean removeListener(DataListener listener) {
        synchronized (lock) {
            if (listener != null) {
                if(listener.equals(this.listener)){
                    this.listener = null;
                }
                else{
                    Log.i("UTC", "Different listener...");
                }
            }
            return false;
        }
    }

    @Override
    public void close() {
        Log.i("UTC", "Communication channel must be close...");
        thread.interrupt();
        closed = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(thread != null){
            Log.i("UTC", "finalize communication channel...");
            thread.interrupt();
        }

    }
}
