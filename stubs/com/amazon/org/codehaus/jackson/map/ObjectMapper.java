/*
 * Stand-in for the repackaged Jackson 1.x ObjectMapper that the device provides and no registry
 * serves: it hands all work on to org.codehaus.jackson:jackson-mapper-asl.
 */
package com.amazon.org.codehaus.jackson.map;

public class ObjectMapper extends org.codehaus.jackson.map.ObjectMapper {
}
