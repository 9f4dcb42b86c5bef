package com.mob.bbssdk;

/**
 * Marker interface every public API of the SDK extends; BBSSDK.getApi hands out its implementations.
 */
public interface API {
}
