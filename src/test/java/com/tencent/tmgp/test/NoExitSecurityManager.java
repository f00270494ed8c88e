/*
 * Every permission check except exit passes, so installing it and running the test's other code
 * stay allowed.
 */
package com.tencent.tmgp.test;

import java.security.Permission;

/** Turns System.exit into a SecurityException naming the status, so that a test can go on. */
public class NoExitSecurityManager extends SecurityManager {
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkExit(int status) {
		throw new SecurityException("exit " + status);
	}
}
