// Stand-in for Google Play services' OnCompleteListener
// (com.google.android.gms.tasks.OnCompleteListener, c.a.a.b.i.d_2 in the decompiled app), written from
// its callers: MainActivity implements it and MapsActivity passes it as a lambda to
// Task.addOnCompleteListener.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
