/*
 * Static string checks for JIDs and server names. Both methods throw on a null argument.
 */
package com.zaltetro.lib.xmpp;

public class XmppTools {

    /**
     * "a@b" passes, but "a@b/r" fails because a resource is present, and "ab" fails because there
     * is no @.
     */
    public static boolean isValidJID(String t) {
        return !t.contains("/") && t.contains("@");
    }

    public static boolean isValidServername(String servername) {
        int len = servername.length();
        int last = servername.lastIndexOf('.');
        int first = servername.indexOf('.');

        // "a.b" passes, while ".ab" (leading dot), "ab." (trailing dot), "abc" (no dot) and "ab"
        // (too short) all fail.
        if (len<3 || last==-1 || last==len-1 || first==0){
            return false;
        }else
            return true;
    }
}
