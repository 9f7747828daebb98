/*
 * Keeps the compiler's tree of packages and class descriptions, rooted at an unnamed package, and
 * resolves class names against it. The constructor loads every java/lang class from a generated
 * meta package and sets javaLang before any lookup, which getClassDescription needs for
 * unqualified names. loadClass and classExists first try a compiled meta class "meta.<name>", then
 * the same name under the current unit's package, and finally look for .jc3 or .java source files
 * under Compiler.rootPath. loadClass queues source files it finds in htRequiredSource. addClass
 * inserts descriptions and creates intermediate packages, and getPackage caches packages it finds
 * by path.
 */
package jcc3.compiler;

import java.util.Hashtable;

import jcc3.common.ClassDescription;
import jcc3.common.JccClassMeta;
import jcc3.common.JccMetaPackage;

public class ClassStore 
{
	Package					rootPackage;
	
	/**
	 * Slash-separated package path to Package, filled by getPackage when a lookup finds an
	 * existing package.
	 */
	Hashtable				cachedPackages = new Hashtable();
	/**
	 * Full class name to description, written by addClass.
	 */
	Hashtable				cachedClasses = new Hashtable();

	/**
	 * Paths of classes found only as source files; each path is stored as both key and value.
	 */
	Hashtable				htRequiredSource;
	
	Package					javaLang;

