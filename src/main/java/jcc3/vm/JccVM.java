/*
 * Loads compiled .jclass files and meta classes on demand, and runs their byte-code in a stack
 * interpreter. ensureClassLoaded drives each loading round: loadClass reads one class and queues
 * every class it names, the queue is drained, ids are handed out, superclasses are linked,
 * override tables are built, and static initializers run, superclass before subclass. Classes are
 * known by ids: positive ids index vVMClasses from 1, and negative ids index vMetaClasses from -1.
 * VMThread.runVM executes frames from its frameStack, patches resolved class and member ids into
 * the byte-code on first use, and crosses into meta classes through JccClassMeta, which receive VM
 * instances as their proxies. Primitive values travel as one-element array boxes, and a long or
 * double takes a second, null stack slot.
 */
package jcc3.vm;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.compiler.Resource;
import jcc3.compiler.ResourceFinder;

/**
 *  JccVM  - The JCC 3 virtual machine which executes low-level byte-codes.
 * 
 */

public class JccVM 
    implements JccVMConstants
{
    /**
     * The first int of every .jclass file must equal this value; otherwise loadClass closes the
     * resource and throws "invalid magic".
     */
    public static final int MAGIC = 0x1CCCFF;
    /**
     * The second int of a .jclass file must equal this value, 65536 (1 shifted left by 16); any
     * other value makes loadClass throw "unknown version".
     */
    public static final int VERSION_1_0 = 1<<16;

    /**
     * When set, each source line marker opcode (199) prints its line number as it runs; being
     * static, it applies to every VM in the process.
     */
    static boolean printLines = false;
        
    /**
     * loadClass uses this to test for and open .jclass files; each classPath entry is tried as a
     * directory prefix, as in entry + '/' + path + ".jclass".
     */
    ResourceFinder resourceLocator;
    String[] classPath;

    /**
     * Maps a slash-separated class path to its Integer id: a positive id n names vVMClasses
     * element n - 1, and a negative id -n names vMetaClasses element n - 1. A class gets an entry
     * only when its loading round hands out ids, so the table never holds 0.
     */
    Hashtable htLoadedClasses;
    /**
     * Names a loaded class refers to (superclass, interfaces, reference field types, thrown and
     * caught types) that ensureClassLoaded still has to load; only the keys matter, and the values
     * are empty strings.
     */
    Hashtable htRequiredClasses;

    /**
     * Each element is an Object[2] of a JccVMClass and the name of its superclass. It is kept
     * until ensureClassLoaded can look up the superclass id and set the superClass link.
     */
    Vector vLinkSuperclass;
    /**
     * Classes and meta classes read in the current loading round whose static initializers have
     * not run yet. initialize removes each one, and ensureClassLoaded tests membership here to
     * find a class that still waits.
     */
    Vector vNewLoadedClasses;
    /**
     * Meta classes in id order; element i has id -(i + 1).
     */
    Vector vMetaClasses;
    /**
     * Compiled classes in id order; element i has id i + 1.
     */
    Vector vVMClasses;
    
    static JccClassMeta metaString;

    /**
     * Only stores the finder and class path and creates empty tables; no class is read until
     * ensureClassLoaded or bootstrap runs.
     */
    public JccVM(
        ResourceFinder resourceLocator,
        String[] classPath)
    {
        this.resourceLocator = resourceLocator;
        this.classPath = classPath;

        htLoadedClasses = new Hashtable();
        htRequiredClasses = new Hashtable();
        vLinkSuperclass = new Vector();
        vNewLoadedClasses = new Vector();
        vVMClasses = new Vector();
        vMetaClasses = new Vector();
    }

    /**
        @param name class name with package "java/lang/String"
        @returns positive if the class is loaded now (or was loaded
            previously) or negative if the class isn't compiled and
            a corresponding JccClassMeta was loaded instead
    */
    public int ensureClassLoaded(
        String name)
    throws JccVMException, IOException
    {
        Integer iLoaded;

        // check if a class has been loaded
        iLoaded = (Integer)htLoadedClasses.get(name);
        // A class that is already known returns at once. Its initializer is never run a second
        // time; one loaded with another class and still waiting runs now, at its first use.
        if (null != iLoaded)
        {
            // Meta classes (negative ids) have no byte-code initializer to run, so only positive
            // ids are checked against the waiting list.
            if (iLoaded.intValue() > 0 && vNewLoadedClasses.contains(vVMClasses.elementAt(iLoaded.intValue() - 1)))
                initialize(vVMClasses.elementAt(iLoaded.intValue() - 1));
            return iLoaded.intValue();
        }

        // load specified class
        loadClass(name);

        // load hierarchy necessary to init the class
        while (!htRequiredClasses.isEmpty())
        {
            // Loading a class can add more names to htRequiredClasses, so the outer while repeats
            // passes until a pass leaves nothing. A name already given an id is simply dropped,
            // and a name read earlier in this round reaches loadClass, which returns at once for
            // it.
            for (Enumeration en = htRequiredClasses.keys(); en.hasMoreElements();)
            {
                String className = (String)en.nextElement();
                if (htLoadedClasses.containsKey(className))
                    htRequiredClasses.remove(className);
                else
                {
                    loadClass(className);
                    htRequiredClasses.remove(className);
                }
            }
        }
        
        // load newly loaded resource, assigning to them global ids
        for (Enumeration en = vNewLoadedClasses.elements(); en.hasMoreElements();)
        {
            // Ids are handed out in the order the classes were read, so after this loop every
            // class of the round, including the one asked for, is in htLoadedClasses. Example:
            // with 2 classes in vVMClasses and 1 in vMetaClasses, a new compiled class gets 3 and
            // a new meta class gets -2.
            Object loaded = en.nextElement();
            if (loaded instanceof JccVMClass)
            {
                htLoadedClasses.put(
                    ((JccVMClass)loaded).path,
                    new Integer(vVMClasses.size()+1));
                vVMClasses.addElement(loaded);
            }
            else
            if (loaded instanceof JccClassMeta)
            {
                // The key is rebuilt from the Java class name by dropping the five characters of
                // the "meta." prefix that loadClass added; for example, meta.java.lang.Object
                // becomes java/lang/Object.
                htLoadedClasses.put(
                    ((JccClassMeta)loaded).getClass().getName().substring(5).replace('.', '/'),
                    new Integer(-vMetaClasses.size()-1));
                vMetaClasses.addElement(loaded);
            }
        }

        // link superclasses and tune virtual method tables
        while (!vLinkSuperclass.isEmpty())
        {
            // Links are made only after all ids exist, because a superclass may be read after its
            // subclass in the same round. Each record is removed as it is linked, and a superclass
            // name with no id throws "unknown class" with the subclass path.
            for (Enumeration en = vLinkSuperclass.elements(); en.hasMoreElements();)
            {
                Object[] record = (Object[])en.nextElement();
                vLinkSuperclass.removeElement(record);
                JccVMClass vmClass = (JccVMClass)record[0];
                Integer id = (Integer)htLoadedClasses.get((String)record[1]);
                if (null == id)
                    throw new JccVMException(
                        ((JccVMClass)record[0]).path,
                        "unknown class " + (String)record[1]);
                // A negative id links to a meta class, which ends the chain of compiled
                // superclasses.
                if (id.intValue() < 0)
                    vmClass.superClass = vMetaClasses.elementAt(-id.intValue()-1);
                else
                    vmClass.superClass = vVMClasses.elementAt(id.intValue()-1);
            }
        }

        // tune the proxies, once every superclass is linked
        for (Enumeration en = vNewLoadedClasses.elements(); en.hasMoreElements();)
        {
            // This pass needs the links made above. It walks each new compiled class up to the
            // object at the root of its chain, which the cast requires to be a JccClassMeta, and
            // takes the methods that meta class describes.
            Object loaded = en.nextElement();
            if (false == loaded instanceof JccVMClass)
                continue;
            JccVMClass vmClass = (JccVMClass)loaded;
            Object superClass = vmClass.superClass;
            while (superClass instanceof JccVMClass)
                superClass = ((JccVMClass)superClass).superClass;
            ClassDescription desc = ((JccClassMeta)superClass).getClassDescription();

            // proxyTune is indexed by the meta method id. Each entry holds the method index that
            // overrides that method, or -1 when no compiled class overrides it. For example, if
            // meta method 3 is overridden by VM method 7, then proxyTune[3] = 7; an override
            // found n classes up adds n << 16.
            int[] methodsOverridable = new int[desc.htMethods.size()];
            for (Enumeration en2 = desc.htMethods.elements(); en2.hasMoreElements();)
            {
                MethodDescription method = (MethodDescription)en2.nextElement();
                // The loop tries the class itself first and then each compiled superclass, so the
                // nearest override wins. When the search stops, up is one more than the number of
                // steps taken: a method found in the class itself gives up = 1 and no high bits,
                // and one found in the direct superclass gives up = 2 and 1 << 16.
                int mid = -1, up = 0;
                for (Object c = vmClass; mid == -1 && c instanceof JccVMClass; c = ((JccVMClass)c).superClass, up++)
                    mid = ((JccVMClass)c).getMethodId(method.fullSpecifier().hashCode());
                // callVMMethod decodes this form: it climbs iMethod >> 16 superclasses and takes
                // the low 16 bits as the index, so 0x10007 means method 7 of the superclass.
                // Method ids are used as array indexes here, so each must be below the number of
                // methods.
                methodsOverridable[method.id] = (mid == -1) ? -1 : mid + ((up - 1) << 16);
            }
            vmClass.proxyTune = methodsOverridable;
        }

        // execute static initializers
        while (!vNewLoadedClasses.isEmpty())
            initialize(vNewLoadedClasses.elementAt(0));

        // The requested class got its id in the loop above, so this lookup finds it: positive for
        // a compiled class, negative for a meta class.
        return ((Integer)htLoadedClasses.get(name)).intValue();
    }

    /**
     * Runs the static initializer of a class waiting in vNewLoadedClasses, after that of its
     * superclass when that waits too.
     */
    void initialize(Object loaded)
    throws JccVMException
    {
        // Removing the class first makes it count as initialized while its initializer runs, so a
        // nested ensureClassLoaded on the same class cannot start it a second time.
        vNewLoadedClasses.removeElement(loaded);

        // A meta class has no byte-code initializer; leaving the waiting list is all it needs.
        if (false == loaded instanceof JccVMClass)
            return;

        JccVMClass vmClass = (JccVMClass)loaded;
        // a superclass still waiting is initialized before its subclass
        if (vNewLoadedClasses.contains(vmClass.superClass))
            initialize(vmClass.superClass);
        // Methods are looked up by the hash of their full specifier, and the code treats -1 as no
        // such method, so a class without a static initializer skips this step.
        int idx = vmClass.getMethodId("<clinit>()V".hashCode());
        if (-1 != idx)
        {
            try
            {
                // The initializer runs to completion in its own frame before the loading call
                // returns. Any Throwable from it is reported and turned into a JccVMException that
                // names the class path.
                callStaticVMMethod(vmClass, idx, new Object[] {});
            }
            catch (Throwable t)
            {
                System.out.println("Error in static initializer");
                throw new JccVMException(vmClass.path, t.toString());
            }
        }
    }

    /**
     * Starts the program. It pushes a frame for Main.main(String[]) and runs it on a new VMThread.
     * Note that run() is called directly, so the program runs on the calling Java thread. The
     * method gets an empty String[] as args, as a program started with no arguments does.
     */
    public void bootstrap()
    throws JccVMException, IOException
    {
        VMThread thread = new VMThread(this);
        // ensureClassLoaded, called inside invokestatic, loads Main and every class it names and
        // runs their static initializers before the frame for main is pushed.
        thread.invokestatic("Main", "main([Ljava/lang/String;)V", new Object[] {new String[0]});
        thread.run();
    }

    /**
     * Reads one class into a JccVMClass, or creates a meta class object when no .jclass file
     * exists, and appends the result to vNewLoadedClasses. It assigns no id and links nothing: the
     * names it meets go to htRequiredClasses and vLinkSuperclass for ensureClassLoaded to finish.
     * The stream is read strictly in order: magic, version, class name, two flag bytes,
     * superclass, interfaces, constants, fields, methods.
     */
    public void loadClass(
        String fullName)
    throws JccVMException, IOException
    {
        // check if already loaded
        if (htLoadedClasses.containsKey(fullName))
            return;
        // a class read earlier in this round (one naming itself or a class naming it back) has no
        // id yet
        for (Enumeration en = vNewLoadedClasses.elements(); en.hasMoreElements();)
        {
            Object loaded = en.nextElement();
            if (loaded instanceof JccVMClass && ((JccVMClass)loaded).path.equals(fullName))
                return;
        }

        // find the resource
        Resource resource = null;
        // Every class path entry is tested and the loop does not stop at a hit, so when several
        // entries hold the file, the last one is used.
        for (int i = 0; i < classPath.length; i++)
        {
            if (resourceLocator.fileExists(classPath[i] + '/' + fullName + ".jclass"))
                resource = resourceLocator.openResource(classPath[i] + '/' + fullName + ".jclass", false);
        }
        // With no file, the class is taken to be a meta class: the Java class meta.<dotted name>
        // is instantiated by reflection, for example meta.java.lang.String for java/lang/String.
        // Any exception there, including a missing class or one that is not a JccClassMeta,
        // becomes an IOException "class not found".
        if (resource == null)
        {
            // try to find a meta class
            try
            {
                JccClassMeta metaClass = (JccClassMeta)Class.forName(
                    "meta." + fullName.replace('/', '.')).newInstance();
                
                vNewLoadedClasses.addElement(metaClass);
            }
            catch (Exception e)
            {
                throw new IOException("class not found: " + fullName);
            }
            
            return;
        }
            
        // open file and see if magic matches
        DataInputStream is = resource.openDataInputStream();
        // The magic and version checks close the resource before throwing, so a rejected file is
        // not left open.
        if (is.readInt() != MAGIC)
        {
            resource.close();
            throw new JccVMException(fullName, "invalid magic");
        }
        if (is.readInt() != VERSION_1_0)
        {
            resource.close();
            throw new JccVMException(fullName, "unknown version");
        }

        // The class is queued before its members are read, so a field type naming the class
        // itself, or a class naming it back, finds it in vNewLoadedClasses and is not read a
        // second time.
        JccVMClass vmClass = new JccVMClass();
        vmClass.path = fullName;
            
        // put uninitialized class into loaded classes
        vNewLoadedClasses.addElement(vmClass);

        // read class name
        String className = is.readUTF();
        // The stored name is split at its last '/': "a/b/C" gives package "a/b" and name "C", and
        // a name without '/' gets an empty package.
        String packageName = (className.indexOf('/') != -1) ? className.substring(0, className.lastIndexOf('/')) : "";
        className = (className.indexOf('/') != -1) ? className.substring(className.lastIndexOf('/') + 1) : className;

        ClassDescription desc = new ClassDescription(className, packageName);
        vmClass.desc = desc;
        
        int flags;
        // First flag byte: 0x8 interface, 0x1 abstract, 0x2 final. Bits may combine, and other
        // bits are ignored.
        flags = is.read();
        if ((flags & 0x8) != 0)
            desc.flags |= ClassDescription.INTERFACE;
        if ((flags & 0x1) != 0)
            desc.flags |= ClassDescription.ABSTRACT;
        if ((flags & 0x2) != 0)
            desc.flags |= ClassDescription.FINAL;
            
        // Second flag byte: 0x1 public, 0x2 private.
        flags = is.read();
        if ((flags & 0x1) != 0)
            desc.flags |= ClassDescription.PUBLIC;
        if ((flags & 0x2) != 0)
            desc.flags |= ClassDescription.PRIVATE;
                    
        // read superclass
        String superClassName = is.readUTF();
        // The superclass must be loaded in the same round, because linking needs its id;
        // interfaces, field types, and thrown and caught types are queued the same way.
        htRequiredClasses.put(superClassName, "");

        // remember this linkage
        vLinkSuperclass.addElement(new Object[] {vmClass, superClassName});

        // read implemented interfaces
        int nImplementedInterfaces = is.readInt();
        vmClass.interfaces = new String[nImplementedInterfaces];
        for (int i = 0; i < nImplementedInterfaces; i++)
        {
            vmClass.interfaces[i] = is.readUTF();
            htRequiredClasses.put(vmClass.interfaces[i], "");
        }

        // read constants table
        int nConstants = is.readInt();
        // Each constant starts with a tag byte: 1 a UTF string, 2 an int, 3 a float, 4 a double, 5
        // a long, stored as String, Integer, Float, Double and Long. Any other tag throws "invalid
        // constant". Later reads address entries by their position.
        vmClass.vConstants = new Object[nConstants];
        for (int i = 0; i < nConstants; i++)
        {
            switch (is.read())
            {
            case 1:     vmClass.vConstants[i] = is.readUTF(); break;
            case 2:     vmClass.vConstants[i] = new Integer(is.readInt()); break;
            case 3:     vmClass.vConstants[i] = new Float(is.readFloat()); break;
            case 4:     vmClass.vConstants[i] = new Double(is.readDouble()); break;
            case 5:     vmClass.vConstants[i] = new Long(is.readLong()); break;
            default:    throw new JccVMException(fullName, "invalid constant");
            }
        }

        // read fields
        int nFields = is.readInt();
        // Static and instance fields are numbered separately, in declaration order. For fields a
        // (instance), S (static), b (instance), a gets 0, S gets 0 and b gets 1.
        int fldIdx = 0, fldIdxStatic = 0;
        Vector vStaticInit = new Vector(), vFieldInit = new Vector();
        for (int i = 0; i < nFields; i++)
        {
            String fieldName = is.readUTF();
            // The type is not stored inline: a 2-byte index names a descriptor string in the
            // constants table, so the constants must come before the fields.
            int index = is.readShort();
            String typeString = vmClass.getConstantString(index);
            // parseType also queues the class named by a reference type, so a field of class type
            // pulls that class into this loading round.
            TypeSpecifier type = parseType(typeString);
            
            int fld_flags = 0;
            // Field access byte: 1 public, 2 private, 4 protected. The modifier byte that follows:
            // 2 final, 4 static, 16 constant.
            flags = is.read();
            if ((flags & 1) != 0)
                fld_flags |= FieldDescription.PUBLIC;
            if ((flags & 2) != 0)
                fld_flags |= FieldDescription.PRIVATE;
            if ((flags & 4) != 0)
                fld_flags |= FieldDescription.PROTECTED;
                
            flags = is.read();
            if ((flags & 2) != 0)
                fld_flags |= FieldDescription.FINAL;
            if ((flags & 4) != 0)
                fld_flags |= FieldDescription.STATIC;
            if ((flags & 16) != 0)
                fld_flags |= FieldDescription.CONSTANT;

            FieldDescription field = new FieldDescription(fieldName, type, fld_flags);
            desc.addField(field);

            if (field.isConstant())
            {
                // the constant value index is read but not used
                index = is.readShort();
            }

            // htFields maps the hash of the field name to its index; the field's static flag
            // decides whether that index counts among static or instance fields.
            if (field.isStatic())
                vmClass.htFields.put(new Integer(fieldName.hashCode()), new Integer(fldIdxStatic++));
            else
                vmClass.htFields.put(new Integer(fieldName.hashCode()), new Integer(fldIdx++));

            // a field starts as zero, false or null: primitive fields get a zero box, which is
            // never changed in place, so all instances may share it
            Object init = null;
            // Long, float and double fields get boxes of their own kind, while boolean, char,
            // byte, short and int fields all get an int[1], which matches how the interpreter
            // keeps those values on its stack. Reference fields stay null.
            if (type.kind == TypeSpecifier.ATOM)
                init = (type.atomType == TypeSpecifier.LONG) ? (Object)new long[1] : (type.atomType == TypeSpecifier.FLOAT) ?
                    (Object)new float[1] : (type.atomType == TypeSpecifier.DOUBLE) ? (Object)new double[1] : new int[1];
            (field.isStatic() ? vStaticInit : vFieldInit).addElement(init);
        }
        // The static defaults become the live static values at once; the instance defaults are
        // kept in vFieldInit as a template of nFields entries.
        vmClass.vStaticFields = new Object[fldIdxStatic];
        vStaticInit.copyInto(vmClass.vStaticFields);
        vmClass.nFields = fldIdx;
        vmClass.vFieldInit = new Object[fldIdx];
        vFieldInit.copyInto(vmClass.vFieldInit);
        

        // read methods
        int nMethods = is.readInt();
        vmClass.vMethods = new JccVMMethod[nMethods];
        // Methods keep their file order: method i is vMethods[i], and htMethods maps the hash of
        // its name string to i. getMethodId is called with the same kind of hash elsewhere, such
        // as the hash of "<clinit>()V".
        for (int i = 0; i < nMethods; i++)
        {
            vmClass.vMethods[i] = new JccVMMethod();
            String methodName = is.readUTF();
            vmClass.htMethods.put(new Integer(methodName.hashCode()), new Integer(i));

            int methodFlags = 0;
            // Method modifier byte: 1 abstract, 4 static, 2 final. The access byte that follows: 1
            // public, 2 private, 4 protected.
            flags = is.read();
            if ((flags & 1) != 0)
                methodFlags |= MethodDescription.ABSTRACT;
            if ((flags & 4) != 0)
                methodFlags |= MethodDescription.STATIC;
            if ((flags & 2) != 0)
                methodFlags |= MethodDescription.FINAL;
                
            flags = is.read();
            if ((flags & 1) != 0)
                methodFlags |= MethodDescription.PUBLIC;
            if ((flags & 2) != 0)
                methodFlags |= MethodDescription.PRIVATE;
            if ((flags & 4) != 0)
                methodFlags |= MethodDescription.PROTECTED;
            
            // read thrown types
            int nThrownTypes = is.readShort();
            for (int j = 0; j < nThrownTypes; j++)
            {
                int index = is.readShort();
                htRequiredClasses.put(vmClass.getConstantString(index), "");
            }

            // read exception handlers (begin, end and handler offsets are skipped)
            int nExceptionHandlers = is.readShort();
            for (int j = 0; j < nExceptionHandlers; j++)
            {
                // Each handler is a 2-byte constant index for the caught class followed by three
                // 4-byte ints; only the class name is used, to queue that class.
                int index = is.readShort();
                String exceptionName = vmClass.getConstantString(index);
                htRequiredClasses.put(exceptionName, "");
                is.readInt();
                is.readInt();
                is.readInt();
            }
            
            // read locals amount and stack depth
            vmClass.vMethods[i].nLocals = is.readInt();
            vmClass.vMethods[i].nStackDepth = is.readInt();
            
            // read code
            int nCodeLen = is.readInt();
            vmClass.vMethods[i].code = new byte[nCodeLen];
            is.readFully(vmClass.vMethods[i].code);
        }
        resource.close();
    }

    /**
     * Turns a type descriptor into a TypeSpecifier and queues any class it names. Leading '['
     * characters give arrayDepth; a single remaining character is a primitive letter, and anything
     * longer is taken as "L...;" and stripped of its first and last characters. Examples: "I"
     * gives an ATOM of INT, "[[J" gives a REF of depth 2 with ATOM subkind and LONG, and "Lp/Q;"
     * gives a REF and queues "p/Q".
     */
    TypeSpecifier parseType(String desc)
        throws JccVMException
    {
        TypeSpecifier type = new TypeSpecifier();
        
        while (desc.charAt(type.arrayDepth) == '[')
            ++type.arrayDepth;
            
        String rest = desc.substring(type.arrayDepth);

        // An array of primitives is itself a reference, so only depth 0 keeps kind ATOM; subkind
        // records the element kind in both cases.
        if (rest.length() == 1)
        {
            if (type.arrayDepth == 0)
                type.kind = TypeSpecifier.ATOM;
            else
                type.kind = TypeSpecifier.REF;
            type.subkind = TypeSpecifier.ATOM;
                
            char c = rest.charAt(0);
            switch (c)
            {
            case 'Z':
                type.atomType = TypeSpecifier.BOOL;
                break;
            case 'C':
                type.atomType = TypeSpecifier.CHAR;
                break;
            case 'B':
                type.atomType = TypeSpecifier.BYTE;
                break;
            case 'S':
                type.atomType = TypeSpecifier.SHORT;
                break;
            case 'I':
                type.atomType = TypeSpecifier.INT;
                break;
            case 'J':
                type.atomType = TypeSpecifier.LONG;
                break;
            case 'F':
                type.atomType = TypeSpecifier.FLOAT;
                break;
            case 'D':
                type.atomType = TypeSpecifier.DOUBLE;
                break;
            case 'V':
                type.atomType = TypeSpecifier.VOID;
                break;
            // An unknown letter throws; the message names no class because parseType is not given
            // one.
            default:
                throw new JccVMException("class", "cannot parse type");
            }
        }
        else
        {
            type.kind = TypeSpecifier.REF;
            type.subkind = TypeSpecifier.REF;
            htRequiredClasses.put(rest.substring(1, rest.length() - 1), "");
        }

        return type;
    }

    /**
     * Runs a compiled static method and returns its result to Java code, as initialize does for
     * static initializers. The frame is set up like those pushed by invokestatic, with constants
     * taken from the class that owns the method.
     */
    public Object callStaticVMMethod(JccVMClass vmClass, int iMethod, Object[] args)
        throws Throwable
    {
        Frame frame = new Frame();
        JccVMMethod method = vmClass.vMethods[iMethod];
        frame.vConstants = vmClass.vConstants;
        frame.IP = 0;
        frame.SP = -1;
        frame.code = method.code;
        frame.stack = new Object[method.nStackDepth];
        frame.locals = new Object[method.nLocals];

        // Arguments fill locals from 0, and a long[] or double[] box takes two slots, the second
        // null, matching how the interpreter stores wide values. Example: (int[], long[], String)
        // lands in locals 0, 1 and 3, with local 2 null.
        int i = 0;
        // arguments
        for (int j = 0; j < args.length; j++)
        {
            frame.locals[i++] = args[j];
            if ((args[j] instanceof long[]) || (args[j] instanceof double[]))
                frame.locals[i++] = null; // double-word values
        }

        VMThread thread = null;

        // bootstrap calls run() on the calling thread, so Thread.currentThread() is a VMThread
        // only when code runs on a VMThread started as its own Java thread. Otherwise a fresh
        // VMThread holds just this frame, and the return that empties its stack ends runVM with
        // the value.
        if (Thread.currentThread() instanceof VMThread)
            thread = (VMThread)Thread.currentThread();
        else
            thread = new VMThread(this);
        thread.frameStack.push(frame);
        
        // runVM(true) returns once the pushed frame returns (returnLevel back at 0), leaving any
        // frames below it untouched.
        return thread.runVM(true);
    }

    /**
     * Runs a compiled instance method of instance. iMethod has the form stored in proxyTune: the
     * low 16 bits index vMethods, and the high bits count superclasses to climb from the
     * instance's own class. Example: 0x20003 runs method 3 of the class two levels up, with that
     * class's constant table.
     */
    public Object callVMMethod(JccVMInstance instance, int iMethod, Object[] args)
        throws Throwable
    {
        Frame frame = new Frame();
        // A proxyTune entry of a method inherited from a compiled superclass holds in its high
        // bits how many classes up it is.
        JccVMClass vmClass = instance.vmClass;
        for (int i = iMethod >> 16; i > 0; i--)
            vmClass = (JccVMClass)vmClass.superClass;
        JccVMMethod method = vmClass.vMethods[iMethod & 0xFFFF];
        frame.vConstants = vmClass.vConstants;
        frame.IP = 0;
        frame.SP = -1;
        frame.code = method.code;
        frame.stack = new Object[method.nStackDepth];
        frame.locals = new Object[method.nLocals];

        int i = 0;
        // put this 
        frame.locals[i++] = instance;
        // arguments
        for (int j = 0; j < args.length; j++)
        {
            // Same slot layout as callStaticVMMethod, shifted up by one for this.
            frame.locals[i++] = args[j];
            if ((args[j] instanceof long[]) || (args[j] instanceof double[]))
                frame.locals[i++] = null; // double-word values
        }

        VMThread thread = null;

        if (Thread.currentThread() instanceof VMThread)
            thread = (VMThread)Thread.currentThread();
        else
            thread = new VMThread(this);
        thread.frameStack.push(frame);
        
        return thread.runVM(true);
    }
    
    /**
     * Reads a 4-byte big-endian int from code at pos.
     */
    static int readInt(byte[] code, int pos)
    {
        // Example: bytes 0x00 0x00 0x01 0x02 give 258. Masking each byte with 0xFF keeps the sign
        // bits of negative bytes out of the higher positions. pos + 3 must lie inside code.
        return ((code[pos] & 0xFF) << 24) | ((code[pos + 1] & 0xFF) << 16) |
            ((code[pos + 2] & 0xFF) << 8) | (code[pos + 3] & 0xFF);
    }

    /**
     * Tells whether obj is an instance of the type descriptor type ("LName;" or an array such as
     * "[I"). A VM instance is tested along its chain of class parts and their interfaces, ending
     * at its proxy.
     */
    boolean isInstance(Object obj, String type)
    {
        // Only the "L...;" form is stripped to a plain path; array descriptors keep their
        // brackets.
        String name = (type.charAt(0) == 'L') ? type.substring(1, type.length() - 1) : type;
        // Each part of a VM instance is tested in turn, from the most derived class towards the
        // root, so a match on any superclass part or on its interfaces counts.
        while (obj instanceof JccVMInstance)
        {
            if (isSubtype(((JccVMInstance)obj).vmClass, name))
                return true;
            obj = ((JccVMInstance)obj).superInstance;
        }
        try
        {
            // What remains after the walk is a proxy, an ordinary Java object or null.
            // Class.forName takes the dotted name, so "java/lang/String" is tried as
            // java.lang.String and "[I" as the int[] class; null is never an instance.
            return obj != null && Class.forName(name.replace('/', '.')).isInstance(obj);
        }
        catch (ClassNotFoundException e)
        {
            // a compiled class or an array of them
            return type.charAt(0) == '[' && obj instanceof Object[];
        }
    }

    /**
     * Tells whether vmClass is the class name or implements it, directly or through its
     * interfaces.
     */
    boolean isSubtype(JccVMClass vmClass, String name)
    {
        // Superclasses are not followed here; isInstance reaches them through the instance parts.
        if (vmClass.path.equals(name))
            return true;
        for (int i = 0; i < vmClass.interfaces.length; i++)
        {
            // Each interface id comes from htLoadedClasses: a compiled interface (positive id) is
            // searched recursively through its own interfaces, while a meta interface matches only
            // by its name.
            int id = ((Integer)htLoadedClasses.get(vmClass.interfaces[i])).intValue();
            if ((id > 0) ? isSubtype((JccVMClass)vVMClasses.elementAt(id - 1), name) : vmClass.interfaces[i].equals(name))
                return true;
        }
        return false;
    }

    /**
     * One activation of a compiled method. vConstants is the table of the class that owns the
     * method, so constant indexes in code resolve against that class.
     */
    class Frame
    {
        /**
         * Index of the next byte of code to read; branch targets are computed from it.
         */
        int IP;    // instruction pointer
        /**
         * Index of the top occupied stack slot, -1 when empty, so a push is stack[++SP]. A long or
         * double occupies two slots: its box in the lower one and null above it.
         */
        int SP;    // stack pointer
        /**
         * Local variable slots, arguments first; wide values take two slots, as on the stack.
         */
        Object[] locals;
        Object[] stack;
        /**
         * The method's own byte array, not a copy, so id patches the interpreter writes into it
         * apply to every later call.
         */
        byte[] code;
        Object[] vConstants;
    }

    /**
     * Holds the frame stack of one VM thread and interprets it. The top frame is the one
     * executing: calls push frames and returns pop them.
     */
    static class VMThread extends Thread
    {
        /**
         * Frames of this thread, with the deepest call on top; runVM sets it to null when the last
         * frame returns.
         */
        Stack frameStack;
        
        private final JccVM vm;

        public VMThread(JccVM vm)
        {
            this.vm = vm;
            frameStack = new Stack();
        }
        
        /**
         * Prepares a static call but does not run it. It loads the class, running any pending
         * static initializers, and then pushes a frame for the method whose specifier hashes like
         * methodSpec. Arguments are copied to locals from 0 without spreading wide values over two
         * slots, and a meta class id pushes no frame.
         */
        public void invokestatic(String className, String methodSpec, Object[] args)
            throws JccVMException, IOException
        {
            int idxClass = vm.ensureClassLoaded(className);
            if (idxClass > 0)
            {
                JccVMClass vmClass = (JccVMClass)vm.vVMClasses.elementAt(idxClass - 1);
                int idxMethod = vmClass.getMethodId(methodSpec.hashCode());
                if (idxMethod == -1)
                    throw new JccVMException(className, "cannot find method " + methodSpec);
                Frame frame = vm.new Frame();
                frameStack.push(frame);
                JccVMMethod method = vmClass.vMethods[idxMethod];
                frame.IP = 0;
                frame.SP = -1;
                frame.code = method.code;
                frame.locals = new Object[method.nLocals];
                System.arraycopy(args, 0, frame.locals, 0, args.length);
                frame.stack = new Object[method.nStackDepth];
                frame.vConstants = vmClass.vConstants;
            }
        }

        /**
         * Runs the frames on this stack until the last one returns; any Throwable is printed and
         * ends the run instead of being passed on.
         */
        public void run()
        {
            try
            {
                runVM(false);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                return;
            }
        }
            
        /**
         * Skips the type bytes of a call with len argument slots, one byte per argument (1 for a
         * two-slot argument), and the result type byte after them.
         */
        void skipTypes(int len)
        {
            Frame frame = (Frame)frameStack.peek();
            // Example: len 3 for (long, int) has two type bytes: a 1 consumes two slots and a 0
            // consumes one, then the result byte is skipped, leaving IP at the next opcode.
            for (int i = len; i > 0; i--)
                if (frame.code[frame.IP++] == 1)
                    i--;
            frame.IP++;
        }

        /**
         * Interprets frames from the top of frameStack. Ints, booleans, chars, bytes and shorts
         * are int[1] boxes, floats are float[1], longs and doubles are long[1] and double[1]
         * followed by a null slot, and references are the objects themselves. Results always get
         * new boxes and no box is written into, so a box can be shared by stack slots, locals and
         * field defaults. With returnToCaller set, the method returns when the frame on top at
         * entry returns; otherwise only the return that empties the stack ends it.
         */
        public Object runVM(boolean returnToCaller)
        throws Throwable
        {
            try
            {
                // Counts the frames pushed by calls made inside this runVM: each compiled call
                // adds one, and each return that resumes a caller subtracts one. A value of 0 at a
                // return therefore means the entry frame is leaving.
                int returnLevel = 0; // used for returns from called methods
                Frame frame = (Frame)frameStack.peek();
                // code and stack cache the current frame's arrays; every call and return reassigns
                // them together with frame.
                byte[] code = frame.code;
                Object[] stack = frame.stack;

MAIN:           for (;;)
                {
                    // Code must end in a return or a jump; running past the last byte is treated
                    // as fatal instead of reading outside the array.
                    if (frame.IP >= code.length)
                        throw new JccVMException("vm", "fatal: falling from the end of code");
                    // Java bytes are signed, so the mask gives opcodes 0 to 255, which is the
                    // range the cases below use.
                    int opcode = code[frame.IP++] & 0xFF;

                    switch (opcode)
                    {
                    case 0:     // nop
                        continue MAIN;
                    case 192:   // checkcast: the 2-byte type index is skipped, nothing is checked
                        frame.IP += 2;
                        continue MAIN;
                    case 193:   // instanceof: the 2-byte index names a type descriptor
                    {
                        // The index bytes are read high byte first. The type names a constant
                        // string, and the value on top is replaced by 1 or 0 without a separate
                        // pop.
                        String type = (String)frame.vConstants[(code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF)];
                        stack[frame.SP] = new int[] {vm.isInstance(stack[frame.SP], type) ? 1 : 0};
                        continue MAIN;
                    }
                    case 170:   // tableswitch
                    case 171:   // lookupswitch
                    {
                        // Offsets count from the byte after the opcode: a 2-byte default, then
                        // 4-byte low and high with one 2-byte offset for each value between them,
                        // or a 4-byte pair count with pairs of a 4-byte value and a 2-byte offset.
                        int base = frame.IP;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int n1 = readInt(code, base + 2);
                        // Example for tableswitch: low 5, high 7 and value 6 read the offset at
                        // base + 12, while value 9 keeps the default offset. For lookupswitch the
                        // loop checks every pair without stopping, so a later pair with the same
                        // value wins.
                        if (opcode == 170 && val >= n1 && val <= readInt(code, base + 6))
                            offset = (code[base + 10 + 2 * (val - n1)] << 8) | (code[base + 11 + 2 * (val - n1)] & 0xFF);
                        for (int i = 0; opcode == 171 && i < n1; i++)
                            if (readInt(code, base + 6 + 6 * i) == val)
                                offset = (code[base + 10 + 6 * i] << 8) | (code[base + 11 + 6 * i] & 0xFF);
                        // The target counts from base, the byte after the opcode, while the
                        // if-branches count from the opcode itself.
                        frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 1:     // aconst_null
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 2:     // iconst_m1
                        stack[++frame.SP] = new int[] {-1};
                        continue MAIN;
                    case 3:     // iconst_0
                        stack[++frame.SP] = new int[] {0};
                        continue MAIN;
                    case 4:     // iconst_1
                        stack[++frame.SP] = new int[] {1};
                        continue MAIN;
                    case 5:     // iconst_2
                        stack[++frame.SP] = new int[] {2};
                        continue MAIN;
                    case 6:     // iconst_3
                        stack[++frame.SP] = new int[] {3};
                        continue MAIN;
                    case 7:     // iconst_4
                        stack[++frame.SP] = new int[] {4};
                        continue MAIN;
                    case 8:     // iconst_5
                        stack[++frame.SP] = new int[] {5};
                        continue MAIN;
                    case 9:     // lconst_0
                        // A long constant takes two slots, the box and then null, so SP moves by
                        // 2, for example from -1 to 1.
                        stack[++frame.SP] = new long[] {0L};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 10:    // lconst_1
                        stack[++frame.SP] = new long[] {1L};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 11:    // fconst_0
                        stack[++frame.SP] = new float[] {0.0F};
                        continue MAIN;
                    case 12:    // fconst_1
                        stack[++frame.SP] = new float[] {1.0F};
                        continue MAIN;
                    case 14:    // dconst_0
                        stack[++frame.SP] = new double[] {0.0};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 15:    // dconst_1
                        stack[++frame.SP] = new double[] {1.0};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 16:    // bipush
                        // bipush sign-extends its byte, so 0xFF pushes -1.
                        stack[++frame.SP] = new int[] {code[frame.IP++]};
                        continue MAIN;
                    case 17:    // sipush
                        // The high byte keeps its sign: 0xFF 0x38 gives (-1 << 8) | 0x38 = -200.
                        stack[++frame.SP] = new int[] {
                            (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF)};
                        continue MAIN;
                    case 18:    // ldc
                    case 19:    // ldc_w
                    {
                        // ldc takes a one-byte index and ldc_w a two-byte one. Integer, Float,
                        // Long and Double constants are unboxed into the stack's array boxes,
                        // while strings are pushed as they are.
                        int index = (opcode == 19) ?
                            (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF) :
                            (int)code[frame.IP++];
                        Object val = frame.vConstants[index];
                        if (val instanceof String)
                            stack[++frame.SP] = val;
                        else
                        if (val instanceof Integer)
                            stack[++frame.SP] = new int[] {((Integer)val).intValue()};
                        else
                        if (val instanceof Float)
                            stack[++frame.SP] = new float[] {((Float)val).floatValue()};
                        else
                        if (val instanceof Long)
                        {
                            stack[++frame.SP] = new long[] {((Long)val).longValue()};
                            stack[++frame.SP] = null;
                        }
                        else
                        if (val instanceof Double)
                        {
                            stack[++frame.SP] = new double[] {((Double)val).doubleValue()};
                            stack[++frame.SP] = null;
                        }
                        continue MAIN;
                    }
                    case 21:    // iload
                    case 23:    // fload
                    case 25:    // aload
                        // Here the local index is always two bytes. The local's box itself is
                        // pushed, not a copy, which works because boxes are never modified in
                        // place.
                        stack[++frame.SP] = frame.locals[(code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF)];
                        continue MAIN;
                    case 22:    // lload
                    case 24:    // dload
                        // A local holds only the box of a wide value; the null second slot is
                        // recreated on each load.
                        stack[++frame.SP] = frame.locals[(code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF)];
                        stack[++frame.SP] = null; // second word
                        continue MAIN;
                    case 26:    // iload_0
                    case 34:    // fload_0
                    case 42:    // aload_0
                        stack[++frame.SP] = frame.locals[0];
                        continue MAIN;
                    // Opcodes 27 to 29, 35 to 37 and 43 to 45 are the slot 1 to 3 forms of iload,
                    // fload and aload.
                    case 27:
                    case 35:
                    case 43:
                        stack[++frame.SP] = frame.locals[1];
                        continue MAIN;
                    case 28:
                    case 36:
                    case 44:
                        stack[++frame.SP] = frame.locals[2];
                        continue MAIN;
                    case 29:
                    case 37:
                    case 45:
                        stack[++frame.SP] = frame.locals[3];
                        continue MAIN;
                    case 30:    // lload_0
                    case 38:    // dload_0
                        stack[++frame.SP] = frame.locals[0];
                        stack[++frame.SP] = null;
                        continue MAIN;
                    // The slot 1 to 3 forms of lload and dload: push the local's box and a null
                    // pad.
                    case 31:
                    case 39:
                        stack[++frame.SP] = frame.locals[1];
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 32:
                    case 40:
                        stack[++frame.SP] = frame.locals[2];
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 33:
                    case 41:
                        stack[++frame.SP] = frame.locals[3];
                        stack[++frame.SP] = null;
                        continue MAIN;
                    case 46:    // iaload
                    {
                        // Operands come off in reverse push order, the index on top and the array
                        // below it. An index out of range raises Java's
                        // ArrayIndexOutOfBoundsException, and a null array raises
                        // NullPointerException; both leave runVM.
                        int idx = ((int[])stack[frame.SP--])[0];
                        int[] arr = (int[])stack[frame.SP--];
                        stack[++frame.SP] = new int[] {arr[idx]};
                        continue MAIN;
                    }
                    case 47:    // laload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        long[] arr = (long[])stack[frame.SP--];
                        stack[++frame.SP] = new long[] {arr[idx]};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 48:    // faload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        float[] arr = (float[])stack[frame.SP--];
                        stack[++frame.SP] = new float[] {arr[idx]};
                        continue MAIN;
                    }
                    case 49:    // daload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        double[] arr = (double[])stack[frame.SP--];
                        stack[++frame.SP] = new double[] {arr[idx]};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 50:    // aaload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        Object[] arr = (Object[])stack[frame.SP--];
                        stack[++frame.SP] = arr[idx];
                        continue MAIN;
                    }
                    case 51:    // baload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        Object arr = stack[frame.SP--];
                        // byte, char and short elements are widened into an int[] box, because the
                        // stack has no narrower kinds. A byte keeps its sign and a char does not.
                        // One opcode serves both byte[] and boolean[] arrays, as in bastore.
                        stack[++frame.SP] = new int[] {(arr instanceof byte[]) ? ((byte[])arr)[idx] : (((boolean[])arr)[idx] ? 1 : 0)};
                        continue MAIN;
                    }
                    case 52:    // caload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        char[] arr = (char[])stack[frame.SP--];
                        stack[++frame.SP] = new int[] {arr[idx]};
                        continue MAIN;
                    }
                    case 53:    // saload
                    {
                        int idx = ((int[])stack[frame.SP--])[0];
                        short[] arr = (short[])stack[frame.SP--];
                        // A short is sign-extended when boxed, so 0xFFFF in the array loads as -1.
                        stack[++frame.SP] = new int[] {arr[idx]};
                        continue MAIN;
                    }
                    case 54:    // istore
                    case 56:    // fstore
                    case 58:    // astore
                    {
                        // The box on top is stored as it is, so a local and a stack slot may share
                        // one box.
                        int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        Object obj = stack[frame.SP--];
                        frame.locals[idx] = obj;
                        continue MAIN;
                    }
                    case 55:    // lstore
                    case 57:    // dstore
                    {
                        int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        // The first decrement drops the null pad above the box; only the box is
                        // written to the local.
                        --frame.SP;
                        Object obj = stack[frame.SP--];
                        frame.locals[idx] = obj;
                        continue MAIN;
                    }
                    case 59:    // istore_0
                    case 67:    // fstore_0
                    case 75:    // astore_0
                    {
                        Object obj = stack[frame.SP--];
                        frame.locals[0] = obj;
                        continue MAIN;
                    }
                    // Store forms for slots 1 to 3 of istore, fstore and astore.
                    case 60:
                    case 68:
                    case 76:
                    {
                        Object obj = stack[frame.SP--];
                        frame.locals[1] = obj;
                        continue MAIN;
                    }
                    case 61:
                    case 69:
                    case 77:
                    {
                        Object obj = stack[frame.SP--];
                        frame.locals[2] = obj;
                        continue MAIN;
                    }
                    case 62:
                    case 70:
                    case 78:
                    {
                        Object obj = stack[frame.SP--];
                        frame.locals[3] = obj;
                        continue MAIN;
                    }
                    case 63:    // lstore_0
                    case 71:    // dstore_0
                    {
                        --frame.SP;
                        Object obj = stack[frame.SP--];
                        frame.locals[0] = obj;
                        continue MAIN;
                    }
                    // Store forms for slots 1 to 3 of lstore and dstore, which drop the pad first.
                    case 64:
                    case 72:
                    {
                        --frame.SP;
                        Object obj = stack[frame.SP--];
                        frame.locals[1] = obj;
                        continue MAIN;
                    }
                    case 65:
                    case 73:
                    {
                        --frame.SP;
                        Object obj = stack[frame.SP--];
                        frame.locals[2] = obj;
                        continue MAIN;
                    }
                    case 66:
                    case 74:
                    {
                        --frame.SP;
                        Object obj = stack[frame.SP--];
                        frame.locals[3] = obj;
                        continue MAIN;
                    }
                    case 79:    // iastore
                    {
                        // Three values come off: the value on top, then the index, then the array.
                        int val = ((int[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        int[] arr = (int[])stack[frame.SP--];
                        arr[idx] = val;
                        continue MAIN;
                    }
                    case 80:    // lastore
                    {
                        // For a wide value the pad lies above its box, so the pad is dropped
                        // before the value is read.
                        --frame.SP;
                        long val = ((long[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        long[] arr = (long[])stack[frame.SP--];
                        arr[idx] = val;
                        continue MAIN;
                    }
                    case 81:    // fastore
                    {
                        float val = ((float[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        float[] arr = (float[])stack[frame.SP--];
                        arr[idx] = val;
                        continue MAIN;
                    }
                    case 82:    // dastore
                    {
                        --frame.SP;
                        double val = ((double[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        double[] arr = (double[])stack[frame.SP--];
                        arr[idx] = val;
                        continue MAIN;
                    }
                    case 83:    // aastore
                    {
                        Object val = stack[frame.SP--];
                        int idx = ((int[])stack[frame.SP--])[0];
                        Object[] arr = (Object[])stack[frame.SP--];
                        arr[idx] = val;
                        continue MAIN;
                    }
                    case 84:    // bastore
                    {
                        int val = ((int[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        Object arr = stack[frame.SP--];
                        // One opcode serves byte[] and boolean[]: a byte keeps the low 8 bits of
                        // the int, so 200 stores as -56, and a boolean stores true for any nonzero
                        // int.
                        if (arr instanceof byte[])
                            ((byte[])arr)[idx] = (byte)val;
                        else
                            ((boolean[])arr)[idx] = (val == 0) ? false : true;
                        continue MAIN;
                    }
                    case 85:    // castore
                    {
                        int val = ((int[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        char[] arr = (char[])stack[frame.SP--];
                        // Stores the low 16 bits; 65537 stores as char 1.
                        arr[idx] = (char)val;
                        continue MAIN;
                    }
                    case 86:    // sastore
                    {
                        int val = ((int[])stack[frame.SP--])[0];
                        int idx = ((int[])stack[frame.SP--])[0];
                        short[] arr = (short[])stack[frame.SP--];
                        // Stores the low 16 bits with sign; 40000 stores as -25536.
                        arr[idx] = (short)val;
                        continue MAIN;
                    }
                    case 87:    // pop
                        // Popped slots are cleared so the stack array keeps no reference to
                        // dropped objects.
                        stack[frame.SP--] = null;
                        continue MAIN;
                    case 88:    // pop2
                        // pop2 removes two slots, which is one long or double with its pad, or two
                        // one-slot values.
                        stack[frame.SP--] = null;
                        stack[frame.SP--] = null;
                        continue MAIN;
                    case 89:    // dup
                        // The same reference or box is pushed twice; no copy is made.
                        stack[frame.SP + 1] = stack[frame.SP];
                        ++frame.SP;
                        continue MAIN;
                    case 90:    // dup_x1
                    {
                        // Slots ..., v2, v1 become ..., v1, v2, v1.
                        Object val1 = stack[frame.SP--];
                        Object val2 = stack[frame.SP--];
                        stack[++frame.SP] = val1;
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        continue MAIN;
                    }
                    case 91:    // dup_x2
                    {
                        // Slots ..., v3, v2, v1 become ..., v1, v3, v2, v1.
                        Object val1 = stack[frame.SP--];
                        Object val2 = stack[frame.SP--];
                        Object val3 = stack[frame.SP--];
                        stack[++frame.SP] = val1;
                        stack[++frame.SP] = val3;
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        continue MAIN;
                    }
                    case 92:    // dup2
                    {
                        // Slots ..., v2, v1 become ..., v2, v1, v2, v1; for a long or double this
                        // copies the box together with its pad.
                        Object val1 = stack[frame.SP--];
                        Object val2 = stack[frame.SP--];
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        continue MAIN;
                    }
                    case 93:    // dup2_x1
                    {
                        // Slots ..., v3, v2, v1 become ..., v2, v1, v3, v2, v1.
                        Object val1 = stack[frame.SP--];
                        Object val2 = stack[frame.SP--];
                        Object val3 = stack[frame.SP--];
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        stack[++frame.SP] = val3;
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        continue MAIN;
                    }
                    case 94:    // dup2_x2
                    {
                        // Slots ..., v4, v3, v2, v1 become ..., v2, v1, v4, v3, v2, v1.
                        Object val1 = stack[frame.SP--];
                        Object val2 = stack[frame.SP--];
                        Object val3 = stack[frame.SP--];
                        Object val4 = stack[frame.SP--];
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        stack[++frame.SP] = val4;
                        stack[++frame.SP] = val3;
                        stack[++frame.SP] = val2;
                        stack[++frame.SP] = val1;
                        continue MAIN;
                    }
                    case 95:    // swap
                    {
                        // The top two slots trade places and SP stays where it is.
                        Object tmp = stack[frame.SP];
                        stack[frame.SP] = stack[frame.SP - 1];
                        stack[frame.SP - 1] = tmp;
                        continue MAIN;
                    }
                    case 96:    // iadd
                    {
                        // The right operand is on top, so it is popped first. Int arithmetic wraps
                        // as in Java, so 2147483647 + 1 gives -2147483648.
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 + val2};
                        continue MAIN;
                    }
                    case 97:    // ladd
                    {
                        // Each long operand is two slots, box under pad, so each read is preceded
                        // by one decrement. The result is pushed as box then pad, which leaves SP
                        // two below where it began.
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 + val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 98:    // fadd
                    {
                        // Float results follow Java float rules, with no check for NaN or
                        // infinity.
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1 + val2};
                        continue MAIN;
                    }
                    case 99:    // dadd
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1 + val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 100:   // isub
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 - val2};
                        continue MAIN;
                    }
                    case 101:   // lsub
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 - val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 102:   // fsub
                    {
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1 - val2};
                        continue MAIN;
                    }
                    case 103:   // dsub
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1 - val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 104:   // imul
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 * val2};
                        continue MAIN;
                    }
                    case 105:   // lmul
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 * val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 106:   // fmul
                    {
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1 * val2};
                        continue MAIN;
                    }
                    case 107:   // dmul
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1 * val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 108:   // idiv
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        // Integer division truncates toward zero, so -7 / 2 gives -3, and a zero
                        // divisor raises Java's ArithmeticException out of runVM.
                        stack[++frame.SP] = new int[] {val1 / val2};
                        continue MAIN;
                    }
                    case 109:   // ldiv
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        // As with idiv, a zero long divisor raises ArithmeticException.
                        stack[++frame.SP] = new long[] {val1 / val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 110:   // fdiv
                    {
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        // Float division by zero gives an infinity or NaN instead of an exception.
                        stack[++frame.SP] = new float[] {val1 / val2};
                        continue MAIN;
                    }
                    case 111:   // ddiv
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1 / val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 112:   // irem
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        // The remainder takes the sign of the dividend, so -7 % 2 gives -1.
                        stack[++frame.SP] = new int[] {val1 % val2};
                        continue MAIN;
                    }
                    case 113:   // lrem
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 % val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 114:   // frem
                    {
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1 % val2};
                        continue MAIN;
                    }
                    case 115:   // drem
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1 % val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 116:   // ineg
                    {
                        // Negating the most negative int gives the same value, as in Java.
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {-val1};
                        continue MAIN;
                    }
                    case 117:   // lneg
                    {
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {-val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 118:   // fneg
                    {
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {-val1};
                        continue MAIN;
                    }
                    case 119:   // dneg
                    {
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {-val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 120:   // ishl
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        // Java uses only the low five bits of the shift count, so a count of 33
                        // shifts by 1.
                        stack[++frame.SP] = new int[] {val1 << val2};
                        continue MAIN;
                    }
                    case 121:   // lshl
                    {
                        // The int shift count takes one slot and sits on top of the long, so it is
                        // popped before the pad; Java uses its low six bits for a long.
                        int val2 = ((int[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 << val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 122:   // ishr
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        // An arithmetic shift keeps the sign, so -8 >> 1 gives -4.
                        stack[++frame.SP] = new int[] {val1 >> val2};
                        continue MAIN;
                    }
                    case 123:   // lshr
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 >> val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 124:   // iushr
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        // A logical shift fills with zeros, so -8 >>> 28 gives 15.
                        stack[++frame.SP] = new int[] {val1 >>> val2};
                        continue MAIN;
                    }
                    case 125:   // lushr
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 >>> val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 126:   // iand
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 & val2};
                        continue MAIN;
                    }
                    case 127:   // land
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 & val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 128:   // ior
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 | val2};
                        continue MAIN;
                    }
                    case 129:   // lor
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 | val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 130:   // ixor
                    {
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {val1 ^ val2};
                        continue MAIN;
                    }
                    case 131:   // lxor
                    {
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1 ^ val2};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 132:   // iinc
                    {
                        // The local index is two bytes and the increment is one signed byte. The
                        // local gets a new box, so 7 with byte 0xFF becomes 6 while any stack slot
                        // sharing the old box keeps 7.
                        int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        frame.locals[idx] = new int[] { 
                            ((int[])frame.locals[idx])[0] 
                                + (int)code[frame.IP++] };
                        continue MAIN;
                    }
                    case 133:   // i2l
                    {
                        // A widened int is pushed as a long box plus its pad, so the stack grows
                        // by one slot.
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 134:   // i2f
                    {
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1};
                        continue MAIN;
                    }
                    case 135:   // i2d
                    {
                        int val1 = ((int[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 136:   // l2i
                    {
                        // Narrowing a long keeps its low 32 bits, so 4294967297 gives 1.
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {(int)val1};
                        continue MAIN;
                    }
                    case 137:   // l2f
                    {
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new float[] {val1};
                        continue MAIN;
                    }
                    case 138:   // l2d
                    {
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 139:   // f2i
                    {
                        // Java's cast rules apply: NaN gives 0, and values beyond the int range
                        // give the nearest bound.
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {(int)val1};
                        continue MAIN;
                    }
                    case 140:   // f2l
                    {
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {(long)val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 141:   // f2d
                    {
                        float val1 = ((float[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new double[] {val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 142:   // d2i
                    {
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new int[] {(int)val1};
                        continue MAIN;
                    }
                    case 143:   // d2l
                    {
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        stack[++frame.SP] = new long[] {(long)val1};
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 144:   // d2f
                    {
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        // Narrowing to float rounds to the nearest float and can give an infinity.
                        stack[++frame.SP] = new float[] {(float)val1};
                        continue MAIN;
                    }
                    // The converted value gets a new box, since the old one may be a local's.
                    case 145:   // i2b
                        // i2b keeps the low 8 bits with sign, so 200 becomes -56.
                        stack[frame.SP] = new int[] {(int)((byte)(((int[])stack[frame.SP])[0]))};
                        continue MAIN;
                    case 146:   // i2c
                        // i2c keeps the low 16 bits without sign, so -1 becomes 65535.
                        stack[frame.SP] = new int[] {(int)((char)(((int[])stack[frame.SP])[0]))};
                        continue MAIN;
                    case 147:   // i2s
                        // i2s keeps the low 16 bits with sign, so 40000 becomes -25536.
                        stack[frame.SP] = new int[] {(int)((short)(((int[])stack[frame.SP])[0]))};
                        continue MAIN;
                    case 148:   // lcmp
                    {
                        // Pushes 0 when the values are equal, 1 when the deeper operand is greater
                        // and -1 when it is smaller; each long is read past its pad.
                        --frame.SP;
                        long val2 = ((long[])stack[frame.SP--])[0];
                        --frame.SP;
                        long val1 = ((long[])stack[frame.SP--])[0];
                        
                        stack[++frame.SP] = new int[] {
                            val1 == val2 ? 0 : (val1 > val2 ? 1 : -1)
                        };
                        
                        continue MAIN;
                    }
                    case 149:   // fcmpl
                    case 150:   // fcmpg
                    {
                        float val2 = ((float[])stack[frame.SP--])[0];
                        float val1 = ((float[])stack[frame.SP--])[0];
                        
                        // When either operand is NaN, fcmpl pushes -1 and fcmpg pushes 1 (the
                        // compiler uses fcmpg for < and <=, so a NaN compares false).
                        if (Float.isNaN(val2) || Float.isNaN(val1))
                            stack[++frame.SP] = new int[] {(opcode == 149) ? -1 : 1};
                        else
                            stack[++frame.SP] = new int[] {
                                val1 == val2 ? 0 : (val1 > val2 ? 1 : -1)
                            };
                        
                        continue MAIN;
                    }
                    case 151:   // dcmpl
                    case 152:   // dcmpg
                    {
                        --frame.SP;
                        double val2 = ((double[])stack[frame.SP--])[0];
                        --frame.SP;
                        double val1 = ((double[])stack[frame.SP--])[0];
                        
                        // Same NaN rule as fcmpl and fcmpg: dcmpl (151) pushes -1 and dcmpg pushes
                        // 1.
                        if (Double.isNaN(val2) || Double.isNaN(val1))
                            stack[++frame.SP] = new int[] {(opcode == 151) ? -1 : 1};
                        else
                            stack[++frame.SP] = new int[] {
                                val1 == val2 ? 0 : (val1 > val2 ? 1 : -1)
                            };
                        
                        continue MAIN;
                    }
                    case 153:   // ifeq
                    {
                        // Offsets count from the opcode itself, so base is taken before the two
                        // offset bytes are read, and the high byte keeps its sign. At position 10,
                        // bytes 0x00 0x08 jump to 18; at position 40, bytes 0xFF 0xF0 jump to 24.
                        // When the test fails, IP is already past the operands and execution falls
                        // through.
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val == 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 154:   // ifne
                    {
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val != 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 155:   // iflt
                    {
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val < 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 156:   // ifge
                    {
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val >= 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 157:   // ifgt
                    {
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val > 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 158:   // ifle
                    {
                        int base = frame.IP - 1;
                        int val = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val <= 0)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 159:   // if_icmpeq
                    {
                        // The right operand is popped first and val1 is the deeper one, so
                        // if_icmplt below jumps when the deeper value is less than the top one.
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 == val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 160:   // if_icmpne
                    {
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 != val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 161:   // if_icmplt
                    {
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 < val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 162:   // if_icmpge
                    {
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 >= val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 163:   // if_icmpgt
                    {
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 > val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 164:   // if_icmple
                    {
                        int base = frame.IP - 1;
                        int val2 = ((int[])stack[frame.SP--])[0];
                        int val1 = ((int[])stack[frame.SP--])[0];
                        
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 <= val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 165:   // if_acmpeq
                    {
                        int base = frame.IP - 1;
                        // Compares references, not contents, so two different int boxes holding
                        // the same number are unequal.
                        Object val2 = stack[frame.SP--];
                        Object val1 = stack[frame.SP--];
                        
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 == val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 166:   // if_acmpne
                    {
                        int base = frame.IP - 1;
                        Object val2 = stack[frame.SP--];
                        Object val1 = stack[frame.SP--];
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        if (val1 != val2)
                            frame.IP = base + offset;
                        continue MAIN;
                    }
                    case 167:   // goto
                    {
                        // After the operands are read, IP is the opcode position plus 3, so
                        // subtracting 3 makes the target opcode + offset, the same base the
                        // if-branches use.
                        int offset = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        frame.IP += offset - 3;
                        continue MAIN;
                    }
                    case 172:   // return a one-word value
                    case 174:
                    case 176:
                    {
                        // Covers ireturn, freturn and areturn. The callee frame's arrays are
                        // dropped before the frame is popped.
                        Object val = stack[frame.SP--];

                        frame.locals = null;
                        frame.stack = null;
                        
                        frameStack.pop();
                        // When the last frame returns, frameStack is set to null and the value
                        // goes straight to the Java caller, whatever returnToCaller says.
                        if (frameStack.empty())
                        {
                            frameStack = null;
                            return val;
                        }
                        
                        // returnLevel 0 with returnToCaller set means the frame this runVM was
                        // entered for is leaving, so the value goes back to the Java caller, such
                        // as callStaticVMMethod, instead of to a frame below.
                        if (returnToCaller && (returnLevel == 0))
                            return val;

                        // Otherwise execution resumes in the caller frame at the IP it kept, which
                        // already points past the call's operand bytes, and the result is pushed
                        // there.
                        frame = (Frame)frameStack.peek();
                        stack = frame.stack;
                        code = frame.code;

                        stack[++frame.SP] = val;
                        --returnLevel;
                        continue MAIN;
                    }
                    case 173:   // return a two-word value
                    case 175:
                    {
                        // Covers lreturn and dreturn: the pad is dropped, the box is returned, and
                        // the caller gets the box and a new pad.
                        --frame.SP;
                        Object val = stack[frame.SP--];

                        frame.locals = null;
                        frame.stack = null;
                        
                        frameStack.pop();
                        if (frameStack.empty())
                        {
                            frameStack = null;
                            return val;
                        }
                        
                        if (returnToCaller && (returnLevel == 0))
                            return val;

                        frame = (Frame)frameStack.peek();
                        stack = frame.stack;
                        code = frame.code;

                        frame.stack[++frame.SP] = val;
                        frame.stack[++frame.SP] = null;
                        --returnLevel;
                        continue MAIN;
                    }
                    case 177:   // return
                    {
                        // A void return pushes nothing in the caller.
                        frame.locals = null;
                        frame.stack = null;
                        
                        frameStack.pop();
                        if (frameStack.empty())
                        {
                            frameStack = null;
                            return null;
                        }
                        
                        if (returnToCaller && (returnLevel == 0))
                            return null;

                        frame = (Frame)frameStack.peek();
                        stack = frame.stack;
                        code = frame.code;

                        --returnLevel;
                        continue MAIN;
                    }
                    case 178:   // getstatic
                    case 179:   // putstatic
                    {
                        // Operand layout: a type byte (1 for a long or double), a 2-byte class id,
                        // a 2-byte field id and a 4-byte name hash, 9 bytes in all. A field id of
                        // -1, stored as 0xFF 0xFF, marks the operands as unresolved; the class id
                        // bytes then hold a constant index instead.
                        Object val = null;
                        // detect wide arguments
                        boolean type2 = (code[frame.IP++] == 1);
                        // pop value if storing
                        if (opcode == 179)
                        {
                            // putstatic takes its value before reading the operands; for a wide
                            // value the pad above the box is dropped first.
                            if (type2)
                                --frame.SP;
                            val = stack[frame.SP--];
                        }

                        // spos marks where the id bytes start, so they can be patched in place.
                        int spos = frame.IP;
                        int idx1 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int idx2 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        // The hash is read byte by byte, high byte first and each byte masked, and
                        // matched against the field-name hashes the class recorded.
                        int hash =
                            ((code[frame.IP++] & 0xFF) << 24) |
                            ((code[frame.IP++] & 0xFF) << 16) |
                            ((code[frame.IP++] & 0xFF) <<  8) |
                            (code[frame.IP++] & 0xFF);

                        Object wrapper = null;

                        // resolve the field once and patch the code with the ids
                        if (idx2 == -1)
                        {
                            // The constant is "<class path>/<field name>", so cutting at the last
                            // '/' gives the class; for example, "a/b/C/x" gives "a/b/C".
                            String desc = (String)frame.vConstants[idx1];
                            
                            int n = desc.lastIndexOf('/');
                            String className = desc.substring(0, n);
                            // Resolving may load classes and run their static initializers before
                            // the field is touched. The ids are then written over the operands so
                            // later runs of this instruction skip the lookup; a negative id
                            // survives the 16-bit store, because -1 becomes 0xFF 0xFF and reads
                            // back as -1.
                            idx1 = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx1 >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx1 & 0xFF);

                            if (idx1 < 0)
                            {
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                                idx2 = ((JccClassMeta)wrapper).getFieldId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                            else
                            {
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                idx2 = ((JccVMClass)wrapper).getFieldId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                        }
                        else
                        {
                            // Already resolved: the sign of the id alone picks the meta class or
                            // the compiled class.
                            if (idx1 < 0)
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                            else
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                        }

                        if (opcode == 178)
                        {
                            // A meta class is given a null instance for static fields; a compiled
                            // class keeps static values in its own table.
                            if (idx1 < 0)
                                stack[++frame.SP] = ((JccClassMeta)wrapper).getField(null, idx2);
                            else
                                stack[++frame.SP] = ((JccVMClass)wrapper).getStatic(idx2);

                            // A wide value gets its pad so the stack layout matches the load
                            // opcodes.
                            if (type2)
                                stack[++frame.SP] = null;
                        }
                        else
                        {
                            if (idx1 < 0)
                                ((JccClassMeta)wrapper).setField(null, idx2, val);
                            else
                                ((JccVMClass)wrapper).setStatic(idx2, val);
                        }

                        continue MAIN;
                    }
                    case 181:   // putfield
                    case 180:   // getfield
                    {
                        // Same operand layout and resolution as getstatic and putstatic; the
                        // object is taken from the stack after the value.
                        Object val = null;
                        // detect wide arguments
                        boolean type2 = (code[frame.IP++] == 1);
                        // pop value if storing
                        if (opcode == 181)
                        {
                            if (type2)
                                --frame.SP;
                            val = stack[frame.SP--];
                        }
                        int spos = frame.IP;
                        int idx1 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int idx2 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int hash =
                            ((code[frame.IP++] & 0xFF) << 24) |
                            ((code[frame.IP++] & 0xFF) << 16) |
                            ((code[frame.IP++] & 0xFF) <<  8) |
                            (code[frame.IP++] & 0xFF);

                        Object wrapper = null;

                        if (idx2 == -1)
                        {
                            String desc = (String)frame.vConstants[idx1];
                            
                            int n = desc.lastIndexOf('/');
                            String className = desc.substring(0, n);
                            idx1 = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx1 >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx1 & 0xFF);

                            if (idx1 < 0)
                            {
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                                idx2 = ((JccClassMeta)wrapper).getFieldId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                            else
                            {
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                idx2 = ((JccVMClass)wrapper).getFieldId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                        }
                        else
                        {
                            if (idx1 < 0)
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                            else
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                        }

                        // For putfield the value was already popped, so the object is the next
                        // slot down; for getfield it is the top.
                        Object instance = stack[frame.SP--];

                        // A null object raises NullPointerException before any field lookup.
                        if (instance == null)
                            throw new NullPointerException("field of null");

                        // walk up to the part of the instance owned by the field's class
                        while (instance instanceof JccVMInstance)
                        {
                            if (((JccVMInstance)instance).vmClass == wrapper)
                                break;
                            else
                                instance = ((JccVMInstance)instance).superInstance;
                        }

                        // For a meta class no compiled part matches, so the walk ends at the
                        // object past the last compiled part, its proxy, and that object is passed
                        // to getField and setField. For a compiled class, the part found holds the
                        // field at index idx2.
                        if (opcode == 180)
                        {
                            if (idx1 < 0)
                                stack[++frame.SP] = ((JccClassMeta)wrapper).getField(instance, idx2);
                            else
                                stack[++frame.SP] = ((JccVMInstance)instance).vFields[idx2];

                            if (type2)
                                stack[++frame.SP] = null;
                        }
                        else
                        {
                            if (idx1 < 0)
                                ((JccClassMeta)wrapper).setField(instance, idx2, val);
                            else
                                ((JccVMInstance)instance).vFields[idx2] = val;
                        }
                        continue MAIN;
                    }
                    // Operand layout: a 2-byte class id, a 2-byte method id, and a 4-byte method
                    // hash. These are followed by the argument slot count, one type byte per
                    // argument (1 for a two-slot one), and a result type byte. Unresolved operands
                    // are patched on first use, as for the field opcodes.
                    case 182:   // invokevirtual
                    {
                        int spos = frame.IP;
                        int idx1 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int idx2 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int hash =
                            ((code[frame.IP++] & 0xFF) << 24) |
                            ((code[frame.IP++] & 0xFF) << 16) |
                            ((code[frame.IP++] & 0xFF) <<  8) |
                            (code[frame.IP++] & 0xFF);

                        Object wrapper = null;

                        if (idx2 == -1)
                        {
                            // The descriptor is "<class path>/<name>(<args>)<result>". Searching
                            // for '/' only before '(' skips slashes inside the signature:
                            // "a/B/m(Lx/Y;)V" has '(' at index 5 and the last '/' before it at 3,
                            // so the class is "a/B".
                            String desc = (String)frame.vConstants[idx1];
                            
                            int n = desc.lastIndexOf('/', desc.indexOf('('));
                            String className = desc.substring(0, n);
                            idx1 = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx1 >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx1 & 0xFF);

                            if (idx1 < 0)
                            {
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                                idx2 = ((JccClassMeta)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                            else
                            {
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                idx2 = ((JccVMClass)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                        }
                        else
                        {
                            if (idx1 < 0)
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                            else
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                        }

                        // len is the number of argument slots, not arguments, so the receiver sits
                        // len slots below the top.
                        int len = code[frame.IP++];

                        // look for the implementation along the instance chain
                        Object instance = stack[frame.SP - len];
                        // A null receiver raises NullPointerException before any argument is
                        // popped.
                        if (instance == null)
                            throw new NullPointerException("method of null");
                        // The walk starts at the most derived part and asks each part's class for
                        // the method hash, so the first override found runs; this is the dynamic
                        // dispatch. The patched id is reused only while the part's class is the
                        // resolved class.
                        while (instance instanceof JccVMInstance)
                        {
                            if (((JccVMInstance)instance).vmClass != wrapper || idx2 == -1)
                                idx2 = ((JccVMInstance)instance).vmClass.getMethodId(hash);

                            // If the method is not found in this part, the walk moves to its
                            // superclass and the matching part of the instance. It leaves the loop
                            // at the first object that is not a compiled instance, with wrapper
                            // then holding the class at the root.
                            if (idx2 == -1)
                            {
                                wrapper = (((JccVMInstance)instance).vmClass).superClass;
                                instance = ((JccVMInstance)instance).superInstance;
                            }
                            else
                            {
                                // The type bytes, one per argument, and the result type byte are
                                // skipped. The callee's return pushes the result directly.
                                skipTypes(len);

                                // pass the VM class to execute it
                                JccVMClass vmClass = ((JccVMInstance)instance).vmClass;

                                // The caller frame keeps its IP past the call's bytes, so it
                                // resumes at the next opcode when the callee returns.
                                Frame oldFrame = frame;
                                frame = vm.new Frame();
                                frameStack.push(frame);

                                JccVMMethod method = vmClass.vMethods[idx2];
                                frame.IP = 0;
                                frame.SP = -1;
                                code = frame.code = method.code;
                                stack = frame.stack = new Object[method.nStackDepth];
                                frame.vConstants = vmClass.vConstants;
                                frame.locals = new Object[method.nLocals];

                                // The callee sees the whole instance as 'this' in local 0, so its
                                // own calls stay virtual. The arguments fill locals len down to 1,
                                // from the top of the caller's stack. Then the receiver slot is
                                // popped.
                                frame.locals[0] = oldFrame.stack[oldFrame.SP - len];
                                for (int j = len; j >= 1; j--)
                                    frame.locals[j] = oldFrame.stack[oldFrame.SP--];
                                oldFrame.SP--;
                                
                                // Counts this call, so the matching return resumes this frame
                                // instead of leaving runVM.
                                ++returnLevel;
                                continue MAIN;
                            }
                        }

                        // When the receiver had compiled parts that all lacked the method, idx2 is
                        // -1 here and the meta class is asked; for a plain Java receiver, the id
                        // resolved at patch time is used.
                        if (idx2 == -1)
                            idx2 = ((JccClassMeta)wrapper).getMethodId(hash);

                        // A proxy receiver has its super switch on during the call, and the switch
                        // is turned off once the call returns.
                        boolean switchOff = false;
                        if (instance instanceof JccClassProxy)
                        {
                            ((JccClassProxy)instance).__super_switch(true);
                            switchOff = true;
                        }
                        // Type bytes are read in code order while arguments are popped from the
                        // top, so the first type byte is applied to the last argument. arg keeps
                        // one entry per slot: a wide argument is read past its pad into its lower
                        // slot, and the entry above it stays null. Example: (long, int) with len 3
                        // gives arg = {long box, null, int box}.
                        Object[] arg = new Object[len];
                        for (int i = len - 1; i >= 0; i--)
                        {
                            if (code[frame.IP++] == 1)
                            { --frame.SP; --i; }
                        
                            arg[i] = stack[frame.SP--];
                        }
                        // Removes the receiver slot.
                        --frame.SP;

                        // meta classes receive the proxies of VM instances
                        for (int i = 0; i < arg.length; i++)
                        {
                            if (arg[i] instanceof JccVMInstance)
                            {
                                Object vmInstance = arg[i];
                                // The proxy is the last link of the chain, reached by following
                                // superInstance past every compiled part.
                                Object superProxy = ((JccVMInstance)vmInstance).superInstance;
                                
                                while (superProxy instanceof JccVMInstance)
                                    superProxy = ((JccVMInstance)superProxy).superInstance;

                                arg[i] = superProxy;
                            }
                        }
                            
                        // The receiver passed here is the object past the compiled parts, a proxy
                        // or a plain Java object, not the VM instance.
                        Object res = ((JccClassMeta)wrapper).callMethod
                            (instance, idx2, arg, null);
                            
                        if (switchOff)
                            ((JccClassProxy)instance).__super_switch(false);

                        // pad return value
                        int resType = code[frame.IP++];
                        if (resType == 2)
                        {
                            stack[++frame.SP] = res;
                            stack[++frame.SP] = null;
                        }
                        else
                        if (resType == 1)
                        {
                            if (res instanceof JccClassProxy)
                                res = ((JccClassProxy)res).__vm_instance();
                            stack[++frame.SP] = res;
                        }
                        continue MAIN;
                    }
                    // Operand layout: class id, method id, hash, a constructor flag byte (0 for
                    // super.m()), the slot count, the per-argument type bytes and the result type
                    // byte.
                    case 183:   // invokespecial
                    {
                        int spos = frame.IP;
                        int idx1 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int idx2 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int hash =
                            ((code[frame.IP++] & 0xFF) << 24) |
                            ((code[frame.IP++] & 0xFF) << 16) |
                            ((code[frame.IP++] & 0xFF) <<  8) |
                            (code[frame.IP++] & 0xFF);
                        // For a meta class target, this flag chooses between running super.m() on
                        // the proxy and constructing the meta part.
                        boolean isConstructor = (code[frame.IP++] != 0);

                        Object wrapper = null;

                        if (idx2 == -1)
                        {
                            String desc = (String)frame.vConstants[idx1];
                            
                            int n = desc.lastIndexOf('/', desc.indexOf('('));
                            String className = desc.substring(0, n);
                                
                            idx1 = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx1 >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx1 & 0xFF);
                            
                            if (idx1 < 0)
                            {
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                                idx2 = ((JccClassMeta)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                            else
                            {
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                idx2 = ((JccVMClass)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                        }
                        else
                        if (idx1 < 0)
                            wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                        else
                            wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                    
                        // len counts argument slots; the receiver is the slot just below them.
                        int len = code[frame.IP++];

                        Object instance = stack[frame.SP - len];

                        // a constructor or super.m() of a compiled class runs on the whole instance
                        if (wrapper instanceof JccVMClass)
                        {
                            // The type bytes, one per argument, and the result type byte are
                            // skipped.
                            skipTypes(len);
                            // pass the VM class to execute it
                            JccVMClass vmClass = (JccVMClass)wrapper;

                            // No dispatch happens here: the method of the resolved class runs with
                            // the whole instance as this, so a constructor or super call reaches
                            // exactly that class.
                            Frame oldFrame = frame;
                            frame = vm.new Frame();
                            frameStack.push(frame);

                            JccVMMethod method = vmClass.vMethods[idx2];
                            frame.IP = 0;
                            frame.SP = -1;
                            code = frame.code = method.code;
                            frame.locals = new Object[method.nLocals];
                            stack = frame.stack = new Object[method.nStackDepth];
                            frame.vConstants = vmClass.vConstants;

                            frame.locals[0] = instance;
                            for (int j = len; j >= 1; j--)
                            {
                                // Arguments fill locals len down to 1 with the same slot layout as
                                // the stack, and then the receiver slot is popped.
                                frame.locals[j] = oldFrame.stack[oldFrame.SP--];
                            }
                            oldFrame.SP--;

                            ++returnLevel;
                            continue MAIN;
                        }

                        // a meta class: two-slot arguments are packed as in invokevirtual, and
                        // VM instances are passed as their proxies
                        Object[] arg = new Object[len];
                        // Same slot packing as the meta path of invokevirtual, except that each VM
                        // instance argument is replaced by its proxy as soon as it is popped.
                        for (int i = len - 1; i >= 0; i--)
                        {
                            if (code[frame.IP++] == 1)
                            { --frame.SP; --i; }

                            arg[i] = stack[frame.SP--];
                            while (arg[i] instanceof JccVMInstance)
                                arg[i] = ((JccVMInstance)arg[i]).superInstance;
                        }
                        --frame.SP;
                        // The result byte is read before any call, so IP is past all the operands
                        // whichever branch runs.
                        int resType = code[frame.IP++];

                        if (!isConstructor)
                        {
                            // super.m() of a meta class runs on the proxy with its super switch on
                            while (instance instanceof JccVMInstance)
                                instance = ((JccVMInstance)instance).superInstance;
                            ((JccClassProxy)instance).__super_switch(true);
                            // The receiver is walked past its compiled parts to the proxy, whose
                            // super switch is on during the call.
                            Object res = ((JccClassMeta)wrapper).callMethod
                                (instance, idx2, arg, null);
                            ((JccClassProxy)instance).__super_switch(false);
                            if (res instanceof JccClassProxy)
                                res = ((JccClassProxy)res).__vm_instance();
                            // A result byte of 0 pushes nothing, 1 pushes the value, and 2 pushes
                            // it with a pad.
                            if (resType != 0)
                                stack[++frame.SP] = res;
                            if (resType == 2)
                                stack[++frame.SP] = null;
                        }
                        else if (instance instanceof JccVMInstance)
                        {
                            // a meta super class: create its proxy, the last part of the instance
                            JccVMInstance vmInstance = (JccVMInstance)instance;
                            // The meta constructor is given the VM and the instance and builds a
                            // proxy. The proxy is attached after the last compiled part, so later
                            // field and method walks reach it last.
                            JccClassProxy classProxy =
                                ((JccClassMeta)wrapper).createProxy(idx2, arg, vm, vmInstance);
                            while (vmInstance.superInstance instanceof JccVMInstance)
                                vmInstance = (JccVMInstance)vmInstance.superInstance;
                            vmInstance.superInstance = classProxy;
                        }
                        else if (instance instanceof JccClassMeta)
                        {
                            // For a meta class, new pushes the meta class object as a placeholder.
                            // With the arguments and receiver popped, the slot now on top is
                            // overwritten with the constructed object; after new and dup, that
                            // slot is the copy of the placeholder.
                            Object res = ((JccClassMeta)wrapper).callMethod
                                (null, idx2, arg, null);
                            stack[frame.SP] = res;
                        }

                        continue MAIN;
                    }
                    case 184:   // invokestatic
                    {
                        int spos = frame.IP;
                        int idx1 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int idx2 = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int hash =
                            ((code[frame.IP++] & 0xFF) << 24) |
                            ((code[frame.IP++] & 0xFF) << 16) |
                            ((code[frame.IP++] & 0xFF) <<  8) |
                            (code[frame.IP++] & 0xFF);

                        Object wrapper = null;

                        if (idx2 == -1)
                        {
                            String desc = (String)frame.vConstants[idx1];
                            
                            // Descriptor parsing, loading and patching work as in invokevirtual.
                            int n = desc.lastIndexOf('/', desc.indexOf('('));
                            String className = desc.substring(0, n);
                                
                            idx1 = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx1 >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx1 & 0xFF);
                            
                            if (idx1 < 0)
                            {
                                wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                                idx2 = ((JccClassMeta)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                            else
                            {
                                wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                idx2 = ((JccVMClass)wrapper).getMethodId(hash);
                                code[spos + 2] = (byte)((idx2 >> 8) & 0xFF);
                                code[spos + 3] = (byte)(idx2 & 0xFF);
                            }
                        }
                        else
                        if (idx1 < 0)
                            wrapper = vm.vMetaClasses.elementAt(-idx1 - 1);
                        else
                            wrapper = vm.vVMClasses.elementAt(idx1 - 1);
                                    
                        // len counts argument slots; a static call has no receiver.
                        int len = code[frame.IP++];

                        if (idx1 < 0)
                        {
                            // For a meta class, arguments are packed per slot as in invokevirtual,
                            // VM instances become their proxies, and the call gets a null
                            // instance.
                            Object[] arg = new Object[len];
                            for (int i = len - 1; i >= 0; i--)
                            {
                                if (code[frame.IP++] == 1)
                                { --frame.SP; --i; }
                                arg[i] = stack[frame.SP--];
                                // meta classes receive the proxies of VM instances
                                while (arg[i] instanceof JccVMInstance)
                                    arg[i] = ((JccVMInstance)arg[i]).superInstance;
                            }
                            Object res = ((JccClassMeta)wrapper).callMethod
                                (null, idx2, arg, null);
                            // A proxy result is swapped for its VM instance before the result byte
                            // decides how many slots to push.
                            if (res instanceof JccClassProxy)
                                res = ((JccClassProxy)res).__vm_instance();
                            int resType = code[frame.IP++];
                            if (resType == 2)
                            {
                                stack[++frame.SP] = res;
                                stack[++frame.SP] = null;
                            }
                            else
                            if (resType == 1)
                                stack[++frame.SP] = res;
                            continue MAIN;
                        }

                        // The type bytes and result byte are skipped; the callee's return pushes
                        // the result.
                        skipTypes(len);

                        // pass the VM class to execute it
                        JccVMClass vmClass = (JccVMClass)wrapper;

                        Frame oldFrame = frame;
                        frame = vm.new Frame();
                        frameStack.push(frame);

                        JccVMMethod method = vmClass.vMethods[idx2];
                        frame.IP = 0;
                        frame.SP = -1;
                        code = frame.code = method.code;
                        stack = frame.stack = new Object[method.nStackDepth];
                        frame.vConstants = vmClass.vConstants;
                        frame.locals = new Object[method.nLocals];
                        // Arguments go straight into locals len - 1 down to 0, so a wide argument
                        // keeps its box in the lower local with null above it. Example: (long,
                        // int) fills local 0 with the long box, local 1 with null and local 2 with
                        // the int box.
                        for (int j = len - 1; j >= 0; j--)
                            frame.locals[j] = oldFrame.stack[oldFrame.SP--];

                        // Counts the call so that its return resumes this frame.
                        ++returnLevel;
                        continue MAIN;
                    }
                    case 185:   // invokeinterface
                    {
                        throw new JccVMException("vm", "interfaces aren't yet implemented");
                    }
                    case 187:   // new
                    {
                        // Operand layout: a 2-byte class id and a resolved byte. A resolved byte
                        // of -1 means the id bytes hold a constant index of the class path; after
                        // loading, they are patched with the id and the byte is set to 1.
                        int spos = frame.IP;
                        int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        int id = (int)code[frame.IP++];
                        
                        if (id == -1)
                        {
                            String className = (String)frame.vConstants[idx];
                            idx = vm.ensureClassLoaded(className);
                            code[spos + 0] = (byte)((idx >> 8) & 0xFF);
                            code[spos + 1] = (byte)(idx & 0xFF);
                            code[spos + 2] = (byte)1;
                        }

                        // A meta class object comes only from its constructor, so new pushes the
                        // meta class itself as a placeholder for invokespecial to replace.
                        if (idx < 0)
                        {               
                            // it's a meta class
                            Object wrapper = vm.vMetaClasses.elementAt(-idx - 1);
                            stack[++frame.SP] = wrapper;
                            continue MAIN;
                        }
                        
                        Object wrapper = vm.vVMClasses.elementAt(idx - 1);
                        JccVMClass vmClass = (JccVMClass)wrapper;
                        // A compiled class creates its instance here; invokespecial later runs the
                        // constructor on that same object without replacing it.
                        Object instance = vmClass.newInstance();
                        
                        stack[++frame.SP] = instance;
                        continue MAIN;
                    }
                    case 188:   // newarray
                    {
                        // The type byte follows the JVM newarray codes: 4 boolean, 5 char, 6
                        // float, 7 double, 8 byte, 9 short, 10 int, 11 long. The length is popped
                        // from the stack, and a negative length raises Java's
                        // NegativeArraySizeException.
                        int type = (int)code[frame.IP++];
                        int len = ((int[])stack[frame.SP--])[0];
                        switch (type)
                        {
                        case 4: stack[++frame.SP] = new boolean[len]; break;
                        case 5: stack[++frame.SP] = new char[len]; break;
                        case 6: stack[++frame.SP] = new float[len]; break;
                        case 7: stack[++frame.SP] = new double[len]; break;
                        case 8: stack[++frame.SP] = new byte[len]; break;
                        case 9: stack[++frame.SP] = new short[len]; break;
                        case 10: stack[++frame.SP] = new int[len]; break;
                        case 11: stack[++frame.SP] = new long[len]; break;
                        }
                        continue MAIN;
                    }
                    case 189:   // anewarray
                    {
                        // The length is popped before the type byte is read. Type 0 is followed by
                        // a class id and a resolved byte, patched as in new; type 1 by an array
                        // depth and an atom type; type 2 by an array depth and three more bytes
                        // that are skipped.
                        int len = ((int[])stack[frame.SP--])[0];
                        int type = code[frame.IP++];
                        if (type == 0)
                        {
                            // array of class instances
                            int spos = frame.IP;
                            int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                            int id = code[frame.IP++];
                            if (id == -1)
                            {
                                String desc = (String)frame.vConstants[idx];
                                idx = vm.ensureClassLoaded(desc);
                                code[spos + 0] = (byte)((idx >> 8) & 0xFF);
                                code[spos + 1] = (byte)(idx & 0xFF);
                                code[spos + 2] = (byte)1;
                            }
                            if (idx < 0)
                            {
                                Object wrapper = vm.vMetaClasses.elementAt(-idx - 1);
                                // Arrays of meta class objects are created by the meta class;
                                // arrays of compiled objects are JccVMInstance arrays, whatever
                                // the class.
                                stack[++frame.SP] = ((JccClassMeta)wrapper).createArray(len);
                                continue MAIN;
                            }
                            Object wrapper = vm.vVMClasses.elementAt(idx - 1);
                            JccVMClass vmClass = (JccVMClass)wrapper;
                            stack[++frame.SP] = new JccVMInstance[len];
                            continue MAIN;
                        }
                        if (type == 1)
                        {
                            // array of atom arrays
                            int arrayDepth = code[frame.IP++];
                            int atom = code[frame.IP++];
                            // ArrayCreator receives the atom type, the stored depth plus one, and
                            // the length.
                            stack[++frame.SP] = ArrayCreator.createArray(atom, arrayDepth + 1, len);
                            continue MAIN;
                        }
                        if (type == 2)
                        {
                            int arrayDepth = code[frame.IP++];
                            frame.IP += 3;
                            Object[] array = new Object[len];
                            stack[++frame.SP] = array;
                        }
                        continue MAIN;
                    }
                    case 197:   // multianewarray
                    {
                        int idx = (code[frame.IP++] << 8) | (code[frame.IP++] & 0xFF);
                        String desc = (String)frame.vConstants[idx];

                        System.out.println("multianewarray " + desc);
                        
                        int dims = code[frame.IP++];
                        frame.SP -= dims;
                        stack[++frame.SP] = null;
                        continue MAIN;
                    }
                    case 190:   // arraylength
                    {
                        Object arr = stack[frame.SP--];
                        // Each primitive array type needs its own cast to read its length;
                        // anything else is taken as an Object[], so a value that is not an array
                        // raises ClassCastException.
                        if (arr instanceof int[])
                            stack[++frame.SP] = new int[] {((int[])arr).length};
                        else
                        if (arr instanceof boolean[])
                            stack[++frame.SP] = new int[] {((boolean[])arr).length};
                        else
                        if (arr instanceof byte[])
                            stack[++frame.SP] = new int[] {((byte[])arr).length};
                        else
                        if (arr instanceof char[])
                            stack[++frame.SP] = new int[] {((char[])arr).length};
                        else
                        if (arr instanceof short[])
                            stack[++frame.SP] = new int[] {((short[])arr).length};
                        else
                        if (arr instanceof long[])
                            stack[++frame.SP] = new int[] {((long[])arr).length};
                        else
                        if (arr instanceof float[])
                            stack[++frame.SP] = new int[] {((float[])arr).length};
                        else
                        if (arr instanceof double[])
                            stack[++frame.SP] = new int[] {((double[])arr).length};
                        else
                            stack[++frame.SP] = new int[] {((Object[])arr).length};
                        continue MAIN;
                    }
                    case 199:   // source line marker
                    {
                        // The line number is a 4-byte big-endian int; it is read and skipped even
                        // when printLines is off.
                        int line = 
                            ((code[frame.IP++] & 0xFF) << 24 |
                            (code[frame.IP++] & 0xFF) << 16 |
                            (code[frame.IP++] & 0xFF) <<  8 |
                            (code[frame.IP++] & 0xFF));

                        if (printLines)
                            System.out.println("--- line " + line);
                        continue MAIN;
                    }
                    default:
                    {
                        // An unknown opcode prints a message and ends runVM with null, leaving the
                        // frames on the stack.
                        System.out.println("fatal: unknown opcode " + opcode);
                        return null;
                    }
                    }
                }

            }
            catch (Throwable t)
            {
                throw t;
            }
        }
    }
    
}
