/* Stand-in for Google Play services Tasks: the call-back of a finished Task. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
