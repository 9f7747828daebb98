/*
 * Holds what the compiler knows about one class: flags, names, superclass, superinterfaces, and
 * tables of fields, methods and properties. Members are registered through the add methods, which
 * stamp the owner and, for methods, a per-class sequential id. Lookups fall back along the
 * superclass chain, and for fields also through superinterfaces. Identity is the slash-separated
 * full name, which equals, hashCode and canCastTo all use.
 */
package jcc3.common;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the container for all class information: method table, field table etc
 */

public class ClassDescription {

/**
 * Class flags are bit values combined with |; they differ from FieldDescription's values, so the
 * two sets cannot be mixed.
 */
public static final int INTERFACE = 1;
public static final int PUBLIC = 2;
public static final int ABSTRACT = 4;
public static final int PRIVATE = 8;
public static final int FRIENDLY = 16;
public static final int FINAL = 32;

public int flags; //interface, etc
public String className; //Class name with no package path
public String fullName; //Full class name
public Hashtable htFields; //Table of the class's own fields, key is field name, value - FieldDescription
public Hashtable htMethods; //Table of methods, key is method specifier, value - MethodDescription
public Hashtable htProperties;
//Table of properties, key is property name, value - array of two MethodDescriptions, first is for get, second is for set
public Hashtable htMethodsByName; //Table of methods, key is name, value is vector of method descriptions with such name
/**
 * Starts at 0 and is advanced by addMethod, so the nth method added gets id n-1.
 */
int nextMethodId;    //Next method id

public ClassDescription superClass; //Super class description
public ClassDescription[] superInterfaces; //Array of super interface descriptions
public TypeSpecifier type; //Type specifier for a class
public boolean bHasCustomConstructor = false; // true if it has at least one constructor
public boolean bHasSyntheticConstructor;//true if a synthetic constructor exists

public ClassDescription(String className, String packageName) {
    // Takes as superclass the description returned by a new meta.java.lang.Object instance.
    this(className, packageName, new meta.java.lang.Object().getClassDescription());
}

public ClassDescription(String className, String packageName, int flags) {
    // The chained constructor sets flags to 0, so the flags must be assigned after it.
    this (className, packageName);
    this.flags = flags;
}


public ClassDescription(String className, String packageName, ClassDescription superClass) {
    this.className = className;
    // packageName must be non-null. A slash is inserted only when the package is nonempty and
    // lacks one, so ("Foo","a/b") and ("Foo","a/b/") both give a/b/Foo, and ("Foo","") gives Foo.
    if ((packageName.length() > 0) && (packageName.charAt(packageName.length() - 1) != '/')) {
        this.fullName = packageName + '/' + className;
    } else {
        this.fullName = packageName + className;
    }
    this.htFields = new Hashtable();
    this.htMethods = new Hashtable();
    this.htMethodsByName = new Hashtable();
    this.htProperties = new Hashtable();
    nextMethodId = 0;
    this.superClass = superClass;
    flags = 0;
    this.type = new TypeSpecifier(this, 0);
}


public boolean isPrivate() {
    return ((flags & PRIVATE) != 0);
}

public boolean isPublic() {
    return ((flags & PUBLIC) != 0);
}

public boolean isFinal() {
    return ((flags & FINAL) != 0);
}

public boolean isAbstract() {
    return ((flags & ABSTRACT) != 0);
}

public boolean isInterface() {
    return (flags & INTERFACE) != 0;
}

/**
 * Walks this class and every superclass by full name, then, only when desc is an interface, this
 * class's own superInterfaces; interfaces of superclasses or of those interfaces are not
 * consulted.
 */
public boolean canCastTo(ClassDescription desc) {
    ClassDescription current;
    if (desc.equals(this))
        return true;
    current = this.superClass;
    while (current != null) {
        if (desc.equals(current))
            return true;
        current = current.superClass;
    }
    if ((superInterfaces != null) && desc.isInterface()) {
        for (int i = 0; i < superInterfaces.length; i++)
            if (desc.equals(superInterfaces[i]))
                return true;
    }

    return false;
}

/**
 * Returns false when the name was already present; by then Hashtable.put has replaced the earlier
 * field with the new one.
 */
public boolean addField(TypeSpecifier type, String name, int flags) {
    FieldDescription field = new FieldDescription(name, type, flags);
    field.owner = this;
    return htFields.put(name, field) == null;
}

public boolean addField(FieldDescription field) {
    field.owner = this;
    return htFields.put(field.name, field) == null;
}

public boolean addMethod(MethodDescription method) {
    // The id is consumed even when the specifier is a duplicate, and the by-name vector gains an
    // entry either way; only the return value reports the clash.
    method.id = nextMethodId++;
    method.owner = this;
    if ((!bHasCustomConstructor) && (method.methodName.equals("<init>")))
        bHasCustomConstructor = true;
    boolean bRes = htMethods.put(method.methodSpecifier, method) == null;
    Vector methods = (Vector) htMethodsByName.get(method.methodName);
    if (methods == null) {
        methods = new Vector(1);
        htMethodsByName.put(method.methodName, methods);
    }
    // Each entry is a two-element array holding the argument types and the method.
    methods.addElement(new Object[] {method.argumentTypes, method});
    return bRes;
}

/**
 * The first accessor of a name creates the {get, set} pair. If getField finds no field of that
 * name here or in any ancestor, it also adds a field flagged PROPERTY, plus STATIC when the getter
 * is static, typed by the getter's return. A second getter for the same name returns false.
 */
public boolean addPropertyGet(MethodDescription desc) {
    Object[] property;
    property = (Object[]) htProperties.get(desc.methodName);
    if (property == null) {
        property = new Object[] {desc, null};
        htProperties.put(desc.methodName, property);
        if (this.getField(desc.methodName) == null)
            htFields.put(desc.methodName, new FieldDescription(desc.methodName, desc.returnType, ((desc.isStatic()) ?
                FieldDescription.STATIC : 0) |
                FieldDescription.PROPERTY));
        return true;
    }
    if (property[0] != null)
        return false;
    property[0] = desc;
    return true;
}

/**
 * Mirrors addPropertyGet for slot 1; the synthetic field takes the type of the setter's first
 * argument, so desc must have at least one argument.
 */
public boolean addPropertySet(MethodDescription desc) {
    Object[] property;
    property = (Object[]) htProperties.get(desc.methodName);
    if (property == null) {
        property = new Object[] {null, desc};
        htProperties.put(desc.methodName, property);
        if (this.getField(desc.methodName) == null)
            htFields.put(desc.methodName, new FieldDescription(desc.methodName, desc.argumentTypes[0], ((desc.isStatic()) ?
                FieldDescription.STATIC : 0) |
                FieldDescription.PROPERTY));
        return true;
    }
    if (property[1] != null)
        return false;
    property[1] = desc;
    return true;
}

public MethodDescription getPropertyGet(String name) {
    Object[] property;
    property = (Object[]) htProperties.get(name);
    if (property != null)
        return (MethodDescription) property[0];
    return null;
}

public MethodDescription getPropertySet(String name) {
    Object[] property;
    property = (Object[]) htProperties.get(name);
    if (property != null)
        return (MethodDescription) property[1];
    return null;
}

/**
 * Prefers the getter's return type, then the setter's first argument type; returns null when the
 * name is unknown.
 */
public TypeSpecifier getPropertyType(String name) {
    Object[] property;
    property = (Object[]) htProperties.get(name);
    if (property != null)
        return (property[0] != null) ? ((MethodDescription) property[0]).returnType :
            ((property[1] == null) ? null : ((MethodDescription) property[1]).argumentTypes[0]);
    return null;
}

/**
 * Searches own fields, then the whole superclass chain, where each level also tries its own
 * interfaces, then this class's superInterfaces in order; returns the first match or null.
 */
public FieldDescription getField(String name) {
    FieldDescription field = (FieldDescription) htFields.get(name);
    if (field == null)
        field = (superClass != null) ? superClass.getField(name) : null;

    if (field == null && superInterfaces != null) {
        for (int i = 0; i < superInterfaces.length; i++) {
            field = superInterfaces[i].getField(name);
            if (field != null) {
                return field;
            }
        }
    }

    return field;
}

/**
 * Specifiers beginning with <init> are looked up only here, so constructors are never inherited;
 * other methods fall back along the superclass chain but not through interfaces.
 */
public MethodDescription getMethod(String specifier) {
    MethodDescription method = (MethodDescription) htMethods.get(specifier);
    if (!specifier.startsWith("<init>") && method == null)
        method = (superClass != null) ? superClass.getMethod(specifier) : null;
    return method;
}

/**
 * Two descriptions are equal when their full names match, consistent with hashCode below.
 */
public boolean equals(Object o) {
    if (o == null)
        return false;
    if (o == this)
        return true;
    if ( !(o instanceof ClassDescription) )
        return false;

    if (((ClassDescription) o).fullName.equals(this.fullName))
        return true;
    else
        return false;
}

/**
 * Yields 89 * 5 + fullName.hashCode(), or 445 when fullName is null.
 */
public int hashCode() {
    int hash = 5;
    hash = 89 * hash + ((this.fullName != null) ? this.fullName.hashCode() : 0);
    return hash;
}
}
