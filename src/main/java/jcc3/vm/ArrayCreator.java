/*
 * Builds a primitive array from a numeric type code and a dimension count, allocating only the
 * outermost level so that inner levels stay null for the caller to fill. One nested switch per
 * dimension count picks the matching array type, since each dimensionality is written out as its
 * own literal type.
 */
package jcc3.vm;

/**
 * Creates Java arrays with any number of dimensions.
 */
public final class ArrayCreator {
	
	/**
	 * Creates any dimensioned arrays.
	 * 
	 * @param type	The Java type of the elements, as specified in the 
	 * 				Java type specification: 
	 * <ul>
	 * <li>4: boolean</li>
	 * <li>5: char</li>
	 * <li>6: float</li>
	 * <li>7: double</li>
	 * <li>8: byte</li>
	 * <li>9: short</li>
	 * <li>10: int</li>
	 * <li>11: long</li>
	 * </ul>	
	 */	
	public static Object createArray(int type, int dimensions, int length) {
		// Counts above 8 fail with an Error; counts of zero or below match no case and end in a
		// null return.
		if (dimensions > 8) {
		    throw new Error("cannot allocate more than 8 dimensions");
		}
		
		// Example: type 10 with dimensions 2 and length 3 returns an int[3][] whose three entries
		// are null.
		switch (dimensions) {
			case 1: 
			switch (type) {
				// A negative length makes the allocation throw NegativeArraySizeException; a
				// length of zero yields an empty array.
				case 4: return new boolean[length];
				case 5: return new char[length];
				case 6: return new float[length];
				case 7: return new double[length];
				case 8: return new byte[length];
				case 9: return new short[length];
				case 10: return new int[length];
				case 11: return new long[length];
			}
			// An unknown type code falls out of the inner switch to this break, so the method
			// returns null instead of throwing.
			break;
			
			case 2: 
			switch (type) {
				case 4: return new boolean[length][];
				case 5: return new char[length][];
				case 6: return new float[length][];
				case 7: return new double[length][];
				case 8: return new byte[length][];
				case 9: return new short[length][];
				case 10: return new int[length][];
				case 11: return new long[length][];
			}
			break;
			
			case 3: 
			switch (type) {
				case 4: return new boolean[length][][];
				case 5: return new char[length][][];
				case 6: return new float[length][][];
				case 7: return new double[length][][];
				case 8: return new byte[length][][];
				case 9: return new short[length][][];
				case 10: return new int[length][][];
				case 11: return new long[length][][];
			}
			break;
			
			case 4: 
			switch (type) {
				case 4: return new boolean[length][][][];
				case 5: return new char[length][][][];
				case 6: return new float[length][][][];
				case 7: return new double[length][][][];
				case 8: return new byte[length][][][];
				case 9: return new short[length][][][];
				case 10: return new int[length][][][];
				case 11: return new long[length][][][];
			}
			break;
			
			case 5: 
			switch (type) {
				case 4: return new boolean[length][][][][];
				case 5: return new char[length][][][][];
				case 6: return new float[length][][][][];
				case 7: return new double[length][][][][];
				case 8: return new byte[length][][][][];
				case 9: return new short[length][][][][];
				case 10: return new int[length][][][][];
				case 11: return new long[length][][][][];
			}
			break;
			
			case 6: 
			switch (type) {
				case 4: return new boolean[length][][][][][];
				case 5: return new char[length][][][][][];
				case 6: return new float[length][][][][][];
				case 7: return new double[length][][][][][];
				case 8: return new byte[length][][][][][];
				case 9: return new short[length][][][][][];
				case 10: return new int[length][][][][][];
				case 11: return new long[length][][][][][];
			}
			break;
			
			case 7: 
			switch (type) {
				case 4: return new boolean[length][][][][][][];
				case 5: return new char[length][][][][][][];
				case 6: return new float[length][][][][][][];
				case 7: return new double[length][][][][][][];
				case 8: return new byte[length][][][][][][];
				case 9: return new short[length][][][][][][];
				case 10: return new int[length][][][][][][];
				case 11: return new long[length][][][][][][];
			}
			break;
			
			// Eight is the largest dimension count handled, matching the limit checked at the top.
			case 8: 
			switch (type) {
				case 4: return new boolean[length][][][][][][][];
				case 5: return new char[length][][][][][][][];
				case 6: return new float[length][][][][][][][];
				case 7: return new double[length][][][][][][][];
				case 8: return new byte[length][][][][][][][];
				case 9: return new short[length][][][][][][][];
				case 10: return new int[length][][][][][][][];
				case 11: return new long[length][][][][][][][];
			}
			break;

		}
		// Reached only for dimension counts below 1 or for type codes outside 4 to 11.
		return null;
	}
}
