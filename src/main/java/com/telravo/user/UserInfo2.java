package com.telravo.user;

import java.io.Serializable;

/**
 * Implementations are stored as Gson JSON plus their class name, so the class name must stay
 * loadable.
 */
public interface UserInfo2 extends Serializable {
    String getUserId();

    String getUserType();
}
