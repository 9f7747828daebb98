/*
 * Gives runtime access to one class: its description, its super meta, array and proxy creation,
 * lookup of int ids from hash values, and field reads, field writes and method calls addressed by
 * id.
 */
package jcc3.common;

import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

public interface JccClassMeta
{
    public ClassDescription getClassDescription ();
    public JccClassMeta getSuperMeta();

    public Object createArray (int dim);
    public JccClassProxy createProxy (int id, Object[] args, JccVM vm, JccVMInstance jccInstance) throws Exception ;
    public int getFieldId (int hash);
    public int getMethodId (int hash);
    public Object getField (Object object, int id) throws Exception;
    public void setField (Object object, int id, Object value) throws Exception;
    public Object callMethod (Object object, int id, Object[] args, JccReflectable caller) throws Exception;
}
