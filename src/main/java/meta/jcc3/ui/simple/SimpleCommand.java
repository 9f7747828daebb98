/*
 * Reflection metadata that lets the jcc3 VM describe and build jcc3.ui.simple.SimpleCommand
 * objects. A static ClassDescription is created when the class loads, and its method list is
 * filled on the first getClassDescription call. A caller turns a name hash into an id with
 * getMethodId, then passes that id to callMethod. Only one constructor is exposed, and there are
 * no fields.
 */
package meta.jcc3.ui.simple;

import jcc3.common.ClassDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

public class SimpleCommand implements JccClassMeta {

    private static SimpleCommand singleton = new SimpleCommand();
    public static ClassDescription desc;
    public static TypeSpecifier typeSpecifier;
    private static boolean descriptionFilled;

    static {
        desc = new ClassDescription("SimpleCommand", "jcc3/ui/simple", meta.java.lang.Object.desc);
        typeSpecifier = SimpleCommand.desc.type;
// class flags
        desc.flags = 34;
// description is filled lazily on first request
        descriptionFilled = false;
    }

    /**
     * The first call adds the constructor entry and sets the flag. Later calls return the same
     * desc, so the entry is never added twice.
     */
    public ClassDescription getClassDescription() {
        if (descriptionFilled) {
            return desc;
        }
// method descriptions
        desc.addMethod(new MethodDescription("<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier, TypeSpecifier.TYPE_INT }, 2));
// desc is filled completely
        descriptionFilled = true;
        return desc;
    }

    public JccClassMeta getSuperMeta() {
// no super class
        return null;
    }

    public int getFieldId(int nameHash) {
// field id not found
        return -1;
    }

    /**
     * The id returned here must equal the matching case in callMethod. Any unlisted hash gives -1.
     */
    public int getMethodId(int nameHash) {
        switch (nameHash) {
            case -825638442: return 0; // SimpleCommand(String, int)
        }
// method id not found
        return -1;
    }

    public Object getField(Object obj, int id) throws Exception {
        throw new Exception("unknown field id");
    }

    public void setField(Object obj, int id, Object val) throws Exception {
    }

    public Object callMethod(Object obj, int id, Object[] params, JccReflectable context) throws Exception {
        switch (id) {
            case 0: // SimpleCommand(String, int)
                // The int argument arrives as a one-element int[] rather than an Integer, so
                // params[1] must be an int[] of length at least 1. obj is not read, because this
                // id builds a new instance.
                return new jcc3.ui.simple.SimpleCommand((String) params[0], ((int[]) params[1])[0]);
        }
        throw new Exception("unknown method id");
    }

    public Object[] createArray(int size) {
        return new jcc3.ui.simple.SimpleCommand[size];
    }

    /**
     * Always throws, so new SimpleCommand objects come only from callMethod id 0.
     */
    public JccClassProxy createProxy(int id, Object[] params, JccVM vm, JccVMInstance context) throws Exception {
        throw new Exception("constructor not found");
    }

}
