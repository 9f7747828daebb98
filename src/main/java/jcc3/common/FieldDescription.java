/*
 * Describes one field: its name, type, bit flags, owning class and, for constants, a fixed value.
 * The flags constructor adds FRIENDLY when no visibility bit is given. The constant constructor
 * fixes the flags and marks the value defined.
 */
package jcc3.common;

/**
 * This class contains detailed info about fields
 */

public class FieldDescription {
public static final int PRIVATE = 0x1;
public static final int PUBLIC = 0x2;
public static final int PROTECTED = 0x4;
public static final int ABSTRACT = 0x8;
public static final int FRIENDLY = 0x10;
public static final int STATIC = 0x20;
public static final int PROPERTY = 0x40;
public static final int FINAL = 0x80;
public static final int CONSTANT = 0x100;

public int flags; //private, final etc
public String name; //Field name
public TypeSpecifier type; //Field type
public ClassDescription owner; //Reference to owner for hierarchical manner
public Object constant; //Field constant value
public boolean defined; //Field value is defined

public FieldDescription(String name, TypeSpecifier type, int flags) {
    this.name = name;
    this.type = type;
    this.flags = flags;
    // E.g. STATIC (0x20) becomes 0x30, and PROPERTY alone, as ClassDescription passes for property
    // fields, becomes 0x50.
    if (((flags & PRIVATE) == 0) && ((flags & PUBLIC) == 0) && ((flags & PROTECTED) == 0))
        this.flags |= FRIENDLY;
    defined = false;
}

public FieldDescription(String name, TypeSpecifier type, Object constant) {
    this.name = name;
    this.type = type;
    // Yields 0x1A2; FRIENDLY is not added because PUBLIC is set.
    flags = PUBLIC | FINAL | STATIC | CONSTANT;
    this.constant = constant;
    defined = true;
}

public boolean isStatic() {
    return ((flags & STATIC) != 0);
}

public boolean isFinal() {
    return ((flags & FINAL) != 0);
}

public boolean isPublic() {
    return ((flags & PUBLIC) != 0);
}

public boolean isPrivate() {
    return ((flags & PRIVATE) != 0);
}

public boolean isProtected() {
    return ((flags & PROTECTED) != 0);
}

public boolean isAbstract() {
    return ((flags & ABSTRACT) != 0);
}

public boolean isProperty() {
    return ((flags & PROPERTY) != 0);
}

public boolean isConstant() {
    return ((flags & CONSTANT) != 0);
}
}
