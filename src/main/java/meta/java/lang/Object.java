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
	 * Reflection metadata for java.lang.Object, the root of every description. It also gives
	 * compiled classes their proxy: meta code sees the proxy in place of the VM instance.
	 */
	public class Object implements JccClassMeta // native language class
	{
		public Object() {
			
		}
		
		/**
		 * The root description has no superclass, so the three-argument constructor is used with
		 * null; the two-argument one would ask this class for its own description.
		 */
		static public ClassDescription desc = new ClassDescription( "Object", "java/lang", (ClassDescription)null );
		static public TypeSpecifier typeSpecifier = desc.type;
		private static boolean descriptionFilled;
		
		static { desc.flags = 2; descriptionFilled = false; }
		
		/**
		 * Fills the shared description once: the constructor is id 0, equals 1, hashCode 2 and
		 * toString 3, in line with getMethodId and callMethod.
		 */
		public ClassDescription getClassDescription() {
			// Later calls return the same filled description; without the flag each call would add
			// the four methods again.
			if ( descriptionFilled == true ) return desc;
			desc.addMethod( new MethodDescription( "<init>", TypeSpecifier.TYPE_VOID, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "equals", TypeSpecifier.TYPE_BOOL, new TypeSpecifier[] { typeSpecifier }, 2 ) );
			desc.addMethod( new MethodDescription( "hashCode", TypeSpecifier.TYPE_INT, new TypeSpecifier[0], 2 ) );
			desc.addMethod( new MethodDescription( "toString", meta.java.lang.String.typeSpecifier, new TypeSpecifier[0], 2 ) );
			descriptionFilled = true;
			return desc;
		}
		
		public JccClassMeta getSuperMeta() {
			return null;
		}
		
		public int getFieldId( int fieldName ) {
			return -1;
		}

		public int getMethodId( int methodName ) {
			switch( methodName ) {
			// Keys are signature hashes; the same keys map equals, hashCode and toString to 13, 20
			// and 34 in String.
			case -805360701 : return 0; // <init>()V
			case 1826985398 : return 1; // equals(Ljava/lang/Object;)Z
			case 1984935277 : return 2; // hashCode()I
			case 1913648695 : return 3; // toString()Ljava/lang/String;
			default : return -1;
			}
		}
		
		public java.lang.Object getField(java.lang.Object o, int fieldId) throws Exception {
			throw new Exception( "unknown field id" );
		}
		
		public void setField(java.lang.Object o, int fieldId, java.lang.Object val) throws Exception {
		}

		/**
		 * o may be any object, or the proxy of a VM instance; a proxy reached here runs the
		 * methods of java.lang.Object, since the VM turns its super switch on around the call.
		 */
		public java.lang.Object callMethod(java.lang.Object o, int methodId, java.lang.Object[] args, JccReflectable reflect) throws Exception{
			java.lang.Object ret;
			switch( methodId ) {
				case 0: ret = new java.lang.Object(); break;
				// Booleans return as int[1] holding 1 or 0, and the hash as int[1].
				case 1: ret = new int[] { o.equals(args[0]) ? 1 : 0 }; break;
				case 2: ret = new int[] { o.hashCode() }; break;
				case 3: ret = o.toString(); break;
				default: throw new Exception( "unknown method id" );
			}
			return ret;
		}
		
		public java.lang.Object[] createArray( int size ) {
			return new java.lang.Object[size];
		}
		
		/**
		 * Called when a constructor's super call reaches Object; the VM keeps the proxy as the
		 * instance's superInstance.
		 */
		public JccClassProxy createProxy(int constructorId, java.lang.Object[] args, JccVM vm, JccVMInstance instance) throws Exception{
			// Only id 0, the no-argument constructor, exists.
			if ( constructorId != 0 ) throw new Exception( "constructor not found" );
			return new Proxy( vm, instance );
		}
		
		/**
		 * Stands for a VM instance in meta code. With the super switch off, toString, equals and
		 * hashCode run the compiled overrides found through the class's proxyTune.
		 */
		static class Proxy implements JccClassProxy
		{
			JccVM vm;
			JccVMInstance instance;
			/**
			 * Starts false, so compiled overrides run until the VM turns the switch on.
			 */
			boolean superCalls;
			
			Proxy( JccVM vm, JccVMInstance instance ) {
				this.vm = vm;
				this.instance = instance;
			}
			
			public void __super_switch( boolean value ) {
				superCalls = value;
			}
			
			public JccVMInstance __vm_instance() {
				return instance;
			}
			
			/**
			 * Gives the compiled method that overrides method id, or -1 when there is none or the
			 * super switch is on.
			 */
			int override( int id ) {
				int[] tune = instance.vmClass.proxyTune;
				// tune is indexed by the ids of getMethodId; an entry of -1 also falls back to
				// java.lang.Object.
				return ( superCalls || tune == null ) ? -1 : tune[id];
			}
			
			java.lang.Object callVM( int method, java.lang.Object[] args ) {
				try {
					return vm.callVMMethod( instance, method, args );
				} catch ( Throwable t ) {
					// equals, hashCode and toString cannot throw checked exceptions, so any
					// failure in the VM is rethrown unchecked with only its text.
					throw new RuntimeException( t.toString() );
				}
			}
			
			public boolean equals( java.lang.Object o ) {
				int m = override( 1 );
				if ( m == -1 ) return super.equals( o );
				// A proxy argument is unwrapped so the compiled equals receives the VM instance,
				// never this proxy type.
				java.lang.Object arg = ( o instanceof JccClassProxy ) ? ((JccClassProxy)o).__vm_instance() : o;
				return ((int[])callVM( m, new java.lang.Object[] { arg } ))[0] != 0;
			}
			
			public int hashCode() {
				int m = override( 2 );
				return ( m == -1 ) ? super.hashCode() : ((int[])callVM( m, new java.lang.Object[0] ))[0];
			}
			
			public java.lang.String toString() {
				// The default text calls hashCode on this proxy, so a compiled hashCode override
				// still shapes it.
				int m = override( 3 );
				// with no override, the compiled class's name (not this proxy's) and the hash, as in Java
				return ( m == -1 ) ? instance.vmClass.path.replace( '/', '.' ) + "@" + java.lang.Integer.toHexString( hashCode() )
					: (java.lang.String)callVM( m, new java.lang.Object[0] );
			}
		}
	}
