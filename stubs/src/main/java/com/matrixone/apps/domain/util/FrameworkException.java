// Stand-in for the platform framework's exception (the platform itself cannot be had here).
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {

    private static final long serialVersionUID = 1L;

    public FrameworkException(String message) {
        super(message);
    }
}
