/*
 * Lets the jcc3 runtime read Float's constants and call its methods. getClassDescription fills a
 * shared static description once with two fields and twenty method signatures. getFieldId and
 * getMethodId turn an int key into a small id, and getField and callMethod switch on that id to
 * run the matching java.lang.Float operation, so the id from a lookup feeds the later call.
 * Primitive values travel as one-element arrays, with booleans as 1 or 0 in an int[], while
 * Strings and Float objects pass unwrapped.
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
	 * Inside this class the simple name Float means this meta class, which is why the library type
	 * is always written as java.lang.Float.
	 */
	public class Float implements JccClassMeta // native language class
	{
		public Float() {
			
		}
		
		static private Float singleton = new Float();
		
		/**
		 * Static, so every instance shares one description, whose parent is Object's description.
		 */
		static public ClassDescription desc = new ClassDescription( "Float", "java/lang", meta.java.lang.Object.desc );
		static public TypeSpecifier typeSpecifier = desc.type;
		/**
		 * Stays true after the first fill so later calls skip the addField and addMethod calls
		 * instead of running them again.
		 */
		private static boolean descriptionFilled;
		
		static { desc.flags = 34; descriptionFilled = false; }
		
		/**
		 * Each method entry sits at the position of its case number in callMethod, from
		 * intBitsToFloat at 0 to shortValue at 19, and the two fields match getField's ids 0 and
		 * 1, so keep the lists in the same order when editing.
		 */
		public ClassDescription getClassDescription() {
			if ( descriptionFilled == true ) return desc;
			// field descriptions
			desc.addField( new FieldDescription( "MAX_VALUE", TypeSpecifier.TYPE_FLOAT, new java.lang.Float( java.lang.Float.MAX_VALUE ) ) );
			desc.addField( new FieldDescription( "MIN_VALUE", TypeSpecifier.TYPE_FLOAT, new java.lang.Float( java.lang.Float.MIN_VALUE ) ) );
			
			// method descriptions
			desc.addMethod( new MethodDescription("intBitsToFloat", TypeSpecifier.TYPE_FLOAT, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "isInfinite", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "parseFloat", TypeSpecifier.TYPE_FLOAT, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "intValue", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "isNaN", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { meta.java.lang.String.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "floatToIntBits", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 34 ) );
			desc.addMethod( new MethodDescription( "longValue", TypeSpecifier.TYPE_LONG, new TypeSpecifier[0], 2 ) );
			// The two constructor entries, taking a double and a float, line up with callMethod
			// cases 8 and 9.
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_DOUBLE }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 2 ) );
			desc.addMethod( new MethodDescription( "byteValue", TypeSpecifier.TYPE_BYTE, new TypeSpecifier[0], 2 ) );
			// Static overloads take the value as an argument, unlike the instance forms at
			// positions 1 and 4.
			desc.addMethod( new MethodDescription( "isInfinite", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 34 ) );
			desc.addMethod( new MethodDescription( "isNaN", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 34 ) );
			desc.addMethod( new MethodDescription( "floatValue", TypeSpecifier.TYPE_FLOAT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 34 ) );
			desc.addMethod( new MethodDescription( "doubleValue", TypeSpecifier.TYPE_DOUBLE, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "equals", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { meta.java.lang.Object.typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "hashCode", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "shortValue", TypeSpecifier.TYPE_SHORT, new TypeSpecifier[0], 2 ) );
			descriptionFilled = true;
			return desc;
		}
		
		/**
		 * Returns null on every call, even though desc names Object's description as its parent.
		 */
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		/**
		 * Matches the key exactly: one key gives 0 (MAX_VALUE), another gives 1 (MIN_VALUE), and
		 * anything else gives -1, which getField rejects with an exception.
		 */
		public int getFieldId( int fieldName ) {
			switch( fieldName ) {
			case -824368490 : return 0;
			case -51889916 : return 1;
			default : return -1;
			}
		}

		/**
		 * Each of twenty keys maps to the callMethod case with the same number, and an unknown key
		 * gives -1, which callMethod rejects.
		 */
		public int getMethodId( int methodName ) {
			switch( methodName ) {
			case -1777816214 : return 0;
			case -660888229 : return 1;
			case -563360218 : return 2;
			case -399874714 : return 3;
			case -379781528 : return 4;
			case -20423136 : return 5;
			case 139336572 : return 6;
			case 486455028 : return 7;
			case 803646683 : return 8;
			case 803648605 : return 9;
			case 841811320 : return 10;
			case 987327821 : return 11;
			case 1111700960 : return 12;
			case 1156723408 : return 13;
			case 1518876201 : return 14;
			case 1727481667 : return 15;
			case 1826985398 : return 16;
			case 1913648695 : return 17;
			case 1984935277 : return 18;
			case 2075358461 : return 19;
			default : return -1;
			}
		}
		
		/**
		 * o is ignored because both values are static constants.
		 */
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			java.lang.Object ret;
			switch( fieldId ) {
				case 0: ret = new float[] { java.lang.Float.MAX_VALUE }; break;
				case 1: ret = new float[] { java.lang.Float.MIN_VALUE }; break;
				default: throw new Exception( "unknown field id" );
			}
			return ret;
		}
		
		/**
		 * Has no effect for any id and throws nothing.
		 */
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		/**
		 * Instance cases cast o to java.lang.Float, and static cases ignore it. A wrong array type
		 * in args ends in ClassCastException, and bad text in parse cases surfaces as
		 * NumberFormatException.
		 */
		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			java.lang.Object ret;
			switch( methodId ) {
				case 0: ret = new float[] { java.lang.Float.intBitsToFloat(((int[]) args[0])[0]) }; break;
				// For o = Float.POSITIVE_INFINITY this returns {1}.
				case 1: ret = new int[] { ((java.lang.Float)o).isInfinite() ? 1 : 0 }; break;
				case 2: ret = new float[] { java.lang.Float.parseFloat((java.lang.String) args[0]) }; break;
				case 3: ret = new int[] { ((java.lang.Float)o).intValue() }; break;
				case 4: ret = new int[] { ((java.lang.Float)o).isNaN() ? 1 : 0 }; break;
				// Returns a java.lang.Float object rather than a float[], matching the class type
				// registered as its result.
				case 5: ret = java.lang.Float.valueOf((java.lang.String) args[0]); break;
				// Example: args[0] = {1.0f} gives {1065353216}, the IEEE 754 bit pattern
				// 0x3F800000.
				case 6: ret = new int[] { java.lang.Float.floatToIntBits(((float[]) args[0])[0]) }; break;
				case 7: ret = new long[] { ((java.lang.Float)o).longValue() }; break;
				// Constructor cases return the new Float itself rather than wrapping it in an
				// array.
				case 8: ret = new java.lang.Float(((double[]) args[0])[0]); break;
				case 9: ret = new java.lang.Float(((float[]) args[0])[0]); break;
				// The byte is widened into an int[]: 300.5f truncates to 300, which narrows to the
				// byte 44.
				case 10: ret = new int[] { ((java.lang.Float)o).byteValue() }; break;
				case 11: ret = new int[] { java.lang.Float.isInfinite(((float[]) args[0])[0]) ? 1 : 0 }; break;
				case 12: ret = new int[] { java.lang.Float.isNaN(((float[]) args[0])[0]) ? 1 : 0 }; break;
				case 13: ret = new float[] { ((java.lang.Float)o).floatValue() }; break;
				case 14: ret = java.lang.Float.toString(((float[]) args[0])[0]); break;
				case 15: ret = new double[] { ((java.lang.Float)o).doubleValue() }; break;
				// args[0] is passed as received. Float.equals is true only for another
				// java.lang.Float with the same bits, so a float[] argument gives {0}. NaN equals
				// NaN here, while 0.0f and -0.0f differ.
				case 16: ret = new int[] { ((java.lang.Float)o).equals(args[0]) ? 1 : 0 }; break;
				case 17: ret = ((java.lang.Float)o).toString(); break;
				case 18: ret = new int[] { ((java.lang.Float)o).hashCode() }; break;
				// Widened into an int[] in the same way as byteValue.
				case 19: ret = new int[] { ((java.lang.Float)o).shortValue() }; break;
				default: throw new Exception( "unknown method id" );
			}
			return ret;
		}
		
		/**
		 * Elements start as null, and a negative size throws NegativeArraySizeException.
		 */
		public java.lang.Object[] createArray( int size ) {
			return new java.lang.Float[size];
		}
		
		/**
		 * Throws for every constructor id, so no proxy is built.
		 */
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			throw new Exception( "constructor not found" );
		}
	
		
	}
