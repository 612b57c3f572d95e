// Stand-in for an obfuscated equality helper's field annotation (the code names it com.c.a.a.a_2):
// marks the fields that make up an object's identity (see com.c.a.c.a_2).
package com.c.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
}
