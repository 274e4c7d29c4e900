// Forwards to androidx.room.RoomOpenHelper: qx9.c is its ValidationResult(isValid, expectedFoundMsg).
package io.nn.neun;

import androidx.room.RoomOpenHelper;

public final class qx9 {
    public static class c extends RoomOpenHelper.ValidationResult {
        public c(boolean isValid, String expectedFoundMsg) {
            super(isValid, expectedFoundMsg);
        }
    }
}
