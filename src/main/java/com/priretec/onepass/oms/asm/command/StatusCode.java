/*
 * The short status values are not contiguous: 4 is skipped, and the custom code sits apart at
 * 10000.
 */
package com.priretec.onepass.oms.asm.command;

public interface StatusCode {
   short UAF_ASM_Status_Ok = 0;
   short UAF_ASM_Status_Error = 1;
   short UAF_ASM_Status_Access_Denied = 2;
   short UAF_ASM_Status_User_Cancelled = 3;
   short UAF_ASM_Status_No_Suitable_Authenticator = 5;
   short UAF_ASM_Status_Custom_SPassFail = 10000;
}
