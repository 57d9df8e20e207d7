/*
 * Password-reset request body: a phone, its phone code and the new password.
 */
package com.mirerix.edu.dataserver.request;

public class RestPwdInput {
   public String phone;
   public String phoneCode;
   public String newPassword;
}
