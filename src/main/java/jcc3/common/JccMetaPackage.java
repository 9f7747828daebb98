/*
 * Lists a package's class metas and finds one by name.
 */
package jcc3.common;

public interface JccMetaPackage
{
   public JccClassMeta[] getClasses ();
   public JccClassMeta getClassDescription (String name);
}
