/*
 * Checked exception that carries either no message or a caller-supplied one.
 */
package com.sun.web.admin.beans;

public class AdminException extends Exception {

    public AdminException() {
	super();
    }

    public AdminException(String msg) {
	super(msg);
    }
}
