/*
 * Builds a ParameterizedType by hand from a raw class and type arguments. A null array becomes an
 * empty one, the given array is returned without copying, and the owner type is always null, so it
 * models only top-level generic types.
 */
package com.telravo.base.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class rawType;
    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;
    }

    public Type[] getActualTypeArguments() {
        return this.typeArguments;
    }

    public Type getRawType() {
        return this.rawType;
    }

    public Type getOwnerType() {
        return null;
    }
}
