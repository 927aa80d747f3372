/*
 * Supplies ids of type T; buildThreadSafe returns a fresh, unconfigured builder on each call.
 */
package uno.xifan.broid.core.api;

import uno.xifan.broid.core.AbstractIdGenerator;

public interface IdGenerator<T> {

    T nextId();

    static AbstractIdGenerator.Builder buildThreadSafe(String name) {
        return new AbstractIdGenerator.Builder();
    }
}
