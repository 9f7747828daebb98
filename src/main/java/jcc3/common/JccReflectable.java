/*
 * Lets an object be called by method index, with the caller passed along.
 */
package jcc3.common;

public interface JccReflectable
{
    public Object jccCallMethod (int idx, Object descr, JccReflectable caller);
}
