package de.javakaffee.kryoserializers;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Collections;
import java.util.Set;

/**
 * A kryo {@link com.esotericsoftware.kryo.Serializer} for
 * {@link Collections#emptySet()}.
 *
 * <pre>
 * Kryo kryo = new Kryo();
 * kryo.register( Collections.emptySet().getClass(), new CollectionsEmptySetSerializer() );
 * </pre>
 *
 */
public class CollectionsEmptySetSerializer extends Serializer<Set<?>> {

    public CollectionsEmptySetSerializer() {
        // Kryo's copy() hands back the same instance instead of building a new one. Every empty
        // set is equivalent, so no copy is needed.
        setImmutable(true);
    }

    /* (non-Javadoc)
     * @see com.esotericsoftware.kryo.Serializer#read(com.esotericsoftware.kryo.Kryo, com.esotericsoftware.kryo.io.Input, java.lang.Class)
     */
    @Override
    public Set<?> read(final Kryo kryo, final Input input, final Class<Set<?>> type) {
        // write() stores no bytes, so read() consumes none and always returns the shared empty
        // set.
        return Collections.emptySet();
    }

    /* (non-Javadoc)
     * @see com.esotericsoftware.kryo.Serializer#write(com.esotericsoftware.kryo.Kryo, com.esotericsoftware.kryo.io.Output, java.lang.Object)
     */
    @Override
    public void write(final Kryo kryo, final Output output, final Set<?> object) {
    }

}
