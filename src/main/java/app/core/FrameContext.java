/*
 * Lets the code that parses frames get the current MessageCodec from the object that owns it.
 */
package app.core;

/**
 * Where a frame read off a link finds the codec that turns it into a Device.
 */
public interface FrameContext {
	MessageCodec getCodec();
}
