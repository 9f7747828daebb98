package meta.java.lang;

import jcc3.common.JccClassMeta;
import jcc3.common.JccMetaPackage;

	/**
	 * The java/lang classes that have meta classes; ClassStore registers each of names.
	 */
	public class $package implements JccMetaPackage
	{
		static public java.lang.String[] names = { "Object", "String", "Integer", "Long", "Float", "System" };
		
		public JccClassMeta[] getClasses() {
			JccClassMeta[] classes = new JccClassMeta[names.length];
			for ( int i = 0; i < names.length; i++ )
				classes[i] = getClassDescription( names[i] );
			return classes;
		}
		
		/**
		 * Gives the meta class of a simple name in names, or null for any other name.
		 */
		public JccClassMeta getClassDescription( java.lang.String name ) {
			try {
				// Any failure, including a class that is not a JccClassMeta, gives null, so
				// getClasses can hold null entries.
				return (JccClassMeta)Class.forName( "meta.java.lang." + name ).newInstance();
			} catch ( Exception e ) {
				return null;
			}
		}
	}
