package jcc3.vm;

/**
 * Shared by the VM and the JCC bytecode generator; it has no members.
 */
public interface JccVMConstants
{
}
