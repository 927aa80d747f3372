/*
 * Declares the calls that draw node ids per app and sequence values per key.
 */
package uno.xifan.broid.distributed.api;

public interface CentralServiceClient {

    long allocateNodeId(String app, int bits);

    long nextSequence(String key, int bits);
}
