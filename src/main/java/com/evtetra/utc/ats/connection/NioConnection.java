/*
 * Connects to the endpoint with a non-blocking SocketChannel and serves it from one Selector loop
 * on the worker thread that open starts. run begins the connect, and the loop finishes it, which
 * clears connecting and releases open. The loop also drains the pending queue when the key is
 * writable and passes each read to the listener through notifyData. writeBuffer, called from other
 * threads, queues the buffer, re-registers for read and write and wakes the selector. Any
 * exception in run, including the peer closing its end, is stored in error, and the selector and
 * channel are closed.
 */
package com.evtetra.utc.ats.connection;

import android.util.Log;

import com.evtetra.utc.model.Zone;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Realization of ATS communication channel based on NIO classes. For working
 * with channel, class realize Selector - Runnable scheme, i.e. all work is
 * performed on the separated thread. The Selector based on NIO classes
 * (Selector, SocketChannel, ByteBuffer).
 */
public class NioConnection extends AbstractConnection {

    /**
     * Created in run on the worker thread and also used by writeBuffer from caller threads to
     * re-register and wake up.
     */
    protected Selector selector;
    /**
     * Stays null until run opens it; writeBuffer tests it to decide whether to queue.
     */
    protected SocketChannel channel = null;
    /**
     * Buffers waiting to go out, in order; the first may be partly written.
     */
    private final Queue<ByteBuffer> pending = new ConcurrentLinkedQueue<ByteBuffer>();

    public NioConnection(Zone endpoint) {
        super(endpoint);
    }

    private void writePending(SelectionKey key) throws IOException {
        // Writes queued buffers until the socket takes no more; what is left waits for the next
        // OP_WRITE. Interest turns to OP_READ only once the queue is empty.
        ByteBuffer buf;
        // The buffer is only peeked before writing and polled once fully written, so a partly
        // written buffer stays at the head and order is kept.
        while ((buf = pending.peek()) != null) {
            Log.i("UTC", "Write data : " + buf.remaining());
            try {
                ((SocketChannel) key.channel()).write(buf);
            } catch (Exception ex) {
                notifyError(ex);
                // Rethrown after notifying the listener so that run's loop ends and the resources
                // are closed.
                throw ex;
            }
            if (buf.hasRemaining()) {
                return;
            }
            pending.poll();
        }
        Log.i("UTC", "data sent...Next operation : read");
        // Write interest is dropped, then restored if writeBuffer queued more while the loop ran,
        // so the late buffer is not left waiting for an unrelated event.
        key.interestOps(SelectionKey.OP_READ);
        if (!pending.isEmpty()) {
            key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
        }
    }

    /**
     * Called only from run's finally, after the loop has ended.
     */
    private void closeResources() {
        try {
            selector.close();
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readPending(SelectionKey key) throws IOException {
        SocketChannel channel = (SocketChannel) key.channel();
        // One read takes at most 2048 bytes. Larger arrivals reach the listener as several
        // notifyData calls, and message boundaries are not kept.
        final ByteBuffer buf = ByteBuffer.allocate(2048);
        int count;
        try {
            count = channel.read(buf);
        } catch (Exception ex) {
            notifyError(ex);
            throw ex;
        }
        Log.i("UTC", "data read... " + count);
        // -1 means the peer closed its end; the exception ends run's loop.
        if (count == -1) {
            throw new IOException();
        }
        ((Buffer) buf).flip();
        // Copies exactly the bytes read, so the listener gets an array of its own. For example,
        // 300 bytes read give a 300-byte array.
        final byte[] data = new byte[count];
        buf.get(data, 0, count);
        notifyData(data, 0, data.length);
    }

    private void finishConnecting(SelectionKey key) throws IOException {
        Log.i("UTC", "start - connect");
        SocketChannel channel = (SocketChannel) key.channel();
        if (channel.isConnectionPending()) {
            // finishConnect completes the pending connect; a refused or failed connect throws here
            // into run's catch, which stores it in error for open.
            channel.finishConnect();
        }
        channel.configureBlocking(false);
        connecting = false;
    }

    @Override
    protected void writeBuffer(ByteBuffer buf) {
        if (channel != null) {
            Log.i("UTC", "Method write...");
            try {
                // Queued behind any unwritten buffer. Writes before run opens the channel are
                // dropped.
                pending.add(buf);
                // Registering an already registered channel updates its interest set, so the next
                // select reports it writable.
                channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                // Wakes select(50) at once so the queued bytes go out without waiting for the
                // timeout.
                selector.wakeup();
            } catch (Exception e) {}
        }
    }

    @Override
    public void run() {
        try {
            Log.i("UTC", "socket channel - run...");
            selector = Selector.open();
            channel = SocketChannel.open();
            channel.socket().setSoTimeout(5000);
            channel.socket().setKeepAlive(false);
            channel.configureBlocking(false);
            Log.i("UTC", "start connecting...");
            boolean result = channel.connect(new InetSocketAddress(endpoint.code, endpoint.zoneType));
            Log.i("UTC", "after connect method..." + result);
            // finishConnecting runs when the selector reports this key connectable.
            channel.register(selector, SelectionKey.OP_CONNECT);
            // Because close only interrupts and sets closed, the flag is checked before and after
            // select and for each key. The 50 ms select bounds how long a close waits.
            while (!Thread.interrupted()) {
                if (closed) {
                    break;
                }
                selector.select(50);
                final Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
                if (closed) {
                    break;
                }
                while (iter.hasNext()) {
                    SelectionKey key = iter.next();
                    // Removed by hand because the selector never clears its selected-key set.
                    iter.remove();
                    if (closed) {
                        break;
                    }
                    if (!key.isValid()) {
                        continue;
                    }
                    if (key.isConnectable()) {
                        Log.i("UTC", "isConnectable");
                        if (closed) {
                            break;
                        }
                        finishConnecting(key);
                    }
                    if (key.isWritable()) {
                        if (closed) {
                            break;
                        }
                        writePending(key);
                    }
                    if (key.isReadable()) {
                        if (closed) {
                            break;
                        }
                        readPending(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        } finally {
            Log.i("UTC", "Closing the communication channel...");
            // Cleared in finally so that open also stops waiting when the connect or the loop
            // fails.
            connecting = false;
            closeResources();
        }
    }
}
