/*
 * Turns the packed long into the caller's id type; ofLong returns it unchanged.
 */
package uno.xifan.broid.core.api;

public interface IdGeneratorFormatter<T> {

    T format(long bits);

    static IdGeneratorFormatter<Long> ofLong() {
        return bits -> bits;
    }
}
