// Stand-in for the central service, and the starter's auto-configuration.
package uno.xifan.broid.distributed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;

import uno.xifan.broid.core.api.IdGeneratorComponentStrategy;
import uno.xifan.broid.distributed.api.CentralServiceClient;

@AutoConfiguration
public class InMemoryCentralServiceClient implements CentralServiceClient {

    /**
     * Holds one counter per key, created on first use. ConcurrentHashMap and AtomicLong let
     * concurrent callers each draw a different raw value.
     */
    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    /**
     * Both strategy beans are bound to this one instance, so they draw from the same counter map.
     */
    @Bean
    public IdGeneratorComponentStrategy nodeIdStrategy() {
        return this::allocateNodeId;
    }

    @Bean
    public IdGeneratorComponentStrategy sequenceStrategy() {
        return this::nextSequence;
    }

    @Override
    public long allocateNodeId(String app, int bits) {
        // The node: prefix keeps an app's node ids on a counter separate from a sequence keyed by
        // the bare name, so an app's first node id is 0.
        return nextSequence("node:" + app, bits);
    }

    @Override
    public long nextSequence(String key, int bits) {
        // getAndIncrement hands out 0, 1, 2 and so on, and the mask keeps only the low bits, so
        // with bits = 2 the fifth call on a key returns 0 again.
        return counters.computeIfAbsent(key, k -> new AtomicLong()).getAndIncrement() & ~(-1L << bits);
    }
}
