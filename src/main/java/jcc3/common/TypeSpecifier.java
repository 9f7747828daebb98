/*
 * Represents a type for the compiler: a primitive (ATOM), a class reference (REF) or a function
 * value (FUNCTION), optionally as an array. kind is the outer shape and is REF for every array,
 * while subkind keeps the element shape. atomType, classType or functionType hold the element
 * detail. getSpecifier turns a type into a JVM-style descriptor and toString into source-like
 * text. equals and hashCode compare structurally, by class full name and method specifier rather
 * than by identity, and shared instances cover the primitives, their one-dimensional arrays and
 * the null type.
 */
package jcc3.common;

public class TypeSpecifier
{
	/**
	 * Values used for kind and subkind.
	 */
	public final static int	ATOM		= 1,
							REF			= 2,
							FUNCTION	= 3;

	/**
	 * Values for atomType; constructors for class and function types set atomType to -1 instead.
	 */
	public final static int	BOOL		= 1,
							CHAR		= 2,
							BYTE		= 3,
							SHORT		= 4,
							INT			= 5,
							LONG		= 6,
							FLOAT		= 7,
							DOUBLE		= 8,
							VOID		= 9;
	
	/**
	 * REF for every array whatever its element; otherwise the same as subkind.
	 */
	public int				kind;
	public int				subkind;
	/**
	 * Number of array dimensions; 0 means not an array.
	 */
	public int				arrayDepth;

	public int				atomType;
	public ClassDescription classType;
	public MethodDescription functionType;

	/**
	 * Left false by every constructor here and not compared by equals or hashCode.
	 */
	public boolean			isStatic;
	
	public TypeSpecifier()
	{}

	public TypeSpecifier(int atomType, int arrayDepth)
	{
		// (INT, 1) gives kind REF with subkind ATOM, while (INT, 0) gives kind ATOM.
		this.kind = (arrayDepth != 0)?REF:ATOM;
		this.subkind = ATOM;
		this.arrayDepth = arrayDepth;
		this.classType = null;
		this.functionType = null;
		this.atomType = atomType;
	}
	public TypeSpecifier(ClassDescription classType, int arrayDepth)
	{
		this.kind = REF;
		this.subkind = REF;
		this.arrayDepth = arrayDepth;
		this.classType = classType;
		this.functionType = null;
		this.atomType = -1;
	}
	/**
	 * Rebuilds old with a new array depth; the four branches keep kind consistent with whether the
	 * result is an array.
	 */
	public TypeSpecifier(TypeSpecifier old, int arrayDepth)
	{
		this.arrayDepth = arrayDepth;
		this.functionType = old.functionType;
		
		// array type derived from an array type
		if (arrayDepth != 0 && old.arrayDepth != 0)
		{
			kind = REF;
			atomType = old.atomType;
			classType = old.classType;
			subkind = old.subkind;
		}
		// non-array type derived from an array type
		else if (arrayDepth == 0 && old.arrayDepth != 0)
		{
			// Dropping all dimensions restores kind from the element shape, e.g. int[] (REF/ATOM)
			// becomes int (ATOM/ATOM).
			kind = old.subkind;
			atomType = old.atomType;
			subkind = old.subkind;
			classType = old.classType;
		}
		// array type derived from a non-array type
		else if (arrayDepth != 0 && old.arrayDepth == 0)
		{
			kind = REF;
			atomType = old.atomType;
			classType = old.classType;
			// The old outer shape becomes the element shape, e.g. int (ATOM/ATOM) at depth 1
			// becomes REF/ATOM.
			subkind = old.kind;
		}
		else
		{
			kind = old.kind;
			subkind = old.subkind;
			atomType = old.atomType;
			classType = old.classType;
		}
	}
	public TypeSpecifier(MethodDescription functionType, int arrayDepth)
	{
		this.kind = (arrayDepth != 0)?REF:FUNCTION;
		this.subkind = FUNCTION;
		this.arrayDepth = arrayDepth;
		this.classType = null;
		this.functionType = functionType;
		this.atomType = -1;
	}
	public static String getSpecifier(TypeSpecifier type)
	{
		StringBuffer spec = new StringBuffer();

		// One "[" per dimension, so INT at depth 2 gives "[[I".
		if (type.arrayDepth > 0)
			for(int i=0; i<type.arrayDepth; i++)
				spec.append("[");

		if (type.subkind == ATOM)
		{
			switch(type.atomType)
			{
				case BOOL:
					spec.append('Z');
					break;
				case CHAR:
					spec.append('C');
					break;
				case BYTE:
					spec.append('B');
					break;
				case SHORT:
					spec.append('S');
					break;
				case INT:
					spec.append('I');
					break;
				case LONG:
					spec.append('J');
					break;
				case FLOAT:
					spec.append('F');
					break;
				case DOUBLE:
					spec.append('D');
					break;
				case VOID:
					spec.append('V');
					break;
				default:
					spec.append("!UNKNOWN!");
				break;
			}
		}
		else if (type.subkind == REF)
		{
			// Wraps the class full name as L...; so a class whose fullName is a/B gives "La/B;".
			spec.append('L');
			spec.append(type.classType.fullName);
			spec.append(';');
		}
		else if (type.subkind == FUNCTION)
		{
			// Every function type gives this same descriptor, so descriptors alone cannot tell two
			// function types apart; equals compares their method specifiers instead.
			spec.append("Ljcc3/common/FunctionCallContext;");
		}
		else
			spec.append("!UNKNOWN!");

		return spec.toString();
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		// Brackets follow the name, e.g. "int[][]" for depth 2.
		for(int i=0; i<arrayDepth; i++)
			buf.append("[]");
		
		String braces = buf.toString();
		
		if (subkind == ATOM)
		{
			switch(atomType)
			{
				case BOOL:
					return "bool" + braces;
				case CHAR:
					return "char" + braces;
				case BYTE:
					return "byte" + braces;
				case SHORT:
					return "short" + braces;
				case INT:
					return "int" + braces;
				case LONG:
					return "long" + braces;
				case FLOAT:
					return "float" + braces;
				case DOUBLE:
					return "double" + braces;
				case VOID:
					return "void" + braces;
				default:
					// This case returns without the array brackets.
					return "unknown";
			}
		}
		else if (subkind == FUNCTION)
			return functionType + braces;
		else
			return classType.className + braces;
	}
	public static TypeSpecifier TYPE_INT = new TypeSpecifier(INT, 0);
	public static TypeSpecifier TYPE_BOOL = new TypeSpecifier(BOOL, 0);
	public static TypeSpecifier TYPE_VOID = new TypeSpecifier(TypeSpecifier.VOID, 0);
	public static TypeSpecifier TYPE_BYTE = new TypeSpecifier(BYTE, 0);
	public static TypeSpecifier TYPE_CHAR = new TypeSpecifier(CHAR, 0);
	public static TypeSpecifier TYPE_SHORT = new TypeSpecifier(SHORT, 0);
	public static TypeSpecifier TYPE_LONG = new TypeSpecifier(LONG, 0);
	public static TypeSpecifier TYPE_FLOAT = new TypeSpecifier(FLOAT, 0);
	public static TypeSpecifier TYPE_DOUBLE = new TypeSpecifier(DOUBLE, 0);
	
