package com.dravanex.blecenter.abstraction;

/**
 * Marks a device's frame parser, the type that a {@link FlowControl} holds.
 */
public interface Decoder {
}
