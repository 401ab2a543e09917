/*
 * Computes a reflected 16-bit CRC with polynomial 0xA001 through a 256-entry lookup table. Tables
 * are built per polynomial and kept behind soft references in a copy-on-write map inside an
 * AtomicReference. Readers therefore never lock, and the garbage collector may drop a table under
 * memory pressure, in which case it is rebuilt on the next call.
 */
package app.codec;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class Crc16
{
	private static final AtomicReference<Map<Integer, SoftReference<int[]>>> cache = new AtomicReference<Map<Integer, SoftReference<int[]>>>(new HashMap<Integer, SoftReference<int[]>>(0));
	
	public final static int checksum(final byte[] value, final int offset, final int length)
	{
		final int poly = 0xA001;
		final int[] table = getTable (poly);
		// The start value comes from slot 256, which holds all ones up to the polynomial's top
		// bit; for 0xA001 that is 0xFFFF.
		int crc = table [256];
		for (int i = length - 1, j = offset; i >= 0; i--, j++) {
			crc = (crc >>> 8) ^ table [(crc ^ value [j]) & 255];
		}
		return crc;
	}

	private static final int[] getTable(final Integer poly) {
		final Map<Integer, SoftReference<int[]>> cache = Crc16.cache.get();
		final SoftReference<int[]> currentTableRef = cache.get(poly);
		if (currentTableRef != null) {
			final int[] currentTable = currentTableRef.get();
			if (currentTable != null) {
				return currentTable;
			}
		}

		// Slots 0 to 255 hold the table, slot 256 the start mask and slot 257 the polynomial.
		final int[] table = new int[(256 + 1) + 1];
		for (int c = 0; c <= 255; c++) {
			int r = (c & 0xff);
			for (int j = 0; j < 8; j++) {
				if ((r & 1) != 0) {
					r = (r >>> 1) ^ poly;
				} else {
					r = r >>> 1;
				}
			}
			table[c] = r;
		}
		table [257] = poly;
		int mask = poly;
		mask |= mask >> 1;
		mask |= mask >> 2;
		mask |= mask >> 4;
		mask |= mask >> 8;
		mask |= mask >> 16;
		table [256] = mask;
		
		final SoftReference<int[]> newTableRef = new SoftReference<int[]>(table);

		Map<Integer, SoftReference<int[]>> oldCache;
		Map<Integer, SoftReference<int[]>> newCache;
		// Publishes a new map holding this table plus the still-live entries. If another thread
		// stored a table first, that one is returned instead, and the loop repeats until
		// compareAndSet succeeds.
		do {
			oldCache = Crc16.cache.get();
			final SoftReference<int[]> cachedTableRef = oldCache.get(poly);
			if (cachedTableRef != null) {
				final int[] cachedTable = cachedTableRef.get();
				if (cachedTable != null) {
					return cachedTable;
				}
			}
			newCache = new HashMap<Integer, SoftReference<int[]>>();
			newCache.put(poly, newTableRef);
			for (final Map.Entry<Integer, SoftReference<int[]>> entry : oldCache.entrySet()) {
				if (entry.getValue().get() != null) {
					newCache.put(entry.getKey(), entry.getValue());
				}
			}
		} while (!Crc16.cache.compareAndSet(oldCache, newCache));
		return table;
	}
}
