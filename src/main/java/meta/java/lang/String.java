/*
 * Describes java.lang.String to the JCC compiler and VM, and forwards calls on plain strings to
 * the platform String class. getClassDescription builds a list of method descriptions whose
 * positions are the method ids. getMethodId turns a signature hash into that id. callMethod
 * switches on the id, unwraps the boxed arguments, calls the real method and boxes the result. The
 * three must stay in step: adding or moving a description changes the id of every entry after it.
 * getFieldId gives -1 for every name, and no proxy is ever made, so new strings come only from
 * callMethod's constructor cases.
 */
package meta.java.lang;

import jcc3.common.ClassDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccClassProxy;
import jcc3.common.JccReflectable;
import jcc3.common.MethodDescription;
import jcc3.common.TypeSpecifier;
import jcc3.vm.JccVM;
import jcc3.vm.JccVMInstance;

	/**
	 * Reflection metadata for java.lang.String with the methods of CLDC 1.1 (the StringBuffer
	 * constructor aside, as StringBuffer has no meta class). String values cross as plain
	 * java.lang.String objects.
	 */
	public class String implements JccClassMeta // native language class
	{
		public String() {
			
		}
		
		static private String singleton = new String();
		
		/**
		 * The superclass description is Object's static desc, so loading this class initializes
		 * meta.java.lang.Object first. This description has no methods until getClassDescription
		 * runs.
		 */
		static public ClassDescription desc = new ClassDescription( "String", "java/lang", meta.java.lang.Object.desc );
		/**
		 * The type of this description, used below as every String-typed parameter and return
		 * type.
		 */
		static public TypeSpecifier typeSpecifier = desc.type;
		/**
		 * Static, so it is shared by every instance: whichever instance calls getClassDescription
		 * first fills desc for all of them.
		 */
		private static boolean descriptionFilled;
		
		static { desc.flags = 34; descriptionFilled = false; }
		
		/**
		 * Fills the shared description once. The addMethod order gives the ids used by
		 * getMethodId and callMethod: the constructors are 0 to 7 and intern is 45.
		 */
		public ClassDescription getClassDescription() {
			// Later calls return here. Without the flag, each call would run all 46 addMethod
			// calls again, and the list positions would stop matching the ids.
			if ( descriptionFilled == true ) return desc;
			// method descriptions
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[0], 2 ) );
			// The constructors follow in id order from 1 to 7; this one is id 1, String(char[]).
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR_A }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR_A, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			// Ids 3 and 4 take a charset name as their last String argument. The platform
			// constructor throws UnsupportedEncodingException for an unknown name, and callMethod
			// lets that exception through.
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_BYTE_A, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT, typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_BYTE_A, typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_BYTE_A, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_BYTE_A }, 2 ) );
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			// Instance methods start here. length is id 8 and each following line adds one, so
			// charAt is 9 and getChars is 10.
			desc.addMethod( new MethodDescription( "length", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "charAt", TypeSpecifier.TYPE_CHAR, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "getChars", TypeSpecifier.TYPE_VOID, new TypeSpecifier[] { TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_CHAR_A, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "getBytes", TypeSpecifier.TYPE_BYTE_A, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "getBytes", TypeSpecifier.TYPE_BYTE_A, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "equals", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { meta.java.lang.Object.typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "equalsIgnoreCase", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "compareTo", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "regionMatches", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { TypeSpecifier.TYPE_BOOL, TypeSpecifier.TYPE_INT, typeSpecifier, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "startsWith", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { typeSpecifier, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "startsWith", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "endsWith", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "hashCode", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			// Overloads are not grouped together: indexOf on a char is 21 and 22, lastIndexOf is
			// 23 and 24, and indexOf on a String is 25 and 26. Find an id by its position, not by
			// its name.
			desc.addMethod( new MethodDescription( "indexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "indexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "lastIndexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "lastIndexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "indexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "indexOf", TypeSpecifier.TYPE_INT, new TypeSpecifier[] { typeSpecifier, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "substring", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "substring", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 2 ) );
			desc.addMethod( new MethodDescription( "concat", typeSpecifier, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "replace", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR, TypeSpecifier.TYPE_CHAR }, 2 ) );
			desc.addMethod( new MethodDescription( "toLowerCase", typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toUpperCase", typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "trim", typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toString", typeSpecifier, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toCharArray", TypeSpecifier.TYPE_CHAR_A, new TypeSpecifier[0], 2 ) );
			// The nine valueOf entries, ids 36 to 44, carry 34 where every other entry carries 2,
			// the same value as desc.flags. Their callMethod cases never read o.
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { meta.java.lang.Object.typeSpecifier }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR_A }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR_A, TypeSpecifier.TYPE_INT, TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_BOOL }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_CHAR }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_INT }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_LONG }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_FLOAT }, 34 ) );
			desc.addMethod( new MethodDescription( "valueOf", typeSpecifier, new TypeSpecifier[] { TypeSpecifier.TYPE_DOUBLE }, 34 ) );
			// intern comes last as id 45, after the valueOf block. A method added after it would
			// get 46 and would need a matching case in both switches.
			desc.addMethod( new MethodDescription( "intern", typeSpecifier, new TypeSpecifier[0], 2 ) );
			descriptionFilled = true;
			return desc;
		}
		
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		/**
		 * No fields are described for String, so every field name gives -1.
		 */
		public int getFieldId( int fieldName ) {
			return -1;
		}

		/**
		 * Keys are the hashes of fullSpecifier(), shown beside each case.
		 */
		public int getMethodId( int methodName ) {
			// The cases run in ascending key order. A signature has the same key in every meta
			// class. So <init>()V, equals, hashCode and toString share their keys with
			// meta.java.lang.Object but map to this class's own ids: toString gives 34 here and 3
			// there.
			switch( methodName ) {
			case -2071758240 : return 26; // indexOf(Ljava/lang/String;I)I
			case -2044602307 : return 12; // getBytes()[B
			case -1999167375 : return 35; // toCharArray()[C
			case -1941444715 : return 24; // lastIndexOf(II)I
			case -1867947191 : return 25; // indexOf(Ljava/lang/String;)I
			case -1771051473 : return 44; // valueOf(D)Ljava/lang/String;
			case -1693431711 : return 31; // toLowerCase()Ljava/lang/String;
			case -1657455188 : return 18; // startsWith(Ljava/lang/String;)Z
			case -1380003917 : return 11; // getBytes(Ljava/lang/String;)[B
			case -1362227248 : return 40; // valueOf(C)Ljava/lang/String;
			case -1160119315 : return 10; // getChars(II[CI)V
			case -1026608673 : return 22; // indexOf(II)I
			case -1004975556 : return 28; // substring(II)Ljava/lang/String;
			case -901772323 : return 45; // intern()Ljava/lang/String;
			case -893912204 : return 23; // lastIndexOf(I)I
			case -856048694 : return 6; // <init>([B)V
			case -856047733 : return 1; // <init>([C)V
			case -805360701 : return 0; // <init>()V
			case -101142846 : return 8; // length()I
			case 70970473 : return 42; // valueOf(J)Ljava/lang/String;
			case 158526047 : return 17; // startsWith(Ljava/lang/String;I)Z
			case 342697924 : return 9; // charAt(I)C
			case 405857751 : return 36; // valueOf(Ljava/lang/Object;)Ljava/lang/String;
			case 409625995 : return 38; // valueOf([CII)Ljava/lang/String;
			case 479794698 : return 41; // valueOf(I)Ljava/lang/String;
			case 493877170 : return 15; // compareTo(Ljava/lang/String;)I
			case 559367956 : return 4; // <init>([BLjava/lang/String;)V
			case 576726260 : return 3; // <init>([BIILjava/lang/String;)V
			case 644551635 : return 16; // regionMatches(ZILjava/lang/String;II)Z
			case 754897067 : return 37; // valueOf([C)Ljava/lang/String;
			case 927984869 : return 19; // endsWith(Ljava/lang/String;)Z
			case 943196877 : return 7; // <init>(Ljava/lang/String;)V
			case 949231853 : return 33; // trim()Ljava/lang/String;
			case 1182337823 : return 30; // replace(CC)Ljava/lang/String;
			case 1213808618 : return 21; // indexOf(I)I
			case 1319667554 : return 14; // equalsIgnoreCase(Ljava/lang/String;)Z
			case 1483745429 : return 29; // concat(Ljava/lang/String;)Ljava/lang/String;
			case 1706267373 : return 43; // valueOf(F)Ljava/lang/String;
			case 1826985398 : return 13; // equals(Ljava/lang/Object;)Z
			case 1853416194 : return 32; // toUpperCase()Ljava/lang/String;
			case 1913648695 : return 34; // toString()Ljava/lang/String;
			case 1971868074 : return 5; // <init>([BII)V
			case 1972791595 : return 2; // <init>([CII)V
			case 1984935277 : return 20; // hashCode()I
			case 2010345089 : return 27; // substring(I)Ljava/lang/String;
			case 2119717465 : return 39; // valueOf(Z)Ljava/lang/String;
			// Any signature not in the list, such as the StringBuffer constructor, gives -1.
			default : return -1;
			}
		}
		
		/**
		 * No field id is valid for String, so every read throws; setField below accepts any write
		 * and does nothing with it.
		 */
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			throw new Exception( "unknown field id" );
		}
		
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		/**
		 * Constructors return the new string. char, int and boolean values come and go as int[1]
		 * (boolean 1/0); the long and the double of valueOf arrive as long[1] and double[1];
		 * arrays and strings are passed as they are.
		 */
		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			// Worked example: charAt has key 342697924, so getMethodId gives 9. With o set to
			// "abc" and args {int[]{1}}, case 9 returns int[]{98}, which is the char 'b' widened
			// to int.
			java.lang.Object ret;
			switch( methodId ) {
				// The constructor cases ignore o and return the new String itself rather than
				// filling in an instance.
				case 0: ret = new java.lang.String(); break;
				case 1: ret = new java.lang.String((char[]) args[0]); break;
				case 2: ret = new java.lang.String((char[]) args[0],((int[]) args[1])[0],((int[]) args[2])[0]); break;
				case 3: ret = new java.lang.String((byte[]) args[0],((int[]) args[1])[0],((int[]) args[2])[0],(java.lang.String) args[3]); break;
				case 4: ret = new java.lang.String((byte[]) args[0],(java.lang.String) args[1]); break;
				case 5: ret = new java.lang.String((byte[]) args[0],((int[]) args[1])[0],((int[]) args[2])[0]); break;
				case 6: ret = new java.lang.String((byte[]) args[0]); break;
				case 7: ret = new java.lang.String((java.lang.String) args[0]); break;
				case 8: ret = new int[] { ((java.lang.String)o).length() }; break;
				case 9: ret = new int[] { ((java.lang.String)o).charAt(((int[]) args[0])[0]) }; break;
				// getChars returns void, so ret is null. The caller sees the effect because the
				// chars are written into the very char[] it passed as args[2].
				case 10: ((java.lang.String)o).getChars(((int[]) args[0])[0],((int[]) args[1])[0],(char[]) args[2],((int[]) args[3])[0]); ret = null; break;
				case 11: ret = ((java.lang.String)o).getBytes((java.lang.String) args[0]); break;
				case 12: ret = ((java.lang.String)o).getBytes(); break;
				// equals passes args[0] without a cast, so any object can be compared; only a
				// String with the same chars gives 1.
				case 13: ret = new int[] { ((java.lang.String)o).equals(args[0]) ? 1 : 0 }; break;
				case 14: ret = new int[] { ((java.lang.String)o).equalsIgnoreCase((java.lang.String) args[0]) ? 1 : 0 }; break;
				case 15: ret = new int[] { ((java.lang.String)o).compareTo((java.lang.String) args[0]) }; break;
				// The ignoreCase flag arrives as int[1], and any nonzero value counts as true, as
				// with the boolean of valueOf at id 39.
				case 16: ret = new int[] { ((java.lang.String)o).regionMatches(((int[]) args[0])[0] != 0,((int[]) args[1])[0],(java.lang.String) args[2],((int[]) args[3])[0],((int[]) args[4])[0]) ? 1 : 0 }; break;
				case 17: ret = new int[] { ((java.lang.String)o).startsWith((java.lang.String) args[0],((int[]) args[1])[0]) ? 1 : 0 }; break;
				case 18: ret = new int[] { ((java.lang.String)o).startsWith((java.lang.String) args[0]) ? 1 : 0 }; break;
				case 19: ret = new int[] { ((java.lang.String)o).endsWith((java.lang.String) args[0]) ? 1 : 0 }; break;
				case 20: ret = new int[] { ((java.lang.String)o).hashCode() }; break;
				case 21: ret = new int[] { ((java.lang.String)o).indexOf(((int[]) args[0])[0]) }; break;
				case 22: ret = new int[] { ((java.lang.String)o).indexOf(((int[]) args[0])[0],((int[]) args[1])[0]) }; break;
				case 23: ret = new int[] { ((java.lang.String)o).lastIndexOf(((int[]) args[0])[0]) }; break;
				case 24: ret = new int[] { ((java.lang.String)o).lastIndexOf(((int[]) args[0])[0],((int[]) args[1])[0]) }; break;
				case 25: ret = new int[] { ((java.lang.String)o).indexOf((java.lang.String) args[0]) }; break;
				case 26: ret = new int[] { ((java.lang.String)o).indexOf((java.lang.String) args[0],((int[]) args[1])[0]) }; break;
				case 27: ret = ((java.lang.String)o).substring(((int[]) args[0])[0]); break;
				case 28: ret = ((java.lang.String)o).substring(((int[]) args[0])[0],((int[]) args[1])[0]); break;
				case 29: ret = ((java.lang.String)o).concat((java.lang.String) args[0]); break;
				// Chars arrive as int[1] and are narrowed with a cast that keeps the low 16 bits;
				// for example, int[]{65} becomes 'A'.
				case 30: ret = ((java.lang.String)o).replace((char)((int[]) args[0])[0],(char)((int[]) args[1])[0]); break;
				case 31: ret = ((java.lang.String)o).toLowerCase(); break;
				case 32: ret = ((java.lang.String)o).toUpperCase(); break;
				case 33: ret = ((java.lang.String)o).trim(); break;
				case 34: ret = ((java.lang.String)o).toString(); break;
				case 35: ret = ((java.lang.String)o).toCharArray(); break;
				// valueOf(Object) gives "null" for a null argument and otherwise calls toString on
				// it. A proxy from meta.java.lang.Object therefore reaches a compiled toString
				// override this way.
				case 36: ret = java.lang.String.valueOf(args[0]); break;
				case 37: ret = java.lang.String.valueOf((char[]) args[0]); break;
				case 38: ret = java.lang.String.valueOf((char[]) args[0],((int[]) args[1])[0],((int[]) args[2])[0]); break;
				case 39: ret = java.lang.String.valueOf(((int[]) args[0])[0] != 0); break;
				case 40: ret = java.lang.String.valueOf((char)((int[]) args[0])[0]); break;
				case 41: ret = java.lang.String.valueOf(((int[]) args[0])[0]); break;
				case 42: ret = java.lang.String.valueOf(((long[]) args[0])[0]); break;
				// The float overload expects float[1], just as the long and double overloads take
				// long[1] and double[1].
				case 43: ret = java.lang.String.valueOf(((float[]) args[0])[0]); break;
				case 44: ret = java.lang.String.valueOf(((double[]) args[0])[0]); break;
				case 45: ret = ((java.lang.String)o).intern(); break;
				// Reached by any id outside 0 to 45, including the -1 that getMethodId gives for
				// an unknown signature.
				default: throw new Exception( "unknown method id" );
			}
			return ret;
		}
		
		/**
		 * Gives a String[], so arrays of this type hold platform strings directly, matching how
		 * string values cross in callMethod.
		 */
		public java.lang.Object[] createArray( int size ) {
			return new java.lang.String[size];
		}
		
		/**
		 * Throws for every constructor id, so no proxy is ever made for String; compiled code gets
		 * strings only through the constructor cases of callMethod.
		 */
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			throw new Exception( "constructor not found" );
		}
	}
