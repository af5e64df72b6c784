/*
 * Marker interface adding no members to the platform guard service contract.
 */
package test;

import byd.platform.IGuardService;

public interface Check extends IGuardService {
}
