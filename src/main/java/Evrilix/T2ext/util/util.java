/*
 * Builds helper strings from reflection: the path of a class's package directory, and method keys
 * that join a name with each argument type using underscores.
 */
package Evrilix.T2ext.util;

import java.lang.reflect.Method;
import java.net.URI;

import org.apache.bcel.generic.Type;

public class util {
	public static String getClassLocation(Class c){
		//get @location using @c
		URI uri=null;
		
		try{
			
			// The empty name resolves against the class's package directory, and any failure here,
			// including a missing resource, is rethrown as an Error.
			uri = c.getResource("").toURI();
		
		}catch (Exception e){
			throw new Error( e);
		}
		return uri.getPath();	
	}
	
	public static String completeMethodName(String methodName,Type[] args){

		String s=methodName;
		String argClass;
		for(int i=0;i<args.length;i++){
			argClass = args[i].toString();
			s =s+"_"+ argClass;
		}
		return s;
	}
	
	public static String completeMethodName(Method m){
		String methodName = m.getDeclaringClass().getName();		
		Class[] argsClass = m.getParameterTypes();
		// For String.indexOf(int), this yields java.lang.String#indexOf_int.
		return completeMethodName(methodName+"#"+m.getName(),Type.getTypes(argsClass));
	}	
}
