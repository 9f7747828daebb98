/*
 * Lets the jcc3 runtime read Integer's constants and call its methods through a description filled
 * once, int-key lookups, and id switches. getClassDescription registers two constants and nineteen
 * signatures. getMethodId turns a key into a case number, and callMethod then runs the matching
 * java.lang.Integer operation. Primitive values travel in one-element arrays, with booleans as 1
 * or 0 in an int[], while Strings and Integer objects pass unwrapped.
 */
package meta.java.lang;

import jcc3.common.ClassDescription;
import jcc3.common.FieldDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

	/**
	 * In this package the simple names Integer and String mean the meta classes, so library types
	 * are written out in full.
	 */
	public class Integer implements JccClassMeta // native language class
	{
		public Integer() {
			
		}
		
		static private Integer singleton = new Integer();
		
		/**
		 * Static and shared by all instances, with Object's description as its parent.
		 */
		static public ClassDescription desc = new ClassDescription( "Integer", "java/lang", meta.java.lang.Object.desc );
		static public TypeSpecifier typeSpecifier = desc.type;
		/**
		 * Set after the first fill so later calls return desc without adding entries again.
		 */
		private static boolean descriptionFilled;
		
		static { desc.flags = 34; descriptionFilled = false; }
		
		/**
		 * Method entries follow callMethod's case order, from toBinaryString at 0 to shortValue at
		 * 18, so keep the two lists in step when editing.
		 */
		public ClassDescription getClassDescription() {
			if ( descriptionFilled == true ) return desc;
			// field descriptions
			desc.addField( new FieldDescription( "MAX_VALUE", TypeSpecifier.TYPE_INT, new java.lang.Integer( java.lang.Integer.MAX_VALUE ) ) );
			desc.addField( new FieldDescription( "MIN_VALUE", TypeSpecifier.TYPE_INT, new java.lang.Integer( java.lang.Integer.MIN_VALUE ) ) );
			
			// method descriptions
			desc.addMethod( new MethodDescription("toBinaryString", String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "toOctalString", String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "intValue", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			// parseInt with a radix is case 3, and the single-argument form is case 9.
			desc.addMethod( new MethodDescription( "parseInt", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "toHexString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "longValue", TypeSpecifier.TYPE_LONG, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "parseInt", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "byteValue", TypeSpecifier.TYPE_BYTE, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "floatValue", TypeSpecifier.TYPE_FLOAT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "doubleValue", TypeSpecifier.TYPE_DOUBLE, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "equals", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { meta.java.lang.Object.typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "hashCode", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "shortValue", TypeSpecifier.TYPE_SHORT, new TypeSpecifier[0], 2 ) );
			descriptionFilled = true;
			return desc;
		}
		
		/**
		 * Returns null on every call, although desc links to Object's description.
		 */
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		/**
		 * Key 0 selects MAX_VALUE and key 1 selects MIN_VALUE; any other key gives -1.
		 */
		public int getFieldId( int fieldName ) {
			switch( fieldName ) {
			case -824368490 : return 0;
			case -51889916 : return 1;
			default : return -1;
			}
		}

		/**
		 * Exact match of a key to callMethod's case number, 0 to 18, or -1 when the key is
		 * unknown.
		 */
		public int getMethodId( int methodName ) {
			switch( methodName ) {
			case -858725179 : return 0;
			case -601687279 : return 1;
			case -399874714 : return 2;
			case -224653293 : return 3;
			case 292403526 : return 4;
			case 343187969 : return 5;
			case 408203070 : return 6;
			case 486455028 : return 7;
			case 803651488 : return 8;
			case 824036150 : return 9;
			case 841811320 : return 10;
			case 1156723408 : return 11;
			case 1573410839 : return 12;
			case 1727481667 : return 13;
			case 1826985398 : return 14;
			case 1861839411 : return 15;
			case 1913648695 : return 16;
			case 1984935277 : return 17;
			case 2075358461 : return 18;
			default : return -1;
			}
		}
		
		/**
		 * o is ignored because both fields are static, and the value comes back in an int[].
		 */
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			java.lang.Object ret;
			switch( fieldId ) {
				case 0: ret = new int[] { java.lang.Integer.MAX_VALUE }; break;
				case 1: ret = new int[] { java.lang.Integer.MIN_VALUE }; break;
				default: throw new Exception( "unknown field id" );
			}
			return ret;
		}
		
		/**
		 * Writes are dropped for every id, with no exception.
		 */
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		/**
		 * Instance cases cast o to java.lang.Integer, and static cases ignore it. Parse failures
		 * surface as NumberFormatException.
		 */
		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			java.lang.Object ret;
			switch( methodId ) {
				// String results are returned directly; for example, 5 gives "101".
				case 0: ret = java.lang.Integer.toBinaryString(((int[]) args[0])[0]); break;
				case 1: ret = java.lang.Integer.toOctalString(((int[]) args[0])[0]); break;
				case 2: ret = new int[] { ((java.lang.Integer)o).intValue() }; break;
				// The radix comes from args[1]: ("ff", {16}) returns {255}, and a radix outside 2
				// to 36 throws NumberFormatException.
				case 3: ret = new int[] { java.lang.Integer.parseInt((java.lang.String) args[0],((int[]) args[1])[0]) }; break;
				case 4: ret = java.lang.Integer.toString(((int[]) args[0])[0]); break;
				case 5: ret = java.lang.Integer.toHexString(((int[]) args[0])[0]); break;
				// Returns an Integer object, not an int[], matching the class type registered for
				// valueOf.
				case 6: ret = java.lang.Integer.valueOf((java.lang.String) args[0]); break;
				case 7: ret = new long[] { ((java.lang.Integer)o).longValue() }; break;
				case 8: ret = new java.lang.Integer(((int[]) args[0])[0]); break;
				case 9: ret = new int[] { java.lang.Integer.parseInt((java.lang.String) args[0]) }; break;
				// Widened back into an int[]: 300 narrows to 44, and 200 narrows to -56.
				case 10: ret = new int[] { ((java.lang.Integer)o).byteValue() }; break;
				case 11: ret = new float[] { ((java.lang.Integer)o).floatValue() }; break;
				// ({255}, {16}) gives "ff", and a radix outside 2 to 36 falls back to 10.
				case 12: ret = java.lang.Integer.toString(((int[]) args[0])[0],((int[]) args[1])[0]); break;
				case 13: ret = new double[] { ((java.lang.Integer)o).doubleValue() }; break;
				// Integer.equals needs another java.lang.Integer, so an int[] argument gives {0}.
				case 14: ret = new int[] { ((java.lang.Integer)o).equals(args[0]) ? 1 : 0 }; break;
				case 15: ret = java.lang.Integer.valueOf((java.lang.String) args[0],((int[]) args[1])[0]); break;
				case 16: ret = ((java.lang.Integer)o).toString(); break;
				// Integer's hash is the value itself, so 42 gives {42}.
				case 17: ret = new int[] { ((java.lang.Integer)o).hashCode() }; break;
				case 18: ret = new int[] { ((java.lang.Integer)o).shortValue() }; break;
				default: throw new Exception( "unknown method id" );
			}
			return ret;
		}
		
		/**
		 * Elements start as null, and a negative size throws NegativeArraySizeException.
		 */
		public java.lang.Object[] createArray( int size ) {
			return new java.lang.Integer[size];
		}
		
		/**
		 * Throws for every constructor id, so no proxy is built.
		 */
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			throw new Exception( "constructor not found" );
		}
	
		
	}
