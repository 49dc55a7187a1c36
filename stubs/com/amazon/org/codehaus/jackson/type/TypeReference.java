/*
 * Stand-in for the repackaged Jackson 1.x TypeReference that the device provides and no registry
 * serves: it hands all work on to org.codehaus.jackson:jackson-mapper-asl, whose constructor
 * captures the type argument of each anonymous subclass.
 */
package com.amazon.org.codehaus.jackson.type;

public abstract class TypeReference<T> extends org.codehaus.jackson.type.TypeReference<T> {
}
