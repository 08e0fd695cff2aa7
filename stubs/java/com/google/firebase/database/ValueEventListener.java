// Stand-in for Firebase's ValueEventListener (onCancelled is never called here).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
