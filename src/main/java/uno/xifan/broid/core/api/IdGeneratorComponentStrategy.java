/*
 * Declares a source of component values, looked up by key and bit width.
 */
package uno.xifan.broid.core.api;

public interface IdGeneratorComponentStrategy {

    long next(String key, int bits);
}
