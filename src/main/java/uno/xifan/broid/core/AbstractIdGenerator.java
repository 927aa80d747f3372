/*
 * Packs configured fields into a long, each masked to its width, from a top bit position downward.
 * The Builder collects the fields and is itself the generator. build returns a lambda that calls
 * the synchronized nextBits on that same object, which reads the clock, advances a per-millisecond
 * counter and fills each field. Finish configuring before calling build, because later calls
 * change generators that are already built.
 */
package uno.xifan.broid.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongBinaryOperator;

import uno.xifan.broid.core.api.IdGenerator;
import uno.xifan.broid.core.api.IdGeneratorFormatter;

/** Packs components into totalBits, the first added highest. */
public abstract class AbstractIdGenerator {

    public enum BitOrder { BIG_ENDIAN }

    record Component(int bits, LongBinaryOperator value) {}

    final List<Component> components = new ArrayList<>();
    int totalBits;
    int sequenceBits;
    private long last = -1;
    private long sequence;

    /** Waits for the next millisecond when the sequence wraps. */
    protected synchronized long nextBits() {
        // Clamping to last makes a backward clock step count as the same millisecond.
        long now = Math.max(System.currentTimeMillis(), last);
        if (now > last) {
            sequence = 0;
        } else if ((sequence = sequence + 1 & ~(-1L << sequenceBits)) == 0) {
            // The counter runs modulo 2^sequenceBits, for example 0,1,2,3,0 with 2 bits. Reaching
            // 0 means this millisecond is used up, so the loop waits for a later one and keeps
            // sequence 0 there.
            while ((now = System.currentTimeMillis()) <= last) {
                Thread.onSpinWait();
            }
        }
        last = now;
        long id = 0;
        int shift = totalBits;
        for (Component c : components) {
            // shift falls from totalBits by each width in turn: with totalBits 63 and widths 41,
            // 10, 2 it gives shifts 22, 12, 10, which leaves bits 0..9 zero.
            id |= (c.value.applyAsLong(now, sequence) & ~(-1L << c.bits)) << (shift -= c.bits);
        }
        return id;
    }

    public static class Builder extends AbstractIdGenerator {

        public Builder bitOrder(BitOrder order) {
            return this;
        }

        public Builder totalBits(int totalBits) {
            this.totalBits = totalBits;
            return this;
        }

        public Builder addTimestampComponent(String name, int bits, long customEpoch) {
            return add(bits, (now, seq) -> now - customEpoch);
        }

        public Builder addConstantComponent(String name, int bits, long value) {
            return add(bits, (now, seq) -> value);
        }

        public Builder addSequenceComponent(String name, int bits) {
            sequenceBits = bits;
            return add(bits, (now, seq) -> seq);
        }

        private Builder add(int bits, LongBinaryOperator value) {
            components.add(new Component(bits, value));
            return this;
        }

        public <T> IdGenerator<T> build(IdGeneratorFormatter<T> formatter) {
            return () -> formatter.format(nextBits());
        }
    }
}
