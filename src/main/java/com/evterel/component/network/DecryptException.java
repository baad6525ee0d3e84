package com.evterel.component.network;

import java.io.IOException;

/**
 * A response body that is neither JSON nor decryptable with the current key.
 */
public class DecryptException extends IOException {

    public DecryptException() {
        super("response could not be decrypted");
    }
}
