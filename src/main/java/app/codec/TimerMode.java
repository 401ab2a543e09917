/*
 * Lists two timer modes as plain constants, with no fields or methods.
 */
package app.codec;

public enum TimerMode {
	ATSx000,
	ATSx500
}
