/*
 * Reflection metadata that lets the jcc3 VM use jcc3.ui.simple.SimpleTextBox. It exposes six
 * static int constants, a four-argument constructor, show, and waitForInput. Field and method
 * lists are filled on the first getClassDescription call. Ids resolved by getFieldId are read with
 * getField, and ids resolved by getMethodId are run with callMethod.
 */
package meta.jcc3.ui.simple;

import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

public class SimpleTextBox implements JccClassMeta {

    private static SimpleTextBox singleton = new SimpleTextBox();
    public static ClassDescription desc;
    public static TypeSpecifier typeSpecifier;
    private static boolean descriptionFilled;

    static {
        desc = new ClassDescription("SimpleTextBox", "jcc3/ui/simple", meta.java.lang.Object.desc);
        typeSpecifier = SimpleTextBox.desc.type;
// class flags
        desc.flags = 34;
// description is filled lazily on first request
        descriptionFilled = false;
    }

    /**
     * Each field entry stores a copy of the constant's current value as an Integer, taken when
     * this first call runs. Fields are added in id order 0 to 5 and methods in id order 0 to 2,
     * matching the switch tables below.
     */
    public ClassDescription getClassDescription() {
        if (descriptionFilled) {
            return desc;
        }
// field descriptions
        desc.addField(new FieldDescription("DECIMAL", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.DECIMAL)));
        desc.addField(new FieldDescription("NUMERIC", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.NUMERIC)));
        desc.addField(new FieldDescription("ANY", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.ANY)));
        desc.addField(new FieldDescription("URL", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.URL)));
        desc.addField(new FieldDescription("EMAILADDR", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.EMAILADDR)));
        desc.addField(new FieldDescription("PASSWORD", TypeSpecifier.TYPE_INT, new Integer(jcc3.ui.simple.SimpleTextBox.PASSWORD)));
// method descriptions
        desc.addMethod(new MethodDescription("waitForInput", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { }, 2));
        desc.addMethod(new MethodDescription("<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier, meta.java.lang.String.typeSpecifier, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2));
        desc.addMethod(new MethodDescription("show", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { }, 2));
// desc is filled completely
        descriptionFilled = true;
        return desc;
    }

    public JccClassMeta getSuperMeta() {
// no super class
        return null;
    }

    /**
     * The ids here are indexes into the getField cases. For example, hash 64972 gives 2, and
     * getField case 2 returns ANY.
     */
    public int getFieldId(int nameHash) {
        switch (nameHash) {
            case -2034720975: return 0; // DECIMAL
            case -1282431251: return 1; // NUMERIC
            case 64972: return 2; // ANY
            case 84303: return 3; // URL
            case 612419949: return 4; // EMAILADDR
            case 1999612571: return 5; // PASSWORD
        }
// field id not found
        return -1;
    }

    public int getMethodId(int nameHash) {
        switch (nameHash) {
            case -736244767: return 0; // waitForInput()
            case -495197705: return 1; // SimpleTextBox(String, String, int, int)
            case 2067235672: return 2; // show()
        }
// method id not found
        return -1;
    }

    /**
     * Every field is a static constant, so obj is not read. Each value is returned in a fresh
     * one-element int[], the same form callMethod expects for int arguments.
     */
    public Object getField(Object obj, int id) throws Exception {
        switch (id) {
            case 0: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.DECIMAL;
                return result;
            }
            case 1: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.NUMERIC;
                return result;
            }
            case 2: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.ANY;
                return result;
            }
            case 3: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.URL;
                return result;
            }
            case 4: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.EMAILADDR;
                return result;
            }
            case 5: {
                int[] result = new int[1];
                result[0] = jcc3.ui.simple.SimpleTextBox.PASSWORD;
                return result;
            }
        }
        // Reached for any id outside 0 to 5, including the -1 that getFieldId returns for an
        // unknown name.
        throw new Exception("unknown field id");
    }

    public void setField(Object obj, int id, Object val) throws Exception {
    }

    /**
     * As in the other classes, obj must already be a SimpleTextBox for ids 0 and 2.
     */
    public Object callMethod(Object obj, int id, Object[] params, JccReflectable context) throws Exception {
        switch (id) {
            case 0: // waitForInput()
                return ((jcc3.ui.simple.SimpleTextBox) obj).waitForInput();
            case 1: // SimpleTextBox(String, String, int, int)
                // Both int arguments come as one-element int[] arrays at params[2] and params[3].
                // A caller would typically pass one of the int constants, such as a value read
                // through getField.
                return new jcc3.ui.simple.SimpleTextBox((String) params[0], (String) params[1], ((int[]) params[2])[0], ((int[]) params[3])[0]);
            case 2: // show()
                ((jcc3.ui.simple.SimpleTextBox) obj).show();
                return null;
        }
        throw new Exception("unknown method id");
    }

    public Object[] createArray(int size) {
        return new jcc3.ui.simple.SimpleTextBox[size];
    }

    /**
     * Always throws, so text boxes are built only through callMethod id 1.
     */
    public JccClassProxy createProxy(int id, Object[] params, JccVM vm, JccVMInstance context) throws Exception {
        throw new Exception("constructor not found");
    }

}
