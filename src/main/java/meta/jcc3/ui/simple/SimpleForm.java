/*
 * Reflection metadata that lets the jcc3 VM call jcc3.ui.simple.SimpleForm. The form has a
 * constructor, text appending, command add, remove and clear, show, and waitForCommand. The
 * description is built lazily on the first getClassDescription call. Callers resolve a name hash
 * through getMethodId and then dispatch the resulting id through callMethod. There are no fields,
 * so getFieldId and getField never succeed.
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

public class SimpleForm implements JccClassMeta {

    private static SimpleForm singleton = new SimpleForm();
    public static ClassDescription desc;
    public static TypeSpecifier typeSpecifier;
    private static boolean descriptionFilled;

    static {
        desc = new ClassDescription("SimpleForm", "jcc3/ui/simple", meta.java.lang.Object.desc);
        typeSpecifier = SimpleForm.desc.type;
// class flags
        desc.flags = 34;
// description is filled lazily on first request
        descriptionFilled = false;
    }

    /**
     * Entries are added in the same order as the ids in getMethodId: addCommand 0 through show 7.
     * When adding a method, keep the description order, the hash switch and the callMethod cases
     * aligned.
     */
    public ClassDescription getClassDescription() {
        if (descriptionFilled) {
            return desc;
        }
// method descriptions
        desc.addMethod(new MethodDescription("addCommand", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { SimpleCommand.typeSpecifier }, 2));
        desc.addMethod(new MethodDescription("append", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 2));
        desc.addMethod(new MethodDescription("removeCommand", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { SimpleCommand.typeSpecifier }, 2));
        desc.addMethod(new MethodDescription("clearCommands", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { }, 2));
        desc.addMethod(new MethodDescription("clear", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { }, 2));
        desc.addMethod(new MethodDescription("<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 2));
        desc.addMethod(new MethodDescription("waitForCommand", SimpleCommand.typeSpecifier, new TypeSpecifier[] { }, 2));
        desc.addMethod(new MethodDescription("show", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { }, 2));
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
     * The cases run in ascending hash order, and each id is a small index into callMethod. For
     * example, hash 1331923254 gives 6, and callMethod case 6 runs waitForCommand.
     */
    public int getMethodId(int nameHash) {
        switch (nameHash) {
            case -607832535: return 0; // addCommand(SimpleCommand)
            case -521455835: return 1; // append(String)
            case 241817356: return 2; // removeCommand(SimpleCommand)
            case 429462368: return 3; // clearCommands()
            case 790242824: return 4; // clear()
            // The constructor gets an id like any other method. Its callMethod case ignores obj
            // and returns the new form.
            case 943196877: return 5; // SimpleForm(String)
            case 1331923254: return 6; // waitForCommand()
            // SimpleTextBox uses the same hash value for show(), but the id is local to each
            // class: 7 here, 2 there.
            case 2067235672: return 7; // show()
        }
// method id not found
        return -1;
    }

    public Object getField(Object obj, int id) throws Exception {
        throw new Exception("unknown field id");
    }

    public void setField(Object obj, int id, Object val) throws Exception {
    }

    /**
     * For every instance method, obj must already be a SimpleForm, or the cast throws
     * ClassCastException. Methods that return void give null back to the caller.
     */
    public Object callMethod(Object obj, int id, Object[] params, JccReflectable context) throws Exception {
        switch (id) {
            case 0: // addCommand(SimpleCommand)
                ((jcc3.ui.simple.SimpleForm) obj).addCommand((jcc3.ui.simple.SimpleCommand) params[0]);
                return null;
            case 1: // append(String)
                ((jcc3.ui.simple.SimpleForm) obj).append((String) params[0]);
                return null;
            case 2: // removeCommand(SimpleCommand)
                ((jcc3.ui.simple.SimpleForm) obj).removeCommand((jcc3.ui.simple.SimpleCommand) params[0]);
                return null;
            case 3: // clearCommands()
                ((jcc3.ui.simple.SimpleForm) obj).clearCommands();
                return null;
            case 4: // clear()
                ((jcc3.ui.simple.SimpleForm) obj).clear();
                return null;
            case 5: // SimpleForm(String)
                return new jcc3.ui.simple.SimpleForm((String) params[0]);
            case 6: // waitForCommand()
                // The SimpleCommand returned by the form is passed on unchanged as this call's
                // result.
                return ((jcc3.ui.simple.SimpleForm) obj).waitForCommand();
            case 7: // show()
                ((jcc3.ui.simple.SimpleForm) obj).show();
                return null;
        }
        throw new Exception("unknown method id");
    }

    /**
     * Returns a typed SimpleForm array, so the VM can store only SimpleForm references in it.
     */
    public Object[] createArray(int size) {
        return new jcc3.ui.simple.SimpleForm[size];
    }

    /**
     * Always throws, so new forms are built only through callMethod id 5.
     */
    public JccClassProxy createProxy(int id, Object[] params, JccVM vm, JccVMInstance context) throws Exception {
        throw new Exception("constructor not found");
    }

}
