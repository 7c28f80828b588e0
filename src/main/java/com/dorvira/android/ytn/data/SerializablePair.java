package com.dorvira.android.ytn.data;

import android.util.Pair;

import java.io.Serializable;

/**
 * 직렬화가 되는 Pair Object
 */
public class SerializablePair<K, V> extends Pair<K, V> implements Serializable {
    private static final long serialVersionUID = 6418366163209185467L;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public SerializablePair(K first, V second) {
        super(first, second);
    }
}
