/*
 * Defines six string constants, each equal to its own field name, one for each kind of request.
 */
package com.priretec.onepass.oms.asm.command;

public class Request {
   public static final String Register = "Register";
   public static final String Authenticate = "Authenticate";
   public static final String Deregister = "Deregister";
   public static final String GetInfo = "GetInfo";
   public static final String OpenSettings = "OpenSettings";
   public static final String GetRegistrations = "GetRegistrations";
}
