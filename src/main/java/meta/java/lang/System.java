/*
 * Describes the JVM's System class to the jcc3 runtime. It builds a class description on first
 * request, holding one public static final PrintStream field named out, and maps that field's name
 * hash to id 0. Reading id 0 returns the running JVM's System.out. No method or constructor is
 * exposed, so method lookups give -1, and calls and proxy creation throw.
 */
package meta.java.lang;

import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

	/**
	 * Reflection metadata for java.lang.System. It has only the static field out, which gives
	 * compiled code the PrintStream that meta.java.io.PrintStream calls.
	 */
	public class System implements JccClassMeta // native language class
	{
		public System() {
			
		}
		
		/**
		 * Shared static state whose parent description is Object's; typeSpecifier exposes its type
		 * to other metadata classes.
		 */
		static public ClassDescription desc = new ClassDescription( "System", "java/lang", meta.java.lang.Object.desc );
		static public TypeSpecifier typeSpecifier = desc.type;
		private static boolean descriptionFilled;
		
		static { desc.flags = 34; descriptionFilled = false; }
		
		public ClassDescription getClassDescription() {
			// Later calls return the same description, so the out field is added only once per
			// class load.
			if ( descriptionFilled == true ) return desc;
			// field descriptions: public static final
			desc.addField( meta.java.io.PrintStream.typeSpecifier, "out", FieldDescription.PUBLIC | FieldDescription.STATIC | FieldDescription.FINAL );
			descriptionFilled = true;
			return desc;
		}
		
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		/**
		 * The key is "out".hashCode().
		 */
		public int getFieldId( int fieldName ) {
			// For example getFieldId(110414) gives 0, and getField then maps 0 to System.out;
			// every other name hash gives -1.
			switch( fieldName ) {
			case 110414 : return 0;
			default : return -1;
			}
		}

		public int getMethodId( int methodName ) {
			return -1;
		}
		
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			switch( fieldId ) {
				// The receiver o is ignored because the field is static, and the value is read at
				// call time, so a System.setOut made before the call is what compiled code sees.
				case 0: return java.lang.System.out;
				default: throw new Exception( "unknown field id" );
			}
		}
		
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			throw new Exception( "unknown method id" );
		}
		
		public java.lang.Object[] createArray( int size ) {
			// Backs arrays of this class with an array of the host System type, sized as asked.
			return new java.lang.System[size];
		}
		
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			throw new Exception( "constructor not found" );
		}
	}
