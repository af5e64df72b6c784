/*
 * Contract for resolving a partly filled account into its verified stored account.
 */
package byd.platform.inner.service;

import byd.platform.user.domain.Account;

public interface IAuthService {

    Account checkAccountAvailable(Account account);
}
