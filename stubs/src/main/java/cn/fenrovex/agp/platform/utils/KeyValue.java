// Stand-in for the maker's platform (cn.fenrovex.agp.*): written from the project's call sites.
package cn.fenrovex.agp.platform.utils;

/**
 * A key with its value.
 */
public class KeyValue<K, V> {
    private final K key;
    private final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
