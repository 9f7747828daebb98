/*
 * Lets the jcc3 runtime read Long's constants and call its methods. getClassDescription registers
 * two constants and eleven signatures once. getFieldId and getMethodId map int keys to ids, and
 * getField and callMethod switch on those ids. Long values travel in one-element long[] arrays,
 * the radix in an int[], booleans and the hash in int[], and Strings and Long objects unwrapped.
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

	public class Long implements JccClassMeta // native language class
	{
		public Long() {
			
		}
		
		static private Long singleton = new Long();
		
		static public ClassDescription desc = new ClassDescription( "Long", "java/lang", meta.java.lang.Object.desc );
		static public TypeSpecifier typeSpecifier = desc.type;
		/**
		 * Keeps a repeated getClassDescription call from adding every entry a second time.
		 */
		private static boolean descriptionFilled;
		
		static { desc.flags = 34; descriptionFilled = false; }
		
		/**
		 * Entries follow callMethod's case order, from parseLong at 0 to hashCode at 10, and the
		 * fields follow getField's ids.
		 */
		public ClassDescription getClassDescription() {
			if ( descriptionFilled == true ) return desc;
			// field descriptions
			desc.addField( new FieldDescription( "MAX_VALUE", TypeSpecifier.TYPE_LONG, new java.lang.Long( java.lang.Long.MAX_VALUE ) ) );
			desc.addField( new FieldDescription( "MIN_VALUE", TypeSpecifier.TYPE_LONG, new java.lang.Long( java.lang.Long.MIN_VALUE ) ) );
			
			// method descriptions
			desc.addMethod( new MethodDescription("parseLong", TypeSpecifier.TYPE_LONG, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_LONG }, 34 ) );
			desc.addMethod( new MethodDescription( "longValue", TypeSpecifier.TYPE_LONG, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_LONG }, 2 ) );
			desc.addMethod( new MethodDescription( "floatValue", TypeSpecifier.TYPE_FLOAT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "parseLong", TypeSpecifier.TYPE_LONG, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "doubleValue", TypeSpecifier.TYPE_DOUBLE, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_LONG, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "equals", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { meta.java.lang.Object.typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "hashCode", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			descriptionFilled = true;
			return desc;
		}
		
		/**
		 * Returns null on every call.
		 */
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		public int getFieldId( int fieldName ) {
			switch( fieldName ) {
			case -824368490 : return 0;
			case -51889916 : return 1;
			default : return -1;
			}
		}

		/**
		 * Exact key match to cases 0 to 10, or -1 for any other key.
		 */
		public int getMethodId( int methodName ) {
			switch( methodName ) {
			case -654068348 : return 0;
			case -116420699 : return 1;
			case 486455028 : return 2;
			case 803652449 : return 3;
			case 1156723408 : return 4;
			case 1198747495 : return 5;
			case 1727481667 : return 6;
			case 1784761752 : return 7;
			case 1826985398 : return 8;
			case 1913648695 : return 9;
			case 1984935277 : return 10;
			default : return -1;
			}
		}
		
		/**
		 * o is ignored, and each constant comes back in a long[].
		 */
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			java.lang.Object ret;
			switch( fieldId ) {
				case 0: ret = new long[] { java.lang.Long.MAX_VALUE }; break;
				case 1: ret = new long[] { java.lang.Long.MIN_VALUE }; break;
				default: throw new Exception( "unknown field id" );
			}
			return ret;
		}
		
		/**
		 * Has no effect for any field id.
		 */
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		/**
		 * The long value is read from a long[] argument, but the radix argument still arrives as
		 * an int[]; a long takes two slots of args (the second null), so the radix after it is
		 * args[2]. hashCode returns an int[] and not a long[].
		 */
		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			// Static cases ignore o, and instance cases cast it to java.lang.Long.
			java.lang.Object ret;
			switch( methodId ) {
				// "-12" returns {-12}, and text that is not a long throws NumberFormatException.
				case 0: ret = new long[] { java.lang.Long.parseLong((java.lang.String) args[0]) }; break;
				case 1: ret = java.lang.Long.toString(((long[]) args[0])[0]); break;
				case 2: ret = new long[] { ((java.lang.Long)o).longValue() }; break;
				// Returns the new Long itself rather than an array.
				case 3: ret = new java.lang.Long(((long[]) args[0])[0]); break;
				case 4: ret = new float[] { ((java.lang.Long)o).floatValue() }; break;
				// Here the radix follows a String and comes from args[1]: ("7fffffffffffffff",
				// {16}) returns Long.MAX_VALUE.
				case 5: ret = new long[] { java.lang.Long.parseLong((java.lang.String) args[0],((int[]) args[1])[0]) }; break;
				case 6: ret = new double[] { ((java.lang.Long)o).doubleValue() }; break;
				// Example: {255L} with radix {16} gives "ff", and a radix outside 2 to 36 falls
				// back to 10.
				case 7: ret = java.lang.Long.toString(((long[]) args[0])[0],((int[]) args[2])[0]); break;
				// Long.equals needs a java.lang.Long, so a long[] argument yields {0}.
				case 8: ret = new int[] { ((java.lang.Long)o).equals(args[0]) ? 1 : 0 }; break;
				case 9: ret = ((java.lang.Long)o).toString(); break;
				// The hash XORs the two 32-bit halves, so 5L gives 5 and -1L gives 0.
				case 10: ret = new int[] { ((java.lang.Long)o).hashCode() }; break;
				default: throw new Exception( "unknown method id" );
			}
			return ret;
		}
		
		/**
		 * Elements start as null.
		 */
		public java.lang.Object[] createArray( int size ) {
			return new java.lang.Long[size];
		}
		
		/**
		 * Throws for every constructor id, so no Long proxy is built.
		 */
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			throw new Exception( "constructor not found" );
		}
	
		
	}
