/*
 * Bounded ring of shorts that moves samples from a writing thread to a reading thread. write
 * copies its input in chunks as space frees up and blocks while the ring is full. read copies out
 * whatever is present after at most one short wait. All methods share one monitor, and free plus
 * available always equals the capacity, so each side wakes the other with notifyAll after changing
 * them.
 */
package app.audio.buffer;

import android.util.Log;

/**
 * A simple locking circular buffer to pass buffer data from a writer to a
 * reader.  Reads are atomic; a write may wait for free space, so reads can
 * interleave with it.
 *
 */
public class SimpleLockingCircularBuffer {
    /** Backing buffer. */
    private short[] buffer;

    /** Current read index of the data. */
    private int readIndex;

    /** Current write index of the data. */
    private int writeIndex;

    /** Available space. */
    private int free;

    /** Available data. */
    private int available;

    /**
     * Zero-length array used only as the monitor for every method; wait releases it, so reads can
     * run between a blocked writer's chunks.
     */
    private Object[] lock;

    public SimpleLockingCircularBuffer() {
        buffer = new short[10240];
        free = buffer.length;
        lock = new Object[0];
    }

    public void write(short[] data, int offset, int length) {
        synchronized (lock) {
            int totalWritten = 0;
            int remainingToWrite = length;
            while (remainingToWrite > 0) {
                // Wait for at least one element of free space.
                if (free > 0) {
                    // Free space never exceeds buffer.length here.
                    int totalToWrite =
                            Math.min(free,
                                    length - totalWritten);
                    remainingToWrite -= totalToWrite;
                    // Splits a chunk at the array end: with writeIndex 10000 and 500 to write, 240
                    // go to the tail, the other 260 wrap to index 0, and writeIndex becomes 260.
                    int firstWriteCount =
                            Math.min(buffer.length - writeIndex,
                                    totalToWrite);
                    System.arraycopy(
                            data,
                            totalWritten + offset,
                            buffer,
                            writeIndex,
                            firstWriteCount);
                    int secondWriteCount =
                            totalToWrite - firstWriteCount;
                    if (secondWriteCount > 0) {
                        System.arraycopy(
                                data,
                                totalWritten + offset + firstWriteCount,
                                buffer,
                                0,
                                secondWriteCount);
                    }
                    free -= totalToWrite;
                    available += totalToWrite;
                    writeIndex = (writeIndex + totalToWrite) % buffer.length;
                    lock.notifyAll();
                    totalWritten += totalToWrite;
                } else {
                    try {
                        // On interrupt the exception is only logged and the loop waits again, so
                        // an interrupted writer still blocks until space appears.
                        lock.wait();
                    } catch (InterruptedException e) {
                        Log.e("SimpleLockingCircularBuffer", "Interrupted write sleep.", e);
                    }
                }
            }
        }
    }

    /**
     * Returns between 0 and data.length samples copied to the start of data; it returns 0 when
     * nothing arrived within the single 50 ms wait or when data is empty.
     */
    public int read(short[] data) {
        synchronized (lock) {
            if (available <= 0) {
                try {
                    // Timed, so a reader waiting when the writer ends without writing returns 0.
                    lock.wait(50);
                } catch (InterruptedException e) {
                    Log.e("SimpleLockingCircularBuffer", "Interrupted read sleep.", e);
                }
            }
            int totalToRead = Math.min(data.length, available);
            int firstReadCount = buffer.length - readIndex;
            // With readIndex 10200, available 100 and data.length 64, 64 are read: 40 from the
            // tail and 24 from index 0, leaving readIndex at 24.
            if (totalToRead <= firstReadCount) {
                System.arraycopy(
                        buffer,
                        readIndex,
                        data,
                        0,
                        totalToRead);
            } else {
                System.arraycopy(
                        buffer,
                        readIndex,
                        data,
                        0,
                        firstReadCount);
                System.arraycopy(
                        buffer,
                        0,
                        data,
                        firstReadCount,
                        totalToRead - firstReadCount);
            }
            available -= totalToRead;
            free += totalToRead;
            readIndex = (readIndex + totalToRead) % buffer.length;
            lock.notifyAll();
            return totalToRead;
        }
    }

    public int getAvailable() {
        synchronized (lock) {
            return available;
        }
    }
    
    public void clear() {
        synchronized (lock) {
            // Drops unread samples by bookkeeping alone; the array keeps its contents until later
            // writes overwrite them.
            available = 0;
            free = buffer.length;
            // Next read starts where the next write goes.
            readIndex = writeIndex;
            // Wakes a writer waiting for space, which now has the whole capacity.
            lock.notifyAll();
        }
    }
}
