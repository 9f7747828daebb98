/*
 * Lets a proxy switch its super mode and report its VM instance.
 */
package jcc3.common;

import jcc3.vm.JccVMInstance;

public interface JccClassProxy
{
   public void __super_switch (boolean value);
   public JccVMInstance __vm_instance ();
}
