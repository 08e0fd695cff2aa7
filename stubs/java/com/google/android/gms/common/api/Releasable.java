// Stand-in for Google Play services' Releasable: results and buffers the caller releases.
package com.google.android.gms.common.api;

public interface Releasable {

    void release();
}
