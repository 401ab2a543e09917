/*
 * Describes a codec by version and names and links back to the codec itself.
 */
package app.core;

public interface CodecInfo {
	int getVersion();
	KeyedStrings getNames();

	MessageCodec getCodec();
}