	public ClassStore() throws JccCompilerException
	{
		rootPackage = new Package("");
		htRequiredSource = new Hashtable();
		
		JccMetaPackage pack = new meta.java.lang.$package();
		
		// Each listed name leads to a class meta whose full name is loaded; unit is null because
		// these names are fully qualified.
		for(int i=0; i<meta.java.lang.$package.names.length; i++)
			loadClass(pack.getClassDescription(meta.java.lang.$package.names[i]).getClassDescription().fullName, null);

		// add the package to the cache
		javaLang = getPackage("java/lang", true);
	}
	/**
	 * Walks a slash-separated name segment by segment; returns a cached or found package,
	 * otherwise builds the missing ones when bCreate is set, or else returns null.
	 */
	final Package getPackage(String name, boolean bCreate) throws JccCompilerException
	{
		if (name.equals("java/lang"))
			System.currentTimeMillis();
		
		// if it's in the package cache, return it
		Package pack = (Package)cachedPackages.get(name);
		
		if (pack != null)
			return pack;
			
		String packName = name;
		int i=0, start = 0;
		pack = rootPackage;
		Package prev = pack;
		boolean found = false;
		
		// parse the rest of the name and get the subpackages
		while(true)
		{
			i = name.indexOf('/', start);
			
			if (i == -1)
			{
				// Reduces name to its last segment, the one start points at.
				if (name.indexOf('/') != -1)
					name = name.substring(name.lastIndexOf('/') + 1);

				pack = pack.getSubpackage(name);
				
				if (pack != null)
					found = true;
				
				break;
			}
			
			String packageName = name.substring(start, i);
			Package subpack = pack.getSubpackage(packageName);

			if (subpack == null)
			{
				found = false;
				break;
			}

			prev = pack;
			pack = subpack;
			start = i + 1;
		}

		// if we could find all necessary packages, return it
		if (found)
		{
			// Only packages already in the tree are cached; newly created ones are returned
			// uncached and get cached on a later lookup.
			cachedPackages.put(packName, pack);
			return pack;
		}
		
		if (bCreate)
		{
			// otherwise create the necessary packages
			Package newPack = null, parentPack = null;

			if (packName.indexOf('/') == -1)
			{
				newPack = new Package(packName);
				parentPack = rootPackage;
			}
			else
			{
				newPack = new Package(packName.substring(packName.lastIndexOf('/')+1, packName.length()));
				// The recursion builds the parent chain first; for "a/b/c" with nothing present it
				// creates a, then a/b, then attaches c.
				parentPack = getPackage(packName.substring(0, packName.lastIndexOf('/')), true);
			}

			parentPack.addSubpackage(newPack);
			
			return newPack;
		}
		else
			return null;
	}
	public void importFullMetaPackage(String path) throws JccCompilerException
	{
		try
		{
			// Path "java/util" loads class "meta.java.util.$package"; any failure is printed and
			// not rethrown, so classes added before it stay in the store.
			JccMetaPackage pack = (JccMetaPackage)Class.forName("meta." + path.replace('/', '.') + ".$package").newInstance();
			
			JccClassMeta desc[] = pack.getClasses();
			
			for(int i=0; i<desc.length; i++)
				addClass(desc[i].getClassDescription(), null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Walks each slash-separated segment of fullName, creating missing packages, and stores desc
	 * in the last one; "a/b/C" lands in package a/b.
	 */
	public void addClass(ClassDescription desc, CompilationUnit unit)
	{
		cachedClasses.put(desc.fullName, desc);
		
		String fullName = desc.fullName;
		int i=0, start = 0;
		
		Package pack = rootPackage;
		
		// parse the name and get the subpackages
		while(true)
		{
			i = fullName.indexOf('/', start);
			
			if (i == -1)
			{
				pack.addClassDescription(desc);
				return;
			}
			
			String packageName = fullName.substring(start, i);
			Package subpack = pack.getSubpackage(packageName);

			// create the necessary subpackage(s)
			if (subpack == null)
			{
				subpack = new Package(packageName);
				pack.addSubpackage(subpack);
			}

			pack = subpack;
			start = i + 1;
		}
	}
	/**
	 * Checks the package tree first and then falls back to a folder of that path under
	 * Compiler.rootPath, so packages that exist only as source folders also count.
	 */
	public boolean packageExists(String name)
	{
		// parse the rest of the name and get the subpackages
		String packName = name;
		int i=0, start = 0;
		Package pack = rootPackage;
		boolean found = false;

		while(true)
		{
			i = name.indexOf('/', start);
			
			if (i == -1)
			{
				if (name.indexOf('/') != -1)
					name = name.substring(name.lastIndexOf('/') + 1);

				if (pack.getSubpackage(name) != null)
					found = true;
				
				break;
			}
			
			String packageName = name.substring(start, i);
			Package subpack = pack.getSubpackage(packageName);

			if (subpack == null)
			{
				found = false;
				break;
			}

			pack = subpack;
			start = i + 1;
		}
		
		if (found)
			return true;
		else
			return Compiler.resourceFinder.isFolder(Compiler.rootPath + packName);
	}
	/**
	 * Follows the same search order as loadClass but neither adds descriptions nor records source
	 * paths.
	 */
	public boolean classExists(String className, CompilationUnit unit) throws JccCompilerException
	{
		if (getClassDescription(className, unit) != null)
			return true;
		else
		{
			try
			{
				Class.forName("meta." + className.replace('/', '.'));
				return true;
			}
			catch (Exception e1)
			{
				try
				{
					// Retries relative to the unit's package, so "Foo" in package a/b tries
					// meta.a.b.Foo.
					Class.forName("meta." + (unit.pack.fullName + '/' + className).replace('/', '.'));
					return true;
				}
				catch (Exception e2)
				{
					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + className + ".jc3"))
						return true;

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + className + ".java"))
						return true;

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".jc3"))
						return true;

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".java"))
						return true;
					
					return false;
				}
			}
		}
	}
	/**
	 * Returns true once a description is in the tree or a source file exists; in the source case
	 * the class is not added yet, and only its path is queued in htRequiredSource.
	 */
	public final boolean loadClass(String className, CompilationUnit unit) throws JccCompilerException
	{
		if (getClassDescription(className, unit) != null)
			return true;
		else
		{
			try
			{
				// Not finding the class, failing to create it or it not being a JccClassMeta all
				// raise exceptions, and each falls through to the next attempt.
				ClassDescription desc = ((JccClassMeta)Class.forName("meta." + className.replace('/', '.')).newInstance()).getClassDescription();

				addClass(desc, null);

				return true;
			}
			catch (Exception e1)
			{
				try
				{
					ClassDescription desc = ((JccClassMeta)Class.forName("meta." + (unit.pack.fullName + '/' + className).replace('/', '.')).newInstance()).getClassDescription();

					addClass(desc, null);

					return true;
				}
				catch (Exception e2)
				{
					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + className + ".jc3"))
					{
						String name = Compiler.rootPath + className + ".jc3";
						htRequiredSource.put(name, name);
						return true;
					}
						

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + className + ".java"))
					{
						String name = Compiler.rootPath + className + ".java";
						htRequiredSource.put(name, name);
						return true;
					}

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".jc3"))
					{
						String name = Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".jc3";
						htRequiredSource.put(name, name);
						return true;
					}

					if (Compiler.resourceFinder.fileExists(Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".java"))
					{
						String name = Compiler.rootPath + unit.pack.fullName + '/' + className.replace('/', '.') + ".java";
						htRequiredSource.put(name, name);
						return true;
					}

					return false;
				}
			}
		}
	}
	/**
	 * Simple names are tried against the unit's alias table, then an inner class UnitName$Name in
	 * the unit's package, then the unit's package, then the root package and finally java/lang.
	 * Qualified names are split at the last slash and looked up without creating packages.
	 */
	public ClassDescription getClassDescription(String className, CompilationUnit unit) throws JccCompilerException
	{
		ClassDescription desc = null;
		
		if (className.indexOf('/') == -1)
		{
			if (unit != null)
			{
				// check first for a class alias
				String resName = (String)unit.htClassAliases.get(className);
				
				if (resName != null)
					return getClassDescription(resName, null);

				// second, check for a inner class
				String unitName = unit.unitPath.substring(unit.unitPath.indexOf('/') == -1 ? 0:unit.unitPath.lastIndexOf('/') + 1, unit.unitPath.lastIndexOf('.'));
				
				// Skipped for the unit's own class name, so Foo inside Foo.jc3 is not looked up as
				// Foo$Foo.
				if (!className.equals(unitName))
					desc = unit.pack.getClassDescription(unitName + '$' + className);
				
				// third, check the unit's own package
				if (desc != null)
					return desc;
				else
				{
					desc = unit.pack.getClassDescription(className);

					if (desc != null)
						return desc;
				}
			}

			// fourth, check in the root package
			desc = rootPackage.getClassDescription(className);
			
			if (desc != null)
				return desc;
			
			// finally, check in java/lang
			desc = javaLang.getClassDescription(className);
		}
		else
		{
			// "a/b/C" looks up package "a/b" and class "C"; because bCreate is false, an unknown
			// package yields null.
			Package pack = getPackage(className.substring(0, className.lastIndexOf('/')), false);
			
			if (pack != null)
				desc = pack.getClassDescription(className.substring(className.lastIndexOf('/')+1));
		}
		
		return desc;
	}
}
