/*
 * Holds an authentication type, domain, user and password, and tests whether a host name equals
 * the stored domain or is a subdomain of it.
 */
package com.norbera.common.Journal;

public class EPAuth {
   String user = "";
   String pass = "";
   String domain = "";
   String type = "EP_AUTH_TYPE_NONE";
   
   public EPAuth (String paramType, String paramDomain, String paramUser, String paramPass)  {
	   user = paramUser;
	   pass = paramPass;
	   type = paramType;
	   domain = paramDomain;
   }
   
   /**
    * An empty stored domain never matches; the leading dot stops "xfoo" from matching domain "foo"
    * while "a.foo" does.
    */
   boolean DomainMatches (String paramDomain) {
      if ( domain.length() > 0 && ( paramDomain.equals(domain) || paramDomain.endsWith("." + domain) ) )
         return true;
      else
         return false;
   }

	String GetType () {
	   return type;
	}
	String GetUser () {
	   return user;
	}
	String GetPass () {
	   return pass;
	}
}
