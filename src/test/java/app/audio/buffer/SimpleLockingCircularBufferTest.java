/*
 * Checks the circular buffer of shorts, first from one thread and then from two. The first test
 * checks that values come back in write order after writing wraps past the end of the buffer's
 * 10240-value store. The second checks that clear() lets a writer blocked on a full buffer finish.
 */
package app.audio.buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SimpleLockingCircularBufferTest {

    private final SimpleLockingCircularBuffer buffer = new SimpleLockingCircularBuffer();

    /**
     * Values count up from from, so when two ramps are read back in sequence, each value equals
     * its position in the whole read stream.
     */
    private static short[] ramp(int from, int length) {
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = (short) (from + i);
        }
        return values;
    }

    @Test
    public void keepsOrderAcrossTheWrapAround() {
        buffer.write(ramp(0, 8000), 0, 8000);
        short[] first = new short[6000];
        assertEquals(6000, buffer.read(first));
        // The second write runs past the end of the 10240 values and wraps to the front.
        buffer.write(ramp(8000, 8000), 0, 8000);
        short[] rest = new short[10000];
        // After 8000 were written and 6000 read, 2000 remained; the 8000 new values fill positions
        // 8000 to 10239 and then 0 to 5759, so 10000 are available to one read.
        assertEquals(10000, buffer.read(rest));

        short[] read = new short[16000];
        System.arraycopy(first, 0, read, 0, 6000);
        System.arraycopy(rest, 0, read, 6000, 10000);
        for (int i = 0; i < 16000; i++) {
            assertEquals(i, read[i]);
        }
    }

    @Test
    public void clearFreesABlockedWriter() throws Exception {
        Thread writer = new Thread(() -> buffer.write(new short[12000], 0, 12000));
        writer.start();
        // The writer can put only 10240 of its 12000 values in, so polling until the buffer is
        // full means the writer is now blocked.
        while (buffer.getAvailable() < 10240) {
            Thread.sleep(10);
        }
        buffer.clear();
        // The join has a time limit, so a writer that stays stuck fails the isAlive check instead
        // of hanging the run.
        writer.join(2000);
        assertFalse(writer.isAlive());
        // clear() dropped the first 10240 values, so only the 1760 the writer still held end up in
        // the buffer.
        assertEquals(12000 - 10240, buffer.getAvailable());
    }
}
