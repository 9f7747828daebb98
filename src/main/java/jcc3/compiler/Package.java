/*
 * One node of the package tree: htMembers maps a simple name to either a ClassDescription or a
 * subpackage, so a class and a subpackage with the same name replace each other. addSubpackage
 * sets the child's parent and slash-joined fullName, which stays null until the package is
 * attached.
 */
package jcc3.compiler;

import java.util.Hashtable;

import jcc3.common.ClassDescription;

public class Package
{
	Hashtable htMembers;
	String name, fullName;
	Package parent;

	public Package(String name)
	{
		this.name = name;
		this.parent = null;
		this.fullName = null;

		htMembers = new Hashtable();
	}
	
	public ClassDescription getClassDescription(String className)
	{
		Object obj = htMembers.get(className);
		
		if (obj instanceof ClassDescription)
			return (ClassDescription)obj;
		else
			return null;
	}
	
	public Package getSubpackage(String packageName)
	{
		Object obj = htMembers.get(packageName);
		
		if (obj instanceof Package)
			return (Package)obj;
		else
			return null;
	}

	public void addClassDescription(ClassDescription desc)
	{
		htMembers.put(desc.className, desc);
	}

	public void addSubpackage(Package pack)
	{
		pack.parent = this;
		pack.fullName = (fullName != null? fullName + '/':"") + pack.name;
		htMembers.put(pack.name, pack);
	}
}
