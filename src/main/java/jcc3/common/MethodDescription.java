/*
 * Describes one method for the compiler: its name, return, argument and thrown types, modifier
 * bits and owning class. Each constructor computes methodSpecifier once from the name and argument
 * types through getSpecifier, which joins the TypeSpecifier descriptors of the arguments.
 * fullSpecifier then appends the return descriptor. The is* predicates each test one bit of flags.
 */
package jcc3.common;

public class MethodDescription
{
	/**
	 * Bit values combined with OR into flags; each constant uses its own bit, so every & test is
	 * independent of the others.
	 */
	public static final int PRIVATE	= 0x01,
							PUBLIC = 0x02,
							PROTECTED = 0x04,
							ABSTRACT = 0x08,
							FRIENDLY = 0x10,
							STATIC = 0x20,
							FINAL = 0x40;

	public int				flags;
	
	public TypeSpecifier	returnType;
	public TypeSpecifier[]	argumentTypes;
	public String			methodName;
	public TypeSpecifier[]	thrownTypes;
	/**
	 * Name plus argument descriptors without the return type, e.g. "add(II)"; it is computed only
	 * in the constructor, so changing methodName or argumentTypes afterwards does not update it.
	 */
	public String			methodSpecifier;

	public int				id;

	public ClassDescription	owner;
	public ClassDescription extendedOwner;

	public MethodDescription(String name, TypeSpecifier returnType, TypeSpecifier[] arguments, TypeSpecifier[] exceptions, int protection)
	{
		this.methodName = name;
		this.returnType = returnType;
		this.argumentTypes = arguments;
		this.thrownTypes = exceptions;
		// Must come after argumentTypes is assigned, because getSpecifier reads methodName and
		// argumentTypes from this object.
		this.methodSpecifier = getSpecifier(this);
		
		this.flags = protection;

		// no explicit access modifier means package access
		if ((protection & PRIVATE) == 0 && 
				(protection & PUBLIC) == 0 && 
				(protection & PROTECTED) == 0)
			this.flags |= FRIENDLY;

		exceptions = null;
	}
	public MethodDescription(String name, TypeSpecifier returnType, TypeSpecifier[] arguments, int protection)
	{
		// Supplies an empty array rather than null when there are no thrown types.
		this(name, returnType, arguments, new TypeSpecifier[0], protection);
	}
	public MethodDescription(String name, TypeSpecifier returnType, TypeSpecifier[] arguments)
	{
		// A protection of 0 ends up as FRIENDLY alone in the main constructor.
		this(name, returnType, arguments, new TypeSpecifier[0], 0);
	}
	
	public String fullSpecifier()
	{
		// For a method foo(int) returning boolean this gives "foo(I)Z".
		return getSpecifier(this) + TypeSpecifier.getSpecifier(returnType);
	}
	public boolean isStatic()
	{
		return (flags & STATIC) != 0;
	}
	public boolean isFinal()
	{
		return (flags & FINAL) != 0;
	}
	public boolean isPublic()
	{
		return (flags & PUBLIC) != 0;
	}
	public boolean isPrivate()
	{
		return (flags & PRIVATE) != 0;
	}
	public boolean isProtected()
	{
		return (flags & PROTECTED) != 0;
	}
	public boolean isAbstract()
	{
		return (flags & ABSTRACT) != 0;
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
			// Constructors are named "<init>"; when the owner is known they print as the owner's
			// class name.
			if (owner != null && methodName.equals("<init>"))
				buf.append(owner.className);
			else
				buf.append(methodName);
			
			buf.append('(');
			for(int i=0; i<argumentTypes.length; i++)
			{
				buf.append(argumentTypes[i].toString());

				// A separator goes only between arguments, e.g. "f(int, char[])".
				if (i != argumentTypes.length-1)
					buf.append(", ");
			}
			buf.append(')');
		
		return buf.toString();
	}
	public static String getSpecifier(MethodDescription method)
	{
		StringBuffer buf = new StringBuffer(method.methodName);
		
		buf.append('(');
		
		for(int i=0; i<method.argumentTypes.length; i++)
			buf.append(TypeSpecifier.getSpecifier(method.argumentTypes[i]));
		
		buf.append(')');
		
		return buf.toString();
	}
	/**
	 * Gives the same string as getSpecifier for the same name and arguments, without needing a
	 * MethodDescription.
	 */
	public static String buildSpecifier(String name, TypeSpecifier[] args)
	{
		StringBuffer buf = new StringBuffer(name);
		
		buf.append('(');
		for(int i=0; i<args.length; i++)
			buf.append(TypeSpecifier.getSpecifier(args[i]));
		buf.append(')');
		
		return buf.toString();
	}
}
