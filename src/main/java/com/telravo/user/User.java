/*
 * Serializable user contract giving the id and type that UserManager reads.
 */
package com.telravo.user;

import java.io.Serializable;

public interface User extends Serializable {
    String getUserId();

    String getUserType();
}
