/*
 * Outcome codes a GenericTask's background work hands to its listener's onPostExecute.
 */
package com.jalvilio.mobile.task;

public enum TaskResult {
    OK,FAILED,CANCELLED,NAMEPWD_ERROR,NOT_FOLLOWED_ERROR,IO_ERROR,AUTH_ERROR
}
