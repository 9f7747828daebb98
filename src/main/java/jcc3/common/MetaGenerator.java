/*
 * Produces, as Java source text, a callMethod implementation for a class meta. The generated
 * method casts the wrapped object to the class and switches on the method id to call the matching
 * method. Methods are taken in id order, each becoming a case that unpacks its arguments from the
 * args array and wraps any primitive result, so every path returns an Object. The text names
 * JccReflectable unqualified, so it must be placed where that name resolves.
 */
package jcc3.common;

import java.util.Enumeration;

public class MetaGenerator
{
    // Java names of the atom types, indexed by TypeSpecifier.BOOL .. DOUBLE
    static final String[] ATOMS = { null, "boolean", "char", "byte", "short", "int", "long", "float", "double" };

    public static String generateCallMethod (JccClassMeta meta)
    {
        StringBuffer buf = new StringBuffer ();
        ClassDescription desc = meta.getClassDescription ();
        int i, k;
        // Dotted form of the slash-separated full name, e.g. a/b/Foo becomes a.b.Foo, used for
        // casts, static calls and new.
        String className = desc.fullName.replace ('/', '.');

        // The generated prologue binds the wrapped object to the local object, which
        // instance-method cases call through.
        buf.append ("    public java.lang.Object callMethod (java.lang.Object wrap, int id, java.lang.Object[] args, JccReflectable caller) throws java.lang.Exception\n" +
            "    {\n" +
            "    " + className);

        buf.append (" object = (");
        buf.append (className);
        buf.append (")wrap;\n");

        buf.append ("        switch (id)\n{\n");

        // Places each method at its id, so cases come out in id order; this depends on the ids in
        // htMethods running exactly from 0 to size-1.
        MethodDescription vDesc[] = new MethodDescription[desc.htMethods.size ()];
        for (Enumeration en = desc.htMethods.elements (); en.hasMoreElements (); ) //foreach method
        {
          MethodDescription method = (MethodDescription)en.nextElement ();
          vDesc[method.id] = method;
        }
        // Reused for every type, so it is cleared before each use.
        StringBuffer arrayBraces = new StringBuffer ();
        for (i = 0; i < vDesc.length; i++)
        {
            MethodDescription method = vDesc[i];
            buf.append ("            case ");
            buf.append (method.id);
            buf.append (": //");
            buf.append (method.methodSpecifier);
            buf.append ("\n            {\n");

            // Only a void non-constructor method sets bVoid, which later makes its case return
            // null after the call.
            boolean bVoid = false;

            // A constructor returns the new object, as the VM expects of a meta class.
            if (method.methodName.equals ("<init>"))
                buf.append ("                return new ");
            else if (method.returnType.equals (TypeSpecifier.TYPE_VOID))
                bVoid = true;
            else
            {//Special wrappers
                // Non-void results are returned either boxed in a one-element array or, for
                // classes and arrays, as they are; boolean, char, byte and short go in an int[].
                buf.append ("                return ");

                TypeSpecifier type = method.returnType;
                arrayBraces.delete (0, arrayBraces.length ());
                for (k = 0; k < type.arrayDepth; k++)
                {
                    arrayBraces.append ("[]");
                }

                // Only unarrayed atoms are wrapped; class and array results skip this switch and
                // are returned as they are, so arrayBraces is always empty inside it.
                if ((type.subkind == 1) && (type.arrayDepth == 0)) // atom
                {
                    switch (type.atomType)
                    {
                        // Opens a parenthesis that the closing text ))?1:0 }; completes, so an
                        // instance method foo yields return new int[]{ (object.foo())?1:0 };.
                        case 1: // boolean
                            buf.append ("new int[]");
                            buf.append ("{ (");
                            break;
                        case 2: // char   : bytecode equivalent is 'i' (int), but java.lang one is 'java.lang.Character'
                            buf.append ("new int[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        case 3: // byte
                            buf.append ("new int[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        case 4: // short
                            buf.append ("new int[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        // E.g. a static int method m of a/b/Foo becomes return new int[]{
                        // a.b.Foo.m(...) };.
                        case 5: // int
                            buf.append ("new int[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        case 6: // long
                            buf.append ("new long[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        case 7: // float
                            buf.append ("new float[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                        case 8: // double
                            buf.append ("new double[]");
                            buf.append (arrayBraces);
                            buf.append ("{ ");
                            break;
                    }
                }
            }
            // Constructors complete return new Foo(...); static methods are called through the
            // class name and all others through object.
            if (method.methodName.equals ("<init>"))
            {
                buf.append (className);
            }
            else
            {
                if (method.isStatic ())
                {
                    buf.append (className);
                    buf.append ('.');
                    buf.append (method.methodName);
                }
                else
                {
                    buf.append ("object");
                    buf.append ('.');
                    buf.append (method.methodName);
                }
            }
            buf.append ('(');

            // Primitive arguments arrive boxed as one-element arrays and are unpacked with [0];
            // boolean (nonzero), char, byte and short come in an int[]. args has one entry a slot:
            // a long or double fills two, the second one null. Arrays come as they are.
            int slot = 0;
            // E.g. arguments (int, long, String) read args[0], args[1] and args[3], because the
            // long advances slot by 2.
            for (k = 0; k < method.argumentTypes.length; k++) //Map each argument to args
            {
                //Do some type casting here
                TypeSpecifier type = method.argumentTypes[k];
                arrayBraces.delete (0, arrayBraces.length ());
                for (int l = 0; l < type.arrayDepth; l++)
                {
                    arrayBraces.append ("[]");
                }

                // An atom array is cast directly, e.g. char[][] at slot 2 gives (char[][])args[2].
                if ((type.subkind == 1) && (type.arrayDepth > 0)) // array of atoms
                {
                    buf.append ("(");
                    buf.append (ATOMS[type.atomType]);
                    buf.append (arrayBraces);
                    buf.append (")args[");
                    buf.append (slot);
                    buf.append ("]");
                }
                else if (type.subkind == 1) // atom
                {
                    switch (type.atomType)
                    {
                        // Any nonzero int becomes true; arrayBraces is empty in every case of this
                        // switch, since arrays were handled above.
                        case 1: // boolean
                            buf.append ("((int[]");
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0] != 0");
                            break;
                        case 2: // char   : bytecode equivalent is 'i' (int), but java.lang one is 'java.lang.Character'
                            // The narrowing cast wraps the unboxed int, e.g.
                            // (char)((int[])args[0])[0].
                            buf.append ("(char)((int[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 3: // byte
                            buf.append ("(byte)((int[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 4: // short
                            buf.append ("(short)((int[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 5: // int
                            buf.append ("((int[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 6: // long
                            buf.append ("((long[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 7: // float
                            buf.append ("((float[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                        case 8: // double
                            buf.append ("((double[]");
                            buf.append (arrayBraces);
                            buf.append (")args[");
                            buf.append (slot);
                            buf.append ("])[0]");
                            break;
                    }
                }
                else if (type.subkind == 2) // class
                {
                    // Class arrays also land here, cast to the dotted name plus brackets, e.g.
                    // (java.lang.String[])args[1].
                    buf.append ("(");
                    buf.append (type.classType.fullName.replace ('/', '.'));
                    buf.append (arrayBraces);
                    buf.append (")args[");
                    buf.append (slot);
                    buf.append ("]");
                }
                // Commas go only between arguments, so a method with no arguments gets an empty
                // call list.
                if (k != method.argumentTypes.length - 1)
                    buf.append (", ");
                // Only an unarrayed long or double takes two slots; a long[] takes one.
                slot += ((type.arrayDepth == 0) && ((type.atomType == 6) || (type.atomType == 8))) ? 2 : 1;
            }

            //Add box objects
            if ((method.returnType.atomType == 9) || (method.returnType.subkind != 1) || (method.returnType.arrayDepth > 0)) // void, constructor, non-atom or array
            {
                // Unwrapped results just close the call; a void method then returns null, so its
                // case still returns.
                if (bVoid)
                {
                    buf.append (");\n            return null;\n");
                }
                else
                {
                    buf.append (");\n");
                }
            }
            else if ((method.returnType.arrayDepth == 0) && (method.returnType.atomType == 1))
            {
                // Closes both the boolean's call parenthesis and the conditional opened before the
                // call.
                buf.append ("))?1:0 };\n");
            }
            else
                buf.append (") };\n");

            // Each case ends in a return inside its own block, so no case falls through.
            buf.append ("            }\n");
        }
        // Ids without a case break out of the switch and reach the thrown exception.
        buf.append ("            default: break; \n");
        buf.append ("}\n");
        buf.append ("throw new java.lang.Exception(\"Unknown method id\");\n");
        buf.append ("}");
        return buf.toString ();
    }
}
