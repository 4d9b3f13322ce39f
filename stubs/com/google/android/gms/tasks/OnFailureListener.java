// Stand-in for Google Play services (not served here): a plain replacement that lets the plug-in run.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
