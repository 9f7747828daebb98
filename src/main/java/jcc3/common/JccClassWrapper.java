/*
 * Declares no methods, so it serves only as a marker type.
 */
package jcc3.common;

public interface JccClassWrapper
{
}
