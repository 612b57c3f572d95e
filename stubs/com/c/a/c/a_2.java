// Stand-in for an obfuscated equality helper's base class (the code names it com.c.a.c.a_2):
// equals, hashCode and toString from the fields marked with com.c.a.a.a_2.
package com.c.a.c;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class a_2 {

    private List<Field> identityFields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != null && c != a_2.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(com.c.a.a.a_2.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private Object[] identity() {
        List<Field> fields = identityFields();
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        return Arrays.equals(identity(), ((a_2) other).identity());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(identity());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(identity());
    }
}
