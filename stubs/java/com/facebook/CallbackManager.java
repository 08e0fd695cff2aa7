// Stand-in for the Facebook SDK's CallbackManager: no Facebook activity ever answers, so no
// result is handled here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