	public static TypeSpecifier TYPE_INT_A = new TypeSpecifier(INT, 1);
	public static TypeSpecifier TYPE_BOOL_A = new TypeSpecifier(BOOL, 1);
	public static TypeSpecifier TYPE_BYTE_A = new TypeSpecifier(BYTE, 1);
	public static TypeSpecifier TYPE_CHAR_A = new TypeSpecifier(CHAR, 1);
	public static TypeSpecifier TYPE_SHORT_A = new TypeSpecifier(SHORT, 1);
	public static TypeSpecifier TYPE_LONG_A = new TypeSpecifier(LONG, 1);
	public static TypeSpecifier TYPE_FLOAT_A = new TypeSpecifier(FLOAT, 1);
	public static TypeSpecifier TYPE_DOUBLE_A = new TypeSpecifier(DOUBLE, 1);
	
	/**
	 * The null literal is modelled as a pseudo-class "#Null"; it is declared before TYPE_NULL so
	 * it is initialised first, and TYPE_NULL takes its type field.
	 */
	static ClassDescription NullClass = new ClassDescription("#Null", "", null);
	public static TypeSpecifier TYPE_NULL = NullClass.type;

	/**
	 * Mixes the same fields that equals compares, with class and function types contributing
	 * through fullName and methodSpecifier, so equal specifiers always hash alike.
	 */
	public int hashCode()
	{
		int hash = 3;
		hash = (37 * hash) + this.kind;
		hash = (37 * hash) + this.subkind;
		hash = (37 * hash) + this.arrayDepth;
		hash = (37 * hash) + this.atomType;
		hash = (37 * hash) + (null != this.classType ? this.classType.fullName.hashCode() : 0);
		hash = (37 * hash) + (null != this.functionType ? this.functionType.methodSpecifier.hashCode() : 0);
		return hash;
	}

	public boolean equals(Object object)
	{
		if (object == this) return true;
		
		if (!(object instanceof TypeSpecifier) || null == object) return false;
		
		TypeSpecifier type = (TypeSpecifier)object;

		// Of course, the kind has to be the same
		if (this.kind != type.kind || this.subkind != type.subkind || this.arrayDepth != type.arrayDepth || this.atomType != type.atomType) return false;

		// Only one object has a class type				
		if (null == this.classType && null != type.classType || null != this.classType && null == type.classType) return false;
		
		// If both objects have a class type, the types have to be identical
		if (null != this.classType && null != type.classType && !this.classType.fullName.equals(type.classType.fullName)) return false;
		
		// Better do the same thing with functions!
		if (null == this.functionType && null != type.functionType || null != this.functionType && null == type.functionType) return false;

		// Function types match by name and argument descriptors only, since methodSpecifier leaves
		// out the return type.
		if (null != this.functionType && null != type.functionType && !this.functionType.methodSpecifier.equals(type.functionType.methodSpecifier)) return false;

		return true;
	}
}
